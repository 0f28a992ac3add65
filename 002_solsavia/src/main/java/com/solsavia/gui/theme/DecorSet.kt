/*
 * Holds optional sheet rectangles for a family's ornaments; a null region means that ornament is
 * not drawn.
 */
package com.solsavia.gui.theme

// All regions are nullable; NONE leaves every region unset.
/** Per-family ornamental regions. */
data class DecorSet(
    val rowPin: Uv? = null,
    val rowPinAlt: Uv? = null,
    val rowCurl: Uv? = null,
    val rewardMark: Uv? = null,
    val bossStar: Uv? = null,
    val panelHeaderStrip: Uv? = null,
) {
    companion object {
        /**
         * Being a data class, copy() on NONE yields a set with only the chosen regions filled.
         */
        val NONE = DecorSet()
    }
}
