package io.telrovio.sdk.json

/**
 * Marker for the models that travel through the dispatcher and into bundles.
 */
interface JsonPayload
