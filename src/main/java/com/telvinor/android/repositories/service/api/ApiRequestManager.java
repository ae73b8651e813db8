/*
 * Declares the Retrofit endpoints as an interface, with live and staging base URLs for the
 * restaurant and menu services. Most calls return RxJava Observables of the full Response, so
 * callers can inspect HTTP status and headers. One call returns a coroutine Deferred. The relative
 * paths resolve against whichever base URL the Retrofit instance was built with.
 */
package com.telvinor.android.repositories.service.api;

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult;
import com.telvinor.android.repositories.featureurls.FeatureUrlsResult;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.restaurant.model.Restaurant;

import kotlinx.coroutines.Deferred;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ApiRequestManager {

    String LIVE_RESTAURANT_ENDPOINT_URL = "https://restaurant-api.foodshop.example";
    String LIVE_MENU_ENDPOINT_URL = "https://menu-api.foodshop.example/";

    String STAGE_MENU_ENDPOINT_URL = "http://menu-api.service.ens-staging.dcs.foodshop.example/";
    String STAGE_RESTAURANT_ENDPOINT_URL = "http://72f5b93-restaurant-api.service.ens-staging.dcs.foodshop.example";

    @GET("/restaurant/{id}/menu/all?")
    Observable<Response<Menu>> getMenuAndTopSellers(@Path("id") String restaurantId);

    @GET("/restaurant/{id}")
    Observable<Response<Restaurant>> getRestaurant(@Path("id") String restaurantId);

    @GET("/api_get.php")
    Observable<Response<FeatureUrlsResult>> getFeatureUrls();

    /**
     * Both POST calls use the same relative path and differ only in whether the result arrives as
     * a Deferred or an Observable.
     */
    @POST("?")
    Deferred<Response<RequestResult>> getDeferred();

    @POST("?")
    Observable<Response<RequestResult>> getData();
}
