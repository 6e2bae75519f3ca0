/*
 * Open base class with no members; DefaultSdkConfig extends it.
 */
package io.telrovio.sdk.config

open class ConfigBase {

}
