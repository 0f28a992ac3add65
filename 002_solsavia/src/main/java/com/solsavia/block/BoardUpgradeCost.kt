/*
 * Works out which materials a board tier-up consumes and checks and takes them from a player
 * inventory. forUpgrade finds the recipe that makes the next tier's board, drops the board
 * ingredient itself and merges the remaining ingredients into counted Parts. The allocate
 * overloads then match those Parts, or any counted predicates, against inventory stacks and record
 * per-slot takes without changing the inventory. take applies a finished Allocation; the caller
 * decides, usually from complete, whether to call it.
 */
package com.solsavia.block

import kotlin.math.min
import net.minecraft.class_1661
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1856
import net.minecraft.class_1863
import net.minecraft.class_2960
import net.minecraft.class_3955
import net.minecraft.class_3956
import net.minecraft.class_7225
import net.minecraft.class_7923

/**
 * Resolves the material cost of upgrading a board one tier from its crafting
 * recipe. For the recipe's non-board ingredients it yields the parts the
 * upgrade consumes.
 *
 * Ingredients are grouped by the sorted set of items they accept, so
 * ingredients accepting the same items count as one part.
 */
object BoardUpgradeCost {

    /**
     * count is how many recipe ingredients shared this part's grouping key. itemIds is
     * deduplicated but unsorted, and its size is the breadth used when allocating.
     */
    class Part(val ingredient: class_1856, val count: Int) {
        /** Ids of every item this part accepts. */
        val itemIds: List<class_2960> =
            ingredient.method_8105().map { class_7923.field_41178.method_10221(it.method_7909()) }.distinct()
    }

    /** Upgrade parts for one tier-up, or null when no recipe can be found. */
    fun forUpgrade(recipes: class_1863, registries: class_7225.class_7874, fromTier: Int): List<Part>? {
        // Both tiers must resolve to an item, so asking to upgrade from the highest tier returns
        // null.
        val current = ModBlocks.getByTier(fromTier)?.method_8389() ?: return null
        val next = ModBlocks.getByTier(fromTier + 1)?.method_8389() ?: return null
        val recipe = findRecipe(recipes, registries, current, next) ?: return null

        val boardStack = class_1799(current)
        var boardSkipped = false
        // Insertion order is kept, so parts come out in the order their first ingredient appears
        // in the recipe.
        val grouped = LinkedHashMap<List<class_2960>, Pair<class_1856, Int>>()

        for (ingredient in recipe.method_8117()) {
            if (ingredient.method_8103()) continue
            if (!boardSkipped && ingredient.method_8093(boardStack)) {
                // The first ingredient accepting the current board is the board
                // being upgraded; any later match counts as a material.
                boardSkipped = true
                continue
            }
            // Sorting makes the key independent of the order an ingredient lists its items: two
            // slots accepting {b, a} and {a, b} merge into one part with count 2.
            val key = ingredient.method_8105()
                .map { class_7923.field_41178.method_10221(it.method_7909()) }
                .distinct()
                .sorted()
            val prev = grouped[key]
            // The first ingredient seen for a key stays as the part's matcher; later ones only
            // raise the count.
            grouped[key] = (prev?.first ?: ingredient) to ((prev?.second ?: 0) + 1)
        }
        return grouped.values.map { (ingredient, count) -> Part(ingredient, count) }
    }

