/*
 * Gathers the device's accessibility and caption settings into one AccessibilityDataModel, then
 * passes it with the caller's map to getPretty and returns that result. captureData reads three
 * sources in turn. First come helper checks that take the activity. Next come the system
 * captioning service and the user's caption style. Last come checks that take the current resource
 * configuration. Every field is stored as a string, with booleans and the font scale converted
 * through toString.
 */
package com.dalratix.idplus.devicerisk.androidsdk.viewModel.accessibility

import android.content.Context
import android.view.accessibility.CaptioningManager

import androidx.fragment.app.FragmentActivity

import com.dalratix.idplus.devicerisk.androidsdk.model.AccessibilityDataModel
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkForDeviceDisplay
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkForKeyType
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkForNavType
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkForPhysicalKey
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkForScreenType
import com.dalratix.idplus.devicerisk.androidsdk.uilts.checkHighContrastFonts
import com.dalratix.idplus.devicerisk.androidsdk.uilts.accessibilityNavDisplay
import com.dalratix.idplus.devicerisk.androidsdk.uilts.getPretty
import com.dalratix.idplus.devicerisk.androidsdk.uilts.isAccessibilityBoldEnabled
import com.dalratix.idplus.devicerisk.androidsdk.uilts.isAccessibilityEnabled
import com.dalratix.idplus.devicerisk.androidsdk.uilts.isAccessibilityReducedMotionEnabled
import com.dalratix.idplus.devicerisk.androidsdk.uilts.isDarkerModeEnabled

/**
 * The activity is the only context used here: system services, resources and every helper check
 * are reached through it.
 */
class AccessibilityViewModel(val activity: FragmentActivity) {
    enum class AccessibilityInfoEnum {
        IsEnabled, IsBoldTextEnabled, NavigationDisplay,
        ReducedMotionEnabled, DarkerSystemColorsEnabled,
        DisplayType, ClosedCaptionsFontStyle,
        ClosedCaptionsBackground, ClosedCaptionsEdgeColor,
        ClosedCaptionsEdgeType, ClosedCaptionsWindowColor,
        ClosedCaptionsForegroundColor, ClosedCaptionsEnabled, NavigationType,
        ScreenType, IsHighContrastEnabled, PhysicalKey, KeyboardType
    }

    /**
     * A new model is built on each call, so nothing carries over between captures; this method
     * does not modify the caller's map itself and only hands it to getPretty with the filled
     * model.
     */
    fun captureData(resultJson: MutableMap<String, String>): Map<String, String> {
        val accessibilityDataModel = AccessibilityDataModel()

        // The cast assumes the lookup returns a CaptioningManager; a null result would throw here
        // before any field is set.
        val captioningManager = activity.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
        // userStyle is the caption style chosen in system settings, and the has* checks below read
        // from it.
        val captionStyle = captioningManager.userStyle

        // The safe call yields null when resources is null, and that nullable configuration is
        // what the four configuration checks receive.
        val configuration = activity.resources?.configuration

        accessibilityDataModel.accessibilityEnabled = isAccessibilityEnabled(activity)
        accessibilityDataModel.accessibilityIsBold = isAccessibilityBoldEnabled(activity)
        accessibilityDataModel.accessibilityNavDisplay = accessibilityNavDisplay(activity)
        accessibilityDataModel.accessibilityAnim = isAccessibilityReducedMotionEnabled(activity)
        accessibilityDataModel.accessibilityColors = isDarkerModeEnabled(activity)
        accessibilityDataModel.accessibilityDisplay = checkForDeviceDisplay(activity)
        // The caption font scale is stored as text, for example "1.0" at the default size.
        accessibilityDataModel.accessibilityCCFont = captioningManager.fontScale.toString()

        accessibilityDataModel.accessibilityCCEnabled = captioningManager.isEnabled.toString()
        // Each has* call records whether the user style defines that property, as "true" or
        // "false", not the colour or edge value itself.
        accessibilityDataModel.accessibilityCCBackground = captionStyle.hasBackgroundColor().toString()
        accessibilityDataModel.accessibilityCCEdgeColor = captionStyle.hasEdgeColor().toString()
        accessibilityDataModel.accessibilityCCEdgeType = captionStyle.hasEdgeType().toString()
        accessibilityDataModel.accessibilityCCWindowColor = captionStyle.hasWindowColor().toString()
        accessibilityDataModel.accessibilityCCForegroundColor = captionStyle.hasForegroundColor().toString()
        accessibilityDataModel.accessibilityNavType = checkForNavType(configuration)
        accessibilityDataModel.accessibilityScreenType = checkForScreenType(configuration)
        accessibilityDataModel.accessibilityContrastEnabled = checkHighContrastFonts(activity)
        accessibilityDataModel.accessibilityPhysicalKey = checkForPhysicalKey(configuration)
        accessibilityDataModel.accessibilityKeyboardType = checkForKeyType(configuration)

        // The returned map is whatever getPretty builds from the caller's map and the model.
        return getPretty(resultJson, accessibilityDataModel)
    }
}
