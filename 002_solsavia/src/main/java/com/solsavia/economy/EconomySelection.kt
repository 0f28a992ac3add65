/*
 * Decides which economy provider pays out, given the configured provider string and the set of
 * installed provider ids. choose normalises the setting and returns a Choice holding the chosen id
 * or null, a message for the admin, and a flag for whether a null result needs fixing.
 */
package com.solsavia.economy

/**
 * Pure logic for turning the configured `provider` setting into the provider to
 * use and a human-readable answer for why.
 */
object EconomySelection {

    /** Priority order used when the setting is `auto`. First installed wins. */
    val PRIORITY = listOf("cobbledollars", "impactor")

    const val AUTO = "auto"
    const val NONE = "none"

    /**
     * @param providerId null means no provider is used; otherwise one of [PRIORITY].
     * @param message what gets reported about the choice.
     * @param problem true when leaving payouts off is something the admin should fix.
     */
    data class Choice(
        val providerId: String?,
        val message: String,
        val problem: Boolean = false,
    )

    fun choose(requested: String?, installed: Set<String>): Choice {
        /**
         * Trims and lowercases, so " CobbleDollars " becomes "cobbledollars", and a null or blank
         * setting becomes "auto".
         */
        val want = requested?.trim()?.lowercase().orEmpty().ifEmpty { AUTO }

        /**
         * Branches are tested in order, so a PRIORITY name never reaches else. Any other value,
         * such as "Economy", yields a problem Choice whose message quotes the trimmed original
         * text in its own case.
         */
        return when {
            // With installed = {"impactor"}, cobbledollars is skipped and the result is
            // Choice("impactor", "auto-detected 'impactor'"). With neither installed, problem
            // stays false, so having no economy mod is not flagged.
            want == AUTO -> PRIORITY.firstOrNull(installed::contains)
                ?.let { Choice(it, "auto-detected '$it'") }
                ?: Choice(null, "no supported economy mod installed (looked for ${PRIORITY.joinToString()})")

            want == NONE ->
                Choice(null, "turned off with provider = $NONE")

            want in PRIORITY -> when (want in installed) {
                true -> Choice(want, "set by provider = $want")
                // A named provider that is missing is a mistake worth surfacing,
                // not a silent fallback to something the admin did not ask for.
                false -> Choice(null, "provider = $want but that mod is not installed (or its API was not found)", problem = true)
            }

            else -> Choice(
                null,
                "unknown provider '${requested?.trim()}', expected $AUTO, ${PRIORITY.joinToString()} or $NONE",
                problem = true,
            )
        }
    }
}
