package com.kontakt.sdk.android.common.model

/**
 * The caller's rights to a device or venue.
 */
enum class Access {
    OWNER,
    SUPERVISOR,
    EDITOR,
    VIEWER,
}
