/*
 * Turns the regions or namespaces in a scan context into spaces ready for scanning, fetching the
 * ones that need it from the cloud. resolve clears the last run, and divideSpaces sorts each space
 * as static, already cached, or pending under its secure id. When nothing is pending, success is
 * reported at once; otherwise one cloud page is fetched, matching entries are rebuilt with the
 * cloud's normal id, added to resolved and cached under the secure id. The cache outlives resolve
 * calls until clearCache, so repeated scans with the same spaces skip the network. Subclasses
 * supply where the spaces come from, how they are sorted and which cloud endpoint is read.
 */
package com.kontakt.sdk.android.ble.manager.internal;

import com.kontakt.sdk.android.ble.configuration.ScanContext;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.device.EddystoneNamespace;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudError;
import com.kontakt.sdk.android.cloud.response.CloudHeaders;
import com.kontakt.sdk.android.cloud.response.paginated.Namespaces;
import com.kontakt.sdk.android.cloud.response.paginated.Proximities;
import com.kontakt.sdk.android.common.log.Logger;
import com.kontakt.sdk.android.common.model.Namespace;
import com.kontakt.sdk.android.common.model.ProximityId;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;
import com.kontakt.sdk.android.common.util.SDKPreconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Contains logic for resolving shuffled spaces.
 *
 * @hide
 */
abstract class SpacesResolver<Space> {

    protected final KontaktCloud cloud;

    /**
     * Keyed by the secure id as a string; two spaces with the same secure id keep only the later
     * one.
     */
    protected final Map<String, Space> toResolve = new HashMap<>();
    /**
     * Output of the last resolve; getResolvedSpaces returns this live collection, which the next
     * resolve empties.
     */
    protected final Collection<Space> resolved = new ArrayList<>();

    /**
     * Values are the rebuilt spaces, keyed by secure id string; clear() leaves it intact and only
     * clearCache empties it.
     */
    protected final Map<String, Space> cache = new HashMap<>();
    protected ResolvingStatusListener resolvingStatusListener;

    /**
     * Page size for the single cloud fetch, set from the pending count on each resolve that has
     * pending spaces.
     */
    protected int maxResults = 50;
    /**
     * True only after invokeSuccessCallback; each resolve resets it, and an error leaves it false.
     */
    private boolean isFinishedSuccessfully;

    SpacesResolver(KontaktCloud cloud) {
        SDKPreconditions.checkNotNull(cloud);
        this.cloud = cloud;
    }

    /**
     * The listener is called synchronously when nothing is pending, otherwise later from the cloud
     * callback.
     */
    public void resolve(ScanContext scanContext, ResolvingStatusListener onSpacesResolvedListener) {
        this.resolvingStatusListener = SDKPreconditions.checkNotNull(onSpacesResolvedListener);

        isFinishedSuccessfully = false;
        // Clearing before dividing keeps spaces from an earlier call out of this run.
        clear();
        Collection<Space> spaces = getSpacesFromScanContext(scanContext);
        divideSpaces(spaces);

        if (toResolve.isEmpty()) {
            invokeSuccessCallback();
            Logger.d("No shuffled spaces need resolving.");
        } else {
            // For example, three pending spaces give a page size of 53.
            maxResults = 50 + toResolve.size();
            fetchSpacesFromCloud();
        }
    }

    public void clear() {
        toResolve.clear();
        resolved.clear();
    }

    void clearCache(){
        cache.clear();
    }

    /**
     * Resets the flag telling whether the last resolving finished successfully.
     */
    void resetFinishedStatus(){isFinishedSuccessfully = false;}

    boolean isFinishedSuccessfully(){return isFinishedSuccessfully;}

    Collection<Space> getResolvedSpaces() {
        return resolved;
    }

    protected abstract Collection<Space> getSpacesFromScanContext(ScanContext scanContext);
    protected abstract void divideSpaces(Collection<Space> spaces);
    protected abstract void fetchSpacesFromCloud();

