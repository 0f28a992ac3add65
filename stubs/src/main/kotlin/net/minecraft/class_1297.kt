// Stand-in for Minecraft's Entity (class_1297): something in a world with a UUID and a position.
package net.minecraft

import java.util.UUID

open class class_1297(world: class_1937) {
    private var world: class_1937 = world
    private var uuid: UUID = UUID.randomUUID()
    private var x = 0.0
    private var y = 0.0
    private var z = 0.0

    /** getUuid */
    fun method_5667(): UUID = uuid

    /** setUuid */
    fun method_5826(uuid: UUID) {
        this.uuid = uuid
    }

    /** getUuidAsString */
    fun method_5845(): String = uuid.toString()

    /** getName */
    open fun method_5477(): class_2561 = class_2561.method_43470(javaClass.simpleName)

    /** getX / getY / getZ */
    fun method_23317(): Double = x
    fun method_23318(): Double = y
    fun method_23321(): Double = z

    /** setPosition */
    fun method_5814(x: Double, y: Double, z: Double) {
        this.x = x
        this.y = y
        this.z = z
    }

    /** squaredDistanceTo a point. */
    fun method_5649(x: Double, y: Double, z: Double): Double {
        val dx = this.x - x
        val dy = this.y - y
        val dz = this.z - z
        return dx * dx + dy * dy + dz * dz
    }

    /** getWorld */
    fun method_37908(): class_1937 = world

    /** Moves the entity into [world] (used when a player joins or a world is rebuilt). */
    fun setWorld(world: class_1937) {
        this.world = world
    }

    /** playSound: plays [sound] at this entity for the players around it. */
    open fun method_5783(sound: class_3414, volume: Float, pitch: Float) {
        world.playSoundToPlayersNear(this as? class_1657, x, y, z, sound, class_3419.field_15254, volume, pitch)
    }
}
