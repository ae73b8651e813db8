package com.telvinor.android.common

import android.util.Patterns

/** Whether this is a web address (http or https with a host). */
fun String.isValidUrl(): Boolean = Patterns.WEB_URL.matcher(this).matches() && (startsWith("http://") || startsWith("https://"))
