// The host example: the stand-in for the game and its loaders. It loads the mod as Fabric or NeoForge
// does, runs a server on a world folder with one player and the one client, and executes typed lines
// (HostExample reads them from standard input; tests call Host.run).
package host

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentPreEvent
import com.cobblemon.mod.common.api.events.pokemon.ReleasePokemonEvent
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.battles.PokemonBattle
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.impactdev.impactor.api.economy.EconomyService
import net.minecraft.class_1269
import net.minecraft.class_1542
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_3244
import net.minecraft.class_3264
import net.minecraft.class_327
import net.minecraft.class_634
import net.minecraft.class_638
import net.minecraft.class_746
import net.minecraft.class_7923
import net.minecraft.class_7924
import net.minecraft.server.MinecraftServer
import net.neoforged.bus.api.BusBuilder
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModList
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent
import net.neoforged.fml.loading.FMLPaths
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.AddReloadListenerEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.event.server.ServerStoppingEvent
import net.neoforged.neoforge.event.tick.ServerTickEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.registries.RegisterEvent
import stubs.network.PayloadNetwork

/**
 * The game for one player: [loader] is "fabric" or "neoforge", [worldDir] the world folder, [mods] the optional
 * mods that count as loaded ("cobbledollars", "impactor"). Everything the player gets goes to [out]. The game
 * folder is the working directory, as in the game (the mod reads config/ relative to it). The mod is loaded
 * once per JVM, with one loader.
 */
class Host(val loader: String, val worldDir: Path, val mods: Set<String> = emptySet(), private val out: (String) -> Unit) {
    val mc: class_310 = class_310.method_1551()
    val gameDir: Path = Paths.get("").toAbsolutePath()
    lateinit var server: MinecraftServer
        private set
    var player: class_3222? = null
        private set
    /** True once `stop` ran. */
    var stopped = false
        private set
    private val fabric = when (loader) { "fabric" -> true; "neoforge" -> false; else -> error("unknown loader $loader") }
    private var printed: MutableList<String>? = null
    /** Where the mouse is (-1, -1: off the screen); clicks and `screen x y` move it. */
    private var mouseX = -1
    private var mouseY = -1

    init {
        say("[host] $loader, world $worldDir, game folder $gameDir, mods ${mods.sorted()}")
        mc.screenListener = { s -> say(if (s == null) "[screen] closed" else "[screen] ${s.javaClass.simpleName} \"${s.field_22785.string}\"") }
        // The optional mods and the game folder are the ones of this host, also when the mod is already loaded.
        for (set in listOf(FabricLoaderImpl.loadedMods, ModList.get().loaded)) {
            set.removeAll(OPTIONAL_MODS)
            set += mods
        }
        FabricLoaderImpl.gameDir = gameDir
        FMLPaths.gameDir = gameDir
        loadMod()
        start()
        join()
        drain()
    }

    private fun say(line: String) {
        printed?.add(line)
        out(line)
    }

    /** Executes one typed line; returns what it printed (also sent to out). */
    fun run(line: String): List<String> {
        val lines = mutableListOf<String>()
        printed = lines
        try {
            execute(line.trim())
            drain()
        } catch (e: Usage) {
            say(e.message!!)
        } catch (e: Exception) {
            e.printStackTrace()
            say("[error] $e")
        } finally {
            printed = null
        }
        return lines
    }

    /** Runs the server's and the client's queued tasks (packets travel through them) until both are empty. */
    fun drain() {
        // Unlike the game, where the server and the client each run their queue on their own
        // thread, both queues run here on the calling thread until neither has work, so a packet
        // and every reply it causes are handled within one drain.
        while (server.runTasks() + mc.runTasks() > 0) Unit
    }

    // --- loading, as the loaders do ---

