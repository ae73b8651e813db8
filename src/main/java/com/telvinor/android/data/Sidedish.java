package com.telvinor.android.data;

import java.io.Serializable;

/**
 * A side-dish group of a product size in the old menu. The main version reads side dishes as the
 * addition groups of repositories.menu.model, so no built code looks into one.
 */
public class Sidedish implements Serializable {

    private static final long serialVersionUID = 1L;
}
