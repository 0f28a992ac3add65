// Stand-in for FML's @EventBusSubscriber: a class whose @SubscribeEvent members are registered on the game
// bus (NeoForge.EVENT_BUS) or, with bus = MOD, on the mod's bus, when the mod is loaded.
package net.neoforged.fml.common

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class EventBusSubscriber(val modid: String = "", val bus: Bus = Bus.GAME) {
    enum class Bus { GAME, MOD }
}
