/*
 * Field-less JsonPayload type; Bundle2 accepts one as battery but discards it.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class EmptyModel : JsonPayload
