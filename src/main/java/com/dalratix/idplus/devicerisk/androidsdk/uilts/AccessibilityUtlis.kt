/*
 * Reads accessibility, display and input settings from an activity's resources, system settings
 * and Configuration, and turns each into a descriptive string. Each public reader wraps its work
 * in try/catch and returns a fallback string instead of throwing, so a missing setting or resource
 * ends in that fallback. Private mappers turn Configuration integer constants into labels and send
 * unknown values to a default branch. getPretty then copies the fields of an
 * AccessibilityDataModel into a string map under fixed keys taken from getKey.
 */
package com.dalratix.idplus.devicerisk.androidsdk.uilts

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityManager

import androidx.fragment.app.FragmentActivity

import com.dalratix.idplus.devicerisk.androidsdk.model.AccessibilityDataModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.accessibility.AccessibilityViewModel

/**
 * In this file TAG is used only by the error log in getPretty.
 */
private const val TAG = "DR_SDK_AIP"

/**
 * Looks up the framework integer resource by name. If it is absent, getIdentifier returns 0 and
 * getInteger(0) throws, which is caught as "not supported". With a null activity, mode is null and
 * mode!! throws, with the same result.
 */
fun accessibilityNavDisplay(activity: FragmentActivity?): String {
    try {
        val mode = activity?.resources?.getIdentifier("config_navBarInteractionMode", "integer", "android")
        // Only the values 0, 1 and 2 get labels, so a resource value of 2 gives "gesture" and a
        // value of 3 gives "not Identified".
        return when (activity?.resources?.getInteger(mode!!)) {
            0 -> "3 buttons"
            1 -> "2 buttons"
            2 -> "gesture"
            else -> "not Identified"
        }
    }catch (ex: Exception){
        return "not supported"
    }
}

fun isAccessibilityEnabled(activity: FragmentActivity?): String {
    return try {
        // A null activity makes the cast of null to the non-null AccessibilityManager type throw,
        // so the result is "not supported", not "false".
        val accessibilityManager: AccessibilityManager = activity?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.isEnabled.toString()
    }catch (ex:Exception){
        "not supported"
    }
}

fun isAccessibilityBoldEnabled(activity: FragmentActivity?): String {
    // Only a font scale strictly above 1.0 counts. For example, 1.15 gives "true" and exactly 1.0
    // gives "false". A null activity makes !! throw, which returns "not supported".
    return try {
        (activity?.resources?.configuration?.fontScale!! > 1.0f).toString()
    }catch(ex: Exception) {
        "not supported"
    }
}

// Reduced motion counts as enabled only when all system animation scales are off
fun isAccessibilityReducedMotionEnabled(activity: FragmentActivity?): String {
    // getFloat without a default throws SettingNotFoundException when a setting is missing, and
    // this is caught. Because && short-circuits, the transition and window scales are read only
    // while the earlier ones are 0. For example, animator 0 and transition 0.5 give "false".
    return try {
        val animatorDurationScale = Settings.Global.getFloat(activity?.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE)
        val reducedMotion: Boolean = if (animatorDurationScale == 0f
            && Settings.Global.getFloat(activity?.contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE) == 0f
            && Settings.Global.getFloat(activity?.contentResolver, Settings.Global.WINDOW_ANIMATION_SCALE) == 0f){
            true
        }else {
            false
        }
        reducedMotion.toString()
    }catch(ex: Exception) {
        "not supported"
    }
}

fun isDarkerModeEnabled(activity: FragmentActivity?): String{
    return try {
        // The night mask keeps only the night bits, so UI_MODE_NIGHT_YES gives "darker". A null
        // activity passes null, which matches no branch in validateUIMode and so returns "mobile",
        // not "not supported".
        validateUIMode(activity?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK))
    }catch(ex: Exception) {
        "not supported"
    }
}

fun checkForDeviceDisplay(activity: FragmentActivity?): String {
    return try {
        // The type mask keeps only the device-type bits. For example, UI_MODE_TYPE_WATCH gives
        // "watch" and UI_MODE_TYPE_TELEVISION, which has no branch, gives "mobile".
        validateUIMode(activity?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_TYPE_MASK))
    }catch (ex: Exception){
        return "not supported"
    }
}

fun checkHighContrastFonts(activity: FragmentActivity?): String{
    return try {
        // The secure setting is read by name with a default of 0 when it is absent. Only the value
        // 1 counts as enabled, and any other stored value gives "false".
        val contrast = Settings.Secure.getInt(activity?.contentResolver, "high_text_contrast_enabled", 0)
        val checkStatus: Boolean = when(contrast){
            1 -> {
                true
            }
            else -> {
                false
            }
        }
        checkStatus.toString()
    }catch (ex: Exception){
        "not Supported"
    }
}

