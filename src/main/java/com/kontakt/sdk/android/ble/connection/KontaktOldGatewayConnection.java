/*
 * Extends a device connection with gateway network calls, each answering through a listener: a
 * count read, an index selection and a selected network read.
 */
package com.kontakt.sdk.android.ble.connection;

import com.kontakt.sdk.android.common.model.Network;

public interface KontaktOldGatewayConnection extends KontaktDeviceConnection {

    void readNetworksCount(ReadListener<Integer> onReadCallback);

    void selectNetworkToRead(int index, WriteListener onWriteCallback);

    void readSelectedNetwork(ReadListener<Network> onReadCallback);
}
