package com.telvinor.android.deprecateddata;

/**
 * Marks anything that can stand as a row of the menu list: a category header, a product or a size.
 */
public interface MenuViewType {
}
