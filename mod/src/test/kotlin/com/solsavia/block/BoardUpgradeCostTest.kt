/*
 * Tests how BoardUpgradeCost.allocate shares stacks among cost needs and how take removes the
 * amounts it promised. The first test passes slot-index and stack pairs with predicate needs
 * directly. The second builds a real player inventory through a test server to check which slots
 * count.
 */
package com.solsavia.block

import java.nio.file.Path
import net.minecraft.class_1799
import net.minecraft.class_1856
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BoardUpgradeCostTest {

    private fun item(name: String) = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", name))!!
    private fun stack(name: String, n: Int) = class_1799(item(name), n)

    @Test
    fun `narrow needs are filled first and no stack is promised twice`() {
        val stacks = listOf(0 to stack("diamond", 3), 1 to stack("emerald", 1), 2 to stack("diamond", 2))
        val either: (class_1799) -> Boolean = { it.method_31574(item("diamond")) || it.method_31574(item("emerald")) }
        val diamondOnly: (class_1799) -> Boolean = { it.method_31574(item("diamond")) }
        val needs = listOf(3 to either, 4 to diamondOnly)
        // The lambda maps a need's index to a number, 2 for the broad need and 1 for the
        // diamond-only need. The expected result shows the need with the smaller number is filled
        // first.
        val a = BoardUpgradeCost.allocate(stacks, needs) { listOf(2, 1)[it] }
        // Diamonds go to the diamond-only need first; the broad need gets what is left (1 emerald + 1 diamond).
        assertEquals(listOf(2, 4), a.have.toList())
        // The diamond-only need takes 3 from slot 0 and 1 from slot 2 to reach 4. The broad need
        // then gets slot 1's emerald and slot 2's last diamond, which gives per-slot takes of 3, 1
        // and 2.
        assertEquals(mapOf(0 to 3, 1 to 1, 2 to 2), a.takes)
        assertFalse(a.complete)
        // missing is count minus have: 3 - 2 = 1 for the broad need and 4 - 4 = 0 for the
        // diamond-only need.
        assertEquals(listOf(1, 0), listOf(a.missing(0), a.missing(1)))

        // Nine more emeralds in slot 3 cover the broad need's remaining shortfall.
        val more = BoardUpgradeCost.allocate(stacks + (3 to stack("emerald", 9)), needs) { listOf(2, 1)[it] }
        assertTrue(more.complete)
        assertEquals(listOf(3, 4), more.have.toList()) // never more than a need's count
        // An empty list of needs counts as complete.
        assertTrue(BoardUpgradeCost.allocate(stacks, emptyList()) { 0 }.complete)
    }

    @Test
    fun `inventory allocation uses main slots and offhand, not armor, and take removes exactly that`(@TempDir dir: Path) {
        val inventory = MinecraftServer(dir).addPlayer("Crafter").method_31548()
        inventory.method_5447(5, stack("iron_ingot", 2))
        inventory.method_5447(36, stack("iron_ingot", 8)) // armor slot
        inventory.method_5447(40, stack("iron_ingot", 3)) // offhand
        val part = BoardUpgradeCost.Part(class_1856.method_8091(item("iron_ingot")), 4)
        val a = BoardUpgradeCost.allocate(inventory, listOf(part))
        assertTrue(a.complete)
        // For a need of 4, slot 5 gives its 2 and offhand slot 40 gives 2 of its 3; the 8 ingots
        // in armor slot 36 are never offered.
        assertEquals(mapOf(5 to 2, 40 to 2), a.takes)
        BoardUpgradeCost.take(inventory, a)
        // After take, slot 5 is empty, the armor slot still holds 8 and the offhand keeps 1.
        assertEquals(listOf(0, 8, 1), listOf(5, 36, 40).map { inventory.method_5438(it).method_7947() })
        // Only 1 usable ingot is left against a need of 4.
        assertFalse(BoardUpgradeCost.allocate(inventory, listOf(part)).complete)
    }
}
