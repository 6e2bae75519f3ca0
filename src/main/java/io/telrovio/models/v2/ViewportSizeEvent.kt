/*
 * Records one snapshot of screen and viewport geometry: a timestamp, physical and logical width
 * and height, the pixel ratio between them, and the orientation. Values are stored exactly as
 * passed. Nothing here checks that the ratio matches the width and height pairs, or that the sizes
 * are positive. Every field defaults to 0, 0.0 or the UNKNOWN orientation, and equals, hashCode
 * and toString cover all seven fields in declared order.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class ViewportSizeEvent(

  val determined_at: Long = 0L,

  /**
   * The physical width of the device screen.
   */
  val device_physical_width: Long = 0L,

  val device_physical_height: Long = 0L,

  /**
   * The width of the device screen in logical pixels.
   */
  val device_logical_width: Long = 0L,

  val device_logical_height: Long = 0L,

  /**
   * Ratio between logical and physical pixels.
   */
  val device_pixel_ratio: Double = 0.0,

  /**
   * Device viewport orientation direction.
   */
  val viewport_orientation: ViewportOrientation = ViewportOrientation.UNKNOWN_ORIENTATION_DIRECTION
) : JsonPayload {
  /**
   * UNKNOWN_ORIENTATION_DIRECTION carries value 0 and is the constructor default, so an unset
   * orientation stays distinct from the four real ones.
   */
  enum class ViewportOrientation(val value: Int) {
    UNKNOWN_ORIENTATION_DIRECTION(0),
    PORTRAIT_PRIMARY(1),
    PORTRAIT_SECONDARY(2),
    LANDSCAPE_PRIMARY(3),
    LANDSCAPE_SECONDARY(4);

    companion object
  }

  companion object {}

  override fun toString(): String {
    val members = mutableListOf<String>()
    members.add("determined_at=$determined_at")
    members.add("device_physical_width=$device_physical_width")
    members.add("device_physical_height=$device_physical_height")
    members.add("device_logical_width=$device_logical_width")
    members.add("device_logical_height=$device_logical_height")
    members.add("device_pixel_ratio=$device_pixel_ratio")
    members.add("viewport_orientation=$viewport_orientation")
    return members.joinToString(", ", "ViewportSizeEvent{", "}")
  }

  /**
   * Uses the same 37-multiplier fold as the other event types. device_pixel_ratio contributes
   * Double.hashCode of its bits, and the enum contributes an identity hash that changes between
   * runs.
   */
  override fun hashCode(): Int {
    var result = 0
    result = result * 37 + determined_at.hashCode()
    result = result * 37 + device_physical_width.hashCode()
    result = result * 37 + device_physical_height.hashCode()
    result = result * 37 + device_logical_width.hashCode()
    result = result * 37 + device_logical_height.hashCode()
    result = result * 37 + device_pixel_ratio.hashCode()
    result = result * 37 + viewport_orientation.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (other === this)
      return true
    if (!(other is ViewportSizeEvent))
      return false
    if (this.determined_at != other.determined_at)
      return false
    if (this.device_physical_width != other.device_physical_width)
      return false
    if (this.device_physical_height != other.device_physical_height)
      return false
    if (this.device_logical_width != other.device_logical_width)
      return false
    if (this.device_logical_height != other.device_logical_height)
      return false
    if (this.device_pixel_ratio != other.device_pixel_ratio)
      return false
    if (this.viewport_orientation != other.viewport_orientation)
      return false
    return true
  }
}
