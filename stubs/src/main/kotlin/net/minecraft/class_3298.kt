// Stand-in for Minecraft's Resource (class_3298): one resource file, opened on demand.
package net.minecraft

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class class_3298(private val packName: String, private val opener: () -> InputStream) {
    /** getPackId: where the file was found. */
    fun method_14480(): String = packName

    /** getInputStream */
    fun method_14482(): InputStream = opener()

    /** getReader: the file as UTF-8 text. */
    fun method_43039(): BufferedReader = BufferedReader(InputStreamReader(opener(), Charsets.UTF_8))
}
