/*
 * Holds the Impactor adapter logic that works on plain strings. It maps a result name to a
 * DepositOutcome and matches a configured currency against the registered keys. ImpactorEconomy
 * passes in names and keys taken from Impactor objects and gets back DepositOutcomes or
 * CurrencyMatch values.
 */
package com.solsavia.economy

/**
 * The parts of the Impactor adapter that do not need Impactor on the classpath.
 */
internal object ImpactorSupport {

    /**
     * Maps an Impactor `EconomyResultType` by its name, so this class needs no
     * Impactor types.
     */
    fun outcomeFor(resultName: String?): DepositOutcome =
        when (resultName) {
            "SUCCESS" -> DepositOutcome.PAID
            "NOT_ENOUGH_FUNDS" -> DepositOutcome.refused("Impactor reported insufficient funds on a deposit")
            "INVALID" -> DepositOutcome.refused("Impactor rejected the amount as invalid")
            "NO_REMAINING_SPACE" -> DepositOutcome.refused("the account is at Impactor's maximum balance")
            "CANCELLED" -> DepositOutcome.refused("another mod cancelled the transaction")
            "FAILED" -> DepositOutcome.error("Impactor failed the transaction (a listener threw; see Impactor's log)")
            else -> DepositOutcome.error("unrecognised Impactor result '$resultName'")
        }

    /**
     * Resolves `pokeDollars.impactorCurrency` against the keys Impactor
     * registered, without naming Impactor's types.
     *
     * Accepts a full `namespace:key`, or the `key` alone when it is unambiguous.
     * Case is ignored.
     */
    fun matchCurrency(configured: String, registered: Collection<String>): CurrencyMatch {
        // Both sides are lowercased for comparison, but every result returns registered keys in
        // their original case.
        val wanted = configured.trim().lowercase()
        // Keys that differ only by case collapse to one entry, and associateBy keeps the last.
        val registeredMap = registered.associateBy { it.lowercase() }

        // An exact full-key match wins first, so "Impactor:Dollars" finds the registered key
        // "impactor:dollars".
        registeredMap[wanted]?.let { return CurrencyMatch.Found(it) }

        // A bare key is tried only when the value has no colon. A value that contains a colon but
        // misses the exact lookup goes straight to Missing.
        if (!wanted.contains(':')) {
            // substringAfter splits at the first colon, and a registered key without a colon is
            // compared whole.
            val byKey = registeredMap.filterKeys { it.substringAfter(':') == wanted }.values
            // A size of 0 matches no branch and falls through to Missing. For "dollars" with
            // "impactor:dollars" and "shop:dollars" registered, the result is Ambiguous with both
            // keys, sorted.
            when (byKey.size) {
                1 -> return CurrencyMatch.Found(byKey.single())
                // Two namespaces can register the same key; rather than guess,
                // report the candidates.
                in 2..Int.MAX_VALUE -> return CurrencyMatch.Ambiguous(byKey.sorted())
            }
        }

        // Lists every registered key, sorted, in its original case. An empty registry gives an
        // empty list.
        return CurrencyMatch.Missing(registered.sorted())
    }

    sealed interface CurrencyMatch {
        data class Found(val key: String) : CurrencyMatch
        data class Missing(val registered: List<String>) : CurrencyMatch
        data class Ambiguous(val keys: List<String>) : CurrencyMatch
    }
}
