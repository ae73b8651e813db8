/*
 * Wires the place lookup repositories for autocomplete, details, geocoding and reverse geocoding.
 * GoogleRequestHelper backs GooglePlacesDataSource, which all four repositories share. Reverse
 * geocoding also takes a second source built on the general RequestHelper. A String read from
 * resources is offered as well.
 */
package com.telvinor.android.di.modules.location

import android.content.Context

import com.telvinor.android.R
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.googleplaces.GeocodeRepository
import com.telvinor.android.repositories.googleplaces.GoogleAutocompleteRepository
import com.telvinor.android.repositories.googleplaces.GoogleDetailsRepository
import com.telvinor.android.repositories.googleplaces.ReverseGeocodeRepository
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource
import com.telvinor.android.repositories.googleplaces.sources.ReverseGeocodeDataSource
import com.telvinor.android.repositories.service.google.GoogleRequestHelper

import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class GoogleMapsModule {

    @Reusable
    @Provides
    fun provideGoogleAutocompleteRepository(dataSource: GooglePlacesDataSource): GoogleAutocompleteRepository =
        GoogleAutocompleteRepository(dataSource)

    @Reusable
    @Provides
    fun provideGoogleDetailsRepository(dataSource: GooglePlacesDataSource): GoogleDetailsRepository =
        GoogleDetailsRepository(dataSource)

    @Reusable
    @Provides
    fun provideGeocodeRepository(dataSource: GooglePlacesDataSource): GeocodeRepository =
        GeocodeRepository(dataSource)

    @Reusable
    @Provides
    fun provideGooglePlacesDataSource(googleRequestHelper: GoogleRequestHelper): GooglePlacesDataSource =
        GooglePlacesDataSource(googleRequestHelper)

    /**
     * Dagger ignores the order of provider parameters, but the constructor receives the places
     * source first and the RequestHelper-based source second.
     */
    @Reusable
    @Provides
    fun provideReverseGeocodeRepository(
        googlePlacesDataSource: GooglePlacesDataSource,
        wsDataSource: ReverseGeocodeDataSource
    ): ReverseGeocodeRepository =
        ReverseGeocodeRepository(googlePlacesDataSource, wsDataSource)

    @Reusable
    @Provides
    fun provideReverseGeocodeDatasource(requestHelper: RequestHelper): ReverseGeocodeDataSource =
        ReverseGeocodeDataSource(requestHelper)

    /**
     * The binding is an unqualified String, so every plain String injected in this component
     * receives this resource value. Any second unqualified String provider in the same component
     * would be a duplicate binding.
     */
    @Reusable
    @Provides
    fun provideGoogleAPIKeyFallback(context: Context): String {
        return context.getString(R.string.google_places_default_key)
    }
}
