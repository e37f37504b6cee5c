// Stand-in for Cobblemon's ModelWidget: the 3D Pokémon models are missing, so it draws a blank placeholder.
package com.cobblemon.mod.common.client.gui.summary.widgets

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.minecraft.class_332

class ModelWidget(
    private val x: Int, private val y: Int, private val width: Int, private val height: Int,
    var pokemon: RenderablePokemon,
    baseScale: Float, rotationY: Float, offsetY: Double, playCryOnClick: Boolean, shouldFollowCursor: Boolean
) {
    var state: FloatingState? = null

    fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) =
        context.method_25294(x + 8, y + 4, x + width - 8, y + height - 4, 0x22FFFFFF)
}
