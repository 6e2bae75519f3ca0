/*
 * Pairs a target id with a target type as an immutable record, both empty by default, with
 * field-wise equals, hashCode and toString.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class TargetElement(

  val target_id: String = "",

  val target_type: String = ""
) : JsonPayload {

  companion object {}

  override fun toString(): String {
    val members = mutableListOf<String>()
    members.add("target_id=$target_id")
    members.add("target_type=$target_type")
    return members.joinToString(", ", "TargetElement{", "}")
  }

  /**
   * For example, target_id "a" and target_type "b" give (0*37+97)*37+98 = 3687, while a default
   * instance gives 0.
   */
  override fun hashCode(): Int {
    var result = 0
    result = result * 37 + target_id.hashCode()
    result = result * 37 + target_type.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (other === this)
      return true
    if (!(other is TargetElement))
      return false
    if (this.target_id != other.target_id)
      return false
    if (this.target_type != other.target_type)
      return false
    return true
  }
}
