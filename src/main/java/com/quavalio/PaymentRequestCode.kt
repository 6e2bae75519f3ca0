/*
 * Lists payment request codes that can be mapped back from their integer ordinal.
 */
package com.quavalio

enum class PaymentRequestCode {
    REQUEST_CREATE_WALLET,
    REQUEST_CODE_PUSH_TOKENIZE,
    REQUEST_CODE_TOKENIZE,
    SET_DEFAULT_PAYMENTS_REQUEST_CODE;

    companion object {
        /**
         * Returns null for any value outside 0 to 3, for example 4 or -1.
         */
        fun fromOrdinal(value: Int): PaymentRequestCode? {
            return values().firstOrNull { it.ordinal == value }
        }
    }
}
