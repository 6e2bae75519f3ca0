/*
 * Serializable holder of accessibility settings, each kept as a nullable string. Every field
 * defaults to null, so the no-argument constructor gives an empty model, and a collector can fill
 * the fields one at a time through their var setters. A field that is never set stays null when
 * the model is serialised.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

data class AccessibilityDataModel(
    var accessibilityEnabled: String? = null,
    var accessibilityIsBold: String? = null,
    var accessibilityNavDisplay: String? = null,
    var accessibilityAnim: String? = null,
    var accessibilityColors: String? = null,
    var accessibilityDisplay: String? = null,
    var accessibilityCCFont: String? = null,
    var accessibilityCCEnabled: String? = null,
    var accessibilityCCBackground: String? = null,
    var accessibilityCCEdgeColor: String? = null,
    var accessibilityCCEdgeType: String? = null,
    var accessibilityCCWindowColor: String? = null,
    var accessibilityCCForegroundColor: String? = null,
    var accessibilityNavType: String? = null,
    var accessibilityScreenType: String? = null,
    var accessibilityContrastEnabled: String? = null,
    var accessibilityPhysicalKey: String? = null,
    var accessibilityKeyboardType: String? = null
) : Serializable
