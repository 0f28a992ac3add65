/*
 * Applies operator edits to expedition data: after a level-2 permission check, `handle` sends the
 * request by action and `dataType`. "boards" and "hazard" rebuild a section of the live
 * `SolsaVia.config` and write it out through `ExpeditionsConfig.save`. "augment" goes to
 * `AugmentDefinition`, and any other type goes to `ExpeditionRegistry`, keyed by the type string.
 * Each path reports failure as false, which becomes an error packet; nothing is sent on success.
 */
package com.solsavia.network.c2s

import com.solsavia.SolsaVia
import com.solsavia.config.ExpeditionsConfig
import com.solsavia.data.AugmentDefinition
import com.solsavia.data.ExpeditionRegistry
import com.solsavia.network.ModPackets
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.minecraft.class_3222

/**
 * Handles admin save/delete requests from the client.
 * Requires OP permission level 2.
 */
object AdminSaveHandler {

    fun handle(payload: AdminSavePayload, player: class_3222) {
        player.field_13995.execute {
            // A failed check returns only from the `execute` lambda, so nothing below runs for
            // this request.
            if (!player.method_5687(2)) {
                ModPackets.sendError(player, "NO_PERMISSION", "You don't have permission to edit expedition data")
                return@execute
            }

            try {
                when (payload.action) {
                    "save" -> {
                        // Unrecognised types are not rejected here; `ExpeditionRegistry.saveEntry`
                        // receives the raw `dataType` and decides through its return value.
                        val success = if (payload.dataType == "boards") {
                            saveBoardsConfig(payload.jsonData)
                        } else if (payload.dataType == "hazard") {
                            saveHazardConfig(payload.jsonData)
                        } else if (payload.dataType == "augment") {
                            AugmentDefinition.saveEntry(payload.dataId, payload.jsonData)
                        } else {
                            ExpeditionRegistry.saveEntry(payload.dataType, payload.dataId, payload.jsonData)
                        }

                        if (!success) {
                            ModPackets.sendError(player, "SAVE_FAILED", "Failed to save ${payload.dataType}: ${payload.dataId}")
                        }
                    }
                    "delete" -> {
                        // Delete has no "boards" or "hazard" branch, so those types reach
                        // `ExpeditionRegistry.deleteEntry` unchanged.
                        val success = if (payload.dataType == "augment") {
                            AugmentDefinition.deleteEntry(payload.dataId)
                        } else {
                            ExpeditionRegistry.deleteEntry(payload.dataType, payload.dataId)
                        }
                        if (!success) {
                            ModPackets.sendError(player, "DELETE_FAILED", "Failed to delete ${payload.dataType}: ${payload.dataId}")
                        }
                    }
                    else -> {
                        ModPackets.sendError(player, "UNKNOWN_ACTION", "Unknown action: ${payload.action}")
                    }
                }
            } catch (e: Exception) {
                // The two config helpers catch their own exceptions, so this mainly catches
                // exceptions thrown by the `AugmentDefinition` and `ExpeditionRegistry` calls.
                SolsaVia.LOGGER.error("Admin save failed", e)
                ModPackets.sendError(player, "SAVE_ERROR", "Save failed (see server log)")
            }
        }
    }

    /**
     * Expects an object such as {"tierUnlockRanks":[0,3,6]}, which yields `newRanks` [0,3,6]. A
     * missing key, an empty array or a non-integer element returns false before the live config is
     * touched.
     */
    private fun saveBoardsConfig(jsonData: String): Boolean {
        return try {
            val gson = Gson()
            val json = gson.fromJson(jsonData, JsonObject::class.java) ?: return false
            val tierUnlockRanksArray = json.getAsJsonArray("tierUnlockRanks")
                ?: return false

            val newRanks = tierUnlockRanksArray.map { it.asInt }
            if (newRanks.isEmpty()) return false

            // `copy` keeps every other general setting and replaces only `tierUnlockRanks`.
            val updatedGeneral = SolsaVia.config.general.copy(
                tierUnlockRanks = newRanks
            )
            val updatedConfig = SolsaVia.config.copy(
                general = updatedGeneral
            )

            // The live config is replaced first and then written out, so an exception from `save`
            // returns false with the new value already live.
            SolsaVia.config = updatedConfig
            ExpeditionsConfig.save(updatedConfig)

            SolsaVia.LOGGER.info("Updated board tier unlock ranks: $newRanks")
            true
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to save boards config", e)
            false
        }
    }

    /**
     * Each top-level key is a hazard id, and the whole hazard section is rebuilt from this JSON,
     * so hazards left out are dropped. For example,
     * {"heat":{"penalty":-0.2,"mitigating_types":["fire"]}} gives heat a penalty of -0.2, types
     * [fire], empty species and egg-group lists, and the colour 0x888888.
     */
    private fun saveHazardConfig(jsonData: String): Boolean {
        return try {
            val gson = Gson()
            val json = gson.fromJson(jsonData, JsonObject::class.java) ?: return false

            val hazards = json.entrySet()
            val penalties = mutableMapOf<String, Double>()
            val typeMitigators = mutableMapOf<String, List<String>>()
            val speciesMitigators = mutableMapOf<String, List<String>>()
            val eggGroupMitigators = mutableMapOf<String, List<String>>()
            val colors = mutableMapOf<String, Int>()

            hazards.forEach { (hazardId, value) ->
                val obj = value.asJsonObject
                penalties[hazardId] = obj.get("penalty")?.asDouble ?: -0.15
                typeMitigators[hazardId] = readList(obj, "mitigating_types")
                speciesMitigators[hazardId] = readList(obj, "mitigating_species")
                eggGroupMitigators[hazardId] = readList(obj, "mitigating_egg_groups")
                colors[hazardId] = obj.get("color")?.asInt ?: 0x888888
            }

            val newHazardConfig = ExpeditionsConfig.HazardConfig(
                penalties = penalties,
                mitigatingTypes = typeMitigators,
                mitigatingSpecies = speciesMitigators,
                mitigatingEggGroups = eggGroupMitigators,
                colors = colors
            )

            val updatedConfig = SolsaVia.config.copy(
                hazards = newHazardConfig
            )

            SolsaVia.config = updatedConfig
            ExpeditionsConfig.save(updatedConfig)

            SolsaVia.LOGGER.info(
                "Updated hazard config: {} hazards, {} species mitigators, {} egg-group mitigators",
                penalties.size, speciesMitigators.values.sumOf { it.size },
                eggGroupMitigators.values.sumOf { it.size }
            )
            true
        } catch (e: Exception) {
            SolsaVia.LOGGER.error("Failed to save hazard config", e)
            false
        }
    }

    /**
     * A missing key gives an empty list. Arrays, objects and nulls are skipped, numbers become
     * their text, and blank strings are removed: ["fire", 3, "", {}] becomes [fire, 3].
     */
    private fun readList(obj: JsonObject, key: String): List<String> {
        val array = obj.getAsJsonArray(key) ?: return emptyList()
        return array.mapNotNull { if (it.isJsonPrimitive) it.asString else null }
            .filter { it.isNotBlank() }
    }
}
