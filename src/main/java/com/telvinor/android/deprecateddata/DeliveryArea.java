package com.telvinor.android.deprecateddata;

import java.io.Serializable;

/**
 * A named delivery area of a country (a sub-area of a postcode), kept with the current search and
 * with favourites.
 */
public class DeliveryArea implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
