// Stand-in for Minecraft's Registries (class_7923): the registries the mod reads and writes, with the
// vanilla blocks and items this stand-in knows (the blocks with their block items), and Cobblemon's Poké Ball.
package net.minecraft

object class_7923 {
    /** BLOCK */
    @JvmField val field_41175: class_7922<class_2248> = class_7922(class_7924.field_41254, class_2960("minecraft", "air"))
    /** ITEM */
    @JvmField val field_41178: class_7922<class_1792> = class_7922(class_7924.field_41197, class_2960("minecraft", "air"))
    /** BLOCK_ENTITY_TYPE */
    @JvmField val field_41181: class_2378<class_2591<*>> = class_2378(class_7924.field_41255)
    /** SOUND_EVENT */
    @JvmField val field_41172: class_2378<class_3414> = class_2378(class_7924.field_41225)
    /** ITEM_GROUP */
    @JvmField val field_44687: class_2378<class_1761> = class_2378(class_7924.field_44688)

    /**
     * Only these vanilla blocks exist here, each a plain class_2248 built from method_9637 alone.
     * Minecraft registers every vanilla block, and many of them are subclasses with their own
     * settings, such as chests and torches.
     */
    private val VANILLA_BLOCKS = listOf(
        "stone", "cobblestone", "smooth_stone", "deepslate", "blackstone", "dirt", "grass_block", "sand", "gravel",
        "glass", "obsidian", "crying_obsidian", "end_stone", "purpur_block", "quartz_block", "prismarine",
        "oak_log", "oak_planks", "spruce_planks", "birch_planks", "bookshelf", "chest", "barrel", "crafting_table",
        "lectern", "bell", "lantern", "torch", "glowstone", "sea_lantern", "white_wool", "red_wool", "hay_block",
        "bone_block", "command_block", "copper_block", "iron_block", "gold_block", "diamond_block", "emerald_block",
        "lapis_block", "redstone_block", "netherite_block", "amethyst_block"
    )

    /**
     * Each of these is a plain class_1792. In Minecraft, foods such as bread carry food data, and
     * arrows are their own item class.
     */
    private val VANILLA_ITEMS = listOf(
        "stick", "paper", "book", "feather", "leather", "string", "bone", "bone_meal", "coal", "charcoal", "flint",
        "clay_ball", "brick", "raw_iron", "raw_gold", "raw_copper", "iron_ingot", "gold_ingot", "copper_ingot",
        "netherite_ingot", "netherite_scrap", "iron_nugget", "gold_nugget", "diamond", "emerald", "lapis_lazuli",
        "redstone", "quartz", "amethyst_shard", "glowstone_dust", "gunpowder", "sugar", "slime_ball", "ender_eye",
        "blaze_rod", "blaze_powder", "ghast_tear", "nether_star", "echo_shard", "prismarine_shard",
        "prismarine_crystals", "nautilus_shell", "heart_of_the_sea", "shulker_shell", "phantom_membrane",
        "rabbit_foot", "rabbit_hide", "honeycomb", "apple", "golden_apple", "enchanted_golden_apple",
        "golden_carrot", "bread", "cooked_beef", "experience_bottle", "name_tag", "compass", "clock", "arrow",
        "glass_bottle"
    )

    private val VANILLA_ITEMS_16 = listOf("ender_pearl", "egg", "snowball", "honey_bottle", "bucket")

    private val VANILLA_ITEMS_1 = listOf(
        "spyglass", "saddle", "totem_of_undying", "water_bucket", "iron_pickaxe", "diamond_pickaxe", "iron_sword",
        "diamond_sword", "elytra"
    )

    /**
     * This init puts nothing into the block entity type, sound event or item group registries,
     * which Minecraft fills with the vanilla entries at bootstrap.
     */
    init {
        val air = class_2960("minecraft", "air")
        class_2378.method_10230(field_41175, air, class_2248(class_4970.class_2251.method_9637()))
        class_2378.method_10230(field_41178, air, class_1792(class_1792.class_1793()))
        for (name in VANILLA_BLOCKS) {
            val id = class_2960("minecraft", name)
            val block = class_2378.method_10230(field_41175, id, class_2248(class_4970.class_2251.method_9637()))
            class_2378.method_10230(field_41178, id, class_1747(block, class_1792.class_1793()))
        }
        for (name in VANILLA_ITEMS) class_2378.method_10230(field_41178, class_2960("minecraft", name), class_1792(class_1792.class_1793()))
        for (name in VANILLA_ITEMS_16) {
            class_2378.method_10230(field_41178, class_2960("minecraft", name), class_1792(class_1792.class_1793().method_7889(16)))
        }
        for (name in VANILLA_ITEMS_1) {
            class_2378.method_10230(field_41178, class_2960("minecraft", name), class_1792(class_1792.class_1793().method_7889(1)))
        }
        // Cobblemon's Poké Ball: the item the admin screen puts into every new loot entry.
        class_2378.method_10230(field_41178, class_2960("cobblemon", "poke_ball"), class_1792(class_1792.class_1793()))
    }
}
