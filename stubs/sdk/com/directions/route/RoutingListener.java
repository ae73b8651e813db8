/*
 * Stand-in for the directions library com.directions.route (see AbstractRouting): hears of the
 * outcome of a route request, on the main thread.
 */
package com.directions.route;

import java.util.ArrayList;

public interface RoutingListener {

    void onRoutingFailure(RouteException e);

    void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex);
}
