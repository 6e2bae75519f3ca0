/*
 * Collects network, VPN, Wi-Fi, SIM and telephony state so that Gson can write it as JSON, with
 * cell details kept as a list of CellNetworkModel entries. Flags such as has_second_sim and
 * is_network_roaming are held as strings, not booleans.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NetworkModel(
    var networkModelCellnetwork: MutableList<CellNetworkModel> = mutableListOf(),
    @SerializedName("network_ipAddress") var ipAddress: String? = null,
    @SerializedName("network_connectionType") var connectionType: String? = null,
    @SerializedName("network_vpnStatus") var vpnStatus: String? = null,
    var vpnConnectedDate: String? = null,
    var listOfStoredNetworkSSIDs: List<String>? = null,
    var Cellphonenetwork: String? = null,
    @SerializedName("network_canSendEmail") var abilitytosendemail: String? = null,
    @SerializedName("network_canSendText") var abilitytosendtextmessages: String? = null,
    @SerializedName("network_wifiNetwork") var currentWifiNetwork: String? = null,
    @SerializedName("has_second_sim") var hasSecondSim: String? = "false",
    @SerializedName("sim_state_main") var simStateMain: String? = null,
    @SerializedName("sim_state_second") var simStateSecond: String? = null,
    @SerializedName("is_voice_data_supported") var isVocieDataSupported: String? = null,
    @SerializedName("data_state") var dataState: String? = null,
    @SerializedName("data_activity") var dataActivity: String? = null,
    @SerializedName("data_capable") var dataCapable: String? = null,
    @SerializedName("sim_capable") var simCapable: String? = null,
    @SerializedName("voice_capable") var voiceCapable: String? = null,
    @SerializedName("modem_count") var modemCount: String? = null,
    @SerializedName("euicc") var euicc: String? = null,
    @SerializedName("hearing_supported") var hearingSupported: String? = null,
    @SerializedName("is_network_roaming") var isNetworkRoaming: String? = null,
    @SerializedName("is_rtt_supported") var isRttSupported: String? = null,
    @SerializedName("is_world_phone") var isWorldPhone: String? = null
) : Serializable