    void invokeSuccessCallback() {
        // The flag is set before the listener runs, so the listener already sees success.
        isFinishedSuccessfully = true;
        resolvingStatusListener.onSuccess();
    }

    void invokeErrorCallback(String errorMessage) {
        // Leaves isFinishedSuccessfully false and resolved holding only the static and cached
        // spaces.
        resolvingStatusListener.onError(errorMessage);
        Logger.e("Error while fetching spaces from the cloud: " + errorMessage);
    }

    static final class RegionsResolver extends SpacesResolver<IBeaconRegion> {

        RegionsResolver(KontaktCloud cloud) {
            super(cloud);
        }

        @Override
        protected Collection<IBeaconRegion> getSpacesFromScanContext(ScanContext scanContext) {
            return scanContext.getIBeaconRegions();
        }

        @Override
        protected void divideSpaces(Collection<IBeaconRegion> iBeaconRegions) {
            // Checks run in order: no secure UUID means static; a secure UUID found among the
            // cache keys reuses the cached region; failing that, a normal UUID found among the
            // cache keys reuses that entry; otherwise the region waits for the cloud. Example: a
            // region with secure UUID S and no cache entry is put in toResolve under S.
            for (IBeaconRegion putativeSpace : iBeaconRegions) {

                UUID normalSpace = putativeSpace.getProximity();
                UUID secureSpace = putativeSpace.getSecureProximity();

                //static space
                if (secureSpace == null) {
                    resolved.add(putativeSpace);
                } //resolved shuffled space
                else if (cache.containsKey(secureSpace.toString())) {
                    resolved.add(cache.get(secureSpace.toString()));
                } else if (normalSpace != null && cache.containsKey(normalSpace.toString())) { //outdated shuffled space
                    resolved.add(cache.get(normalSpace.toString()));
                } else { //shuffled space, that needs cloud resolving
                    toResolve.put(secureSpace.toString(), putativeSpace);
                }
            }
        }

        @Override
        protected void fetchSpacesFromCloud() {
            Logger.d("Fetching regions from the cloud...");
            // Only one page of at most maxResults entries is read, so matches beyond it stay
            // unresolved.
            cloud.proximities().fetch().maxResult(maxResults).execute(new CloudCallback<Proximities>() {
                @Override public void onSuccess(Proximities response, CloudHeaders headers) {
                    resolveRegions(response.getContent());
                    invokeSuccessCallback();
                    Logger.d("Successfully fetched regions from Kontakt Cloud");
                }

                @Override public void onError(CloudError error) {
                    invokeErrorCallback(error.getMessage());
                }
            });
        }

        void resolveRegions(List<ProximityId> receivedIds) {
            // Example: a pending region under secure UUID S and a shuffled cloud entry with secure
            // S and normal N produce a new region with proximity N, added to resolved and cached
            // under S.
            for (ProximityId receivedId : receivedIds) {
                // The cloud entry's secure proximity UUID is looked up against the secure UUIDs
                // waiting to be resolved.
                IBeaconRegion startRegion = toResolve.get(receivedId.getSecureProximityUUID().toString());

                // The entry must be shuffled and its secure proximity must equal the secure UUID.
                // Unmatched pending regions are dropped silently, yet success is still reported.
                if (startRegion != null && receivedId.isShuffled()
                        && receivedId.getSecureProximityUUID().equals(startRegion.getSecureProximity())) {
                    IBeaconRegion resolvedRegion = createNewRegion(
                            startRegion,
                            receivedId.getProximityUUID(),
                            receivedId.getSecureProximityUUID());
                    resolved.add(resolvedRegion);
                    // Keyed by the pending region's secure UUID, so the next resolve of the same
                    // region takes the cache branch in divideSpaces.
                    cache.put(startRegion.getSecureProximity().toString(), resolvedRegion);
                }
            }
        }

