/*
 * Collects network and telephony facts about the device and flattens them into string key/value
 * pairs. carrier fills a NetworkModel and one CellNetworkModel from TelephonyManager, using
 * getSimState, hasSecondSim, getDataState and getDataActivity to turn integer codes into string
 * resources, and checkAllNetworks can then mark VPN status from ConnectivityManager. getPretty
 * reads the filled model and writes each field into a map the caller supplies, under names built
 * by getKey, numbering cell networks by their list position. isOnline, getIPAddress and the three
 * permission checks are standalone queries on current device state.
 */
package com.dalratix.idplus.devicerisk.androidsdk.uilts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.dalratix.idplus.devicerisk.androidsdk.R
import com.dalratix.idplus.devicerisk.androidsdk.model.CellNetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.model.NetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.network.NetworkViewModel

import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/**
 * Reports true only when the active network's capabilities list a cellular, Wi-Fi or Ethernet
 * transport; with no active network the capabilities are null and the result is false.
 */
internal fun isOnline(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities =
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    if (activeNetwork?.isConnectedOrConnecting == true) {
    }
    // A network that has capabilities but none of the three transports checked here, for example a
    // VPN-only or Bluetooth link, also falls through to false.
    if (capabilities != null) {
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return true
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return true
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return true
        }
    }
    return false
}

/**
 * Returns the first non-loopback address of the requested family, scanning interfaces and then
 * their addresses in the order the platform enumerates them, or an empty string if nothing
 * matches.
 */
internal fun getIPAddress(useIPv4: Boolean): String {
    try {
        val interfaces: List<NetworkInterface> =
            Collections.list(NetworkInterface.getNetworkInterfaces())
        for (intf in interfaces) {
            val addrs: List<InetAddress> = Collections.list(intf.inetAddresses)
            for (addr in addrs) {
                if (!addr.isLoopbackAddress) {
                    val sAddr = addr.hostAddress
                    val isIPv4 = sAddr.indexOf(':') < 0
                    if (useIPv4) {
                        if (isIPv4) {
                            return sAddr
                        }
                    } else {
                        if (!isIPv4) {
                            val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                            // An IPv6 zone suffix is cut at the first '%' and the rest is
                            // uppercased, so "fe80::1a2b%wlan0" becomes "FE80::1A2B".
                            return if (delim < 0) sAddr.uppercase(Locale.ROOT) else sAddr.substring(
                                0,
                                delim
                            ).uppercase(Locale.ROOT)
                        }
                    }
                }
            }
        }
    } catch (ex: Exception) {
    } // exceptions are ignored
    return ""
}

/**
 * Maps each enum value to its output key; only the per-SIM entries embed key, so CarrierName with
 * key "0" gives "network_0_carrierName", while the default empty key would give
 * "network__carrierName".
 */