    private fun loadMod() {
        if (loadedWith != null) {
            check(loadedWith == loader) { "the mod is already loaded with $loadedWith in this JVM" }
            return
        }
        loadedWith = loader
        val cl = Thread.currentThread().contextClassLoader ?: javaClass.classLoader
        if (fabric) {
            for (url in cl.getResources("fabric.mod.json")) {
                val json = url.openStream().reader().use { JsonParser.parseReader(it) } as JsonObject
                FabricLoaderImpl.loadedMods += json.get("id").asString
            }
            FabricLoaderImpl.getEntrypoints("main", ModInitializer::class.java).forEach { it.onInitialize() }
            FabricLoaderImpl.getEntrypoints("client", ClientModInitializer::class.java).forEach { it.onInitializeClient() }
        } else {
            ModList.get().loaded += listOf("minecraft", "neoforge", "cobblemon")
            val modBus: IEventBus = BusBuilder.builder().build()
            val classes = modClasses(cl)
            for (cls in classes) {
                val mod = cls.getAnnotation(Mod::class.java) ?: continue
                ModList.get().loaded += mod.value
                // Only constructors whose parameters are all IEventBus are used, and every
                // parameter gets the same mod bus; NeoForge can also pass a ModContainer, an
                // FMLModContainer or the Dist, but a constructor asking for those finds no match
                // here and first throws NoSuchElementException.
                val ctor = cls.declaredConstructors.first { c -> c.parameterTypes.all { it == IEventBus::class.java } }
                ctor.newInstance(*Array(ctor.parameterCount) { modBus })
            }
            for (cls in classes) {
                val sub = cls.getAnnotation(EventBusSubscriber::class.java) ?: continue
                // Only bus is read; NeoForge also honours the annotation's value (the Dist) and
                // modid, so here client-only subscribers are registered as well.
                val bus = if (sub.bus == EventBusSubscriber.Bus.MOD) modBus else NeoForge.EVENT_BUS
                // A Kotlin object is registered as its instance, a class by its static methods.
                bus.register(cls.declaredFields.firstOrNull { it.name == "INSTANCE" }?.get(null) ?: cls)
            }
            // RegisterEvent is posted only for these five registry keys, while NeoForge posts one
            // for each registry, so listeners waiting on any other registry are never called here.
            for (key in listOf(class_7924.field_41254, class_7924.field_41197, class_7924.field_41255, class_7924.field_44688, class_7924.field_41225)) {
                modBus.post(RegisterEvent(key))
            }
            modBus.post(RegisterPayloadHandlersEvent())
            // Only common setup is posted; NeoForge also posts FMLClientSetupEvent on the client,
            // while the Fabric branch does run the client entrypoints.
            modBus.post(FMLCommonSetupEvent())
        }
    }

    /** The classes of the mod (the classpath root holding META-INF/neoforge.mods.toml) that carry @Mod or @EventBusSubscriber. */
    private fun modClasses(cl: ClassLoader): List<Class<*>> {
        val uri = cl.getResource("META-INF/neoforge.mods.toml")!!.toURI()
        val root = if (uri.scheme == "jar") FileSystems.newFileSystem(uri, emptyMap<String, Any>()).getPath("/") else Paths.get(uri).parent.parent
        val marks = listOf("Lnet/neoforged/fml/common/Mod;", "Lnet/neoforged/fml/common/EventBusSubscriber;")
        return Files.walk(root).use { paths ->
            paths.filter { it.toString().endsWith(".class") }.toList()
                .filter { p -> String(Files.readAllBytes(p), Charsets.ISO_8859_1).let { b -> marks.any { it in b } } }
                .map { Class.forName(root.relativize(it).toString().removeSuffix(".class").replace('/', '.').replace('\\', '.'), true, cl) }
        }
    }

    // --- the server's life ---

