/*
 * Holds the text forms used where a true or false flag is stored as a string.
 */
package com.dalratix.idplus.devicerisk.androidsdk.uilts

object DalratixObjectsConstants {
    /****True|False****/
    const val DALRATIX_TRUE = "true"
    const val DALRATIX_FALSE = "false"
}
