// Stand-in for Minecraft's ResourceManager (class_3300): finds resource files by path. classpath() makes
// one over <type directory>/<namespace>/<path> on the classpath (directories and jars), as data packs and
// mod resources are.
package net.minecraft

import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.function.Predicate
import java.util.zip.ZipFile

interface class_3300 {
    /** findResources: every file under <namespace>/<startingPath>/ whose id [allowedPathPredicate] accepts. */
    fun method_14488(startingPath: String, allowedPathPredicate: Predicate<class_2960>): Map<class_2960, class_3298>

    /** getResource */
    fun method_14486(id: class_2960): java.util.Optional<class_3298>

    companion object {
        /** A resource manager over the classpath roots of [loader] for [type] ("data" or "assets"). */
        @JvmStatic
        fun classpath(type: class_3264 = class_3264.field_14190, loader: ClassLoader = class_3300::class.java.classLoader): class_3300 =
            ClasspathResourceManager(type.method_14413(), loader)
    }
}

/** The classpath-backed resource manager behind [class_3300.classpath]. */
private class ClasspathResourceManager(private val root: String, private val loader: ClassLoader) : class_3300 {
    /** Every file below [root]/ in each classpath entry, by its path relative to [root] ("ns/path/file.json"). */
    private val files: Map<String, class_3298> = scan()

    private fun scan(): Map<String, class_3298> {
        val found = LinkedHashMap<String, class_3298>()
        val roots = LinkedHashSet<String>()
        System.getProperty("java.class.path").orEmpty().split(File.pathSeparator).filter { it.isNotBlank() }
            .forEach { roots.add(File(it).absolutePath) }
        for (url in loader.getResources(root).toList()) {
            when (url.protocol) {
                "file" -> roots.add(File(url.toURI()).parentFile.absolutePath)
                "jar" -> roots.add(File(URI(url.path.substringBefore("!/"))).absolutePath)
            }
        }
        for (entry in roots) {
            val file = File(entry)
            if (file.isDirectory) {
                val base = file.toPath().resolve(root)
                if (!Files.isDirectory(base)) continue
                Files.walk(base).use { paths ->
                    paths.filter { Files.isRegularFile(it) }.sorted().forEach { p ->
                        val rel = base.relativize(p).joinToString("/")
                        // When several classpath roots hold the same path, putIfAbsent keeps the
                        // first one found (java.class.path order, then the loader's roots),
                        // whereas in Minecraft the highest-priority pack, applied last, supplies
                        // the resource.
                        found.putIfAbsent(rel, class_3298(file.name) { Files.newInputStream(p) })
                    }
                }
            } else if (file.isFile && (file.name.endsWith(".jar") || file.name.endsWith(".zip"))) {
                ZipFile(file).use { zip ->
                    for (e in zip.entries().toList().sortedBy { it.name }) {
                        if (e.isDirectory || !e.name.startsWith("$root/")) continue
                        val rel = e.name.removePrefix("$root/")
                        val name = e.name
                        found.putIfAbsent(rel, class_3298(file.name) {
                            val z = ZipFile(file)
                            val input = z.getInputStream(z.getEntry(name))
                            object : java.io.FilterInputStream(input) {
                                override fun close() {
                                    super.close()
                                    z.close()
                                }
                            }
                        })
                    }
                }
            }
        }
        return found
    }

    private fun idOf(rel: String): class_2960? {
        val slash = rel.indexOf('/')
        if (slash <= 0) return null
        return class_2960(rel.substring(0, slash), rel.substring(slash + 1))
    }

    override fun method_14488(startingPath: String, allowedPathPredicate: Predicate<class_2960>): Map<class_2960, class_3298> {
        val prefix = startingPath.trimEnd('/') + "/"
        val out = LinkedHashMap<class_2960, class_3298>()
        for ((rel, resource) in files) {
            val id = idOf(rel) ?: continue
            if (id.method_12832().startsWith(prefix) && allowedPathPredicate.test(id)) out[id] = resource
        }
        return out
    }

    override fun method_14486(id: class_2960): java.util.Optional<class_3298> =
        java.util.Optional.ofNullable(files["${id.method_12836()}/${id.method_12832()}"])
}