        /**
         * Keeps the identifier, major and minor of the scanned region and takes both UUIDs from
         * the cloud entry.
         */
        private IBeaconRegion createNewRegion(IBeaconRegion startRegion, UUID normalProximity, UUID secureProximity) {
            return new BeaconRegion.Builder()
                    .identifier(startRegion.getIdentifier())
                    .proximity(normalProximity)
                    .secureProximity(secureProximity)
                    .major(startRegion.getMajor())
                    .minor(startRegion.getMinor())
                    .build();
        }
    }

    static final class NamespacesResolver extends SpacesResolver<IEddystoneNamespace> {

        NamespacesResolver(KontaktCloud cloud) {
            super(cloud);
        }

        @Override
        protected Collection<IEddystoneNamespace> getSpacesFromScanContext(ScanContext scanContext) {
            return scanContext.getEddystoneNamespaces();
        }

        @Override
        protected void divideSpaces(Collection<IEddystoneNamespace> spaces) {
            // Same sorting as for regions, but the ids are used directly as strings, so ids that
            // differ in letter case do not match.
            for (IEddystoneNamespace putativeSpace : spaces) {

                String normalSpace = putativeSpace.getNamespace();
                String secureSpace = putativeSpace.getSecureNamespace();

                //static space
                if (secureSpace == null) {
                    resolved.add(putativeSpace);
                } //resolved shuffled space
                else if (cache.containsKey(secureSpace)) {
                    resolved.add(cache.get(secureSpace));
                } else if (normalSpace != null && cache.containsKey(normalSpace)) { //outdated shuffled space
                    resolved.add(cache.get(normalSpace));
                } else { //shuffled space, that needs cloud resolving
                    toResolve.put(secureSpace, putativeSpace);
                }
            }
        }

        @Override
        protected void fetchSpacesFromCloud() {
            Logger.d("Fetching namespaces from the cloud...");
            // Reads a single page of namespaces, as the region resolver does for proximities.
            cloud.namespaces().fetch().maxResult(maxResults).execute(new CloudCallback<Namespaces>() {
                @Override public void onSuccess(Namespaces response, CloudHeaders headers) {
                    resolveNamespaces(response.getContent());
                    invokeSuccessCallback();
                    Logger.d("Successfully fetched namespaces from Kontakt Cloud");
                }

                @Override public void onError(CloudError error) {
                    invokeErrorCallback(error.getMessage());
                }
            });
        }

        void resolveNamespaces(List<Namespace> receivedIds) {
            for (Namespace receivedId : receivedIds) {
                // The cloud entry's secure namespace id is looked up among the pending secure
                // namespaces.
                IEddystoneNamespace startSpace = toResolve.get(receivedId.getSecureNamespaceId());

                // As with regions, only shuffled entries whose secure id equals the pending secure
                // namespace are accepted.
                if (startSpace != null && receivedId.isShuffled()
                        && receivedId.getSecureNamespaceId().equals(startSpace.getSecureNamespace())) {
                    IEddystoneNamespace resolvedSpace = createNewNamespace(startSpace,
                            receivedId.getNamespaceId(),
                            receivedId.getSecureNamespaceId());
                    resolved.add(resolvedSpace);
                    // Cached under the pending secure namespace so the next resolve reuses it.
                    cache.put(startSpace.getSecureNamespace(), resolvedSpace);
                }
            }
        }

        /**
         * Keeps the identifier and instance id of the scanned namespace and takes both namespace
         * ids from the cloud entry.
         */
        private IEddystoneNamespace createNewNamespace(IEddystoneNamespace oldSpace, String normalNamespace, String secureNamespace) {
            return new EddystoneNamespace.Builder()
                    .identifier(oldSpace.getIdentifier())
                    .namespace(normalNamespace)
                    .secureNamespace(secureNamespace)
                    .instanceId(oldSpace.getInstanceId())
                    .build();
        }
    }

    /**
     * resolve reports through this listener: onSuccess directly when nothing is pending, otherwise
     * from the cloud callback's success or error.
     */
    interface ResolvingStatusListener {
        void onSuccess();

        void onError(String message);
    }
}
