/*
 * Carries a payout's result as a status plus an optional detail text, with factory helpers for
 * each status.
 */
package com.solsavia.economy

/**
 * What came of handing a reward to an [EconomyProvider].
 *
 * A provider reports its outcome through a completion callback rather than a
 * return value, so that a provider whose read of the player's account is
 * asynchronous can finish that read before anything is paid.
 */
data class DepositOutcome(val status: Status, val detail: String = "") {

    /**
     * Only PAID counts as paid. REFUSED, UNAVAILABLE and ERROR all send Economy.report down its
     * not-delivered path.
     */
    val paid: Boolean get() = status == Status.PAID

    enum class Status {
        /** The amount is in the player's account. */
        PAID,

        /** The account was reached but the backend declined. */
        REFUSED,

        /** The account or the backend could not be reached. */
        UNAVAILABLE,

        /** The payout failed with an error. */
        ERROR
    }

    companion object {
        /**
         * One shared instance with an empty detail. As a data class it is equal to any other PAID
         * outcome with empty detail.
         */
        val PAID = DepositOutcome(Status.PAID)

        fun refused(detail: String) = DepositOutcome(Status.REFUSED, detail)

        fun unavailable(detail: String) = DepositOutcome(Status.UNAVAILABLE, detail)

        fun error(detail: String) = DepositOutcome(Status.ERROR, detail)
    }
}
