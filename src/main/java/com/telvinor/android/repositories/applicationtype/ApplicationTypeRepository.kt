package com.telvinor.android.repositories.applicationtype

import com.telvinor.android.core.applicationtype.ApplicationType

/**
 * Which kind of app a package is, for the features that differ between them (e.g. the Swiss app,
 * whose package name ends in ".ch", words its newsletter opt-in differently).
 */
interface ApplicationTypeRepository {

    fun getApplicationType(packageName: String): ApplicationType

    companion object {
        fun create(): ApplicationTypeRepository = ApplicationTypeRepositoryImpl()
    }
}

private class ApplicationTypeRepositoryImpl : ApplicationTypeRepository {

    override fun getApplicationType(packageName: String): ApplicationType =
        if (packageName.endsWith(".ch")) ApplicationType.JUST_EAT_CH else ApplicationType.DEFAULT
}
