package io.telrovio.sdk.config

/**
 * Has no members of its own; TelrovioCore.startSession takes it as the optional per-session
 * config.
 */
class DefaultSdkConfig : ConfigBase() {}
