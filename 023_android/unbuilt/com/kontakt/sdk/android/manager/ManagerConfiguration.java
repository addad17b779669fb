/*
 * Configuration that can supply its own null configuration on request.
 */
package com.kontakt.sdk.android.manager;

public interface ManagerConfiguration {
    ManagerConfiguration getNullConfiguration();
}
