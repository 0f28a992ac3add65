/*
 * Checks StorageLockHelper.checkAndCancel against locks kept in CobblemonLockAdapter. A move is
 * cancelled only when one of its ids is locked for the moving player. Null ids and ids locked for
 * another player are ignored. A cancelled move sends the player a single message, even when the
 * locked id appears twice. Once the locks are released, the same move goes through.
 */
package com.solsavia.lock

import com.solsavia.cobblemon.CobblemonLockAdapter
import java.nio.file.Path
import java.util.UUID
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

class StorageLockHelperTest {

    @Test
    fun `a storage move is cancelled once when any of its pokemon is locked for the player`(@TempDir dir: Path) {
        val player = MinecraftServer(dir).addPlayer("Mover")
        val locked = UUID.randomUUID()
        val lockedForOther = UUID.randomUUID()
        val other = UUID.randomUUID()
        CobblemonLockAdapter.lockPokemon(player.method_5667(), locked, UUID.randomUUID())
        CobblemonLockAdapter.lockPokemon(other, lockedForOther, UUID.randomUUID())

        // Each call builds a fresh cancellable CallbackInfo, so one call's result never leaks into
        // the next.
        fun move(vararg ids: UUID?): Boolean =
            CallbackInfo("move", true).also { StorageLockHelper.checkAndCancel("test", player, it, *ids) }.isCancelled
        assertEquals(false, move(null, UUID.randomUUID(), lockedForOther))
        assertEquals(0, player.messages.size)
        assertEquals(true, move(null, UUID.randomUUID(), locked, locked))
        assertEquals(1, player.messages.size)
        // Both players' locks are released here, so "locked" no longer blocks the move below.
        CobblemonLockAdapter.releaseLocksForPlayer(player.method_5667())
        CobblemonLockAdapter.releaseLocksForPlayer(other)
        assertEquals(false, move(locked))
    }
}
