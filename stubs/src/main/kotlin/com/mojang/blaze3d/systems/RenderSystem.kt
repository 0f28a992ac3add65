// Stand-in for Blaze3D's RenderSystem: nothing is rendered, so blend calls do nothing; the shader colour is kept.
package com.mojang.blaze3d.systems

object RenderSystem {
    private val shaderColor = floatArrayOf(1f, 1f, 1f, 1f)

    @JvmStatic fun enableBlend() {}

    @JvmStatic fun disableBlend() {}

    @JvmStatic fun defaultBlendFunc() {}

    @JvmStatic fun setShaderColor(red: Float, green: Float, blue: Float, alpha: Float) {
        shaderColor[0] = red
        shaderColor[1] = green
        shaderColor[2] = blue
        shaderColor[3] = alpha
    }

    @JvmStatic fun getShaderColor(): FloatArray = shaderColor
}
