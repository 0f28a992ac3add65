// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the mod plays.
package net.minecraft

object class_3417 {
    /**
     * Sounds are built here and never registered, whereas Minecraft registers each vanilla sound
     * event.
     */
    private fun sound(path: String): class_3414 = class_3414.method_47908(class_2960("minecraft", path))
    private fun reference(path: String): class_6880.class_6883<class_3414> = class_6880.class_6883(sound(path))

    /** UI_BUTTON_CLICK */
    @JvmField val field_15015: class_6880.class_6883<class_3414> = reference("ui.button.click")
    /** BLOCK_NOTE_BLOCK_PLING */
    @JvmField val field_14622: class_6880.class_6883<class_3414> = reference("block.note_block.pling")
    /** BLOCK_NOTE_BLOCK_BASS */
    @JvmField val field_14624: class_6880.class_6883<class_3414> = reference("block.note_block.bass")
    /** BLOCK_NOTE_BLOCK_CHIME */
    @JvmField val field_14725: class_6880.class_6883<class_3414> = reference("block.note_block.chime")
    /** ENTITY_GENERIC_EXPLODE */
    @JvmField val field_15152: class_6880.class_6883<class_3414> = reference("entity.generic.explode")
    /** ENTITY_EXPERIENCE_ORB_PICKUP */
    @JvmField val field_14627: class_3414 = sound("entity.experience_orb.pickup")
    /** ENTITY_VILLAGER_YES */
    @JvmField val field_14815: class_3414 = sound("entity.villager.yes")
    /** ENTITY_VILLAGER_NO */
    @JvmField val field_15008: class_3414 = sound("entity.villager.no")
    /** BLOCK_ANVIL_USE */
    @JvmField val field_14559: class_3414 = sound("block.anvil.use")
    /** ENTITY_PLAYER_LEVELUP */
    @JvmField val field_14709: class_3414 = sound("entity.player.levelup")
}
