package com.solsavia.platform

import java.nio.file.Path

import net.minecraft.class_3222
import net.minecraft.class_8710

/**
 * Thin platform abstraction for the loader-divergent surface.
 *
 * Loader-specific behaviour that `common` needs is hidden behind this
 * interface. The loader subproject's mod-init entrypoint calls
 * [Platforms.install] to provide the implementation.
 */
interface Platform {

    /**
     * Resolve this mod's config/data directory.
     */
    fun configDir(): Path

    /**
     * Whether a mod with the given id is loaded, so `common` never touches a
     * loader-specific check.
     */
    fun isModLoaded(modId: String): Boolean

    /**
     * Send a server-to-client packet to a single player.
     */
    fun sendToPlayer(player: class_3222, payload: class_8710)
}
