// Stand-in for Cobblemon's PosableState: a model's pose and animation state (a plain holder).
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.entity.PoseType

abstract class PosableState {
    var currentPose: PoseType? = null
    var animationSeconds: Float = 0f
}