/**
 * A null config passes null to validateNav, which matches no branch and returns an empty string.
 */
fun checkForNavType(config: Configuration?): String {
    return try {
        validateNav(config?.navigation)
    } catch (ex: Exception) {
        "not supported"
    }
}

/**
 * The fallback here is spelled "not Supported", unlike most readers, so callers comparing fallback
 * strings must match case exactly.
 */
fun checkForKeyType(config: Configuration?): String {
    return try {
        keyboardType(config?.keyboard)
    }catch (ex: Exception){
        "not Supported"
    }
}

fun checkForPhysicalKey(config: Configuration?): String {
    return try {
        // A null config, or a hardKeyboardHidden value with no branch, yields an empty string.
        physicalKeyboard(config?.hardKeyboardHidden)
    } catch (ex: Exception) {
        "not supported"
    }
}

fun checkForScreenType(config: Configuration?): String {
    return try {
        // The HDR mask keeps only the HDR bits of colorMode. A null config reaches the else branch
        // of validateScreen and gives "undefined".
        validateScreen(config?.colorMode?.and(Configuration.COLOR_MODE_HDR_MASK))
    } catch (ex: Exception) {
        "not supported"
    }
}

/**
 * Unlisted keyboard values, and null, fall to the else branch and return an empty string.
 */
private fun keyboardType(keyboard: Int?): String {
    return try {
        when(keyboard){
            Configuration.KEYBOARD_UNDEFINED -> "undefined"
            Configuration.KEYBOARD_12KEY -> "12key"
            Configuration.KEYBOARD_NOKEYS -> "no keys"
            Configuration.KEYBOARD_QWERTY -> "qwerty"
            else -> ""
        }
    } catch (ex: Exception) {
        "not Supported"
    }
}

// A hardware keyboard that is not hidden means a physical keyboard is present
private fun physicalKeyboard(phyKey: Int?): String {
    return try {
        when(phyKey){
            Configuration.HARDKEYBOARDHIDDEN_NO -> "yes"
            Configuration.HARDKEYBOARDHIDDEN_UNDEFINED -> "undefined"
            Configuration.HARDKEYBOARDHIDDEN_YES -> "no"
            else -> ""
        }
    }catch (ex: Exception){
        "not supported"
    }
}

/**
 * The order of branches does not matter here because each NAVIGATION constant is distinct. Any
 * value not listed returns an empty string.
 */
private fun validateNav(nav: Int?): String {
    return try {
        when(nav){
            Configuration.NAVIGATION_UNDEFINED -> "undefined"
            Configuration.NAVIGATION_TRACKBALL -> "trackball"
            Configuration.NAVIGATION_NONAV -> "no navigation"
            Configuration.NAVIGATION_WHEEL -> "wheel"
            Configuration.NAVIGATION_DPAD -> "dpad"
            else -> ""
        }
    }catch (ex:Exception){
        "not supported"
    }
}

/**
 * HDR_UNDEFINED maps to "unknown" while any unmatched value maps to "undefined", so the two
 * results mean different things.
 */
private fun validateScreen(screenType: Int?): String {
    return try {
        when(screenType){
            Configuration.COLOR_MODE_HDR_YES -> "yes"
            Configuration.COLOR_MODE_HDR_NO -> "no"
            Configuration.COLOR_MODE_HDR_UNDEFINED -> "unknown"
            else -> "undefined"
        }
    }catch (ex:Exception){
        "not supported"
    }
}

/**
 * Both the night check and the display-type check share this mapper, so it mixes type and night
 * constants. The first matching branch wins. UI_MODE_TYPE_UNDEFINED and UI_MODE_NIGHT_UNDEFINED
 * are both 0, so a 0 from either mask returns "unidentified", and the "no ui mode set" branch is
 * never reached.
 */
private fun validateUIMode(uiMode: Int?): String{
    return when(uiMode){
        Configuration.UI_MODE_TYPE_UNDEFINED -> "unidentified"
        Configuration.UI_MODE_TYPE_CAR -> "CAR"
        Configuration.UI_MODE_TYPE_DESK -> "desk"
        Configuration.UI_MODE_TYPE_NORMAL -> "mobile"
        Configuration.UI_MODE_NIGHT_YES -> "darker"
        Configuration.UI_MODE_NIGHT_NO -> "light"
        Configuration.UI_MODE_NIGHT_UNDEFINED -> "no ui mode set"
        Configuration.UI_MODE_TYPE_WATCH -> "watch"
        Configuration.UI_MODE_TYPE_APPLIANCE -> "appliance"
        Configuration.UI_MODE_TYPE_VR_HEADSET -> "vr headset"
        else -> "mobile"
    }
}

