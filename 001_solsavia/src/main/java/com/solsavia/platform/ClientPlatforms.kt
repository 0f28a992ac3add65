package com.solsavia.platform

/** Install-once holder mirroring [Platforms], for the client-side network seam. */
object ClientPlatforms {

    @Volatile
    private var current: ClientPlatform? = null

    /**
     * Install the active [ClientPlatform]. Called from the loader subproject's
     * client init, before any part of `common` reads [get].
     */
    fun install(platform: ClientPlatform) {
        // A second call replaces the earlier instance; nothing rejects it.
        current = platform
    }

    /**
     * @throws IllegalStateException if [install] was never called — a wiring bug
     * in the loader subproject, surfaced eagerly at the first call site.
     */
    fun get(): ClientPlatform = current
        ?: error("ClientPlatform not installed; the loader subproject's client init must call ClientPlatforms.install()")
}
