package com.solsavia.jobs

import com.cobblemon.mod.common.Cobblemon
import host.Host
import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail

/**
 * One game for a job test: the host on a fresh world folder with the player joined; the admin overrides
 * of earlier games gone, the config reset to [config] (then `/expedition reload`) unless it is null, and
 * the player's Pokémon cleared (Cobblemon's storage lives as long as the JVM). The game folder is the
 * working directory, shared by the JVM's tests.
 */
class JobGame(loader: String, mods: Set<String> = emptySet(), config: String? = "{}") {
    val world: File = Files.createTempDirectory("job-world").toFile()

    init {
        // The augments stay: the mod reads them once, at load.
        File("config/cobblemon_expeditions").listFiles()?.filter { it.name != "augments" }?.forEach { it.deleteRecursively() }
    }

    val host = Host(loader, world.toPath(), mods) {}
    private var dump: List<String> = emptyList()

    init {
        val uuid = host.player!!.method_5667()
        for (store in listOf(Cobblemon.storage.getPC(uuid), Cobblemon.storage.getParty(uuid))) store.toList().forEach { store.remove(it) }
        if (config != null) config(config)
    }

    /** Runs typed lines; returns what they printed. */
    fun run(vararg lines: String): List<String> = lines.flatMap { host.run(it) }

    /** Writes the config file and reloads it. */
    fun config(json: String) {
        file("config/cobblemon_expeditions.json", json)
        expect(run("/expedition reload"), "config reloaded")
    }

    /** Renders the open screen with the mouse at (x, y); returns its lines "(x,y) text". */
    fun screen(x: Int = 0, y: Int = 0): List<String> = run("screen $x $y").drop(1).also { dump = it }

    /** Where [text] is drawn in the last [screen] (an exact text first, else one containing it; its [nth] drawing). */
    fun at(text: String, nth: Int = 0): Pair<Int, Int> = drawn(text, nth).first

    private fun drawn(text: String, nth: Int): Pair<Pair<Int, Int>, String> {
        val lines = dump.map { line -> line.substringBefore(") ").removePrefix("(").split(',').map(String::toInt).let { it[0] to it[1] } to line.substringAfter(") ") }
        return lines.filter { it.second == text }.getOrNull(nth) ?: lines.filter { text in it.second }.getOrNull(nth)
            ?: fail("'$text' is not on the screen:\n${dump.joinToString("\n")}")
    }

    /** Clicks [dx] px right of where [text] (its [nth] drawing) is drawn on a fresh frame. */
    fun click(text: String, button: Int = 0, dx: Int = 2, nth: Int = 0): List<String> {
        screen()
        val (x, y) = at(text, nth)
        return run("click ${x + dx} ${y + 2} $button")
    }

    /** Clicks just past the end of the drawn text holding [text], its [nth] drawing (where a row's icon button sits). */
    fun clickAfter(text: String, nth: Int = 0): List<String> {
        screen()
        val (pos, full) = drawn(text, nth)
        return run("click ${pos.first + full.length * 6 + 6} ${pos.second + 2}")
    }

    /** Moves the mouse along a row until a tooltip holding [tooltip] shows; returns that point. */
    fun hover(tooltip: String, y: Int, xs: IntProgression): Pair<Int, Int> =
        xs.map { it to y }.firstOrNull { (x, y) -> screen(x, y).any { tooltip in it } } ?: fail("no tooltip '$tooltip' on row $y")

    /** Picks [expedition] on the board, the Pokémon cells showing [levels], and presses Go!. */
    fun start(expedition: String, vararg levels: String): List<String> {
        click(expedition)
        levels.forEach { click(it) }
        return click("Go!")
    }

    /** Runs every `/expedition` subcommand around one expedition started on the open board. */
    fun checkCommands() {
        expect(run("/expedition check"), "You have no active expeditions.")
        start("Forest Patrol", "20")
        expect(run("/expedition check"), "Active Expeditions (1):", "Forest Patrol")
        expect(run("/expedition finish Steve"), "has returned", "Force-completed 1 expedition(s) for Steve.")
        expect(run("/expedition rewards"), "Pending Rewards (1):", "Forest Patrol")
        expect(run("/expedition xp Steve 15"), "Gave 15 expedition XP to Steve")
        expect(run("/expedition reload"), "Cobblemon Expeditions config reloaded.")
        expect(run("/expedition admin"), "Opening expedition admin panel...", "[screen] ExpeditionAdminScreen")
    }

    fun file(path: String, text: String) = File(path).apply { parentFile?.mkdirs() }.writeText(text)

    fun stop() {
        if (!host.stopped) run("stop")
        world.deleteRecursively()
    }

    companion object {
        /** Clears what the mod keeps in the game folder (config, overrides, shared storage). */
        fun resetGameFolder() {
            File("config").deleteRecursively()
            File("shared").deleteRecursively()
        }

        fun expect(lines: List<String>, vararg texts: String) {
            for (t in texts) assertTrue(lines.any { t in it }, "expected '$t' in:\n${lines.joinToString("\n")}")
        }
    }
}