/**
 * Writes 18 entries into the caller's map in place and returns that same instance, overwriting any
 * existing values under the same keys. If one toString() throws, the entries already written stay
 * in the map, the error is logged, and the partly filled map is still returned.
 */
fun getPretty(resultJson: MutableMap<String, String>, accessibilityInfo: AccessibilityDataModel): MutableMap<String, String>{
    try {
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.IsEnabled)] = accessibilityInfo.accessibilityEnabled.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.IsBoldTextEnabled)] = accessibilityInfo.accessibilityIsBold.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.NavigationDisplay)] = accessibilityInfo.accessibilityNavDisplay.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ReducedMotionEnabled)] = accessibilityInfo.accessibilityAnim.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.DarkerSystemColorsEnabled)] = accessibilityInfo.accessibilityColors.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.DisplayType)] = accessibilityInfo.accessibilityDisplay.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsFontStyle)] = accessibilityInfo.accessibilityCCFont.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsBackground)] = accessibilityInfo.accessibilityCCBackground.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsEdgeColor)] = accessibilityInfo.accessibilityCCEdgeColor.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsEdgeType)] = accessibilityInfo.accessibilityCCEdgeType.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsWindowColor)] = accessibilityInfo.accessibilityCCWindowColor.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsForegroundColor)] = accessibilityInfo.accessibilityCCForegroundColor.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsEnabled)] = accessibilityInfo.accessibilityCCEnabled.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.NavigationType)] = accessibilityInfo.accessibilityNavType.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.ScreenType)] = accessibilityInfo.accessibilityScreenType.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.IsHighContrastEnabled)] = accessibilityInfo.accessibilityContrastEnabled.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.PhysicalKey)] = accessibilityInfo.accessibilityPhysicalKey.toString()
        resultJson[getKey(AccessibilityViewModel.AccessibilityInfoEnum.KeyboardType)] = accessibilityInfo.accessibilityKeyboardType.toString()
    }catch (th: Throwable){
        Log.e(TAG, "getPretty th: ${Log.getStackTraceString(th)}")
    }

    return resultJson
}

/**
 * Because this when is an expression with an enum subject and no else branch, it must cover every
 * AccessibilityInfoEnum constant. Adding a constant therefore needs a new branch here. Some keys
 * differ from their constant names, for example IsEnabled becomes
 * "accessibility_isAssistiveTouchRunning" and ScreenType becomes "accessibility_hdr", and changing
 * a string changes the key in getPretty's output.
 */
private fun getKey(value: AccessibilityViewModel.AccessibilityInfoEnum): String {
    return when (value) {
        AccessibilityViewModel.AccessibilityInfoEnum.IsEnabled -> "accessibility_isAssistiveTouchRunning"
        AccessibilityViewModel.AccessibilityInfoEnum.IsBoldTextEnabled -> "accessibility_isBoldTextEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.NavigationDisplay -> "accessibility_navigationDisplay"
        AccessibilityViewModel.AccessibilityInfoEnum.ReducedMotionEnabled -> "accessibility_reduceMotionEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.DarkerSystemColorsEnabled ->"accessibility_darkerSystemColorsEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.DisplayType -> "accessibility_displayType"
        AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsFontStyle -> "accessibility_closedCaptionsFontStyle"
        AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsBackground -> "accessibility_closedCaptionsBackgroundEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsEdgeColor -> "accessibility_closedCaptionsEdgeColorEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsEdgeType -> "accessibility_closedCaptionsEdgeTypeEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsWindowColor -> "accessibility_closedCaptionsWindowColorEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsForegroundColor -> "accessibility_closedCaptionsForegroundColorEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.ClosedCaptionsEnabled -> "accessibility_closedCaptionsEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.NavigationType -> "accessibility_navigationType"
        AccessibilityViewModel.AccessibilityInfoEnum.ScreenType -> "accessibility_hdr"
        AccessibilityViewModel.AccessibilityInfoEnum.IsHighContrastEnabled -> "accessibility_isHighContrastEnabled"
        AccessibilityViewModel.AccessibilityInfoEnum.PhysicalKey -> "accessibility_physicalKey"
        AccessibilityViewModel.AccessibilityInfoEnum.KeyboardType -> "accessibility_keyboardType"
    }
}
