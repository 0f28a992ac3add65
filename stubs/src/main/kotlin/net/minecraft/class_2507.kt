// Stand-in for Minecraft's NbtIo (class_2507): reads and writes a compound as a gzip-compressed NBT file.
package net.minecraft

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInput
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object class_2507 {
    /** readCompressed */
    @JvmStatic
    @Throws(IOException::class)
    fun method_30613(path: Path, tracker: class_2505): class_2487 =
        DataInputStream(BufferedInputStream(GZIPInputStream(Files.newInputStream(path)))).use { read(it, tracker) }

    /** writeCompressed */
    @JvmStatic
    @Throws(IOException::class)
    fun method_30614(compound: class_2487, path: Path) {
        path.parent?.let { Files.createDirectories(it) }
        DataOutputStream(BufferedOutputStream(GZIPOutputStream(Files.newOutputStream(path)))).use { out ->
            out.writeByte(10)
            out.writeUTF("")
            compound.method_10713(out)
        }
    }

    /** read: a named root compound. */
    @JvmStatic
    @Throws(IOException::class)
    fun read(input: DataInput, tracker: class_2505): class_2487 {
        val type = input.readByte().toInt()
        if (type != 10) throw IOException("Root tag must be a named compound tag")
        input.readUTF()
        return readPayload(10, input, tracker, 0) as class_2487
    }

    /**
     * Reads only byte, int, long, double, string, list, compound and int-array payloads and throws
     * for any other type id, unlike Minecraft's NbtIo, which also reads shorts, floats, byte
     * arrays and long arrays.
     */
    private fun readPayload(type: Int, input: DataInput, tracker: class_2505, depth: Int): class_2520 {
        if (depth > 512) throw IOException("Tried to read NBT tag with too high complexity, depth > 512")
        return when (type) {
            1 -> { tracker.method_53897(9); class_2481(input.readByte()) }
            3 -> { tracker.method_53897(12); class_2497(input.readInt()) }
            4 -> { tracker.method_53897(16); class_2503(input.readLong()) }
            6 -> { tracker.method_53897(16); class_2489(input.readDouble()) }
            8 -> input.readUTF().let { tracker.method_53897(36L + 2 * it.length); class_2519.method_23256(it) }
            11 -> {
                val n = input.readInt()
                tracker.method_53897(24L + 4L * n)
                class_2495(IntArray(n) { input.readInt() })
            }
            9 -> {
                val elementType = input.readByte().toInt()
                val n = input.readInt()
                tracker.method_53897(37L + 4L * n)
                if (elementType == 0 && n > 0) throw IOException("Missing type on ListTag")
                class_2499().also { list -> repeat(n) { list.add(readPayload(elementType, input, tracker, depth + 1)) } }
            }
            10 -> {
                tracker.method_53897(48)
                val compound = class_2487()
                while (true) {
                    val t = input.readByte().toInt()
                    if (t == 0) break
                    val key = input.readUTF()
                    compound.method_10566(key, readPayload(t, input, tracker, depth + 1))
                }
                compound
            }
            else -> throw IOException("Unsupported NBT tag type $type")
        }
    }
}
