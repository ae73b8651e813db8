/*
 * Three opening states: open, taking preorders, or closed.
 */
package com.telvinor.android.repositories.enums

enum class OpeningStatus {
    OPEN,
    PREORDER,
    CLOSED
}
