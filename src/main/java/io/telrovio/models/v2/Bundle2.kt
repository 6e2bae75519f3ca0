/*
 * Immutable batch of collected sensor, input and app events, plus an optional Clock, a sequence
 * index and a final-batch flag. The constructor snapshots every incoming list and the features
 * map, so later changes the caller makes to those collections do not reach the stored fields.
 * Equality and hashing cover every stored field in the same declaration order, and the battery
 * argument takes part in neither. The text form lists only non-empty collections and a non-null
 * clock, but always shows index and the final flag.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

@Suppress("unused", "UNUSED_PARAMETER")
class Bundle2(
    locationData: List<Any> = listOf(),
    accelerometerData: List<Accelerometer> = listOf(),
    magnetometerData: List<Magnetometer> = listOf(),
    gyroscopeData: List<Gyroscope> = listOf(),
    private val clientTime: Clock? = null,
    // Accepted but not retained.
    battery: EmptyModel? = null,
    orientationData: List<Orientation> = listOf(),
    pointerData: List<PointerEvent> = listOf(),
    linearAccelerometerData: List<Accelerometer> = listOf(),
    private val index: Int = 0,
    textChangeData: List<Any> = listOf(),
    keyPressData: List<KeyPress> = listOf(),
    focusChangeData: List<FocusChange> = listOf(),
    viewportScrollData: List<Any> = listOf(),
    mouseWheelData: List<Any> = listOf(),
    permissionEvents: List<PermissionEvent> = listOf(),
    viewportSizeEvents: List<ViewportSizeEvent> = listOf(),
    appLifeCycleEvents: List<AppLifeCycleEvent> = listOf(),
    customEvents: List<CustomEvent> = listOf(),
    clickData: List<Click> = listOf(),
    private val isFinalBundle: Boolean = false,
    features: Map<String, Any> = mapOf(),
    inputChangeData: List<InputChange> = listOf(),
    formSubmitEvents: List<FormSubmitEvent> = listOf(),
) : JsonPayload {
    /**
     * toList builds a new list, so each field below holds the argument's contents at construction;
     * the List<Any> fields accept elements of any type, and their comparison relies on each
     * element's own equals.
     */
    private val locationData: List<Any> = locationData.toList()
    private val accelerometerData: List<Accelerometer> = accelerometerData.toList()
    private val magnetometerData: List<Magnetometer> = magnetometerData.toList()
    private val gyroscopeData: List<Gyroscope> = gyroscopeData.toList()
    private val orientationData: List<Orientation> = orientationData.toList()
    /**
     * Six collections are public read-only properties: pointer, key press, focus change, click,
     * input change and form submit data; all other fields are private.
     */
    val pointerData: List<PointerEvent> = pointerData.toList()
    private val linearAccelerometerData: List<Accelerometer> = linearAccelerometerData.toList()
    private val textChangeData: List<Any> = textChangeData.toList()
    val keyPressData: List<KeyPress> = keyPressData.toList()
    val focusChangeData: List<FocusChange> = focusChangeData.toList()
    private val viewportScrollData: List<Any> = viewportScrollData.toList()
    private val mouseWheelData: List<Any> = mouseWheelData.toList()
    private val permissionEvents: List<PermissionEvent> = permissionEvents.toList()
    private val viewportSizeEvents: List<ViewportSizeEvent> = viewportSizeEvents.toList()
    private val appLifeCycleEvents: List<AppLifeCycleEvent> = appLifeCycleEvents.toList()
    private val customEvents: List<CustomEvent> = customEvents.toList()
    val clickData: List<Click> = clickData.toList()
    /**
     * toMap copies the entries into a new map, so the caller's map can change afterwards without
     * affecting this bundle.
     */
    private val features: Map<String, Any> = features.toMap()
    val inputChangeData: List<InputChange> = inputChangeData.toList()
    val formSubmitEvents: List<FormSubmitEvent> = formSubmitEvents.toList()

    override fun equals(other: Any?): Boolean {
        // Fields are compared in declaration order and the first difference returns false; lists
        // must match element by element, so the same events in a different order make two bundles
        // unequal.
        if (other === this) {
            return true
        }
        if (other !is Bundle2) {
            return false
        }
        if (this.locationData != other.locationData) {
            return false
        }
        if (this.accelerometerData != other.accelerometerData) {
            return false
        }
        if (this.magnetometerData != other.magnetometerData) {
            return false
        }
        if (this.gyroscopeData != other.gyroscopeData) {
            return false
        }
        // Null on both sides counts as equal; a null against a non-null Clock does not.
        if (this.clientTime != other.clientTime) {
            return false
        }
        if (this.orientationData != other.orientationData) {
            return false
        }
        if (this.pointerData != other.pointerData) {
            return false
        }
        if (this.linearAccelerometerData != other.linearAccelerometerData) {
            return false
        }
        if (this.index != other.index) {
            return false
        }
        if (this.textChangeData != other.textChangeData) {
            return false
        }
        if (this.keyPressData != other.keyPressData) {
            return false
        }
        if (this.focusChangeData != other.focusChangeData) {
            return false
        }
        if (this.viewportScrollData != other.viewportScrollData) {
            return false
        }
        if (this.mouseWheelData != other.mouseWheelData) {
            return false
        }
        if (this.permissionEvents != other.permissionEvents) {
            return false
        }
        if (this.viewportSizeEvents != other.viewportSizeEvents) {
            return false
        }
        if (this.appLifeCycleEvents != other.appLifeCycleEvents) {
            return false
        }
        if (this.customEvents != other.customEvents) {
            return false
        }
        if (this.clickData != other.clickData) {
            return false
        }
        if (this.isFinalBundle != other.isFinalBundle) {
            return false
        }
        // Map equality ignores insertion order, so the same key-value pairs added in any order
        // match.
        if (this.features != other.features) {
            return false
        }
        if (this.inputChangeData != other.inputChangeData) {
            return false
        }
        if (this.formSubmitEvents != other.formSubmitEvents) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Same 37-multiplier fold as the element types; an empty list contributes 1, its standard
        // List hash, and a null clientTime contributes 0 through the nullable hashCode extension.
        var result = 0
        result = result * 37 + this.locationData.hashCode()
        result = result * 37 + this.accelerometerData.hashCode()
        result = result * 37 + this.magnetometerData.hashCode()
        result = result * 37 + this.gyroscopeData.hashCode()
        // A null clientTime and a Clock whose own hash is 0, such as Clock(), feed the same value
        // here; equals still tells them apart.
        result = result * 37 + this.clientTime.hashCode()
        // Slot of the battery, which is not retained.
        result = result * 37 + 0
        result = result * 37 + this.orientationData.hashCode()
        result = result * 37 + this.pointerData.hashCode()
        result = result * 37 + this.linearAccelerometerData.hashCode()
        result = result * 37 + this.index.hashCode()
        result = result * 37 + this.textChangeData.hashCode()
        result = result * 37 + this.keyPressData.hashCode()
        result = result * 37 + this.focusChangeData.hashCode()
        result = result * 37 + this.viewportScrollData.hashCode()
        result = result * 37 + this.mouseWheelData.hashCode()
        result = result * 37 + this.permissionEvents.hashCode()
        result = result * 37 + this.viewportSizeEvents.hashCode()
        result = result * 37 + this.appLifeCycleEvents.hashCode()
        result = result * 37 + this.customEvents.hashCode()
        result = result * 37 + this.clickData.hashCode()
        // Boolean hashes are 1231 for true and 1237 for false, so flipping only the final flag
        // shifts the result by 6*37^3 and always yields a different hash.
        result = result * 37 + this.isFinalBundle.hashCode()
        result = result * 37 + this.features.hashCode()
        result = result * 37 + this.inputChangeData.hashCode()
        result = result * 37 + this.formSubmitEvents.hashCode()
        return result
    }

    override fun toString(): String {
        // With every argument left at its default the result is Bundle{index=0,
        // is_final_bundle=false}.
        val fields = ArrayList<String>()
        if (!this.locationData.isEmpty()) {
            fields.add("location_data=${this.locationData}")
        }
        if (!this.accelerometerData.isEmpty()) {
            fields.add("accelerometer_data=${this.accelerometerData}")
        }
        if (!this.magnetometerData.isEmpty()) {
            fields.add("magnetometer_data=${this.magnetometerData}")
        }
        if (!this.gyroscopeData.isEmpty()) {
            fields.add("gyroscope_data=${this.gyroscopeData}")
        }
        // clientTime is the only nullable stored field, so it alone is tested for null instead of
        // isEmpty.
        if (this.clientTime != null) {
            fields.add("client_time=${this.clientTime}")
        }
        if (!this.orientationData.isEmpty()) {
            fields.add("orientation_data=${this.orientationData}")
        }
        if (!this.pointerData.isEmpty()) {
            fields.add("pointer_data=${this.pointerData}")
        }
        if (!this.linearAccelerometerData.isEmpty()) {
            fields.add("linear_accelerometer_data=${this.linearAccelerometerData}")
        }
        // index is printed unconditionally, even when zero, and sits between the linear
        // accelerometer and text change data to follow declaration order.
        fields.add("index=${this.index}")
        if (!this.textChangeData.isEmpty()) {
            fields.add("text_change_data=${this.textChangeData}")
        }
        if (!this.keyPressData.isEmpty()) {
            fields.add("key_press_data=${this.keyPressData}")
        }
        if (!this.focusChangeData.isEmpty()) {
            fields.add("focus_change_data=${this.focusChangeData}")
        }
        if (!this.viewportScrollData.isEmpty()) {
            fields.add("viewport_scroll_data=${this.viewportScrollData}")
        }
        if (!this.mouseWheelData.isEmpty()) {
            fields.add("mouse_wheel_data=${this.mouseWheelData}")
        }
        if (!this.permissionEvents.isEmpty()) {
            fields.add("permission_events=${this.permissionEvents}")
        }
        if (!this.viewportSizeEvents.isEmpty()) {
            fields.add("viewport_size_events=${this.viewportSizeEvents}")
        }
        if (!this.appLifeCycleEvents.isEmpty()) {
            fields.add("app_life_cycle_events=${this.appLifeCycleEvents}")
        }
        if (!this.customEvents.isEmpty()) {
            fields.add("custom_events=${this.customEvents}")
        }
        if (!this.clickData.isEmpty()) {
            fields.add("click_data=${this.clickData}")
        }
        fields.add("is_final_bundle=${this.isFinalBundle}")
        if (!this.features.isEmpty()) {
            fields.add("features=${this.features}")
        }
        if (!this.inputChangeData.isEmpty()) {
            fields.add("input_change_data=${this.inputChangeData}")
        }
        if (!this.formSubmitEvents.isEmpty()) {
            fields.add("form_submit_events=${this.formSubmitEvents}")
        }
        // The prefix reads Bundle rather than the class name Bundle2, so printed text shows
        // Bundle{...}.
        return fields.joinToString(", ", "Bundle{", "}")
    }

    companion object
}
