package com.telvinor.android.repositories.enums

/** Where a location lies against a restaurant's delivery polygons; the server sends the ordinal. */
enum class PolygonStatus {
    NO_POLYGON,
    POLYGON_DELIVERY,
    POLYGON_NO_DELIVERY,
    POLYGON_NO_COORDINATES,
    POLYGON_DIFFERENT_ID,
    UNKNOWN_ERROR;

    companion object {
        @JvmStatic
        fun getValue(value: Int): PolygonStatus = values().getOrElse(value) { UNKNOWN_ERROR }
    }
}
