// Stand-in for Minecraft's PacketByteBuf (class_2540, Mojang: FriendlyByteBuf): a growable byte buffer
// with a read and a write position, and the read/write methods the payload codecs call (wire formats as
// in the game: var-ints, UTF-8 strings with a var-int byte length, UUIDs as two longs...).
package net.minecraft

import java.util.UUID

/**
 * Block positions are written and read as three ints, twelve bytes, unlike Minecraft's
 * PacketByteBuf, which packs them into a single long; the bytes sit in a plain array that doubles
 * when full, not in a wrapped Netty ByteBuf.
 */
open class class_2540(initial: ByteArray = ByteArray(0)) {
    private var bytes: ByteArray = initial.copyOf(maxOf(16, initial.size))
    private var writerIndex = initial.size
    private var readerIndex = 0

    /** Bytes written but not read yet. */
    fun readableBytes(): Int = writerIndex - readerIndex

    /** A copy of the unread bytes. */
    fun toByteArray(): ByteArray = bytes.copyOfRange(readerIndex, writerIndex)

    // --- raw bytes (Netty ByteBuf names) ---
    fun writeByte(value: Int): class_2540 {
        if (writerIndex == bytes.size) bytes = bytes.copyOf(bytes.size * 2)
        bytes[writerIndex++] = value.toByte()
        return this
    }

    fun writeBytes(src: ByteArray): class_2540 {
        src.forEach { writeByte(it.toInt()) }
        return this
    }

    fun readByte(): Byte {
        if (readerIndex >= writerIndex) throw IndexOutOfBoundsException("readerIndex($readerIndex) + length(1) exceeds writerIndex($writerIndex)")
        return bytes[readerIndex++]
    }

    /**
     * Returns a byte array, unlike Netty's readBytes(int), which returns a new ByteBuf.
     */
    fun readBytes(length: Int): ByteArray {
        if (length < 0 || readerIndex + length > writerIndex)
            throw IndexOutOfBoundsException("readerIndex($readerIndex) + length($length) exceeds writerIndex($writerIndex)")
        val out = bytes.copyOfRange(readerIndex, readerIndex + length)
        readerIndex += length
        return out
    }

    fun writeInt(value: Int): class_2540 {
        for (shift in 24 downTo 0 step 8) writeByte(value ushr shift)
        return this
    }

    fun readInt(): Int {
        var v = 0
        repeat(4) { v = (v shl 8) or (readByte().toInt() and 0xFF) }
        return v
    }

    fun writeLong(value: Long): class_2540 {
        for (shift in 56 downTo 0 step 8) writeByte((value ushr shift).toInt())
        return this
    }

    fun readLong(): Long {
        var v = 0L
        repeat(8) { v = (v shl 8) or (readByte().toLong() and 0xFF) }
        return v
    }

    fun readBoolean(): Boolean = readByte().toInt() != 0
    fun readDouble(): Double = java.lang.Double.longBitsToDouble(readLong())
    fun readFloat(): Float = java.lang.Float.intBitsToFloat(readInt())

    /** writeBoolean */
    fun method_52964(value: Boolean): class_2540 = writeByte(if (value) 1 else 0)

    /** writeDouble */
    fun method_52940(value: Double): class_2540 = writeLong(java.lang.Double.doubleToLongBits(value))

    /** writeFloat */
    fun method_52941(value: Float): class_2540 = writeInt(java.lang.Float.floatToIntBits(value))

    /** writeVarInt */
    fun method_10804(value: Int): class_2540 {
        var v = value
        while (v and 0x7F.inv() != 0) {
            writeByte((v and 0x7F) or 0x80)
            v = v ushr 7
        }
        return writeByte(v)
    }

    /** readVarInt */
    fun method_10816(): Int {
        var value = 0
        var shift = 0
        while (true) {
            val b = readByte().toInt()
            value = value or ((b and 0x7F) shl shift)
            if (b and 0x80 == 0) return value
            shift += 7
            if (shift >= 35) throw RuntimeException("VarInt too big")
        }
    }

    /** writeVarLong */
    fun method_10791(value: Long): class_2540 {
        var v = value
        while (v and 0x7FL.inv() != 0L) {
            writeByte(((v and 0x7F) or 0x80).toInt())
            v = v ushr 7
        }
        return writeByte(v.toInt())
    }

    /** readVarLong */
    fun method_10792(): Long {
        var value = 0L
        var shift = 0
        while (true) {
            val b = readByte().toInt()
            value = value or ((b and 0x7F).toLong() shl shift)
            if (b and 0x80 == 0) return value
            shift += 7
            if (shift >= 70) throw RuntimeException("VarLong too big")
        }
    }

    /** writeString (at most 32767 characters) */
    fun method_10814(value: String): class_2540 = method_10788(value, MAX_STRING)

    /** writeString with a maximum length in characters */
    fun method_10788(value: String, maxLength: Int): class_2540 {
        if (value.length > maxLength) throw RuntimeException("String too big (was ${value.length} characters, max $maxLength)")
        val utf8 = value.toByteArray(Charsets.UTF_8)
        if (utf8.size > maxLength * 3) throw RuntimeException("String too big (was ${utf8.size} bytes encoded, max ${maxLength * 3})")
        method_10804(utf8.size)
        return writeBytes(utf8)
    }

    /** readString (at most 32767 characters) */
    fun method_19772(): String = method_10800(MAX_STRING)

    /** readString with a maximum length in characters */
    fun method_10800(maxLength: Int): String {
        val byteLength = method_10816()
        if (byteLength > maxLength * 3)
            throw RuntimeException("The received encoded string buffer length is longer than maximum allowed ($byteLength > ${maxLength * 3})")
        if (byteLength < 0) throw RuntimeException("The received encoded string buffer length is less than zero! Weird string!")
        val value = String(readBytes(byteLength), Charsets.UTF_8)
        if (value.length > maxLength)
            throw RuntimeException("The received string length is longer than maximum allowed (${value.length} > $maxLength)")
        return value
    }

    /** writeIdentifier */
    fun method_10812(id: class_2960): class_2540 = method_10814(id.toString())

    /** readIdentifier */
    fun method_10810(): class_2960 = class_2960.method_60654(method_19772())

    /** writeUuid */
    fun method_10797(uuid: UUID): class_2540 = writeLong(uuid.mostSignificantBits).writeLong(uuid.leastSignificantBits)

    /** readUuid */
    fun method_10790(): UUID = UUID(readLong(), readLong())

    /** writeBlockPos */
    fun method_10807(pos: class_2338): class_2540 = writeInt(pos.method_10263()).writeInt(pos.method_10264()).writeInt(pos.method_10260())

    /** readBlockPos */
    fun method_10811(): class_2338 = class_2338(readInt(), readInt(), readInt())

    /** writeEnumConstant: the ordinal as a var-int */
    fun method_10817(value: Enum<*>): class_2540 = method_10804(value.ordinal)

    /** readEnumConstant */
    fun <T : Enum<T>> method_10818(type: Class<T>): T = type.enumConstants[method_10816()]

    /** writeByteArray: a var-int length, then the bytes */
    fun method_10813(array: ByteArray): class_2540 {
        method_10804(array.size)
        return writeBytes(array)
    }

    /** readByteArray with a maximum size */
    fun method_10803(maxSize: Int): ByteArray {
        val size = method_10816()
        if (size > maxSize) throw RuntimeException("ByteArray with size $size is bigger than allowed $maxSize")
        return readBytes(size)
    }

    companion object {
        const val MAX_STRING = 32767
    }
}
