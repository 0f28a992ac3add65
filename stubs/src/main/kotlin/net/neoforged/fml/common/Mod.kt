// Stand-in for FML's @Mod: marks a mod's main class (built with the mod bus) and names its mod id.
package net.neoforged.fml.common

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Mod(val value: String)
