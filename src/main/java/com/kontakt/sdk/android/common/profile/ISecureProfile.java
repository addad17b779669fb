package com.kontakt.sdk.android.common.profile;

import com.kontakt.sdk.android.common.model.Model;

/**
 * A device seen advertising the secure profile.
 */
public interface ISecureProfile {

    String getMacAddress();

    String getUniqueId();

    String getFirmwareRevision();

    Model getModel();
}
