// Stand-in for Minecraft's Language (the en_us lang map): every assets/*/lang/en_us.json found on the
// classpath, loaded on first use; translatable text resolves through it, and a missing key shows the key.
package stubs.text

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.JarURLConnection
import java.net.URL
import java.util.jar.JarFile

object Lang {
    private val pattern = Regex("""assets/[^/]+/lang/en_us\.json""")
    private var map: MutableMap<String, String>? = null

    /** The loaded map (key -> English); the host may add or replace entries. */
    @JvmStatic
    fun entries(): MutableMap<String, String> = map ?: load().also { map = it }

    /** Forgets the loaded map, so the next use reads the classpath again. */
    @JvmStatic
    fun reload() {
        map = null
    }

    @JvmStatic
    fun has(key: String): Boolean = entries().containsKey(key)

    /** The English text of [key] with [args] put in for %s and %n$s (%% is a percent sign); the key when unknown. */
    @JvmStatic
    fun translate(key: String, args: List<String>): String {
        val format = entries()[key] ?: return key
        return try {
            format(format, args)
        } catch (e: IllegalArgumentException) {
            format
        }
    }

    private fun format(format: String, args: List<String>): String {
        val sb = StringBuilder()
        var next = 0
        var i = 0
        while (i < format.length) {
            val c = format[i]
            if (c != '%') {
                sb.append(c); i++; continue
            }
            var j = i + 1
            while (j < format.length && format[j].isDigit()) j++
            var explicit: Int? = null
            if (j > i + 1 && j < format.length && format[j] == '$') {
                explicit = format.substring(i + 1, j).toInt() - 1
                j++
            } else {
                j = i + 1
            }
            require(j < format.length) { "Unsupported format: '$format'" }
            when (format[j]) {
                '%' -> sb.append('%')
                's' -> {
                    val index = explicit ?: next++
                    require(index in args.indices) { "Missing argument $index in '$format'" }
                    sb.append(args[index])
                }
                else -> throw IllegalArgumentException("Unsupported format: '$format'")
            }
            i = j + 1
        }
        return sb.toString()
    }

    private fun load(): MutableMap<String, String> {
        val result = linkedMapOf<String, String>()
        val loader = Thread.currentThread().contextClassLoader ?: Lang::class.java.classLoader
        val files = linkedSetOf<String>()
        for (url in loader.getResources("assets").toList()) files.addAll(listLangFiles(url))
        for (path in files) {
            for (url in loader.getResources(path).toList()) {
                val json = url.openStream().reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }
                if (json is JsonObject) for ((k, v) in json.entrySet()) if (v.isJsonPrimitive) result[k] = v.asString
            }
        }
        return result
    }

    /** The en_us.json resource paths under one "assets" folder or jar. */
    private fun listLangFiles(assets: URL): List<String> = when (assets.protocol) {
        "file" -> {
            val dir = File(assets.toURI())
            dir.listFiles()?.filter { File(it, "lang/en_us.json").isFile }?.map { "assets/${it.name}/lang/en_us.json" } ?: emptyList()
        }
        "jar" -> {
            val jarFile = (assets.openConnection() as JarURLConnection).jarFileURL
            JarFile(File(jarFile.toURI())).use { jar -> jar.entries().toList().map { it.name }.filter { pattern.matches(it) } }
        }
        else -> emptyList()
    }
}
