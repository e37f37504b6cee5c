/*
 * Runs a client-side spinning strip that picks one name from the pool at construction and spins
 * five slots until that name stops under the central marker. The tick override moves a float
 * position along a three-phase speed curve: ramp up, hold, then ease out. The constructor scales
 * that curve so its summed steps reach the chosen target. The render override reads the position
 * to choose the names and 3D models shown in each slot. After the spin stops, a click, Enter or
 * Escape sends the result through StarterRouletteClient.requestStarter and closes the screen.
 */
package com.zenranor.starterroulette.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.zenranor.starterroulette.StarterRouletteClient
import kotlin.random.Random
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class RouletteScreen(private val starterPool: List<String>) : class_437(class_2561.method_43470("Starter Roulette")) {
    
    private var ticksOpen = 0
    /**
     * Position along the strip in slot units. Its integer part modulo the pool size is the name
     * shown in the centre slot.
     */
    private var currentDisplayIndex = 0f
    private var animationSpeed = 2f
    private var isAnimating = true
    /**
     * 0 accelerating, 1 holding full speed, 2 decelerating, 3 finished.
     */
    private var animationPhase = 0
    private val accelerationTicks = 20
    private val maxSpeedTicks = 60
    /**
     * Since ticksOpen starts at 1 on the first update, ticks 1–19 accelerate, 20–79 hold, 80–159
     * decelerate, and tick 160 ends the spin.
     */
    private val decelerationTicks = 80
    private val maxSpeed = 8f
    private val minSpeed = 0.05f // Vitesse minimale en fin d'animation
    
    private val visibleSlots = 5
    private val slotWidth = 80
    private val slotHeight = 80
    private val slotSpacing = 10
    
    // Cache pour les ModelWidgets 3D
    private val modelWidgets = mutableMapOf<Int, ModelWidget>()
    private val pokemonCache = mutableMapOf<String, RenderablePokemon>()
    
    // Logique de résultat
    private val resultIndex: Int
    private val resultName: String
    private val targetPosition: Float
    private val speedScale: Float
    
    /**
     * The denominator is the distance the unscaled curve travels. The ramp sums 1/20 through 19/20
     * of maxSpeed (9.5 × 8), the hold adds 60 × 8, the ease-out sums (j/80)² for j = 1..80
     * (27.16875 × 8), and minSpeed adds 0.05 × 80, for 777.35 in total. With 3 starters and
     * resultIndex 1, the target is 10 and speedScale ≈ 0.01286.
     */
    init {
        resultIndex = Random.nextInt(starterPool.size)
        resultName = starterPool[resultIndex]
        
        // Définir la position cible (3 tours complets + position du résultat)
        targetPosition = (3 * starterPool.size + resultIndex).toFloat()
        // Mettre les vitesses à l'échelle pour que l'animation parcoure exactement la distance jusqu'à la cible
        speedScale = targetPosition / (maxSpeed * ((accelerationTicks - 1) / 2f + maxSpeedTicks +
            (decelerationTicks + 1) * (2 * decelerationTicks + 1) / (6f * decelerationTicks)) + minSpeed * decelerationTicks)
    }
    
    override fun method_25426() {
        super.method_25426()
        // A reused widget keeps the x and y it was built with. Clearing forces the slots to be
        // rebuilt from the current layout.
        modelWidgets.clear()
        // Précharger les Pokémon 3D
        starterPool.forEach { pokemonName ->
            getOrCreateRenderablePokemon(pokemonName)
        }
    }
    
    private fun getOrCreateRenderablePokemon(pokemonName: String): RenderablePokemon? {
        return pokemonCache.getOrPut(pokemonName) {
            // The return exits getOrCreateRenderablePokemon itself, so an unknown species is never
            // cached and is looked up again on each call. Its slot then shows only the name.
            val species = PokemonSpecies.getByName(pokemonName) ?: return null
            RenderablePokemon(species, emptySet(), class_1799.field_8037)
        }
    }
    
    private fun getOrCreateModelWidget(slotIndex: Int, x: Int, y: Int, pokemon: RenderablePokemon): ModelWidget {
        val existingWidget = modelWidgets[slotIndex]
        // A plain equality check is enough here because pokemonCache hands back one instance per
        // name.
        if (existingWidget != null && existingWidget.pokemon == pokemon) {
            return existingWidget
        }
        // Sized to leave a 2-pixel border and a band at the bottom of the slot where the name is
        // drawn.
        val widget = ModelWidget(x, y, slotWidth - 4, slotHeight - 20, pokemon, 1.5f, 35f, -10.0, false, false).apply {
            state = FloatingState()
        }
        modelWidgets[slotIndex] = widget
        return widget
    }
    
    override fun method_25393() {
        super.method_25393()
        // Incremented before updateAnimation runs, so the first update sees 1 and the ramp begins
        // above zero speed.
        ticksOpen++
        
        if (isAnimating) {
            updateAnimation()
        }
    }
    
    private fun updateAnimation() {
        val totalAnimTicks = accelerationTicks + maxSpeedTicks + decelerationTicks
        
        when {
            ticksOpen < accelerationTicks -> {
                animationPhase = 0
                val progress = ticksOpen.toFloat() / accelerationTicks
                animationSpeed = progress * maxSpeed * speedScale
            }
            ticksOpen < accelerationTicks + maxSpeedTicks -> {
                animationPhase = 1
                animationSpeed = maxSpeed * speedScale
            }
            ticksOpen < totalAnimTicks -> {
                animationPhase = 2
                val decelerationProgress = (ticksOpen - accelerationTicks - maxSpeedTicks).toFloat() / decelerationTicks
                // 1 − easeOut equals (1 − p)², so the speed falls quadratically from maxSpeed
                // toward minSpeed over the phase.
                val easeOut = 1 - (1 - decelerationProgress) * (1 - decelerationProgress)
                animationSpeed = (maxSpeed * (1 - easeOut) + minSpeed) * speedScale
                
                val distanceToTarget = targetPosition - currentDisplayIndex
                // Inside two steps of the target, each step covers a third of the remaining gap,
                // with scaled minSpeed as the floor, so the strip creeps up to the target.
                if (distanceToTarget < animationSpeed * 2 && distanceToTarget > 0) {
                    animationSpeed = maxOf(distanceToTarget / 3, minSpeed * speedScale)
                }
            }
            else -> {
                animationPhase = 3
                isAnimating = false
                // Snaps to the exact target, removing float drift and any shortfall left by the
                // creep above. Since targetPosition mod size is resultIndex, the centre slot then
                // shows resultName.
                currentDisplayIndex = targetPosition
                animationSpeed = 0f
                
                onAnimationComplete()
            }
        }
        
        // On the finishing tick the position stays on the target instead of advancing.
        if (isAnimating) {
            currentDisplayIndex += animationSpeed
        }
    }
    
    private fun onAnimationComplete() {
        // Jouer un son
        class_310.method_1551().field_1724?.method_5783(class_3417.field_14709, 1.0f, 1.0f)
    }
    
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(guiGraphics, mouseX, mouseY, partialTick)
        
        val centerX = field_22789 / 2
        val centerY = field_22790 / 2
        
        val title = if (isAnimating) "§e§lRoulette en cours..." else "§a§lTon starter est..."
        guiGraphics.method_25300(field_22793, title, centerX, centerY - 80, 0xFFFFFF)
        
        val rouletteWidth = visibleSlots * (slotWidth + slotSpacing)
        val rouletteX = centerX - rouletteWidth / 2
        val rouletteY = centerY - slotHeight / 2
        
        guiGraphics.method_25294(
            rouletteX - 5,
            rouletteY - 5,
            rouletteX + rouletteWidth + 5,
            rouletteY + slotHeight + 5,
            0x80000000.toInt()
        )
        
        // Indicateur central
        guiGraphics.method_25294(centerX - 2, rouletteY - 15, centerX + 2, rouletteY - 5, 0xFFFFD700.toInt())
        guiGraphics.method_25294(centerX - 6, rouletteY - 5, centerX + 6, rouletteY, 0xFFFFD700.toInt())
        
        // Adds the fraction of the next step elapsed since the last tick, so motion is smooth
        // between 20-per-second updates.
        val interpolatedIndex = if (isAnimating) {
            currentDisplayIndex + (animationSpeed * partialTick)
        } else {
            currentDisplayIndex
        }
        
        // Rendu de chaque slot de la roulette
        for (i in 0 until visibleSlots) {
            // Offsets run from −2 to 2, with 0 as the slot under the marker.
            val offset = i - visibleSlots / 2
            // For example, offset −2 puts the slot's left edge at centerX − 220, and offset 0
            // centres it at centerX − 40.
            val slotX = centerX + offset * (slotWidth + slotSpacing) - slotWidth / 2
            
            // Calculer l'index du Pokémon à afficher dans ce slot
            val pokemonIndex = ((interpolatedIndex + offset).toInt() % starterPool.size + starterPool.size) % starterPool.size
            val pokemonName = starterPool[pokemonIndex]
            
            val isCenter = offset == 0
            // Only the centre slot turns gold, and only once the spin has stopped.
            val bgColor = if (isCenter && !isAnimating) 0xFFFFD700.toInt() else 0xFF333333.toInt()
            guiGraphics.method_25294(slotX, rouletteY, slotX + slotWidth, rouletteY + slotHeight, bgColor)
            guiGraphics.method_25294(slotX + 2, rouletteY + 2, slotX + slotWidth - 2, rouletteY + slotHeight - 2, 0xFF1A1A1A.toInt())
            
            // Rendu du ModelWidget 3D
            val pokemon = getOrCreateRenderablePokemon(pokemonName)
            if (pokemon != null) {
                val widget = getOrCreateModelWidget(i, slotX + 2, rouletteY + 2, pokemon)
                widget.pokemon = pokemon
                widget.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            }
            
            // Nom du Pokémon
            val displayName = pokemonName.replaceFirstChar { it.uppercase() }
            val nameWidth = field_22793.method_1727(displayName)
            // Integer centring: a 30-pixel name in an 80-pixel slot starts 25 pixels in.
            val textX = slotX + (slotWidth - nameWidth) / 2
            guiGraphics.method_25303(
                field_22793,
                displayName,
                textX,
                rouletteY + slotHeight - 12,
                0xFFFFFF
            )
        }
        
        // Afficher le résultat après l'animation
        if (!isAnimating) {
            val resultNameDisplay = resultName.replaceFirstChar { it.uppercase() }
            guiGraphics.method_25300(
                field_22793,
                "§6§l$resultNameDisplay",
                centerX,
                centerY + 60,
                0xFFFFFF
            )
            
            guiGraphics.method_25300(
                field_22793,
                "§7Clique ou appuie sur ENTREE pour confirmer",
                centerX,
                centerY + 80,
                0xAAAAAA
            )
        }
        
        // Barre de progression
        if (isAnimating) {
            val totalTicks = accelerationTicks + maxSpeedTicks + decelerationTicks
            // Runs from 1/160 up to 159/160. The bar is hidden on tick 160, when isAnimating turns
            // false.
            val progress = ticksOpen.toFloat() / totalTicks
            val barWidth = 200
            val barX = centerX - barWidth / 2
            val barY = centerY + 60
            
            guiGraphics.method_25294(barX, barY, barX + barWidth, barY + 10, 0xFF333333.toInt())
            guiGraphics.method_25294(barX, barY, barX + (barWidth * progress).toInt(), barY + 10, 0xFF00AA00.toInt())
        }
    }
    
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Clicks are ignored for confirmation while the strip is still spinning.
        if (!isAnimating) {
            confirmAndClose()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // GLFW key codes for Enter (257) and keypad Enter (335).
        if (!isAnimating && (keyCode == 257 || keyCode == 335)) {
            confirmAndClose()
            return true
        }
        // Escape (256) is always consumed. It cannot close the screen mid-spin, and after the spin
        // it confirms the result just as Enter does.
        if (keyCode == 256) {
            if (!isAnimating) {
                confirmAndClose()
            }
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    
    private fun confirmAndClose() {
        // The request goes out before the screen closes, so every exit path after the spin sends
        // resultName to the server.
        StarterRouletteClient.requestStarter(resultName)
        method_25419()
    }
    
    /**
     * Returns false, so the game is not paused while the roulette is shown.
     */
    override fun method_25421(): Boolean = false
}
