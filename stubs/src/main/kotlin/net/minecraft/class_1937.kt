// Stand-in for Minecraft's World (class_1937): a map of block states by position, the block entities,
// the entities (players, dropped items), sounds and block-breaking progress.
package net.minecraft

import kotlin.math.max

open class class_1937(
    /** isClient */
    @JvmField val field_9236: Boolean
) : class_4538 {
    private val blockStates = LinkedHashMap<class_2338, class_2680>()
    private val blockEntities = LinkedHashMap<class_2338, class_2586>()
    private val entities = mutableListOf<class_1297>()
    private val breakingProgress = HashMap<class_2338, Int>()

    /** Sounds played at a position in this (client) world, for the host to show. */
    @JvmField val sounds: MutableList<class_1657.ReceivedSound> = mutableListOf()
    @JvmField var soundListener: ((class_1657.ReceivedSound) -> Unit)? = null

    override fun method_8608(): Boolean = field_9236

    override fun method_8320(pos: class_2338): class_2680 = blockStates[pos] ?: class_2246.field_10124.method_9564()

    override fun method_8321(pos: class_2338): class_2586? = blockEntities[pos]

    /**
     * setBlockState: puts [state] at [pos]. The old state's block hears of the change (onStateReplaced); when the
     * block changes its block entity goes, and a block that provides one gets a new block entity.
     */
    open fun method_8652(pos: class_2338, state: class_2680, flags: Int): Boolean {
        val old = method_8320(pos)
        if (old == state) return false
        if (state.method_26215()) blockStates.remove(pos) else blockStates[pos] = state
        if (!field_9236) old.method_26204().method_9536(old, this, pos, state, flags and 64 != 0)
        val blockChanged = !old.method_27852(state.method_26204())
        if (blockChanged) method_8544(pos)
        if (method_8320(pos) == state) {
            val existing = blockEntities[pos]
            if (existing != null) {
                existing.method_31664(state)
            } else {
                (state.method_26204() as? class_2343)?.method_10123(pos, state)?.let { method_8438(it) }
            }
        }
        return true
    }

    /** setBlockState with the usual flags (notify + send to clients). */
    fun method_8501(pos: class_2338, state: class_2680): Boolean = method_8652(pos, state, 3)

    /** removeBlock: sets air (no drops). */
    fun method_8650(pos: class_2338, move: Boolean): Boolean =
        method_8652(pos, class_2246.field_10124.method_9564(), 3 or if (move) 64 else 0)

    /** breakBlock: sets air and, when [drop] is true, drops what the block's loot table names. */
    fun method_8651(pos: class_2338, drop: Boolean, breakingEntity: class_1297?): Boolean {
        val state = method_8320(pos)
        if (state.method_26215()) return false
        if (drop) class_2248.method_9497(state, this, pos)
        return method_8652(pos, class_2246.field_10124.method_9564(), 3)
    }

    /** addBlockEntity */
    fun method_8438(blockEntity: class_2586) {
        blockEntity.method_31662(this)
        blockEntities[blockEntity.method_11016()] = blockEntity
    }

    /** removeBlockEntity */
    fun method_8544(pos: class_2338) {
        blockEntities.remove(pos)?.method_31662(null)
    }

    /** spawnEntity */
    fun method_8649(entity: class_1297): Boolean {
        entity.setWorld(this)
        if (entity !in entities) entities.add(entity)
        return true
    }

    /** Takes [entity] out of this world (a player leaving, an item picked up). */
    fun removeEntity(entity: class_1297) {
        entities.remove(entity)
    }

    /** getPlayers */
    open fun method_18456(): List<class_1657> = entities.filterIsInstance<class_1657>()

    /** setBlockBreakingInfo: the break progress (0..9, or anything else to clear) shown at [pos]. */
    fun method_8517(entityId: Int, pos: class_2338, progress: Int) {
        if (progress in 0..9) breakingProgress[pos] = progress else breakingProgress.remove(pos)
    }

    /** playSound at a block for the players near it, except [source]. */
    fun method_8396(source: class_1657?, pos: class_2338, sound: class_3414, category: class_3419, volume: Float, pitch: Float) {
        playSoundToPlayersNear(source, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch)
    }

    /** playSound at a point, heard in this (client) world. */
    fun method_8486(x: Double, y: Double, z: Double, sound: class_3414, category: class_3419, volume: Float, pitch: Float, useDistance: Boolean) {
        val s = class_1657.ReceivedSound(sound.method_14833(), category, x, y, z, volume, pitch)
        sounds.add(s)
        soundListener?.invoke(s)
    }

    /** Delivers a sound to every player within 16 blocks (times the volume when louder than 1), except [except]. */
    fun playSoundToPlayersNear(except: class_1657?, x: Double, y: Double, z: Double, sound: class_3414, category: class_3419, volume: Float, pitch: Float) {
        val reach = 16.0 * max(1f, volume)
        for (player in method_18456()) {
            if (player === except) continue
            if (player.method_5649(x, y, z) < reach * reach) player.hearSound(sound, category, x, y, z, volume, pitch)
        }
    }

    // --- host views ---

    /** Every non-air block state by position. */
    fun blockStates(): Map<class_2338, class_2680> = blockStates

    /** Every block entity by position. */
    fun blockEntities(): Map<class_2338, class_2586> = blockEntities

    /** Every entity in the world (players, dropped items). */
    fun entities(): List<class_1297> = entities

    /** The break progress shown at each position. */
    fun breakingProgress(): Map<class_2338, Int> = breakingProgress
}
