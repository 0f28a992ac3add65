package com.solsavia

import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.platform.Platform
import com.solsavia.platform.Platforms
import java.nio.file.Files
import java.nio.file.Path
import java.util.Optional
import java.util.function.Predicate
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3298
import net.minecraft.class_3300
import net.minecraft.class_8710

/** Shared set-up for the rule tests: config, a recording platform, and datapack JSON held in memory. */
object RuleFixtures {
    /** Payloads the mod sent to players, in order. */
    val sent = mutableListOf<class_8710>()

    private val configDir: Path by lazy { Files.createTempDirectory("rule-tests-config") }

    private val platform = object : Platform {
        override fun configDir(): Path = configDir
        override fun isModLoaded(modId: String) = false
        override fun sendToPlayer(player: class_3222, payload: class_8710) { sent += payload }
    }

    fun install(config: ExpeditionsConfig = ExpeditionsConfig()) {
        SolsaVia.config = config
        Platforms.install(platform)
        sent.clear()
    }

    /** Loads the registry from [files]: path under data/cobblemon_expeditions/ to JSON text. */
    fun loadData(files: Map<String, String>) {
        val resources = files.entries.associate { (path, json) ->
            SolsaVia.id(path) to class_3298("test") { json.byteInputStream() }
        }
        ExpeditionRegistry.method_14491(object : class_3300 {
            override fun method_14488(startingPath: String, allowedPathPredicate: Predicate<class_2960>) =
                resources.filterKeys { it.method_12832().startsWith("$startingPath/") && allowedPathPredicate.test(it) }
            override fun method_14486(id: class_2960): Optional<class_3298> = Optional.ofNullable(resources[id])
        })
    }
}
