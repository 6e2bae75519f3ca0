/*
 * Labels the screen or flow a fingerprint is taken for: each fixed subclass sets a constant label
 * in value, and Other derives its label from a caller-supplied string.
 */
package com.dalratix.idplus.devicerisk.androidsdk.uilts

import com.dalratix.idplus.devicerisk.androidsdk.sensors.DalratixSigmaDevice

sealed class DalratixFingerPrintContext(var value: String) {
    class Home : DalratixFingerPrintContext("homepage")
    class SignUp : DalratixFingerPrintContext("signup")
    class Login : DalratixFingerPrintContext("login")
    class Password : DalratixFingerPrintContext("password")
    class CheckOut : DalratixFingerPrintContext("checkout")
    class Profile : DalratixFingerPrintContext("profile")
    class Transaction : DalratixFingerPrintContext("transaction")

    /**
     * Each construction creates a new DalratixSigmaDevice to turn otherValue into the label.
     */
    class Other(otherValue: String) : DalratixFingerPrintContext(value = DalratixSigmaDevice().getOtherString(otherValue))
}
