/*
 * Gathers carrier, IP, connection and Wi-Fi details into one NetworkModel for a data report. The
 * carrier and IP fields are always filled. The connection type and network scan run only when
 * checkNetworkState passes, and the Wi-Fi SSID only when checkWifiState passes. The filled model
 * and the caller's resultJson map go to getPretty, whose result is returned.
 */
package com.dalratix.idplus.devicerisk.androidsdk.viewModel.network

import android.content.Context.CONNECTIVITY_SERVICE
import android.content.Context.WIFI_SERVICE
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.model.NetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.uilts.carrier
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkAllNetworks
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkNetworkState
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkWifiState
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getIPAddress
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getPretty
import com.dalratix.idplus.devicerisk.androidsdk.uilts.isOnline

class NetworkViewModel(val activity: FragmentActivity) {
    /**
     * The model lives as long as this object, so a second captureData call reuses it. A field not
     * overwritten in that call, for example currentWifiNetwork when the Wi-Fi check later fails,
     * keeps the value from the earlier call.
     */
    private var networkModel = NetworkModel()

    fun captureData(resultJson: MutableMap<String, String>): Map<String, String> {
        // Carrier data is gathered regardless of the network and Wi-Fi checks, and first, as it
        // resets vpnStatus before checkAllNetworks looks for a VPN.
        carrier(activity, networkModel)
        networkModel.ipAddress = getIPAddress(true)

        if (checkNetworkState(activity)) {
            val connectivityManager = activity.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo may be null, so typeName is read null-safely. The apply block
            // still runs isOnline and checkAllNetworks in that case, because neither depends on
            // the receiver.
            connectivityManager.activeNetworkInfo.apply {
                networkModel.connectionType = this?.typeName
                isOnline(activity.applicationContext)
                checkAllNetworks(activity, networkModel)
            }
        }

        if (checkWifiState(activity)) {
            // WifiManager returns a UTF-8 SSID wrapped in double quotes, so every quote is
            // removed, for example "\"HomeNet\"" becomes HomeNet. A null manager or connection
            // info leaves the field null.
            val wifiManager = activity.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager?
            networkModel.currentWifiNetwork = wifiManager?.connectionInfo?.ssid?.replace("\"", "")
        }

        return getPretty(resultJson, networkModel)
    }

    enum class NetworkInfoEnum {
        Network,
        CellphoneNetwork,
        AllowsVOIP,
        CarrierName,
        ISOCountryCode,
        MobileCountryCode,
        MobileNetworkCode,
        Abilitytosendemail,
        Abilitytosendtextmessages,
        IPAddress,
        Connectiontype,
        VPNStatus,
        CurrentWifiNetwork,
        HasSecondSim,
        SimStateMain,
        SimStateSecond,
        DataState,
        DataActivity,
        DataCapable,
        ConcurrentVoiceAndDataSupported,
        SimCapable,
        VoiceCapable,
        ActiveModemCount,
        CardIdForDefaultEuicc,
        HearingAidCompatibility,
        NetworkRoaming,
        RttSupported,
        WorldPhone
    }
}