internal fun getKey(value: NetworkViewModel.NetworkInfoEnum, key: String = ""): String {
    // The when is exhaustive over the enum without an else, so adding an enum constant makes this
    // fail to compile until a key is given for it.
    return when (value) {

        NetworkViewModel.NetworkInfoEnum.Network -> "network"
        NetworkViewModel.NetworkInfoEnum.CellphoneNetwork -> "network_cellNetwork"
        NetworkViewModel.NetworkInfoEnum.AllowsVOIP -> "network_${key}_allowsVOIP"
        NetworkViewModel.NetworkInfoEnum.CarrierName -> "network_${key}_carrierName"
        NetworkViewModel.NetworkInfoEnum.ISOCountryCode -> "network_${key}_isoCountryCode"
        NetworkViewModel.NetworkInfoEnum.MobileCountryCode -> "network_${key}_mobileCountryCode"
        NetworkViewModel.NetworkInfoEnum.MobileNetworkCode -> "network_${key}_mobileNetworkCode"
        NetworkViewModel.NetworkInfoEnum.Abilitytosendemail -> "network_canSendEmail"
        NetworkViewModel.NetworkInfoEnum.Abilitytosendtextmessages -> "network_canSendText"
        NetworkViewModel.NetworkInfoEnum.IPAddress -> "network_ipAddress"
        NetworkViewModel.NetworkInfoEnum.Connectiontype -> "network_connectionType"
        NetworkViewModel.NetworkInfoEnum.VPNStatus -> "network_vpnStatus"
        NetworkViewModel.NetworkInfoEnum.CurrentWifiNetwork -> "network_wifiNetwork"
        NetworkViewModel.NetworkInfoEnum.HasSecondSim -> "network_hasSecondSim"
        NetworkViewModel.NetworkInfoEnum.SimStateMain -> "network_simStateMain"
        NetworkViewModel.NetworkInfoEnum.SimStateSecond -> "network_simStateSecond"
        NetworkViewModel.NetworkInfoEnum.DataState -> "network_dataState"
        NetworkViewModel.NetworkInfoEnum.DataActivity -> "network_dataActivity"
        NetworkViewModel.NetworkInfoEnum.DataCapable -> "network_dataCapable"
        NetworkViewModel.NetworkInfoEnum.SimCapable -> "network_simCapable"
        NetworkViewModel.NetworkInfoEnum.ConcurrentVoiceAndDataSupported -> "network_voiceDataSupported"
        NetworkViewModel.NetworkInfoEnum.VoiceCapable -> "network_voiceCapable"
        NetworkViewModel.NetworkInfoEnum.ActiveModemCount -> "network_activeModemCount"
        NetworkViewModel.NetworkInfoEnum.CardIdForDefaultEuicc -> "network_cardIdForDefaultEuicc"
        NetworkViewModel.NetworkInfoEnum.HearingAidCompatibility -> "network_hearingAidCompatibility"
        NetworkViewModel.NetworkInfoEnum.NetworkRoaming -> "network_roaming"
        NetworkViewModel.NetworkInfoEnum.RttSupported -> "network_rttSupported"
        NetworkViewModel.NetworkInfoEnum.WorldPhone -> "network_worldPhone"
    }
}

/**
 * Writes into resultJson in place and returns that same map, so entries the caller already put
 * there stay unless a key here replaces them.
 */
internal fun getPretty(
    resultJson: MutableMap<String, String>,
    networkModel: NetworkModel
): Map<String, String> {
    // Each cell network gets its own numbered block of five keys; with two entries the keys run
    // network_0_* and then network_1_*, in list order.
    val cellNetworks = networkModel.networkModelCellnetwork
    var i = 0
    for (cellNetwork in cellNetworks) {
        // Null fields become the text "null" through toString rather than being left out of the
        // map.
        resultJson[getKey(NetworkViewModel.NetworkInfoEnum.AllowsVOIP, i.toString())] =
            cellNetwork.AllowsVOIP.toString()
        resultJson[getKey(NetworkViewModel.NetworkInfoEnum.CarrierName, i.toString())] =
            cellNetwork.carrierName.toString()
        resultJson[getKey(
            NetworkViewModel.NetworkInfoEnum.ISOCountryCode,
            i.toString()
        )] = cellNetwork.ISOCountryCode.toString()
        resultJson[getKey(
            NetworkViewModel.NetworkInfoEnum.MobileCountryCode,
            i.toString()
        )] = cellNetwork.MobileCountryCode.toString()
        resultJson[getKey(
            NetworkViewModel.NetworkInfoEnum.MobileNetworkCode,
            i.toString()
        )] = cellNetwork.mobileNetworkCode.toString()
        i++
    }
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.Abilitytosendemail)] =
        networkModel.abilitytosendemail.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.Abilitytosendtextmessages)] =
        networkModel.abilitytosendtextmessages.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.IPAddress)] =
        networkModel.ipAddress.toString()
    // Only the connection type is lowercased; every other value is copied as its toString text.
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.Connectiontype)] =
        networkModel.connectionType.toString().lowercase()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.VPNStatus)] =
        networkModel.vpnStatus.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.CurrentWifiNetwork)] =
        networkModel.currentWifiNetwork.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.HasSecondSim)] =
        networkModel.hasSecondSim.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.SimStateMain)] =
        networkModel.simStateMain.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.SimStateSecond)] =
        networkModel.simStateSecond.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.DataState)] =
        networkModel.dataState.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.DataActivity)] =
        networkModel.dataActivity.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.DataCapable)] =
        networkModel.dataCapable.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.ConcurrentVoiceAndDataSupported)] =
        networkModel.isVocieDataSupported.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.SimCapable)] =
        networkModel.simCapable.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.VoiceCapable)] =
        networkModel.voiceCapable.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.ActiveModemCount)] =
        networkModel.modemCount.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.CardIdForDefaultEuicc)] =
        networkModel.euicc.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.HearingAidCompatibility)] =
        networkModel.hearingSupported.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.NetworkRoaming)] =
        networkModel.isNetworkRoaming.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.RttSupported)] =
        networkModel.isRttSupported.toString()
    resultJson[getKey(NetworkViewModel.NetworkInfoEnum.WorldPhone)] =
        networkModel.isWorldPhone.toString()
    return resultJson
}