    /**
     * The crafting recipe turning [current] into [next]: the recipe named after
     * the next board if it makes that board, otherwise the first crafting
     * recipe (by id) making the next board that takes the current board, or
     * failing that the first one making the next board at all.
     */
    private fun findRecipe(
        recipes: class_1863,
        registries: class_7225.class_7874,
        current: class_1792,
        next: class_1792
    ): class_3955? {
        // Only the result's item is compared, not its count or other stack data.
        fun makesNext(recipe: class_3955): Boolean = recipe.method_8110(registries).method_31574(next)

        // The lookup uses the next board's item id as a recipe id, and the result is kept only if
        // it is a crafting recipe that makes that board.
        val own = recipes.method_8130(class_7923.field_41178.method_10221(next)).orElse(null)?.comp_1933()
        if (own is class_3955 && makesNext(own)) return own

        // Sorting by recipe id keeps the choice stable when several recipes make the next board.
        val candidates = recipes.method_30027(class_3956.field_17545)
            .sortedBy { it.comp_1932() }
            .map { it.comp_1933() }
            .filter(::makesNext)
        val currentStack = class_1799(current)
        // Recipes that take the current board win; otherwise any recipe making the next board is
        // used, or null if none.
        return candidates.firstOrNull { r ->
            r.method_8117().any { !it.method_8103() && it.method_8093(currentStack) }
        } ?: candidates.firstOrNull()
    }

    /**
     * The result of a stock check: how many items were found per need, and
     * [takes] maps an inventory slot index to the number of items to consume
     * there.
     */
    class Allocation(
        val have: IntArray,
        val takes: Map<Int, Int>,
        private val needed: IntArray
    ) {
        /**
         * With no needs this is true, since all() over an empty range holds.
         */
        val complete: Boolean get() = have.indices.all { have[it] >= needed[it] }

        /** Items of part [part] still missing. */
        fun missing(part: Int): Int = (needed[part] - have[part]).coerceAtLeast(0)
    }

    /**
     * Allocates [needs] against the inventory's main slots and the offhand
     * (slot 40). `needs[i].first` is the count, `.second` the match on a stack.
     * Needs are filled greedily in ascending order of [breadth]; ties keep
     * input order.
     */
    fun allocate(
        inventory: class_1661,
        needs: List<Pair<Int, (class_1799) -> Boolean>>,
        breadth: (Int) -> Int
    ): Allocation {
        // Main slots are followed by slot 40, so the offhand is searched last for each need.
        val slots = (0 until inventory.field_7547.size).map { it to inventory.method_5438(it) } +
            listOf(40 to inventory.method_5438(40))
        return allocate(slots, needs, breadth)
    }

    /** The core allocation over explicit (slot, stack) pairs. */
    fun allocate(
        stacks: List<Pair<Int, class_1799>>,
        needs: List<Pair<Int, (class_1799) -> Boolean>>,
        breadth: (Int) -> Int
    ): Allocation {
        // Remaining counts per slot stop one stack from being promised to two needs.
        val left = HashMap<Int, Int>()
        for ((slot, stack) in stacks) left[slot] = stack.method_7947()
        val have = IntArray(needs.size)
        val takes = HashMap<Int, Int>()

        // Narrow needs go first: if need A accepts only X and need B accepts X or Y, filling B
        // first could use up the X that A requires.
        for (n in needs.indices.sortedBy(breadth)) {
            val (count, matches) = needs[n]
            for ((slot, stack) in stacks) {
                // Scanning stops once the need is met, so it never takes more than count.
                if (have[n] >= count) break
                val avail = left.getValue(slot)
                if (avail <= 0 || !matches(stack)) continue
                val spend = min(avail, count - have[n])
                left[slot] = avail - spend
                takes[slot] = (takes[slot] ?: 0) + spend
                have[n] += spend
            }
        }
        // The needed counts are kept inside the Allocation so complete and missing can compare
        // against them.
        return Allocation(have, takes, IntArray(needs.size) { needs[it].first })
    }

    /**
     * Breadth is the number of distinct items a part accepts, so single-item parts are filled
     * before broader ones.
     */
    fun allocate(inventory: class_1661, parts: List<Part>): Allocation =
        allocate(inventory, parts.map { it.count to it.ingredient::method_8093 }) { parts[it].itemIds.size }

    /** Consumes exactly [allocation]'s takes. */
    fun take(inventory: class_1661, allocation: Allocation) {
        // Slots are shrunk by the recorded amounts, and the inventory is then marked changed.
        for ((slot, amount) in allocation.takes) inventory.method_5438(slot).method_7934(amount)
        inventory.method_5431()
    }
}
