/*
 * Checks pure rules of the device-risk SDK one by one: how customer and default behaviour flags
 * are merged, the connection check's retry timing, context labels, string and country-code
 * helpers, the expansion of the sensor list, the telephony and navigation labels, how models are
 * flattened to attribute keys, and reading the session id from a JWT payload. Robolectric supplies
 * the context, shadows and Base64; runTest gives virtual time for the retry delays.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.dalratix.idplus.devicerisk.androidsdk.DeviceRiskDataSourcesEnum.*
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.behavior.utils.JWTKUtils
import com.dalratix.idplus.devicerisk.androidsdk.model.LocaleInfoModel
import com.dalratix.idplus.devicerisk.androidsdk.model.NetworkModel
import com.dalratix.idplus.devicerisk.androidsdk.model.ResultWrapper
import com.dalratix.idplus.devicerisk.androidsdk.sensors.DalratixSigmaDevice
import com.dalratix.idplus.devicerisk.androidsdk.uilts.DalratixFingerPrintContext
import com.dalratix.idplus.devicerisk.androidsdk.uilts.carrier
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkForNavType
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getDataActivity
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getDataState
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getPretty
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getSimState
import com.dalratix.idplus.devicerisk.androidsdk.uilts.hasSecondSim
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceRiskRulesTest {

    @Test
    fun customerFlagsOverrideTheDefaultsOnlyWhereSet() {
        val defaults = BehaviorFlags(endpoint = "https://default/", bbSessionDuration = 5000L, sampleRate = 0.5f)
        val customer = BehaviorFlags(
            endpoint = " ", deviceEndpoint = "https://customer/", bbSessionDuration = 0L,
            bbBundleGenerationInterval = 2000L, sampleRate = 0f
        )
        // Blank strings and zero numbers in the customer flags leave the default in place, and
        // other values overwrite it. bbSessionDuration 0 keeps 5000 and sampleRate 0f keeps 0.5.
        val merged = customer.getUnifiedResponse(customer, defaults)
        // assertSame shows that the merge writes into the defaults object and returns that same
        // object.
        assertSame(defaults, merged)
        assertEquals("https://default/", merged!!.endpoint)
        assertEquals("https://customer/", merged.deviceEndpoint)
        assertEquals(5000L, merged.bbSessionDuration)
        assertEquals(2000L, merged.bbBundleGenerationInterval)
        assertEquals(0.5f, merged.sampleRate)
        // without default flags there is nothing to merge into
        assertNull(customer.getUnifiedResponse(customer, null))
    }

    @Test
    fun connectionCheckRetriesWithGrowingDelaysThenReportsANetworkError() = runTest {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null capabilities leave no usable network, so every check fails.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        assertEquals(listOf(ResultWrapper.NetworkError("Retries Expired!", null)), fetchConnectionStatus(app).toList())
        // Three retries wait 2000, 4000 and 6000 ms of virtual time, 12000 ms in all, before
        // NetworkError "Retries Expired!".
        assertEquals(2000L + 4000L + 6000L, testScheduler.currentTime)

        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, cellular)
        assertEquals(listOf(ResultWrapper.Success(true)), fetchConnectionStatus(app).toList())
        // With cellular capabilities the check succeeds at once, so the virtual clock still shows
        // the 12000 ms from before.
        assertEquals(12000L, testScheduler.currentTime)
    }

    @Test
    fun contextLabels() {
        assertEquals("homepage", DalratixFingerPrintContext.Home().value)
        assertEquals("other - gift card", DalratixFingerPrintContext.Other("gift card").value)
        // getOtherString keeps 20 input characters, a through t, after the eight-character "other
        // - " prefix, 28 characters in all.
        assertEquals("other - abcdefghijklmnopqrst", DalratixSigmaDevice().getOtherString("abcdefghijklmnopqrstuvwxyz"))
        // the string context form keeps 25 characters, prefix included
        assertEquals("other - abcdefghijklmnopq", getOtherContextString("abcdefghijklmnopqrstuvwxyz"))
        assertNull(getOtherContextString(null))
    }

    @Test
    fun capitalizeUppercasesTheFirstLetterOfEachWord() {
        assertEquals("Pixel 7 Pro", capitalize("pixel 7 pro"))
        // The first letter of a word is raised even when a digit comes before it, so "1abc"
        // becomes "1Abc".
        assertEquals("1Abc Def", capitalize("1abc def"))
        assertEquals("", capitalize(""))
    }

    @Test
    fun getIsoTurnsAlpha3IntoAlpha2() {
        assertEquals("US", "USA".getIso())
        assertEquals("DE", "DEU".getIso())
        // Codes with no alpha-2 match come back unchanged, and null becomes an empty string.
        assertEquals("XYZ", "XYZ".getIso())
        assertEquals("", (null as String?).getIso())
    }

    @Test
    fun checkForSensorsExpandsMotionAndDefaultsAnEmptyList() {
        // An empty list is filled with four default sources.
        assertEquals(listOf(Device, Locale, Network, Accessibility), checkForSensors(mutableListOf()))
        assertEquals(
            listOf(Device, Accelerometer, Magnetometer, Gravity, Gyroscope, Rotation, MotionProximity),
            checkForSensors(mutableListOf(Device, Motion))
        )
        assertEquals(listOf(Locale), checkForSensors(mutableListOf(Locale)))
    }

    @Test
    fun simAndDataStatesMapToTheirLabels() {
        // The activity is built but not set up, because only its context is needed for the labels.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).get()
        assertEquals("ready", getSimState(TelephonyManager.SIM_STATE_READY, activity))
        assertEquals("absent", getSimState(TelephonyManager.SIM_STATE_ABSENT, activity))
        assertEquals("unknown", getSimState(null, activity))
        // Any state that shows a SIM present, PIN_REQUIRED here, gives "true"; absent or null
        // gives "false".
        assertEquals("true", hasSecondSim(TelephonyManager.SIM_STATE_PIN_REQUIRED, activity))
        assertEquals("false", hasSecondSim(TelephonyManager.SIM_STATE_ABSENT, activity))
        assertEquals("false", hasSecondSim(null, activity))
        assertEquals("connected", getDataState(TelephonyManager.DATA_CONNECTED, activity))
        // A value with no label, such as 42, falls back to "unknown".
        assertEquals("unknown", getDataState(42, activity))
        assertEquals("inout", getDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT, activity))
        assertEquals("unknown", getDataActivity(null, activity))
    }

    @Test
    fun carrierSplitsTheOperatorIntoCountryAndNetworkCodes() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).get()
        val telephony = shadowOf(activity.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setNetworkOperatorName("Carrier")
        telephony.setNetworkOperator("310260")
        // getPretty flattens the network model into keys with a network_0_ prefix, and vpnStatus
        // is "false" because no VPN transport is set.
        val known = getPretty(mutableMapOf(), NetworkModel().also { carrier(activity, it) })
        assertEquals("Carrier", known["network_0_carrierName"])
        // The operator "310260" is split after three characters: "310" is the country code and
        // "260" the network code.
        assertEquals("310", known["network_0_mobileCountryCode"])
        assertEquals("260", known["network_0_mobileNetworkCode"])
        assertEquals("false", known["network_vpnStatus"])

        // An operator only two characters long cannot be split, so both codes get placeholder
        // labels.
        telephony.setNetworkOperator("31")
        val short = getPretty(mutableMapOf(), NetworkModel().also { carrier(activity, it) })
        assertEquals("unknown", short["network_0_mobileCountryCode"])
        assertEquals("API not supported", short["network_0_mobileNetworkCode"])
    }

    @Test
    fun localeWithoutIdentifiersStillReportsItsFields() {
        // Only language and time zone are set, and getPretty must still report them under the keys
        // language and timezone.
        val pretty = getPretty(mutableMapOf(), LocaleInfoModel(languageCode = "en", timeZone = "Etc/UTC"))
        assertEquals("en", pretty["language"])
        assertEquals("Etc/UTC", pretty["timezone"])
    }

    @Test
    fun navigationTypeNamesTheNavigationHardware() {
        val config = Configuration()
        config.navigation = Configuration.NAVIGATION_NONAV
        assertEquals("no navigation", checkForNavType(config))
        config.navigation = Configuration.NAVIGATION_DPAD
        assertEquals("dpad", checkForNavType(config))
    }

    @Test
    fun jwtPayloadGivesTheSessionId() {
        // Encoded URL-safe with no padding or line breaks, as JWT segments are.
        val payload = Base64.encodeToString(
            """{"data":{"session_id":"s-42"}}""".toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        // The first and last segments are fixed, and only the middle payload segment is expected
        // to give session_id.
        assertEquals("s-42", JWTKUtils().decoded("e30.$payload.c2ln").data.session_id)
    }
}
