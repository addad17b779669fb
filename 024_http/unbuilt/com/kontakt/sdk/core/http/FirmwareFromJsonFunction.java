/*
 * Builds a Firmware from its JSON description together with the firmware file result supplied at
 * construction.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.Firmware;

import org.json.JSONObject;

class FirmwareFromJsonFunction implements Function<JSONObject, Firmware> {

    private final FirmwareApiAccessorImpl accessor;
    private final HttpResult firmwareFile;

    FirmwareFromJsonFunction(FirmwareApiAccessorImpl accessor, HttpResult firmwareFile) {
        this.accessor = accessor;
        this.firmwareFile = firmwareFile;
    }

    @Override
    public Firmware apply(JSONObject source) {
        // An absent result passes null as the file. A present result is cast to FileData, so a
        // value of any other type throws ClassCastException here.
        return Firmware.from(source, firmwareFile.isPresent() ? (FileData) firmwareFile.get() : null);
    }
}
