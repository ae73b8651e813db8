package com.telvinor.android.activity.content;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telvinor.android.Dataset;
import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.restaurant.model.RestaurantList;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;

import javax.inject.Inject;

/**
 * Base of the fragment a TakeawayActivity shows in R.id.content. It knows its activity and the
 * dataset, and runs the map layer of the activity's layout (R.id.mapLayout): a Google map with a
 * marker per restaurant, over which the content can be switched. In pickup mode a tap on a
 * restaurant's marker draws the line from the searched location to it.
 */
public abstract class TakeawayContent<A extends TakeawayActivity> extends Fragment {

    protected A activity;
    protected Dataset dataset;
    protected DisplayMetrics displayMetrics;

    @Inject
    protected ConfigRepository configRepository;
    @Inject
    protected RestaurantRepository restaurantRepository;
    @Inject
    protected RestaurantListRepository restaurantListRepository;

    /** The content's main list, when it has one. */
    protected RecyclerView list;
    /** The restaurants drawn on the map; null when none are. */
    protected RestaurantList restaurants;

    protected View mapLayout;
    protected TextView mapCloseButton;

    private GoogleMap googleMap;
    private Polyline polyline;
    private boolean fitBounds;
    private boolean useCoordinatesBound;
    private boolean moveCameraOnOneMarker;
    private boolean resetLocation;

    /**
     * The content's view, built by onCreateView unless the subclass builds it there itself.
     */
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public abstract View getContentLayout();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = (A) activity;
        this.dataset = (Dataset) activity.getApplication();
        this.displayMetrics = activity.getResources().getDisplayMetrics();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initLayout(inflater, container, savedInstanceState);
    }

    /**
     * Back is left to the activity unless a subclass consumes it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Texts are read again after a language or order mode change. The base shows none of its own
     * besides the map's close button, which subclasses label.
     */
    public void resetTexts() {
    }

    /**
     * Finds the activity's map layer. Contents whose activity has none keep working without a
     * map.
     */
    protected void initMapsLayout() {
        mapLayout = activity.findViewById(R.id.mapLayout);
        mapCloseButton = activity.findViewById(R.id.mapCloseButton);
        if (mapCloseButton != null) {
            mapCloseButton.setOnClickListener(v -> closeMap());
        }
    }

    public boolean isMapVisible() {
        return mapLayout != null && mapLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Brings the map in front of the content with a fade. The activity hears when the fade has
     * ended; with resetLocation the camera goes back to the searched location.
     */
    public void showMap(boolean resetLocation) {
        if (mapLayout == null) {
            return;
        }
        this.resetLocation = resetLocation;
        mapLayout.setVisibility(View.VISIBLE);
        activity.bringToFront(mapLayout);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.mapFragmentContainer);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.mapFragmentContainer, mapFragment).commitNow();
        }
        mapFragment.getMapAsync(map -> {
            googleMap = map;
            googleMap.setOnMarkerClickListener(this::onMarkerClick);
            drawRestaurants();
        });

        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.onShowMapAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mapLayout.startAnimation(fadeIn);
    }

    /**
     * Hides the map and puts the content in front again.
     */
    public void closeMap() {
        if (mapLayout == null) {
            return;
        }
        clearPolyline();
        mapLayout.setVisibility(View.GONE);
        activity.resetLayout(null);
    }

    /**
     * Puts the restaurants on the map, or keeps them until the map is ready. fitBounds moves the
     * camera so that all markers show, with useCoordinatesBound including the searched location;
     * moveCameraOnOneMarker centres a single marker; resetLocation centres the searched location.
     */
    public void setMapView(RestaurantList restaurantList, boolean fitBounds, boolean useCoordinatesBound,
            boolean moveCameraOnOneMarker, boolean resetLocation) {
        this.restaurants = restaurantList;
        this.fitBounds = fitBounds;
        this.useCoordinatesBound = useCoordinatesBound;
        this.moveCameraOnOneMarker = moveCameraOnOneMarker;
        this.resetLocation = this.resetLocation || resetLocation;
        drawRestaurants();
    }

    /**
     * Removes the line to a restaurant, when one is drawn.
     */
    public void clearPolyline() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * Lines to restaurants belong to pickup, so a mode change removes the one shown.
     */
    public void onSwitchOrderingMode(OrderMode orderMode) {
        clearPolyline();
    }

    private boolean hasSearchedLocation() {
        return dataset.getSelectedLatitude() != 0 || dataset.getSelectedLongitude() != 0;
    }

    private LatLng getSearchedLocation() {
        return new LatLng(dataset.getSelectedLatitude(), dataset.getSelectedLongitude());
    }

    private void drawRestaurants() {
        if (googleMap == null || restaurants == null) {
            return;
        }
        googleMap.clear();
        polyline = null;

        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int markers = 0;
        LatLng lastPosition = null;
        for (RestaurantListItem restaurant : restaurants) {
            Double latitude = restaurant.getAddress().getLatitude();
            Double longitude = restaurant.getAddress().getLongitude();
            if (latitude == null || longitude == null) {
                continue;
            }
            lastPosition = new LatLng(latitude, longitude);
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(lastPosition)
                    .title(restaurant.getName())
                    .snippet(restaurant.getAddress().getFormattedAddress()));
            marker.setTag(restaurant.getId());
            bounds.include(lastPosition);
            markers++;
        }

        if (resetLocation && hasSearchedLocation()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getSearchedLocation(), MAP_ZOOM));
            resetLocation = false;
        } else if (markers == 1 && moveCameraOnOneMarker) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPosition, MAP_ZOOM));
        } else if (markers > 0 && fitBounds) {
            if (useCoordinatesBound && hasSearchedLocation()) {
                bounds.include(getSearchedLocation());
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
                    getResources().getDimensionPixelSize(R.dimen.map_bounds_padding)));
        }
    }

    private boolean onMarkerClick(Marker marker) {
        clearPolyline();
        if (dataset.getOrderMode() == OrderMode.PICKUP && hasSearchedLocation()) {
            polyline = googleMap.addPolyline(new PolylineOptions()
                    .add(getSearchedLocation(), marker.getPosition())
                    .color(getResources().getColor(R.color.map_route))
                    .width(getResources().getDimension(R.dimen.map_route_width)));
        }
        // false keeps the map's own reaction: the marker's info window opens.
        return false;
    }

    private static final float MAP_ZOOM = 14f;
}
