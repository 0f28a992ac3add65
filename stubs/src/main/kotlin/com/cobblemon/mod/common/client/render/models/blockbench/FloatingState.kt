// Stand-in for Cobblemon's FloatingState: the pose state of a model drawn outside the world, such as in a GUI.
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState : PosableState()
