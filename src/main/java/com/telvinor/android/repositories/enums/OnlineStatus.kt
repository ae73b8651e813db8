/*
 * Two states, online and offline, with no data attached.
 */
package com.telvinor.android.repositories.enums

enum class OnlineStatus {
    ONLINE,
    OFFLINE
}
