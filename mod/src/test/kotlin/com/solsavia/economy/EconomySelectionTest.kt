/*
 * Checks which provider EconomySelection.choose picks from a requested name and the installed mod
 * ids, and when it flags a problem.
 */
package com.solsavia.economy

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EconomySelectionTest {

    private fun pick(requested: String?, vararg installed: String) =
        EconomySelection.choose(requested, installed.toSet()).let { it.providerId to it.problem }

    @Test
    fun `auto takes the first installed by priority, a named provider is used only when installed`() {
        // Under auto, cobbledollars outranks impactor. Null and blank act like auto, and names are
        // trimmed and matched ignoring case. none picks nothing without a problem, while an absent
        // or unknown name gives null with the flag set.
        assertEquals("cobbledollars" to false, pick("auto", "impactor", "cobbledollars"))
        assertEquals("impactor" to false, pick(null, "impactor"))
        assertEquals("impactor" to false, pick("  ", "impactor"))
        assertEquals(null to false, pick("auto"))
        assertEquals(null to false, pick("none", "cobbledollars"))
        assertEquals("impactor" to false, pick(" Impactor ", "impactor", "cobbledollars"))
        assertEquals(null to true, pick("cobbledollars", "impactor"))
        assertEquals(null to true, pick("Economy", "impactor"))
    }
}
