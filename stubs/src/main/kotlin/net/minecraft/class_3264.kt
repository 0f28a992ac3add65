// Stand-in for Minecraft's ResourceType (class_3264): client assets or server data.
package net.minecraft

enum class class_3264(private val directory: String) {
    /** CLIENT_RESOURCES */
    field_14188("assets"),
    /** SERVER_DATA */
    field_14190("data");

    /** getDirectory */
    fun method_14413(): String = directory
}
