package com.solsavia.fabric

import com.solsavia.data.ExpeditionRegistry

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.minecraft.class_2960
import net.minecraft.class_3300

/**
 * Fabric reload listener — cienki wrapper wokół [ExpeditionRegistry] (vanilla).
 * Rejestracja w [FabricSolsaVia].
 */
object FabricExpeditionReloadListener : SimpleSynchronousResourceReloadListener {
    override fun getFabricId(): class_2960 = ExpeditionRegistry.ID
    /**
     * Synchronous, so the reload waits for this call. All loading is delegated to
     * ExpeditionRegistry.
     */
    override fun method_14491(manager: class_3300) {
        ExpeditionRegistry.method_14491(manager)
    }
}
