/*
 * Holds a device risk result as a tree of immutable objects whose fields may all be null.
 * InformationResponse wraps a reference id and a DeviceRisk, which carries reason codes and
 * VelocityMetrics, whose HistoricalCount groups four per-field unique counts. Every level
 * implements Serializable, so the tree can pass through Java serialization as one object graph.
 * Each toString interpolates its children, so printing the root renders the full nesting in one
 * brace-delimited string.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

/**
 * Not a data class, so equals and hashCode stay identity-based, unlike the nested types.
 */
class InformationResponse(
    val deviceRisk: DeviceRisk?,
    val referenceId: String?
) : Serializable {
    /**
     * A null field renders as the text null, for example "{ referenceId = null, deviceRisk = null
     * }".
     */
    override fun toString(): String {
        return "{ referenceId = $referenceId, deviceRisk = $deviceRisk }"
    }

    data class DeviceRisk(
        val reasonCodes: List<String>?,
        val velocityMetrics: VelocityMetrics?
    ): Serializable {
        /**
         * Replaces the generated data class toString, but equality still compares both constructor
         * properties; reasonCodes prints in list form, such as [a, b].
         */
        override fun toString(): String {
            return "{ reasonCodes = $reasonCodes, velocityMetrics = $velocityMetrics }"
        }

        data class VelocityMetrics(
            val firstSeen: String?,
            val historicalCount: HistoricalCount?,
            val lastSeen: String?
        ): Serializable {
            override fun toString(): String {
                return "{ firstSeen = $firstSeen, historicalCount = $historicalCount, lastSeen = $lastSeen }"
            }

            data class HistoricalCount(
                val email: Email?,
                val firstName: FirstName?,
                val mobileNumber: MobileNumber?,
                val surName: SurName?
            ): Serializable {
                override fun toString(): String {
                    return "{ email = $email, firstName = $firstName, mobileNumber = $mobileNumber, surName = $surName }"
                }

                /**
                 * Email, FirstName, MobileNumber and SurName share the same two fields but are
                 * distinct types, so instances of different classes are never equal even with
                 * identical values.
                 */
                data class Email(
                    val uniqueCount: Int?,
                    val uniqueSharePercent: Int?
                ): Serializable {
                    override fun toString(): String {
                        return "{ uniqueCount = $uniqueCount, uniqueSharePercent = $uniqueSharePercent }"
                    }
                }

                data class FirstName(
                    val uniqueCount: Int?,
                    val uniqueSharePercent: Int?
                ): Serializable {
                    override fun toString(): String {
                        return "{ uniqueCount = $uniqueCount, uniqueSharePercent = $uniqueSharePercent }"
                    }
                }

                data class MobileNumber(
                    val uniqueCount: Int?,
                    val uniqueSharePercent: Int?
                ): Serializable {
                    override fun toString(): String {
                        return "{ uniqueCount = $uniqueCount, uniqueSharePercent = $uniqueSharePercent }"
                    }
                }

                data class SurName(
                    val uniqueCount: Int?,
                    val uniqueSharePercent: Int?
                ): Serializable {
                    override fun toString(): String {
                        return "{ uniqueCount = $uniqueCount, uniqueSharePercent = $uniqueSharePercent }"
                    }
                }
            }
        }
    }
}