/**
 * Each of these three checks only asks whether the permission is granted right now; none of them
 * requests it.
 */
internal fun checkNetworkState(activity: FragmentActivity): Boolean {
    return ContextCompat.checkSelfPermission(
        activity,
        Manifest.permission.ACCESS_NETWORK_STATE
    ) == PackageManager.PERMISSION_GRANTED
}


internal fun checkPhoneState(activity: FragmentActivity): Boolean {
    return ContextCompat.checkSelfPermission(
        activity,
        Manifest.permission.READ_PHONE_STATE
    ) == PackageManager.PERMISSION_GRANTED
}

internal fun checkWifiState(activity: FragmentActivity): Boolean {
    return ContextCompat.checkSelfPermission(
        activity,
        Manifest.permission.ACCESS_WIFI_STATE
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Scans every network the ConnectivityManager knows about, not just the active one, and sets
 * vpnStatus to "true" if any has a VPN transport; it never writes "false", so with no VPN the
 * model keeps its earlier value.
 */
internal fun checkAllNetworks(activity: FragmentActivity, networkModel: NetworkModel) {
    val connectivityManager = activity.applicationContext.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager
    val networks = connectivityManager.allNetworks
    for (network in networks) {
        val activeNetwork = connectivityManager.getNetworkCapabilities(network)
        if (activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
            networkModel.vpnStatus = "true"
        }

    }
}
/**
 * Fills the NetworkModel from TelephonyManager and adds at most one CellNetworkModel, built from
 * the default subscription's operator data, to networkModelCellnetwork.
 */
internal fun carrier(activity: FragmentActivity, networkModel: NetworkModel) {
    // If the telephony service is absent every safe call below yields null, and the fields set
    // with a plain toString receive the text "null".
    val telephonyManager = activity.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    val cellNetworkModel = CellNetworkModel()
    // Slots 0 and 1 are read separately, so the main and second SIM states, and the second-SIM
    // flag, come from these two getSimState calls.
    networkModel.simStateMain = getSimState(telephonyManager?.getSimState(0), activity = activity)
    networkModel.simStateSecond = getSimState(telephonyManager?.getSimState(1), activity = activity)
    networkModel.hasSecondSim = hasSecondSim(telephonyManager?.getSimState(1), activity = activity)
    networkModel.isVocieDataSupported = telephonyManager?.isConcurrentVoiceAndDataSupported.toString()
    networkModel.dataState = getDataState(telephonyManager?.dataState, activity = activity)
    networkModel.dataActivity = getDataActivity(telephonyManager?.dataActivity, activity = activity)
    networkModel.dataCapable = telephonyManager?.isDataCapable.toString()
    networkModel.simCapable = telephonyManager?.isSmsCapable.toString()
    networkModel.voiceCapable = telephonyManager?.isVoiceCapable.toString()
    networkModel.modemCount = telephonyManager?.activeModemCount.toString()
    networkModel.euicc = telephonyManager?.cardIdForDefaultEuicc.toString()
    networkModel.hearingSupported = telephonyManager?.isHearingAidCompatibilitySupported.toString()
    networkModel.isNetworkRoaming = telephonyManager?.isNetworkRoaming.toString()
    networkModel.isRttSupported = telephonyManager?.isRttSupported.toString()

    // isWorldPhone is read only with READ_PHONE_STATE granted; otherwise the model keeps whatever
    // value it already had.
    if (checkPhoneState(activity)) {
        networkModel.isWorldPhone = telephonyManager?.isWorldPhone.toString()
    }
    cellNetworkModel.carrierName = telephonyManager?.networkOperatorName
    cellNetworkModel.ISOCountryCode = telephonyManager?.simCountryIso
    // The operator string holds the country code in its first three characters and the network
    // code after them, so "310260" gives country "310" and network "260".
    val networkOperator = telephonyManager?.networkOperator
    // A value of three characters or fewer, including an empty string, fails this test and gets
    // the fallback resource string instead.
    if (networkOperator != null && networkOperator.length > 3) {
        cellNetworkModel.MobileCountryCode = networkOperator.substring(0, 3)
    } else {
        cellNetworkModel.MobileCountryCode = activity.getString(R.string.dalratix_unknown)
    }
    if (networkOperator != null && networkOperator.length > 3) {
        cellNetworkModel.mobileNetworkCode = networkOperator.removeRange(0, 3)
    } else {
        cellNetworkModel.mobileNetworkCode = activity.getString(R.string.apiNotSupported)
    }
    // VOIP support and SMS ability use ?.toString(), so these fields stay null, not the text
    // "null", when the manager is missing.
    cellNetworkModel.AllowsVOIP = telephonyManager?.isVoiceCapable?.toString()
    networkModel.abilitytosendtextmessages = telephonyManager?.isSmsCapable?.toString()
    networkModel.abilitytosendemail = activity.getString(R.string.dalratix_true)
    // This overwrites any VPN result, so checkAllNetworks runs after this function.
    networkModel.vpnStatus = "false"
    // The cell network is added when the carrier name is non-empty, or else when the ISO code is
    // non-empty, or else when the country code is non-empty.
    if (cellNetworkModel.carrierName.isNullOrEmpty()) {
        if (cellNetworkModel.ISOCountryCode.isNullOrEmpty()) {
            if (!cellNetworkModel.MobileCountryCode.isNullOrEmpty()) {
                networkModel.networkModelCellnetwork.add(cellNetworkModel)
            }
        } else {
            networkModel.networkModelCellnetwork.add(cellNetworkModel)
        }
    } else {
        networkModel.networkModelCellnetwork.add(cellNetworkModel)
    }

}

/**
 * Translates a SIM state code into a string resource; a null code or any value matched by no
 * branch falls back to dalratix_unknown.
 */
internal fun getSimState(simState: Int?, activity: FragmentActivity): String {
    // Each branch returns straight away, so the first matching constant decides the result.
    when (simState) {
        TelephonyManager.SIM_STATE_ABSENT -> return activity.getString(
            R.string.dalratix_sim_state_absent
        )
        TelephonyManager.SIM_STATE_PIN_REQUIRED -> return activity.getString(
            R.string.dalratix_sim_pin_required
        )
        TelephonyManager.SIM_STATE_PUK_REQUIRED -> return activity.getString(
            R.string.dalratix_sim_puk_required
        )
        TelephonyManager.SIM_STATE_NETWORK_LOCKED -> return activity.getString(
            R.string.dalratix_sim_state_network_locked
        )
        TelephonyManager.SIM_STATE_READY -> return activity.getString(
            R.string.dalratix_sim_state_ready
        )
        TelephonyManager.SIM_STATE_NOT_READY -> return activity.getString(
            R.string.dalratix_sim_state_not_ready
        )
        TelephonyManager.SIM_STATE_PERM_DISABLED -> return activity.getString(
            R.string.dalratix_sim_state_perm_disabled
        )
        TelephonyManager.SIM_STATE_CARD_IO_ERROR -> return activity.getString(
            R.string.dalratix_sim_state_card_io_error
        )
        TelephonyManager.SIM_STATE_CARD_RESTRICTED -> return activity.getString(
            R.string.dalratix_sim_state_card_restricted
        )
        TelephonyManager.UNINITIALIZED_CARD_ID -> return activity.getString(
            R.string.dalratix_sim_state_unititalized_card_id
        )
        TelephonyManager.UNKNOWN_CARRIER_ID -> return activity.getString(R.string.dalratix_sim_state_unknown_carrier_id)
        TelephonyManager.UNSUPPORTED_CARD_ID -> return activity.getString(
            R.string.dalratix_sim_state_unsupported_card_id
        )
    }
    return activity.getString(R.string.dalratix_unknown)
}

/**
 * Returns dalratix_true for the listed states and dalratix_false for everything else, including
 * absent, not ready, permanently disabled and a null code.
 */
internal fun hasSecondSim(simState: Int?, activity: FragmentActivity): String {
    return when (simState) {
        TelephonyManager.SIM_STATE_PIN_REQUIRED,
        TelephonyManager.SIM_STATE_PUK_REQUIRED,
        TelephonyManager.SIM_STATE_NETWORK_LOCKED,
        TelephonyManager.SIM_STATE_READY,
        TelephonyManager.SIM_STATE_CARD_IO_ERROR,
        TelephonyManager.SIM_STATE_CARD_RESTRICTED,
        TelephonyManager.UNKNOWN_CARRIER_ID,
        TelephonyManager.UNINITIALIZED_CARD_ID -> activity.getString(R.string.dalratix_true)
        else
        -> activity.getString(R.string.dalratix_false)
    }

}

/**
 * Turns the mobile data connection state into a string resource; a null or unlisted code gives
 * dalratix_unknown.
 */
internal fun getDataState(dataState: Int?, activity: FragmentActivity): String {
    return when (dataState) {
        TelephonyManager.DATA_DISCONNECTED -> activity.getString(R.string.dalratix_data_disconnected)
        TelephonyManager.DATA_CONNECTING -> activity.getString(R.string.dalratix_data_connecting)
        TelephonyManager.DATA_CONNECTED -> activity.getString(R.string.dalratix_data_connected)
        TelephonyManager.DATA_SUSPENDED -> activity.getString(R.string.dalratix_data_suspended)
        TelephonyManager.DATA_DISCONNECTING -> activity.getString(R.string.dalratix_data_disconnecting)
        TelephonyManager.DATA_HANDOVER_IN_PROGRESS -> activity.getString(R.string.dalratix_data_handover_in_progress)
        else -> activity.getString(R.string.dalratix_unknown)
    }
}

/**
 * Turns the data traffic direction code into a string resource, with dalratix_unknown for a null
 * or unlisted code.
 */
internal fun getDataActivity(dataActivity: Int?, activity: FragmentActivity): String {
    return when (dataActivity) {
        TelephonyManager.DATA_ACTIVITY_NONE -> activity.getString(R.string.dalratix_data_activity_none)
        TelephonyManager.DATA_ACTIVITY_IN -> activity.getString(R.string.dalratix_data_activity_in)
        TelephonyManager.DATA_ACTIVITY_OUT -> activity.getString(R.string.dalratix_data_activity_out)
        TelephonyManager.DATA_ACTIVITY_INOUT -> activity.getString(R.string.dalratix_data_activity_inout)
        TelephonyManager.DATA_ACTIVITY_DORMANT -> activity.getString(R.string.dalratix_data_activity_dormant)
        else -> activity.getString(R.string.dalratix_unknown)
    }
}
