/*
 * Enumerates the sensor kinds with fixed value numbers; values jump from 7 to 14, so value and
 * ordinal differ from POINTER onward.
 */
package io.telrovio.models.v2

enum class SensorType(val value: Int) {
  UNKNOWN_SENSOR(0),
  LOCATION(1),
  ACCELEROMETER(2),
  LINEAR_ACCELEROMETER(3),
  MAGNETOMETER(4),
  GYROSCOPE(5),
  BATTERY(6),
  ORIENTATION(7),
  POINTER(14),
  TEXT_CHANGE(15),
  KEY_PRESS(16),
  FOCUS_CHANGE(17),
  VIEW_SCROLL(18),
  MOUSE_WHEEL(19),
  CLICK(20),
  INPUT_CHANGE(21),
  FORM_SUBMIT(22)
  ;
  companion object
}
