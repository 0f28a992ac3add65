// Stand-in for Minecraft's ClientWorld (class_638, ClientLevel): the client's world; sounds played in it are
// recorded by class_1937 for the host.
package net.minecraft

open class class_638 : class_1937(true)
