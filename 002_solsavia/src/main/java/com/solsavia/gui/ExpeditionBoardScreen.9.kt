/*
 * Screen helpers that format board text, each forwarding to BoardScreenText with no state of its
 * own.
 */
package com.solsavia.gui

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_437

class ExpeditionBoardScreen : class_437(null) {


    /* Wrap a line by word so it fits maxWidth. */
    private fun wrapLineByWord(text: String, maxWidth: Int): String = BoardScreenText.wrapLineByWord(field_22793, text, maxWidth)

    /* Symbol for a mode path */
    private fun getModeSymbol(modePath: String): String = BoardScreenText.modeSymbol(modePath)

    /**
     * Formats a duration in seconds through BoardScreenText.shortDuration.
     */
    private fun formatTime(totalSeconds: Long): String = BoardScreenText.shortDuration(totalSeconds)

    /* Color for a Pokémon type */
    private fun getTypeColor(type: String): Int = BoardScreenText.typeColor(type)

    /**
     * Resolves a type name to a Cobblemon ElementalType through BoardScreenText.elementalType.
     */
    private fun getElementalType(typeName: String): ElementalType = BoardScreenText.elementalType(typeName)
}
