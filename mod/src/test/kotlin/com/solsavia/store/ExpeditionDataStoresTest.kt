/*
 * Round-trips a fully filled PlayerExpeditionData through both store backends. fill sets every
 * kind of field, and snapshot turns a record into a comparable list. The world backend must
 * survive a flush, stop and restart. The shared_file backend must hand a record written on unload
 * to another server, and allow each resolution or reward claim only once across servers. A failed
 * write on unload keeps the record in memory until a later flush succeeds.
 */
package com.solsavia.store

import com.solsavia.RuleFixtures
import com.solsavia.SolsaVia
import com.solsavia.data.CommandReward
import com.solsavia.expedition.ExpeditionInstance
import com.solsavia.expedition.ExpeditionOutcome
import com.solsavia.player.PlayerExpeditionData
import com.solsavia.player.RewardBundle
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ExpeditionDataStoresTest {

    /**
     * Installs the RuleFixtures before each test, so SolsaVia ids and the data used by fill are in
     * place.
     */
    @BeforeEach
    fun setUp() = RuleFixtures.install()

    /**
     * The values are fixed, except for the instance id, so an instance read back must equal the
     * one written.
     */
    private fun instance(player: UUID, pokemon: UUID) = ExpeditionInstance(
        UUID.randomUUID(), SolsaVia.id("cave"), player, listOf(pokemon), 600_000L, 120_000L, 1_700_000_000_000L,
        88.5, 0.7, 0.1, 1.25, 1.5, 1.1, SolsaVia.id("deep_scavenging"), 3, 42L, 1.2, 1
    )

    /** Gives [data] one of everything a record holds. */
    private fun fill(data: PlayerExpeditionData) {
        // The same Pokémon is used for the active expedition, the lock and the fatigue.
        val pokemon = UUID.randomUUID()
        data.expeditionRank = 7
        data.rankXP = 12
        data.selectedMode = SolsaVia.id("deep_scavenging")
        data.addActiveExpedition(instance(data.playerUuid, pokemon))
        // The second instance is completed at once, so the inbox holds one reward with 5 diamonds
        // and one command reward.
        val done = instance(data.playerUuid, UUID.randomUUID())
        val diamonds = class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "diamond"))!!, 5)
        data.completeExpedition(done, RewardBundle(UUID.randomUUID(), done.instanceId, done.expeditionId,
            ExpeditionOutcome.GREAT, listOf(diamonds), 0, 30, 40, done.pokemonUuids, 250,
            listOf(CommandReward("say hi", "Hi", "minecraft:paper", 2))))
        data.addLock(pokemon)
        data.addFatigue(pokemon, 2)
        data.setBossCooldown(SolsaVia.id("boss"))
        data.purchaseAugment("swift")
        data.purchaseAugment("lucky")
        // Buys two augments and toggles one of them, so the purchased and enabled sets differ.
        data.toggleAugment("lucky")
    }

    /** Everything a record holds, in comparable form. */
    private fun snapshot(d: PlayerExpeditionData) = listOf(
        d.playerUuid, d.expeditionRank, d.rankXP, d.selectedMode, d.activeExpeditions, d.lockedPokemonUuids,
        d.pokemonFatigue, d.bossCooldowns, d.purchasedAugments, d.enabledAugments,
        d.rewardInbox.map { r -> r.copy(items = emptyList()) to r.items.map { it.method_7909() to it.method_7947() } },
    )

    @Test
    fun `world backend keeps records in the world's saved data across a restart`(@TempDir world: Path) {
        val uuid = UUID.randomUUID()
        val server = MinecraftServer(world)
        val store = ExpeditionDataStores.create("world").also { it.start(server) }
        val data = store.loadOrCreate(uuid).also(::fill)
        val expected = snapshot(data)
        val instanceId = data.activeExpeditions.single().instanceId
        // The first claim of a resolution wins and a repeat is refused.
        assertTrue(store.claimResolution(data, instanceId))
        assertFalse(store.claimResolution(data, instanceId))

        // flushAll writes the saved data file and clears the dirty flag. The record is then
        // compared on a new store started on a new server for the same world folder.
        store.flushAll()
        store.stop()
        server.stop()
        assertTrue(Files.exists(world.resolve("data/cobblemon_expeditions.dat")))
        assertFalse(data.isDirty)

        val again = ExpeditionDataStores.create("world").also { it.start(MinecraftServer(world)) }
        assertEquals(expected, snapshot(again.peek(uuid)!!))
        // An unknown backend id falls back to the world backend.
        assertEquals("world", ExpeditionDataStores.create("no_such_backend").id)
    }

    @Test
    fun `shared_file backend writes a record on unload and each claim is won once across servers`(@TempDir dir: Path) {
        val uuid = UUID.randomUUID()
        // Each server gets its own folder, but all of them share dir/shared.
        fun server(name: String) = SharedFileStore(dir.resolve("shared")).also { it.start(MinecraftServer(dir.resolve(name))) }
        val a = server("a")
        val b = server("b")
        val data = a.loadOrCreate(uuid).also(::fill)
        val expected = snapshot(data)
        // Unloading on a writes the record to the shared folder.
        a.unload(uuid)

        // b had loaded nothing, so peek returns null. loadOrCreate then reads a's record,
        // unchanged and not dirty.
        assertNull(b.peek(uuid))
        val onB = b.loadOrCreate(uuid)
        assertEquals(expected, snapshot(onB))
        assertFalse(onB.isDirty)

        // a and b now hold separate copies of the record. Each resolution and each reward is won
        // by whichever store claims first, and the other store is refused.
        val onA = a.loadOrCreate(uuid)
        val instanceId = onB.activeExpeditions.single().instanceId
        val rewardId = onB.rewardInbox.single().rewardId
        assertTrue(b.claimResolution(onB, instanceId))
        assertFalse(a.claimResolution(onA, instanceId))
        assertNotNull(b.claimReward(onB, rewardId))
        assertNull(a.claimReward(onA, rewardId))
        // The claimed reward is gone from the shared record at once.
        assertTrue(server("c").loadOrCreate(uuid).rewardInbox.isEmpty())
    }

    @Test
    fun `shared_file backend keeps a record whose write failed on unload until a flush writes it`(@TempDir dir: Path) {
        val uuid = UUID.randomUUID()
        // The folder where the shared records are kept; below it is swapped for a plain file to
        // make writes fail.
        val players = dir.resolve("shared/players")
        val store = SharedFileStore(dir.resolve("shared")).also { it.start(MinecraftServer(dir.resolve("a"))) }
        val data = store.loadOrCreate(uuid).also(::fill)
        // The shared directory is briefly unwritable while the player leaves.
        Files.delete(players)
        Files.createFile(players)
        // The write fails, so the record stays loaded as the same object.
        store.unload(uuid)
        assertSame(data, store.peek(uuid))
        Files.delete(players)
        Files.createDirectory(players)
        // With the folder back, flushAll writes the kept record, and a store on another server
        // reads it back equal.
        store.flushAll()
        val again = SharedFileStore(dir.resolve("shared")).also { it.start(MinecraftServer(dir.resolve("b"))) }
        assertEquals(snapshot(data), snapshot(again.loadOrCreate(uuid)))
    }
}
