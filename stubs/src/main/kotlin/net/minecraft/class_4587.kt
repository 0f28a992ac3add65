// Stand-in for Minecraft's MatrixStack (class_4587, PoseStack): a stack of joml 4x4 matrices with
// push/pop/translate/scale/multiply; class_332 maps drawn positions through the top one.
package net.minecraft

import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f

class class_4587 {
    private val stack = ArrayDeque<Matrix4f>().apply { addLast(Matrix4f()) }

    /** The top matrix. */
    val top: Matrix4f get() = stack.last()

    /** push */
    fun method_22903() {
        stack.addLast(Matrix4f(stack.last()))
    }

    /** pop */
    fun method_22909() {
        stack.removeLast()
    }

    /** translate */
    fun method_22904(x: Double, y: Double, z: Double) {
        stack.last().translate(x.toFloat(), y.toFloat(), z.toFloat())
    }

    /** translate */
    fun method_46416(x: Float, y: Float, z: Float) {
        stack.last().translate(x, y, z)
    }

    /** scale */
    fun method_22905(x: Float, y: Float, z: Float) {
        stack.last().scale(x, y, z)
    }

    /** multiply */
    fun method_22907(rotation: Quaternionf) {
        stack.last().rotate(rotation)
    }

    /** Maps a point through the top matrix. */
    fun transform(x: Float, y: Float): Vector3f = stack.last().transformPosition(Vector3f(x, y, 0f))
}