    private fun start() {
        server = MinecraftServer(worldDir)
        loadData()
        server.method_3734()
        if (fabric) ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server) else NeoForge.EVENT_BUS.post(ServerStartedEvent(server))
        say("[server] started")
    }

    /** Runs the data reload listeners with the server's resource manager. */
    private fun loadData() {
        if (fabric) {
            ResourceManagerHelper.get(class_3264.field_14190).reload(server.resourceManager)
        } else {
            val event = NeoForge.EVENT_BUS.post(AddReloadListenerEvent())
            event.listeners.forEach { it.method_14491(server.resourceManager) }
        }
    }

    private fun join() {
        if (player != null) return say("already joined")
        val p = server.addPlayer("Steve", permissionLevel = 4)
        player = p
        p.messageListener = ::message
        p.soundListener = ::sound
        val world = class_638().also { it.soundListener = ::sound }
        mc.field_1687 = world
        mc.field_1724 = class_746(world, p.method_7334(), p).also { it.messageListener = ::message; it.soundListener = ::sound }
        mc.networkHandler = class_634()
        PayloadNetwork.connectedPlayer = p
        say("[join] ${p.method_7334().name} joined")
        if (fabric) {
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(class_3244(p), PacketSender { PayloadNetwork.sendToPlayer(p, it) }, server)
        } else {
            NeoForge.EVENT_BUS.post(PlayerEvent.PlayerLoggedInEvent(p))
        }
    }

    private fun quit() {
        val p = player ?: return say("not joined")
        if (fabric) ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(class_3244(p), server)
        else NeoForge.EVENT_BUS.post(PlayerEvent.PlayerLoggedOutEvent(p))
        server.removePlayer(p)
        val handler = mc.networkHandler!!
        PayloadNetwork.connectedPlayer = null
        if (mc.field_1755 != null) mc.method_1507(null)
        if (fabric) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, mc)
        mc.networkHandler = null
        mc.field_1724 = null
        mc.field_1687 = null
        player = null
        say("[quit] ${p.method_7334().name} left")
    }

    private fun stopServer() {
        if (fabric) ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server) else NeoForge.EVENT_BUS.post(ServerStoppingEvent(server))
        if (player != null) quit()
        server.stop()
        drain()
        say("[server] stopped")
    }

    private fun tick() {
        server.tick()
        if (fabric) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server) else NeoForge.EVENT_BUS.post(ServerTickEvent.Post(server))
        mc.tick()
        drain()
    }

    // --- what the player gets ---

    private fun message(m: class_1657.ReceivedMessage) = say("[${if (m.actionBar) "actionbar" else "chat"}] ${class_327.stripFormatting(m.text.string)}")

    private fun sound(s: class_1657.ReceivedSound) = say("[sound] ${s.id} volume=${s.volume}")

    // --- the verbs ---

    private fun execute(line: String) {
        if (line.isEmpty()) return
        if (stopped) return say("the server has stopped")
        if (line.startsWith("/")) return server.method_3734().method_44252(me().method_5671(), line)
        val a = line.split(Regex("\\s+"))
        fun int(i: Int, default: Int? = null): Int = a.getOrNull(i)?.let { it.toIntOrNull() ?: usage("not a number: $it") } ?: default ?: usage("missing number")
        fun pos(i: Int) = class_2338(int(i), int(i + 1), int(i + 2))
        when (a[0]) {
            "give" -> give(a.getOrNull(1) ?: usage("give <item> [n]"), int(2, 1))
            "pokemon" -> {
                val species = PokemonSpecies.getByName(a.getOrNull(1) ?: usage("pokemon <species> [level] [shiny]")) ?: return say("unknown species ${a[1]}")
                val p = Pokemon(species, a.getOrNull(2)?.toIntOrNull() ?: 5, "shiny" in a.drop(2))
                Cobblemon.storage.getPC(me().method_5667()).add(p)
                say("[pokemon] ${describe(p)} added to the PC")
            }
            "move" -> move(int(1), a.getOrNull(2) ?: usage("move <n> party|pc"))
            "battle", "sendout", "trade", "release" -> {
                val p = mons().getOrNull(int(1) - 1)?.second ?: return say("no Pokémon ${a[1]}")
                val event = when (a[0]) {
                    "battle" -> CobblemonEvents.BATTLE_STARTED_PRE.post(
                        BattleStartedPreEvent(PokemonBattle(listOf(PlayerBattleActor(me().method_5667(), mutableListOf(BattlePokemon(p)))))))
                    "sendout" -> CobblemonEvents.POKEMON_SENT_PRE.post(PokemonSentPreEvent(p))
                    "trade" -> CobblemonEvents.TRADE_EVENT_PRE.post(TradeEvent.Pre(p, Pokemon(p.species, p.level)))
                    else -> CobblemonEvents.POKEMON_RELEASED_EVENT_PRE.post(ReleasePokemonEvent.Pre(p))
                }
                say("[${a[0]}] ${p.species.name}: ${if (event.isCanceled) "cancelled" else "allowed"}")
            }
            "place" -> {
                val id = a.getOrNull(1) ?: usage("place <block> <x> <y> <z> [facing]")
                val facing = class_2350.method_10168(a.getOrNull(5) ?: "north") ?: usage("facing: north, south, east or west")
                val inv = me().method_31548()
                val stack = (0 until inv.method_5439()).map(inv::method_5438).firstOrNull { !it.method_7960() && (itemId(it).endsWith(":$id") || itemId(it) == id) }
                    ?: return say("no $id in the inventory")
                say("[place] ${result(me().field_13974.placeBlock(stack, pos(2), facing))}")
            }
            "use" -> say("[use] ${result(me().field_13974.useBlock(pos(1)))}")
            "break" -> {
                val world = me().method_51469()
                val before = world.entities().toSet()
                say("[break] ${me().field_13974.method_14266(pos(1))}")
                for (e in world.entities().filterIsInstance<class_1542>().filter { it !in before }) {
                    say("[drop] ${e.method_6983().method_7947()} ${itemId(e.method_6983())} at ${e.method_23317()} ${e.method_23318()} ${e.method_23321()}")
                }
            }
            "screen" -> withMods(a.getOrNull(3)) {
                if (a.size > 2) { mouseX = int(1); mouseY = int(2) }
                val ctx = mc.render(mouseX, mouseY) ?: return@withMods say("no screen open")
                say("[screen] ${mc.field_1755!!.javaClass.simpleName} ${mc.scaledWidth}x${mc.scaledHeight}")
                ctx.dump().lines().filter { it.isNotEmpty() }.forEach(::say)
            }
            "click" -> withMods(a.getOrNull(4)) { if (pointAt(int(1), int(2))) mc.click(mouseX.toDouble(), mouseY.toDouble(), int(3, 0)) }
            "scroll" -> withMods(a.getOrNull(4)) { if (pointAt(int(1), int(2))) mc.scroll(mouseX.toDouble(), mouseY.toDouble(), a.getOrNull(3)?.toDoubleOrNull() ?: usage("scroll <x> <y> <amount>")) }
            "key" -> if (pointAt(mouseX, mouseY)) mc.keyPress(int(1), 0, mods(a.getOrNull(2)))
            "type" -> if (pointAt(mouseX, mouseY)) mc.type(line.substringAfter(' ', ""))
            "esc" -> if (pointAt(mouseX, mouseY)) mc.keyPress(256)
            "tick" -> repeat(int(1, 1)) { tick() }
            "inv" -> {
                val inv = me().method_31548()
                for (slot in 0 until inv.method_5439()) inv.method_5438(slot).takeUnless { it.method_7960() }?.let { say("slot $slot: ${it.method_7947()} ${itemId(it)}") }
                say("xp: level ${me().field_7520}, total ${me().field_7495}")
            }
            "pc" -> mons().forEachIndexed { i, (where, p) -> say("${i + 1} $where ${describe(p)}") }
            "balance" -> {
                val uuid = me().method_5667()
                if ("cobbledollars" in mods) say("CobbleDollars: ${CobbleDollarsPlayer.balanceOf(uuid)}")
                if ("impactor" in mods) EconomyService.instance().let { say("Impactor: ${it.account(it.currencies().primary(), uuid).get()!!.balance()}") }
                if ("cobbledollars" !in mods && "impactor" !in mods) say("no economy mod loaded")
            }
            "quit" -> quit()
            "join" -> join()
            "reload" -> {
                server.reloadResources()
                loadData()
                server.method_3734()
                say("[server] data reloaded")
            }
            "restart" -> {
                stopServer()
                start()
                join()
            }
            "stop" -> {
                stopServer()
                stopped = true
            }
            else -> say(HELP)
        }
    }

    /**
     * Moves the mouse to (x, y) and renders a frame there, as the game does between inputs (the screens
     * lay out their hit areas while rendering); false when no screen is open.
     */
    private fun pointAt(x: Int, y: Int): Boolean {
        mouseX = x
        mouseY = y
        if (mc.render(x, y) != null) return true
        say("no screen open")
        return false
    }

    private fun me(): class_3222 = player ?: usage("the player is not joined (use join)")

    private fun result(r: class_1269) =
        mapOf("field_5812" to "SUCCESS", "field_21466" to "CONSUME", "field_5811" to "PASS", "field_5814" to "FAIL")[r.name] ?: r.name

    private fun itemId(stack: class_1799): String = class_7923.field_41178.method_10221(stack.method_7909()).toString()

    private fun give(id: String, n: Int) {
        val ids = class_7923.field_41178.method_10235()
        val key = ids.firstOrNull { it.toString() == id } ?: ids.firstOrNull { it.toString() == "minecraft:$id" } ?: ids.firstOrNull { it.method_12832() == id }
            ?: return say("unknown item $id")
        me().method_31548().method_7394(class_1799(class_7923.field_41178.method_10223(key)!!, n))
        say("[give] $n $key")
    }

    /** The player's Pokémon, party first then PC, as `pc` numbers them (from 1). */
    private fun mons(): List<Pair<String, Pokemon>> {
        val uuid = me().method_5667()
        return Cobblemon.storage.getParty(uuid).map { "party" to it } + Cobblemon.storage.getPC(uuid).map { "pc" to it }
    }

    private fun describe(p: Pokemon) = "${p.species.name} lv${p.level}${if (p.shiny) " shiny" else ""} ${p.uuid.toString().take(8)}"

    private fun move(n: Int, to: String) {
        val uuid = me().method_5667()
        val (where, p) = mons().getOrNull(n - 1) ?: return say("no Pokémon $n")
        val moved = when (to) {
            "party" -> if (where == "pc") Cobblemon.storage.movePCToParty(uuid, Cobblemon.storage.getPC(uuid).indexOf(p)) else null
            "pc" -> if (where == "party") Cobblemon.storage.movePartyToPC(uuid, Cobblemon.storage.getParty(uuid).indexOf(p)) else null
            else -> usage("move <n> party|pc")
        }
        say(if (moved == null) "[move] ${p.species.name} not moved" else "[move] ${p.species.name} to the $to")
    }

    /** Modifier keys: a number (GLFW bits 1 shift, 2 ctrl, 4 alt) or names joined by '+', e.g. shift+alt. */
    private fun mods(spec: String?): Int = spec?.split('+')?.sumOf { m ->
        when (m) { "shift" -> 1; "ctrl" -> 2; "alt" -> 4; else -> m.toIntOrNull() ?: usage("modifiers: shift, ctrl, alt or a number") }
    } ?: 0

    private fun withMods(spec: String?, action: () -> Unit) {
        val before = mc.heldModifiers
        mc.heldModifiers = mods(spec)
        try { action() } finally { mc.heldModifiers = before }
    }

    /** A line the host cannot run as typed. */
    private class Usage(message: String) : Exception(message)

    private fun usage(message: String): Nothing = throw Usage(message)

    companion object {
        private var loadedWith: String? = null
        private val OPTIONAL_MODS = setOf("cobbledollars", "impactor")

        const val HELP = "verbs: /<command> | give <item> [n] | pokemon <species> [level] [shiny] | move <n> party|pc | " +
            "battle|sendout|trade|release <n> | place <block> <x> <y> <z> [facing] | use|break <x> <y> <z> | " +
            "screen [x y [mods]] | click <x> <y> [button [mods]] | scroll <x> <y> <amount> [mods] | key <code> [mods] | " +
            "type <text> | esc | tick [n] | inv | pc | balance | quit | join | reload | restart | stop"
    }
}

/** The host example from the command line: --loader fabric|neoforge, --world DIR, --mods a,b; lines from stdin. */
object HostExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // The real event bus logs through log4j-api; without this it complains that log4j-core is missing.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory")
        fun arg(name: String): String? = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
        val world = arg("--world") ?: run {
            System.err.println("usage: --loader fabric|neoforge --world DIR [--mods cobbledollars,impactor]")
            return
        }
        val host = Host(
            arg("--loader") ?: "fabric",
            Paths.get(world).toAbsolutePath(),
            arg("--mods")?.split(',')?.filter { it.isNotBlank() }?.toSet() ?: emptySet(),
        ) { println(it) }
        while (!host.stopped) {
            val line = readlnOrNull() ?: break
            if (System.console() == null) println("> $line") // echoed when the lines are piped in
            host.run(line)
        }
        if (!host.stopped) host.run("stop")
    }
}
