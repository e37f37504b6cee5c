// Stand-in for Cobblemon: each player's general data and Pokémon storage (party and PC), kept as plain JSON in the
// game directory, and the starter prompt that a player without a starter is sent at join.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreTypes
import com.cobblemon.mod.common.client.net.starter.StarterUIPacketHandler
import com.cobblemon.mod.common.net.messages.client.starter.OpenStarterUIPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.GsonBuilder
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.class_310
import net.minecraft.class_3222
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

object Cobblemon {
    val playerDataManager = PlayerDataManager()
    val storage = PokemonStoreManager()

    init {
        ServerLifecycleEvents.SERVER_STOPPING.register { storage.saveAll() }
    }

    fun playerJoined(player: class_3222) {
        if (playerDataManager.getGenericData(player).starterSelected) return
        val client = class_310.of(player) ?: return
        client.execute { StarterUIPacketHandler.handle(OpenStarterUIPacket(), client) }
    }
}

private val gson = GsonBuilder().setPrettyPrinting().create()

private fun <T> readJson(file: Path, type: Class<T>): T? = if (Files.exists(file)) gson.fromJson(Files.readString(file), type) else null

private fun writeJson(file: Path, value: Any) {
    Files.createDirectories(file.parent)
    Files.writeString(file, gson.toJson(value))
}

private fun folder(player: class_3222, name: String): Path = player.field_13995.method_3831().resolve("cobblemon").resolve(name)

class GeneralPlayerData(val uuid: UUID) {
    var starterSelected = false
    var starterLocked = false
    var starterUUID: UUID? = null

    fun sendToPlayer(player: class_3222) =
        println("[Cobblemon] General data sent to ${player.method_5477().string}: starterSelected=$starterSelected, starterLocked=$starterLocked")
}

class PlayerDataManager {
    private val loaded = mutableMapOf<UUID, GeneralPlayerData>()
    private lateinit var folder: Path

    fun getGenericData(player: class_3222): GeneralPlayerData = loaded.getOrPut(player.method_5667()) {
        folder = folder(player, "playerdata")
        readJson(folder.resolve("${player.method_5667()}.json"), GeneralPlayerData::class.java) ?: GeneralPlayerData(player.method_5667())
    }

    /**
     * The type argument is ignored here; Cobblemon uses it to choose which store saves the data,
     * while this version only ever writes the general data as JSON.
     */
    fun saveSingle(data: GeneralPlayerData, type: PlayerInstancedDataStoreTypes) = writeJson(folder.resolve("${data.uuid}.json"), data)

    fun saveAllOfOneType(type: PlayerInstancedDataStoreTypes) = loaded.values.forEach { saveSingle(it, type) }
}

/** A party or a PC: the player's Pokémon, read from its file when first asked for and written when the server stops. */
class PokemonStore(private val file: Path) : Iterable<Pokemon> {
    private val pokemon = readJson(file, Array<Pokemon>::class.java)?.toMutableList() ?: mutableListOf()

    override fun iterator() = pokemon.iterator()

    fun add(pokemon: Pokemon) = this.pokemon.add(pokemon)

    fun remove(pokemon: Pokemon) = this.pokemon.remove(pokemon)

    fun save() = writeJson(file, pokemon)
}

class PokemonStoreManager {
    private val stores = mutableMapOf<Path, PokemonStore>()

    fun getParty(player: class_3222) = store(player, "party")

    fun getPC(player: class_3222) = store(player, "pc")

    private fun store(player: class_3222, kind: String): PokemonStore {
        val file = folder(player, kind).resolve("${player.method_5667()}.json")
        return stores.getOrPut(file) { PokemonStore(file) }
    }

    fun saveAll() = stores.values.forEach { it.save() }
}
