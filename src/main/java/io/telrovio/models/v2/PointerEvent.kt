/*
 * Describes a single pointer sample as an immutable set of readings: timing, pointer kind, button
 * state, geometry, pressure, tilt, viewport boundary status and an optional target element. Every
 * field has a default, so a no-argument instance is all zeros, false flags, UNKNOWN enums and null
 * optional objects. toString, hashCode and equals each walk the fields in the same declared order.
 * They treat the six nullable fields specially: toString leaves them out when null, hashCode
 * counts them as 0, and equals compares them with Kotlin's null-aware !=.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class PointerEvent(

  val determined_at: Long = 0L,

  val type: PointerType = PointerType.UNKNOWN,

  val buttons: Long = 0L,

  val delta: Offset2D? = null,

  val device: Long = 0L,

  val distance: Double = 0.0,

  val distance_range: ClosedRange? = null,

  /**
   * Whether or not the pointer is hidden by another element
   */
  val obscured: Boolean = false,

  val orientation: Double = 0.0,

  val position: Offset2D? = null,

  val pressure: Double = 0.0,

  val pressure_range: ClosedRange? = null,

  val radius_major: Double = 0.0,

  val radius_minor: Double = 0.0,

  val radius_range: ClosedRange? = null,

  val size: Double = 0.0,

  /**
   * This property will be set for pointer events that are synthesised or simulated
   */
  val synthesized: Boolean = false,

  val tilt: Double = 0.0,

  /**
   * Indicates whether pointer event is produced by a software keyboard
   */
  val is_software_keyboard: Boolean = false,

  /**
   * Status of the pointer relative to the viewport.
   * Pointer enters/exits or is within viewport.
   */
  val viewport_boundary_status: ViewportBoundaryStatus = ViewportBoundaryStatus.UNKNOWN_VIEWPORT_BOUNDARY_STATUS,

  val target: TargetElement? = null
) : JsonPayload {
  /**
   * The value numbers are fixed here, independent of declaration order; UNKNOWN, value 0, is the
   * constructor default.
   */
  enum class PointerType(val value: Int) {
    UNKNOWN(0),
    STYLUS(1),
    INVERTED_STYLUS(2),
    TOUCH(3),
    MOUSE(4);

    companion object
  }

  /**
   * Values run 0 to 3 in declaration order, but code that maps numbers should still read value,
   * not ordinal, since only value is pinned explicitly.
   */
  enum class ViewportBoundaryStatus(val value: Int) {
    UNKNOWN_VIEWPORT_BOUNDARY_STATUS(0),
    ENTER_VIEWPORT(1),
    /**
     * The pointer currently lies within the bounds of the viewport.
     */
    IN_VIEWPORT(2),
    LEAVE_VIEWPORT(3);

    companion object
  }

  /** The part of a gesture that a sample belongs to. */
  enum class Phase {
    DOWN,
    MOVE,
    UP
  }

  companion object {}

  /**
   * A default instance prints only the fifteen non-null fields; delta, distance_range, position,
   * pressure_range, radius_range and target are omitted, so a missing entry means null, not zero.
   */
  override fun toString(): String {
    val members = mutableListOf<String>()
    members.add("determined_at=$determined_at")
    members.add("type=$type")
    members.add("buttons=$buttons")
    if (delta != null) { members.add("delta=$delta") }
    members.add("device=$device")
    members.add("distance=$distance")
    if (distance_range != null) { members.add("distance_range=$distance_range") }
    members.add("obscured=$obscured")
    members.add("orientation=$orientation")
    if (position != null) { members.add("position=$position") }
    members.add("pressure=$pressure")
    if (pressure_range != null) { members.add("pressure_range=$pressure_range") }
    members.add("radius_major=$radius_major")
    members.add("radius_minor=$radius_minor")
    if (radius_range != null) { members.add("radius_range=$radius_range") }
    members.add("size=$size")
    members.add("synthesized=$synthesized")
    members.add("tilt=$tilt")
    members.add("is_software_keyboard=$is_software_keyboard")
    members.add("viewport_boundary_status=$viewport_boundary_status")
    if (target != null) { members.add("target=$target") }
    return members.joinToString(", ", "Pointer{", "}")
  }

  /**
   * Folds all 21 fields into result as result*37 plus the field hash, in declared order, and Int
   * overflow simply wraps. A null optional contributes 0, so a null delta hashes the same as any
   * delta whose own hash is 0. Enum field hashes are identity-based and vary between runs.
   */
  override fun hashCode(): Int {
    var result = 0
    result = result * 37 + determined_at.hashCode()
    result = result * 37 + type.hashCode()
    result = result * 37 + buttons.hashCode()
    result = result * 37 + (if (delta != null) delta.hashCode() else 0)
    result = result * 37 + device.hashCode()
    result = result * 37 + distance.hashCode()
    result = result * 37 + (if (distance_range != null) distance_range.hashCode() else 0)
    result = result * 37 + obscured.hashCode()
    result = result * 37 + orientation.hashCode()
    result = result * 37 + (if (position != null) position.hashCode() else 0)
    result = result * 37 + pressure.hashCode()
    result = result * 37 + (if (pressure_range != null) pressure_range.hashCode() else 0)
    result = result * 37 + radius_major.hashCode()
    result = result * 37 + radius_minor.hashCode()
    result = result * 37 + (if (radius_range != null) radius_range.hashCode() else 0)
    result = result * 37 + size.hashCode()
    result = result * 37 + synthesized.hashCode()
    result = result * 37 + tilt.hashCode()
    result = result * 37 + is_software_keyboard.hashCode()
    result = result * 37 + viewport_boundary_status.hashCode()
    result = result * 37 + (if (target != null) target.hashCode() else 0)
    return result
  }

  /**
   * Compares field by field in the same order as hashCode and stops at the first mismatch. The
   * identity check at the start makes an instance equal to itself without looking at any field.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this)
      return true
    if (!(other is PointerEvent))
      return false
    if (this.determined_at != other.determined_at)
      return false
    if (this.type != other.type)
      return false
    if (this.buttons != other.buttons)
      return false
    if (this.delta != other.delta)
      return false
    if (this.device != other.device)
      return false
    if (this.distance != other.distance)
      return false
    if (this.distance_range != other.distance_range)
      return false
    if (this.obscured != other.obscured)
      return false
    if (this.orientation != other.orientation)
      return false
    if (this.position != other.position)
      return false
    if (this.pressure != other.pressure)
      return false
    if (this.pressure_range != other.pressure_range)
      return false
    if (this.radius_major != other.radius_major)
      return false
    if (this.radius_minor != other.radius_minor)
      return false
    if (this.radius_range != other.radius_range)
      return false
    if (this.size != other.size)
      return false
    if (this.synthesized != other.synthesized)
      return false
    if (this.tilt != other.tilt)
      return false
    if (this.is_software_keyboard != other.is_software_keyboard)
      return false
    if (this.viewport_boundary_status != other.viewport_boundary_status)
      return false
    if (this.target != other.target)
      return false
    return true
  }
}
