package com.solsavia.gui

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.solsavia.SolsaVia

import java.lang.reflect.Method

import net.minecraft.class_4587

import org.joml.Quaternionf

/**
 * Draws a Pokémon model through Cobblemon's `PokemonGuiUtilsKt.drawProfilePokemon`.
 *
 * The helper is bound by reflection. If the resolved signature does not look like the expected one
 * a warning is logged and every caller falls back to drawing names.
 */
object ProfilePokemonRenderer {

    /**
     * Kotlin file class that declares `drawProfilePokemon`. If it can't be loaded, binding fails and
     * callers fall back to names rather than crashing.
     */
    private const val UTILS_CLASS = "com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt"

    /** Value passed for the `applyBaseScale` parameter. */
    private const val APPLY_BASE_SCALE = false

    /** Block light level passed when the overload takes one. */
    private const val BLOCK_LIGHT = 13

    private class Binding(val method: Method, val transformArg: Any, val paramCount: Int)

    /**
     * Resolved once, on first use; a null result is also kept, so binding is never retried.
     */
    private val binding: Binding? by lazy { resolve() }

    private var loggedFailure = false

    private fun resolve(): Binding? {
        try {
            // Loaded through Cobblemon's class loader with initialize set to false, so static
            // initialisers do not run here.
            val cls = Class.forName(UTILS_CLASS, false, RenderablePokemon::class.java.classLoader)

            // Takes the first matching overload; the checks below reject it rather than trying
            // another.
            val method = cls.methods.firstOrNull {
                it.name == "drawProfilePokemon" &&
                    it.parameterCount >= 15 &&
                    it.parameterTypes[0] == RenderablePokemon::class.java
            } ?: return warn("Cobblemon has no drawProfilePokemon(RenderablePokemon, ...) overload")

            val types = method.parameterTypes
            if (types[8] != Boolean::class.javaPrimitiveType) return warn("unexpected applyBaseScale parameter")
            if ((9..14).any { types[it] != Float::class.javaPrimitiveType })
                return warn("unexpected colour parameters")
            if (types.size > 15 && types[15] != Int::class.javaPrimitiveType)
                return warn("unexpected blockLight parameter")
            // Only 15 parameters, or 16 with a trailing int block light, are accepted.
            if (types.size > 16) return warn("unexpected parameter count ${types.size}")

            // Parameter 7 is either a boolean or an enum with a PROFILE constant.
            val transformArg: Any = when {
                types[7] == Boolean::class.javaPrimitiveType -> true
                types[7].isEnum -> types[7].enumConstants
                    ?.firstOrNull { (it as Enum<*>).name == "PROFILE" }
                    ?: return warn("no PROFILE constant on ${types[7].name}")
                else -> return warn("unexpected profile-transform parameter ${types[7].name}")
            }

            return Binding(method, transformArg, types.size)
        } catch (t: Throwable) {
            // Throwable is caught so class-loading errors also disable model rendering instead of
            // crashing.
            return warn("could not bind drawProfilePokemon: $t")
        }
    }

    /**
     * Always returns null, so callers can fail binding with "return warn(...)".
     */
    private fun warn(reason: String): Binding? {
        SolsaVia.LOGGER.warn(
            "Pokemon model rendering disabled, falling back to names ({}). " +
                "This usually means an unsupported Cobblemon version.",
            reason
        )
        return null
    }

    /**
     * Draws [renderablePokemon]. Returns true if a model was actually drawn, false if it was
     * unavailable or threw, signalling the caller to draw the name instead.
     */
    fun draw(
        renderablePokemon: RenderablePokemon,
        matrixStack: class_4587,
        rotation: Quaternionf,
        state: PosableState,
        partialTicks: Float,
        scale: Float,
    ): Boolean {
        val bound = binding ?: return false
        // Sized to the bound overload; slot 15 is filled only when that overload has it.
        val args = arrayOfNulls<Any>(bound.paramCount)
        args[0] = renderablePokemon
        args[1] = matrixStack
        args[2] = rotation
        args[3] = PoseType.PROFILE
        args[4] = state
        args[5] = partialTicks
        args[6] = scale
        args[7] = bound.transformArg
        args[8] = APPLY_BASE_SCALE
        // Floats 9 to 12 are passed as 1 and 13 to 14 as 0, the parameters resolve checked as
        // colour floats.
        args[9] = 1.0f
        args[10] = 1.0f
        args[11] = 1.0f
        args[12] = 1.0f

        args[13] = 0.0f
        args[14] = 0.0f
        if (bound.paramCount > 15) args[15] = BLOCK_LIGHT

        return try {
            // The method is static, so the receiver is null; the spread passes each slot as its
            // own argument.
            bound.method.invoke(null, *args)
            true
        } catch (t: Throwable) {
            // Logged only once, so repeated failing draws do not flood the log.
            if (!loggedFailure) {
                loggedFailure = true
                SolsaVia.LOGGER.warn(
                    "drawProfilePokemon failed, falling back to names",
                    t
                )
            }
            false
        }
    }
}
