/*
 * Reads a manager configuration and sets one through init.
 */
package com.kontakt.sdk.android.manager;

interface ConfigurationAccessor<T extends ManagerConfiguration> {
    T getConfiguration();
    void init(T configuration);
}
