// Stand-in for Fabric Loader's ClientModInitializer: the "client" entrypoint.
package net.fabricmc.api

fun interface ClientModInitializer {
    fun onInitializeClient()
}
