/*
 * Two units a quantity can be given in: kilograms or litres.
 */
package com.telvinor.android.repositories.enums

enum class MeasureUnit {
    KILOGRAM,
    LITER
}
