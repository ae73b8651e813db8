/*
 * Stand-in for the directions library com.directions.route (see AbstractRouting): why a route
 * request failed (no connection, an answer that is not OK, no route).
 */
package com.directions.route;

public class RouteException extends Exception {

    public RouteException(String message) {
        super(message);
    }
}
