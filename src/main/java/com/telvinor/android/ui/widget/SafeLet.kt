package com.telvinor.android.ui.widget

/** Runs [block] with the three values when none of them is null, and returns its result; else null. */
inline fun <A : Any, B : Any, C : Any, R> safeLet(a: A?, b: B?, c: C?, block: (A, B, C) -> R): R? =
    if (a != null && b != null && c != null) block(a, b, c) else null
