package com.solsavia.platform

import net.minecraft.class_8710

/**
 * Thin client-side networking abstraction, the sibling of [Platform].
 *
 * The loader subproject's client init installs a single instance through
 * [ClientPlatforms.install]; `common` reads it to send client-to-server packets
 * without touching loader-specific networking APIs.
 */
interface ClientPlatform {

    /**
     * Send a client-to-server packet over the current connection.
     */
    fun sendToServer(payload: class_8710)
}
