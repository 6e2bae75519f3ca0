/*
 * Holds one immutable record of a sensor permission outcome: when it was determined, which sensor,
 * and what status. Each field defaults to zero or its UNKNOWN entry. Equality and hashing compare
 * all three fields in declaration order, and toString prints every one of them.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class PermissionEvent(

  val determined_at: Long = 0L,

  val sensor_type: SensorType = SensorType.UNKNOWN_SENSOR,

  val permission_status: PermissionStatus = PermissionStatus.UNKNOWN_PERMISSION_STATUS
) : JsonPayload {
  /**
   * Each status carries an explicit value, with 0 reserved for the UNKNOWN default; map numbers
   * through value rather than ordinal.
   */
  enum class PermissionStatus(val value: Int) {
    UNKNOWN_PERMISSION_STATUS(0),
    /**
     * The sensor is allowed to receive data.
     */
    ALLOWED(1),
    /**
     * The sensor is denied from receiving data.
     */
    DENIED(2),
    UNDETERMINED_BY_USER(3),
    REQUIRES_PROMPT_TO_DETERMINE(4),
    /**
     * The sensor is not available on the device.
     */
    SENSOR_NOT_AVAILABLE(5);

    companion object
  }

  companion object {}

  override fun toString(): String {
    val members = mutableListOf<String>()
    members.add("determined_at=$determined_at")
    members.add("sensor_type=$sensor_type")
    members.add("permission_status=$permission_status")
    return members.joinToString(", ", "PermissionEvent{", "}")
  }

  /**
   * Enum hashes come from object identity, so this result can differ between processes; rely on it
   * only within one running program.
   */
  override fun hashCode(): Int {
    var result = 0
    result = result * 37 + determined_at.hashCode()
    result = result * 37 + sensor_type.hashCode()
    result = result * 37 + permission_status.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (other === this)
      return true
    if (!(other is PermissionEvent))
      return false
    if (this.determined_at != other.determined_at)
      return false
    if (this.sensor_type != other.sensor_type)
      return false
    if (this.permission_status != other.permission_status)
      return false
    return true
  }
}
