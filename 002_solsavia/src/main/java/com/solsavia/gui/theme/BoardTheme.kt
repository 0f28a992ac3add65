/*
 * Holds the per-tier look of the expedition board as an immutable data class, and builds the fixed
 * set of finishes in its companion. A private builder derives the name key, base and widget
 * texture paths, card ink colors, decor and powered flag from the tier number and slug. Each table
 * entry therefore supplies only its ramps, ink, surface and recess. of() maps tiers 1..5 onto that
 * table. NEUTRAL runs through the same builder with tier 0, which gives no base art and the admin
 * title key.
 */
package com.solsavia.gui.theme

import com.solsavia.gui.chrome.WidgetSheet
import net.minecraft.class_2960

/**
 * The per-tier board look: a pack of data parameters read by the renderer.
 *
 *  - [base] is the board base painted under content (none for the neutral theme),
 *  - [widgets] is the tone's widget sheet (`board/<slug>/widgets.png`), sliced by
 *    [WidgetSheet] UVs.
 *
 * [material]/[accent]/[fixture] are the named color ramps; [textOnPanel] and
 * [textOnCard] are the content inks, [surface]/[recess] the rectangle tints.
 */
data class BoardTheme(
    // ---- Identity / route keys ----
    // 0 = neutral (the admin screen); 1..5 = the board tiers.
    val tier: Int,
    val nameKey: String,

    // ---- Face art ----
    /** The board base painted under content; null for the neutral theme. */
    val base: class_2960?,

    /** This tone's widget sheet (`board/<slug>/widgets.png`). */
    val widgets: class_2960,

    // ---- Color + ink: named material ramp + per-tone content parameters ----
    val material: Ramp,
    val accent: Ramp,
    /** Voicing ramp of the fixture; defaults to [accent]. */
    val fixture: Ramp = accent,
    /** Ink on the panel face; defaults to white. */
    val textOnPanel: Int = -1,
    val textOnCard: Int,
    val cardSecondary: Int,
    val cardWarning: Int,
    val cardCooldown: Int,
    val surface: Int,
    val recess: Int,
    /** Screen decoration (pin / coiled curl / wax stamp). */
    val decor: DecorSet = DecorSet.NONE,
    /** Set for tiers 4 and up. */
    val powered: Boolean = false,
) {
    /**
     * Every theme here is built once, when the companion initializes. The builder never passes
     * textOnPanel, so all built themes keep the default -1, which is 0xFFFFFFFF. The card colors
     * are each ORed with 0xFF000000, forcing full alpha onto the chosen RGB. cardSecondary is
     * 0xFF35434A for tier 2, 0xFF635849 for tiers 1 and 3, and 0xFFADBBC7 otherwise. Tier 0 falls
     * into that last branch, so NEUTRAL shares the light inks of tiers 4 and 5.
     */
    companion object {
        /**
         * Puts every path under textures/gui/ in the cobblemon_expeditions namespace, so
         * tex("board/iron/widgets.png") names textures/gui/board/iron/widgets.png.
         */
        private fun tex(path: String) =
            class_2960.method_60655("cobblemon_expeditions", "textures/gui/$path")

        /** The shared icons atlas. */
        val ICONS = tex("icons.png")

        /** Builds one finish from its key slug, ramps, and the board ink set. */
        private fun theme(
            tier: Int,
            slug: String,
            material: Ramp,
            accent: Ramp,
            fixture: Ramp,
            ink: Int,
            surface: Int,
            recess: Int,
        ) = BoardTheme(
            tier = tier,
            nameKey = if (tier == 0) "gui.cobblemon_expeditions.admin.title"
                else "block.cobblemon_expeditions.${slug}_expedition_board",
            // A builtin finish's base is by convention `board/<slug>/base.png`.
            base = if (tier == 0) null else tex("board/$slug/base.png"),
            widgets = tex("board/$slug/widgets.png"),
            material = material,
            accent = accent,
            fixture = fixture,
            textOnCard = ink,
            cardSecondary = 0xFF000000.toInt() or if (tier == 2) 0x35434A else if (tier >= 1 && tier < 4) 0x635849 else 0xADBBC7,
            cardWarning = 0xFF000000.toInt() or if (tier >= 1 && tier < 4) 0x713A13 else 0xFFCA70,
            cardCooldown = 0xFF000000.toInt() or if (tier >= 1 && tier < 4) 0x803E3A else 0xEBA7AE,
            surface = surface,
            recess = recess,
            // Only tiers 1 and 3 carry the coiled curl.
            decor = DecorSet(
                WidgetSheet.DECOR_PIN,
                WidgetSheet.DECOR_PIN_ALT,
                if (tier == 1 || tier == 3) WidgetSheet.DECOR_CURL
                else null,
                WidgetSheet.DECOR_WAX,
                WidgetSheet.DECOR_STAR,
            ),
            powered = tier >= 4,
        )

        /** Face data by tier (1..5); any other value falls back to the first tier. */
        fun of(tier: Int): BoardTheme = TIERS.getOrNull(tier - 1) ?: TIERS[0]

        /**
         * of() indexes this list by tier − 1, so entry n must be tier n + 1, and reordering it
         * would change which finish each tier gets. of(0), of(6) and of(-1) all ask getOrNull for
         * an index outside 0..4 and fall back to the copper entry. Copper and gold pass the same
         * ramp as both accent and fixture. Diamond and netherite come out with powered set,
         * because the builder checks tier >= 4.
         */
        private val TIERS = listOf(
            theme(1, "copper",
                Ramp(0xFF452F1E.toInt(), 0xFF67442A.toInt(), 0xFF805433.toInt(), 0xFFA16D3A.toInt()),
                Ramp(0xFF75432B.toInt(), 0xFFAA5D38.toInt(), 0xFFCE8851.toInt(), 0xFFF0B775.toInt()),
                Ramp(0xFF75432B.toInt(), 0xFFAA5D38.toInt(), 0xFFCE8851.toInt(), 0xFFF0B775.toInt()),
                ink = 0xFF392819.toInt(), surface = 0xFF352319.toInt(), recess = 0xFF21170F.toInt()),
            theme(2, "iron",
                Ramp(0xFF303844.toInt(), 0xFF424C5C.toInt(), 0xFF596576.toInt(), 0xFF7E8693.toInt()),
                Ramp(0xFF526373.toInt(), 0xFF889FAC.toInt(), 0xFFB8D0DA.toInt(), 0xFFE0EDF0.toInt()),
                Ramp(0xFF485260.toInt(), 0xFF7E8693.toInt(), 0xFFA7AEBA.toInt(), 0xFFDADEE4.toInt()),
                ink = 0xFF202B33.toInt(), surface = 0xFF22344E.toInt(), recess = 0xFF141E2D.toInt()),
            theme(3, "gold",
                Ramp(0xFF48231A.toInt(), 0xFF642F25.toInt(), 0xFF7C4130.toInt(), 0xFF9A6540.toInt()),
                Ramp(0xFF826019.toInt(), 0xFFD5A325.toInt(), 0xFFF1CC60.toInt(), 0xFFFFF0B0.toInt()),
                Ramp(0xFF826019.toInt(), 0xFFD5A325.toInt(), 0xFFF1CC60.toInt(), 0xFFFFF0B0.toInt()),
                ink = 0xFF482B21.toInt(), surface = 0xFF481923.toInt(), recess = 0xFF280F18.toInt()),
            theme(4, "diamond",
                Ramp(0xFF283440.toInt(), 0xFF464F5E.toInt(), 0xFF596579.toInt(), 0xFF7E8C9D.toInt()),
                Ramp(0xFF14616D.toInt(), 0xFF33CBCF.toInt(), 0xFF73EAEA.toInt(), 0xFFC4FFFA.toInt()),
                Ramp(0xFF167580.toInt(), 0xFF33CBCF.toInt(), 0xFF73EAEA.toInt(), 0xFFC4FFFA.toInt()),
                ink = 0xFFD5F7F3.toInt(), surface = 0xFF0B1F2B.toInt(), recess = 0xFF07141E.toInt()),
            theme(5, "netherite",
                Ramp(0xFF262121.toInt(), 0xFF312C2C.toInt(), 0xFF453D3E.toInt(), 0xFF625657.toInt()),
                Ramp(0xFF543A74.toInt(), 0xFF9977BE.toInt(), 0xFFC7AAE6.toInt(), 0xFFEEE1FF.toInt()),
                Ramp(0xFF493720.toInt(), 0xFF6C4F22.toInt(), 0xFFB09049.toInt(), 0xFFE4CA85.toInt()),
                ink = 0xFFE8DDF4.toInt(), surface = 0xFF0E0B1A.toInt(), recess = 0xFF090813.toInt()),
        )

        /** Neutral face (tier 0, no base art). */
        val NEUTRAL = theme(0, "neutral",
            Ramp(0xFF2C3B45.toInt(), 0xFF3C4C56.toInt(), 0xFF536773.toInt(), 0xFF82949A.toInt()),
            Ramp(0xFF285C57.toInt(), 0xFF499E8E.toInt(), 0xFF87D3B5.toInt(), 0xFFD6F3DF.toInt()),
            Ramp(0xFF3C4C56.toInt(), 0xFF82949A.toInt(), 0xFFB4C4C6.toInt(), 0xFFE2E8DC.toInt()),
            ink = 0xFFE2E8DC.toInt(), surface = 0xFF1D2A33.toInt(), recess = 0xFF141D24.toInt())
    }
}
