/*
 * Maps each requested beacon unique id to its Firmware. For each id it reads that id's entry from
 * the JSON object and downloads the named file through the accessor. Ids that are absent from the
 * JSON map to null.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.exception.ClientException;
import com.kontakt.sdk.core.interfaces.Function;
import com.kontakt.sdk.core.model.Firmware;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class FirmwareMapFunction implements Function<JSONObject, Map<String, Firmware>> {

    private final FirmwareApiAccessorImpl accessor;
    private final Set beaconUniqueIds;

    FirmwareMapFunction(FirmwareApiAccessorImpl accessor, Set beaconUniqueIds) {
        this.accessor = accessor;
        this.beaconUniqueIds = beaconUniqueIds;
    }

    @Override
    public Map<String, Firmware> apply(JSONObject source) {

        Map<String, Firmware> firmwareMap = new HashMap<>();

        // This is an unchecked cast, so a non-String element fails with ClassCastException while
        // the loop iterates.
        for (String uniqueId : (Set<String>) beaconUniqueIds) {

            // Null is put first so that an id missing from the source still appears as a key; for
            // example, ids {a, b} with only a in the source give {a: Firmware, b: null}.
            firmwareMap.put(uniqueId, null);

            if (!source.has(uniqueId)) {
                continue;
            }

            JSONObject json = source.getJSONObject(uniqueId);

            // a failed file download is treated as a missing file
            HttpResult<FileData> fileData;
            try {
                // The file name comes from the entry's name field, and getString throws if that
                // field is missing.
                fileData = accessor.fetchFirmwareFileData(json.getString("name"));
            } catch (ClientException e) {
                // A result made by of carries no value, so isPresent below is false and
                // Firmware.from receives null.
                fileData = HttpResult.of(404);
            }

            firmwareMap.put(uniqueId, Firmware.from(json, fileData.isPresent() ? fileData.get() : null));
        }

        return firmwareMap;
    }
}
