// Stand-in for Cobblemon's Pokémon, species and renderable Pokémon: a species, a level and a uuid; no learnsets.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_1799
import java.util.UUID

data class Species(val name: String)

class Pokemon {
    val uuid: UUID = UUID.randomUUID()
    lateinit var species: Species
    var level = 1

    /** The stand-in has no learnsets, so the moveset stays empty. */
    fun initializeMoveset(preferLatest: Boolean) {}
}

data class RenderablePokemon(val species: Species, val aspects: Set<String>, val heldItem: class_1799)
