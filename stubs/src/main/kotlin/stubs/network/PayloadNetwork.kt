// Stand-in for the game's connection between the client and the server, shared by Fabric's and NeoForge's
// payload networking: per direction, id -> codec and id -> receiver. A sent payload is encoded by its
// codec into a byte buffer, then decoded and handed to the receiver for its id on the receiving side's
// queue (the server's execute queue for client-to-server, the client's for server-to-client).
package stubs.network

import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

object PayloadNetwork {
    enum class Direction { C2S, S2C }

    /** A receiver: gets the decoded payload and the server player on the server's side of the connection. */
    fun interface Receiver {
        fun receive(payload: class_8710, player: class_3222)
    }

    class Channel {
        val codecs = linkedMapOf<class_2960, class_9139<in class_9129, out class_8710>>()
        val receivers = linkedMapOf<class_2960, Receiver>()
    }

    private val channels = mapOf(Direction.C2S to Channel(), Direction.S2C to Channel())

    @JvmStatic fun channel(direction: Direction): Channel = channels.getValue(direction)

    /**
     * The server player that the one client is connected as, or null while it is not connected. The host
     * sets it when the player joins and clears it when the player quits; server-to-client payloads for any
     * other player are dropped, client-to-server payloads need it.
     */
    @JvmStatic @Volatile var connectedPlayer: class_3222? = null

    /** Called for every payload put on the wire: direction, id, size in bytes (for the host's log). */
    @JvmStatic var wireListener: ((Direction, class_2960, Int) -> Unit)? = null

    @JvmStatic
    fun registerCodec(direction: Direction, id: class_2960, codec: class_9139<in class_9129, out class_8710>) {
        val codecs = channel(direction).codecs
        require(id !in codecs) { "Packet type $id is already registered for $direction" }
        codecs[id] = codec
    }

    @JvmStatic
    fun registerReceiver(direction: Direction, id: class_2960, receiver: Receiver): Boolean {
        val receivers = channel(direction).receivers
        if (id in receivers) return false
        receivers[id] = receiver
        return true
    }

    /** Sends [payload] from the client to the server as the connected player. */
    @JvmStatic
    fun sendToServer(payload: class_8710) {
        val player = connectedPlayer ?: throw IllegalStateException("Cannot send $payload to the server: the client is not connected")
        val (id, bytes) = encode(Direction.C2S, payload)
        player.field_13995.execute { deliver(Direction.C2S, id, bytes, player) }
    }

    /** Sends [payload] from the server to [player]'s client; dropped when that player's client is not connected. */
    @JvmStatic
    fun sendToPlayer(player: class_3222, payload: class_8710) {
        val (id, bytes) = encode(Direction.S2C, payload)
        val connected = connectedPlayer ?: return
        if (connected.method_5667() != player.method_5667()) return
        class_310.method_1551().execute { deliver(Direction.S2C, id, bytes, connected) }
    }

    private fun encode(direction: Direction, payload: class_8710): Pair<class_2960, ByteArray> {
        val id = payload.method_56479().id
        @Suppress("UNCHECKED_CAST")
        val codec = channel(direction).codecs[id] as class_9139<class_9129, class_8710>?
            ?: throw IllegalArgumentException("Payload type $id is not registered for $direction")
        val buf = class_9129()
        codec.encode(buf, payload)
        val bytes = buf.toByteArray()
        wireListener?.invoke(direction, id, bytes.size)
        return id to bytes
    }

    /** Decodes the bytes with the receiving side's codec and hands the payload to its receiver. */
    private fun deliver(direction: Direction, id: class_2960, bytes: ByteArray, player: class_3222) {
        val codec = channel(direction).codecs[id]
        val receiver = channel(direction).receivers[id]
        if (codec == null || receiver == null) {
            System.err.println("[network] $direction payload $id has no ${if (codec == null) "codec" else "receiver"}; dropped")
            return
        }
        val buf = class_9129(bytes)
        val payload = try {
            codec.decode(buf).also {
                if (buf.readableBytes() > 0) throw IllegalStateException("Packet $id was larger than expected, found ${buf.readableBytes()} bytes extra")
            }
        } catch (e: Exception) {
            System.err.println("[network] $direction payload $id failed to decode: $e")
            return
        }
        receiver.receive(payload, player)
    }
}
