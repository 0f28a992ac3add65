package com.solsavia.platform

/** Install-once holder for the active [Platform]. */
object Platforms {

    @Volatile
    private var current: Platform? = null

    /**
     * Install the active [Platform]. Called from the loader subproject during
     * mod init.
     */
    fun install(platform: Platform) {
        // A later install replaces the earlier one without any check.
        current = platform
    }

    /**
     * @throws IllegalStateException if [install] was never called — a wiring bug
     * in the loader subproject, surfaced eagerly at the first call site.
     */
    fun get(): Platform = current
        ?: error("Platform not installed; the loader subproject must call Platforms.install() during mod init")
}
