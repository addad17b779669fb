package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Description of gateway info properties
 */
@Parcelize
data class GatewayInfo(
    val bleRssiMin: Int, //minimum BLE rssi
    val bleRssiAvg: Int, //average BLE rssi
    val bleRssiMax: Int, //maximum BLE rssi
    val bleInRate: Int, //rate of incoming BLE packets

    val wifiRssi: Int, //rssi of the connected Wi-Fi network
    val wifiChannel: Int, //channel of the connected Wi-Fi network

    val gatewayProperties: List<GatewayProperties>, //gateway properties. See GatewayProperties

    val uptime: Int, //how long the gateway has been running
    val noConnTime: Int    //how long the gateway has been in disconnected state
) : Parcelable
