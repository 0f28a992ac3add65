// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634, ClientPacketListener): one per connection;
// the host makes a new one on join and sets it on the client (class_310.networkHandler).
package net.minecraft

open class class_634
