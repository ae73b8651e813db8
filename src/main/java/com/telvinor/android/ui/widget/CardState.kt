package com.telvinor.android.ui.widget

/** The state a result card shows, e.g. for a tip payment. */
enum class CardState {
    SUCCESS,
    PENDING,
    FAILED,
    CANCELLED
}
