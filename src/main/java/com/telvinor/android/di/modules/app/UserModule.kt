/*
 * Wires the user repositories. UserRepository and UserDetailsRepository are built from the
 * CoroutineContextProvider. The address and user-info repositories each sit on a remote data
 * source created here over the shared RequestHelper from NetworkModule. ClientIdsRepository
 * combines ConfigRepository with the BackupManager from ApplicationModule. GetUserInfo joins the
 * config, user and user-info repositories. Every binding is Singleton except the converter.
 */
package com.telvinor.android.di.modules.app

import android.app.backup.BackupManager

import com.telvinor.android.core.checkout.converter.TakeawayPayAllowanceModelConverter
import com.telvinor.android.core.checkout.usecase.GetUserInfo
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.addresses.UserAddressRepository
import com.telvinor.android.repositories.addresses.datasources.UserAddressRemoteDataSource
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserDetailsRepository
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.repositories.userinfo.UserInfoRepository
import com.telvinor.android.repositories.userinfo.datasources.UserInfoRemoteDataSource

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Provides dependencies for users, their details, addresses and client ids.
 */
@Module
class UserModule {

    @Provides
    @Singleton
    fun provideUserRepository(dispatchers: CoroutineContextProvider): UserRepository {
        // The dispatchers argument is the CoroutineContextProvider singleton from
        // ApplicationModule.
        return UserRepository.create(dispatchers)
    }

    @Provides
    @Singleton
    fun provideUserDetailsRepository(dispatchers: CoroutineContextProvider): UserDetailsRepository {
        return UserDetailsRepository.create(dispatchers)
    }

    @Provides
    @Singleton
    fun provideUserAddressRepository(
        dataSource: UserAddressRemoteDataSource
    ): UserAddressRepository {
        // Built with its constructor rather than a create factory; the data source comes from
        // provideRemoteDataSouce below.
        return UserAddressRepository(dataSource)
    }

    @Provides
    @Singleton
    fun provideClientIdsRepository(
        configRepository: ConfigRepository,
        backupManager: BackupManager
    ): ClientIdsRepository {
        // Both arguments are singletons from other modules, so this repository sees the same
        // configuration and backup manager as every other consumer.
        return ClientIdsRepository.create(configRepository, backupManager)
    }

    @Provides
    @Singleton
    fun provideUserInfoRepository(
        remoteDataSource: UserInfoRemoteDataSource
    ): UserInfoRepository {
        // The remote data source comes from provideRemoteUserInfoDataSource in this module.
        return UserInfoRepository(remoteDataSource)
    }

    @Provides
    @Singleton
    fun provideRemoteDataSouce(
        requestHelper: RequestHelper
    ): UserAddressRemoteDataSource {
        // Dagger binds by return type, so the spelling of this method name has no effect. It also
        // does not clash with ConfigModule's provideRemoteDataSource, which returns a different
        // type.
        return UserAddressRemoteDataSource(requestHelper)
    }

    @Provides
    @Singleton
    fun provideRemoteUserInfoDataSource(requestHelper: RequestHelper): UserInfoRemoteDataSource {
        // RequestHelper is a singleton, so this data source and the address data source share one
        // instance.
        return UserInfoRemoteDataSource(requestHelper)
    }

    @Provides
    @Singleton
    fun provideGetUserInfo(configRepository: ConfigRepository, userRepository: UserRepository, userInfoRepository: UserInfoRepository): GetUserInfo{
        // All three repositories are singletons, so this use case works on the same instances the
        // rest of the graph uses.
        return GetUserInfo(configRepository,userRepository, userInfoRepository)
    }

    @Provides
    fun provideTakeawayPayModelConverter(): TakeawayPayAllowanceModelConverter {
        return TakeawayPayAllowanceModelConverter()
    }
}
