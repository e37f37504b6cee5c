/*
 * Runs a server-side starter roulette for a Cobblemon server. An operator opens a roulette screen
 * for a player, the client answers with a chosen species, and the server grants a level 5 starter
 * that no one else may take afterwards. All shared state lives in this singleton. takenStarters
 * maps species to owner UUID and playerStarterTypes maps owner UUID to type; both are loaded from
 * a JSON file when the server starts and written back after changes and at shutdown. A single
 * lock, taken in openRouletteForPlayer and released after each request or after 30 seconds, lets
 * only one player spin at a time. Reset commands empty a player's party and PC, clear their
 * Cobblemon starter flags and put their species back into the pool.
 */
package com.zenranor.starterroulette

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreTypes
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.GsonBuilder
import com.zenranor.starterroulette.network.OpenRoulettePayload
import com.zenranor.starterroulette.network.RequestStarterPayload
import com.zenranor.starterroulette.network.StarterRouletteNetworking
import com.zenranor.starterroulette.network.SyncStarterStatePayload
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path

/**
 * Fabric entry point. Because this is a Kotlin object, its maps and lock fields are process-wide
 * and shared by every player and command.
 */
object StarterRoulette : ModInitializer {
    private val logger: Logger = LoggerFactory.getLogger("starterroulette")
    /**
     * Pretty printing keeps the data file readable when edited by hand.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Holds 27 species, and its order is the order of getAvailableStarters' result. Each entry
     * must be a name PokemonSpecies.getByName resolves, and a key in FRENCH_NAMES and
     * STARTER_TYPES, or the fallbacks in giveStarterToPlayer apply.
     */
    val STARTER_POOL = listOf(
        "bulbasaur", "charmander", "squirtle",
        "chikorita", "cyndaquil", "totodile",
        "treecko", "torchic", "mudkip",
        "turtwig", "chimchar", "piplup",
        "snivy", "tepig", "oshawott",
        "chespin", "fennekin", "froakie",
        "rowlet", "litten", "popplio",
        "grookey", "scorbunny", "sobble",
        "sprigatito", "fuecoco", "quaxly"
    )

    /**
     * Used only for the broadcast in giveStarterToPlayer; a missing entry falls back to
     * species.name.
     */
    private val FRENCH_NAMES = mapOf(
        "bulbasaur" to "Bulbizarre", "charmander" to "Salamèche", "squirtle" to "Carapuce",
        "chikorita" to "Germignon", "cyndaquil" to "Héricendre", "totodile" to "Kaiminus",
        "treecko" to "Arcko", "torchic" to "Poussifeu", "mudkip" to "Gobou",
        "turtwig" to "Tortipouss", "chimchar" to "Ouisticram", "piplup" to "Tiplouf",
        "snivy" to "Vipélierre", "tepig" to "Gruikui", "oshawott" to "Moustillon",
        "chespin" to "Marisson", "fennekin" to "Feunnec", "froakie" to "Grenousse",
        "rowlet" to "Brindibou", "litten" to "Flamiaou", "popplio" to "Otaquin",
        "grookey" to "Ouistempo", "scorbunny" to "Flambino", "sobble" to "Larméléon",
        "sprigatito" to "Poussacha", "fuecoco" to "Chochodile", "quaxly" to "Coiffeton"
    )

    /**
     * Feeds the colour of broadcasts and of getPlayerTypeColor. A species missing here is recorded
     * as "grass" by giveStarterToPlayer.
     */
    private val STARTER_TYPES = mapOf(
        "bulbasaur" to "grass", "charmander" to "fire", "squirtle" to "water",
        "chikorita" to "grass", "cyndaquil" to "fire", "totodile" to "water",
        "treecko" to "grass", "torchic" to "fire", "mudkip" to "water",
        "turtwig" to "grass", "chimchar" to "fire", "piplup" to "water",
        "snivy" to "grass", "tepig" to "fire", "oshawott" to "water",
        "chespin" to "grass", "fennekin" to "fire", "froakie" to "water",
        "rowlet" to "grass", "litten" to "fire", "popplio" to "water",
        "grookey" to "grass", "scorbunny" to "fire", "sobble" to "water",
        "sprigatito" to "grass", "fuecoco" to "fire", "quaxly" to "water"
    )

    /**
     * Minecraft § formatting codes: red for fire, blue for water, green for grass.
     */
    private val TYPE_COLORS = mapOf("fire" to "§c", "water" to "§9", "grass" to "§a")

    /**
     * Species name to the owner's UUID string. A key's presence alone marks a species as taken, so
     * each species has at most one owner.
     */
    private val takenStarters = mutableMapOf<String, String>()
    /**
     * Owner UUID to starter type. It is written together with takenStarters in giveStarterToPlayer
     * and removed together with it in every reset path.
     */
    private val playerStarterTypes = mutableMapOf<String, String>()
    /**
     * Stays null until SERVER_STARTED runs loadTakenStarters; until then saveTakenStarters
     * silently does nothing.
     */
    private var dataFilePath: Path? = null

    // Only one player may spin the roulette at a time; the lock expires after the timeout.
    private var rouletteLockedBy: String? = null
    /**
     * Millisecond timestamp of when the lock was taken or refreshed; 0 when free.
     */
    private var rouletteLockTime: Long = 0
    /**
     * Example: locked at 1,000 ms, the lock still holds at 31,000 (elapsed exactly 30,000) and
     * expires at 31,001.
     */
    private const val ROULETTE_LOCK_TIMEOUT_MS = 30000L

    /**
     * Registers payloads first, then commands, lifecycle hooks and the receiver for the client's
     * starter request.
     */
    override fun onInitialize() {
        logger.info("[StarterRoulette] Initialisation du mod...")

        StarterRouletteNetworking.registerServerPackets()
        registerCommands()

        // Loading on SERVER_STARTED is what sets dataFilePath, so saving works only after this
        // event.
        ServerLifecycleEvents.SERVER_STARTED.register { server -> loadTakenStarters(server) }
        ServerLifecycleEvents.SERVER_STOPPING.register { saveTakenStarters() }

        // Checks run in this order: lock ownership, Cobblemon starter flags, then whether the
        // species is taken. Every path past the lock check releases the lock, so a finished or
        // refused request frees the roulette for the next player.
        ServerPlayNetworking.registerGlobalReceiver(RequestStarterPayload.ID) { payload, context ->
            val player = context.player()
            val playerUuid = player.method_5667().toString()

            // Reads the raw field rather than isRouletteLocked, so an expired lock that no one has
            // cleared yet still matches its owner.
            if (rouletteLockedBy != playerUuid) {
                logger.info("[StarterRoulette] ${player.method_5477().string} n'a pas le verrou de la roulette")
                player.method_43496(class_2561.method_43470("§c[StarterRoulette] Tu n'as pas lancé la roulette!"))
                return@registerGlobalReceiver
            }

            val pdm = Cobblemon.playerDataManager
            val data = pdm.getGenericData(player)

            // A player whose Cobblemon data already marks a starter is refused even while holding
            // the lock, and the lock is freed.
            if (data.starterLocked || data.starterSelected) {
                logger.info("[StarterRoulette] ${player.method_5477().string} a déjà un starter")
                player.method_43496(class_2561.method_43470("§c[StarterRoulette] Tu as déjà choisi ton starter!"))
                unlockRoulette()
                return@registerGlobalReceiver
            }

            // Refuses a species someone else owns before any Pokémon is created.
            if (takenStarters.containsKey(payload.starterName)) {
                logger.info("[StarterRoulette] ${payload.starterName} est déjà pris!")
                player.method_43496(class_2561.method_43470("§c[StarterRoulette] Ce starter a déjà été pris par quelqu'un d'autre!"))
                unlockRoulette()
                return@registerGlobalReceiver
            }

            // giveStarterToPlayer checks the name against STARTER_POOL and logs and returns on an
            // unknown name; the lock is released on the next line either way.
            giveStarterToPlayer(player, payload.starterName)
            unlockRoulette()
        }

        logger.info("[StarterRoulette] Mod chargé avec succès! ${STARTER_POOL.size} starters dans la roulette.")
    }

    /**
     * Resolves starterroulette_data.json against the path returned by method_3831. The maps are
     * cleared only after the JSON has been read and parsed, so a read or parse error is logged and
     * leaves their previous contents in place.
     */
    private fun loadTakenStarters(server: MinecraftServer) {
        dataFilePath = server.method_3831().resolve("starterroulette_data.json")
        val file = dataFilePath!!
        if (Files.exists(file)) {
            try {
                val jsonContent = Files.readString(file)
                val data = gson.fromJson(jsonContent, TakenStartersData::class.java)
                takenStarters.clear()
                takenStarters.putAll(data.takenStarters)
                playerStarterTypes.clear()
                playerStarterTypes.putAll(data.playerStarterTypes)
                logger.info("[StarterRoulette] ${takenStarters.size} starters déjà pris chargés depuis le fichier.")
            } catch (e: Exception) {
                logger.error("[StarterRoulette] Erreur lors du chargement des données: " + e.message)
            }
        } else {
            // Nothing is written here; the file first appears on the next saveTakenStarters call.
            logger.info("[StarterRoulette] Aucun fichier de données trouvé, création d'un nouveau.")
        }
    }

    /**
     * Serializes toMap snapshots of both maps and overwrites the whole file. Write errors are only
     * logged, so in-memory state and the file can diverge until the next successful save.
     */
    private fun saveTakenStarters() {
        dataFilePath?.let { file ->
            try {
                val data = TakenStartersData(takenStarters.toMap(), playerStarterTypes.toMap())
                val jsonContent = gson.toJson(data)
                Files.writeString(file, jsonContent)
                logger.info("[StarterRoulette] Données sauvegardées (${takenStarters.size} starters pris).")
            } catch (e: Exception) {
                logger.error("[StarterRoulette] Erreur lors de la sauvegarde des données: " + e.message)
            }
        }
    }

    /**
     * Example: an owner of a fire starter gets "§c"; a UUID with no recorded starter, or an
     * unknown type, gets white "§f".
     */
    fun getPlayerTypeColor(playerUuid: String): String {
        val starterType = playerStarterTypes[playerUuid] ?: return "§f"
        return TYPE_COLORS[starterType] ?: "§f"
    }

    /**
     * Keeps STARTER_POOL order. With charmander taken, the list starts bulbasaur, squirtle,
     * chikorita.
     */
    fun getAvailableStarters(): List<String> {
        return STARTER_POOL.filter { it !in takenStarters }
    }

    /**
     * Has a side effect: an expired lock is cleared here, so any caller may free the roulette just
     * by asking.
     */
    private fun isRouletteLocked(): Boolean {
        if (rouletteLockedBy == null) return false
        if (System.currentTimeMillis() - rouletteLockTime > ROULETTE_LOCK_TIMEOUT_MS) {
            logger.info("[StarterRoulette] Verrou expiré, libération automatique")
            unlockRoulette()
            return false
        }
        return true
    }

    /**
     * The same player may re-lock, which only refreshes the timestamp. It returns false only when
     * another player holds a lock that has not expired.
     */
    private fun lockRoulette(playerUuid: String): Boolean {
        if (isRouletteLocked() && rouletteLockedBy != playerUuid) return false
        rouletteLockedBy = playerUuid
        rouletteLockTime = System.currentTimeMillis()
        return true
    }

    /**
     * Clears both fields together, so a zero timestamp always goes with a null owner.
     */
    private fun unlockRoulette() {
        rouletteLockedBy = null
        rouletteLockTime = 0
    }

    /**
     * Builds /starterroulette with open <player>, reset [player], resetall, resetpool and status.
     * Each subcommand requires method_9259(2) on the source and returns 1 once its handler has
     * run.
     */
    private fun registerCommands() {
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247("starterroulette")
                    .then(
                        class_2170.method_9247("open")
                            .requires { source -> source.method_9259(2) }
                            .then(
                                class_2170.method_9244("player", class_2186.method_9305())
                                    .executes { context ->
                                        val player = class_2186.method_9315(context, "player")
                                        openRouletteForPlayer(context.source, player)
                                        1
                                    }
                            )
                    )
                    .then(
                        class_2170.method_9247("reset")
                            .requires { source -> source.method_9259(2) }
                            .then(
                                class_2170.method_9244("player", class_2186.method_9305())
                                    .executes { context ->
                                        val player = class_2186.method_9315(context, "player")
                                        resetPlayerStarter(context.source, player)
                                        1
                                    }
                            )
                            .executes { context ->
                                val player = context.source.method_9207()
                                // Without a target argument, reset applies to the source's own
                                // player from method_9207.
                                resetPlayerStarter(context.source, player)
                                1
                            }
                    )
                    .then(
                        class_2170.method_9247("resetall")
                            .requires { source -> source.method_9259(2) }
                            .executes { context ->
                                resetAllPlayers(context.source)
                                1
                            }
                    )
                    .then(
                        class_2170.method_9247("resetpool")
                            .requires { source -> source.method_9259(2) }
                            .executes { context ->
                                resetStarterPool(context.source)
                                1
                            }
                    )
                    .then(
                        class_2170.method_9247("status")
                            .requires { source -> source.method_9259(2) }
                            .executes { context ->
                                showPoolStatus(context.source)
                                1
                            }
                    )
            )
        }
    }

    /**
     * Refuses players who already have a starter, refuses while another player holds the lock,
     * takes the lock, then sends the available pool.
     */
    private fun openRouletteForPlayer(source: class_2168, player: class_3222) {
        val pdm = Cobblemon.playerDataManager
        val data = pdm.getGenericData(player)

        if (data.starterLocked || data.starterSelected) {
            player.method_43496(class_2561.method_43470("§c[StarterRoulette] Tu as déjà choisi ton starter!"))
            return
        }

        val playerUuid = player.method_5667().toString()
        // This pre-check gives the player a specific "someone else is spinning" message;
        // lockRoulette below repeats the same test.
        if (isRouletteLocked() && rouletteLockedBy != playerUuid) {
            player.method_43496(class_2561.method_43470("§c[StarterRoulette] Un autre joueur utilise la roulette, patiente un instant!"))
            return
        }

        if (!lockRoulette(playerUuid)) {
            player.method_43496(class_2561.method_43470("§c[StarterRoulette] Impossible de lancer la roulette, réessaie!"))
            return
        }

        val availableStarters = getAvailableStarters()
        // The lock was already taken above, so an empty pool must release it before returning.
        if (availableStarters.isEmpty()) {
            player.method_43496(class_2561.method_43470("§c[StarterRoulette] Tous les starters ont été pris!"))
            unlockRoulette()
            return
        }

        // The client's reply arrives as RequestStarterPayload in the receiver set up in
        // onInitialize.
        ServerPlayNetworking.send(player, OpenRoulettePayload(availableStarters))
        logger.info("[StarterRoulette] Roulette ouverte pour ${player.method_5477().string} avec ${availableStarters.size} starters disponibles (verrouillée).")
    }

    /**
     * Example: with 3 species taken, it reports available 24/27, taken 3, and then lists those
     * three names.
     */
    private fun showPoolStatus(source: class_2168) {
        val available = getAvailableStarters().size
        val taken = takenStarters.size

        source.method_9226({ class_2561.method_43470("§6[StarterRoulette] §eStatut de la pool:") }, false)
        source.method_9226({ class_2561.method_43470("§7- Disponibles: §a$available§7/${STARTER_POOL.size}") }, false)
        source.method_9226({ class_2561.method_43470("§7- Pris: §c$taken") }, false)

        if (takenStarters.isNotEmpty()) {
            source.method_9226({
                class_2561.method_43470("§7Starters pris: §c${takenStarters.keys.joinToString(", ")}")
            }, false)
        }
    }

    /**
     * Clears only pool ownership. Players' Pokémon and Cobblemon starter flags are untouched, so
     * anyone who already had a starter is still refused by openRouletteForPlayer.
     */
    private fun resetStarterPool(source: class_2168) {
        val count = takenStarters.size
        takenStarters.clear()
        playerStarterTypes.clear()
        saveTakenStarters()

        source.method_9226({
            class_2561.method_43470("§a[StarterRoulette] Pool réinitialisée! $count starters remis dans la pool.")
        }, true)
        logger.info("[StarterRoulette] Pool réinitialisée par ${source.method_9214()}")
    }

    /**
     * Frees the species owned by this UUID, removes every Pokémon from party and PC, clears the
     * three starter fields, then saves and syncs them to the client.
     */
    private fun resetPlayerStarter(source: class_2168, player: class_3222) {
        val pdm = Cobblemon.playerDataManager
        val data = pdm.getGenericData(player)
        val playerUuid = player.method_5667().toString()

        // find returns the first species whose owner is this UUID; the owner lookup scans values
        // because the map is keyed by species.
        val starterToRelease = takenStarters.entries.find { it.value == playerUuid }?.key
        if (starterToRelease != null) {
            takenStarters.remove(starterToRelease)
            playerStarterTypes.remove(playerUuid)
            saveTakenStarters()
            logger.info("[StarterRoulette] Starter $starterToRelease libéré pour ${player.method_5477().string}")
        }

        val party = Cobblemon.storage.getParty(player)
        val pc = Cobblemon.storage.getPC(player)

        var deletedCount = 0

        // Iterates over a toList copy, so removing from the party does not change the collection
        // being walked.
        val partyPokemon = party.toList()
        for (pokemon in partyPokemon) {
            party.remove(pokemon)
            deletedCount++
        }

        val pcPokemon = pc.toList()
        for (pokemon in pcPokemon) {
            pc.remove(pokemon)
            deletedCount++
        }

        // Clearing both flags is what lets openRouletteForPlayer and the request receiver accept
        // this player again.
        data.starterSelected = false
        data.starterLocked = false
        data.starterUUID = null
        pdm.saveSingle(data, PlayerInstancedDataStoreTypes.GENERAL)
        pdm.saveAllOfOneType(PlayerInstancedDataStoreTypes.GENERAL)
        data.sendToPlayer(player)

        // Sends the cleared starter state to this player's client.
        ServerPlayNetworking.send(player, SyncStarterStatePayload(false))

        logger.info("[StarterRoulette] Reset du starter pour ${player.method_5477().string} - $deletedCount Pokémon supprimés")
        source.method_9226({
            class_2561.method_43470("§a[StarterRoulette] Reset pour §e${player.method_5477().string}§a: $deletedCount Pokémon supprimés.")
        }, true)

        player.method_43496(class_2561.method_43470("§6[StarterRoulette] §cTous tes Pokémon ont été supprimés! §aParle au PNJ pour relancer la roulette."))
    }

    /**
     * Resets every player returned by method_3760().method_14571(), then empties the whole pool.
     * This also frees species owned by players not in that list, whose Pokémon and flags stay as
     * they were.
     */
    private fun resetAllPlayers(source: class_2168) {
        val server = source.method_9211()
        val pdm = Cobblemon.playerDataManager

        var playerCount = 0
        var totalPokemonDeleted = 0

        for (player in server.method_3760().method_14571()) {
            val party = Cobblemon.storage.getParty(player)
            val pc = Cobblemon.storage.getPC(player)

            var deletedCount = 0

            val partyPokemon = party.toList()
            for (pokemon in partyPokemon) {
                party.remove(pokemon)
                deletedCount++
            }

            val pcPokemon = pc.toList()
            for (pokemon in pcPokemon) {
                pc.remove(pokemon)
                deletedCount++
            }

            // Per-player counts add up to the total in the final message; e.g. 6 party plus 2 PC
            // for one player adds 8.
            totalPokemonDeleted += deletedCount

            val data = pdm.getGenericData(player)
            data.starterSelected = false
            data.starterLocked = false
            data.starterUUID = null
            pdm.saveSingle(data, PlayerInstancedDataStoreTypes.GENERAL)
            data.sendToPlayer(player)

            ServerPlayNetworking.send(player, SyncStarterStatePayload(false))
            player.method_43496(class_2561.method_43470("§6[StarterRoulette] §cTous tes Pokémon ont été supprimés! §aParle au PNJ pour relancer la roulette."))

            playerCount++
        }

        // The pool is cleared once after the loop, not per player, so one save covers all
        // releases.
        takenStarters.clear()
        playerStarterTypes.clear()
        saveTakenStarters()
        // Each player was saved individually in the loop; this writes the general data store once
        // more as a batch.
        pdm.saveAllOfOneType(PlayerInstancedDataStoreTypes.GENERAL)

        logger.info("[StarterRoulette] Reset pour $playerCount joueurs - $totalPokemonDeleted Pokémon supprimés")
        source.method_9226({
            class_2561.method_43470("§a[StarterRoulette] Reset pour §e$playerCount §ajoueur(s) - §e$totalPokemonDeleted §aPokémon supprimés + pool réinitialisée!")
        }, true)
    }

    /**
     * Validates the name, builds the Pokémon and adds it to the party, records ownership and
     * saves, sets the Cobblemon flags, syncs the client, then announces the result. If the species
     * lookup fails, nothing is recorded and the player's flags stay unset.
     */
    private fun giveStarterToPlayer(player: class_3222, starterName: String) {
        if (starterName !in STARTER_POOL) {
            logger.error("[StarterRoulette] Starter invalide demandé: $starterName")
            return
        }

        if (starterName in takenStarters) {
            logger.error("[StarterRoulette] Starter déjà pris: $starterName")
            player.method_43496(class_2561.method_43470("§c[StarterRoulette] Ce starter a déjà été pris!"))
            return
        }

        val species = PokemonSpecies.getByName(starterName)
        if (species != null) {
            // Creates a fresh level 5 Pokémon of the chosen species with its moveset initialized.
            val pokemon = Pokemon().apply {
                this.species = species
                level = 5
                initializeMoveset(true)
            }

            val party = Cobblemon.storage.getParty(player)
            party.add(pokemon)

            // The "grass" fallback only applies to a STARTER_POOL name missing from STARTER_TYPES.
            val starterType = STARTER_TYPES[starterName] ?: "grass"
            // Ownership is recorded and saved right after the party insert, so a restart keeps the
            // species taken.
            takenStarters[starterName] = player.method_5667().toString()
            playerStarterTypes[player.method_5667().toString()] = starterType
            saveTakenStarters()

            val pdm = Cobblemon.playerDataManager
            val data = pdm.getGenericData(player)
            data.starterSelected = true
            data.starterLocked = true
            // Links the player's starter record to the exact Pokémon just created.
            data.starterUUID = pokemon.uuid
            pdm.saveSingle(data, PlayerInstancedDataStoreTypes.GENERAL)
            pdm.saveAllOfOneType(PlayerInstancedDataStoreTypes.GENERAL)
            data.sendToPlayer(player)

            ServerPlayNetworking.send(player, SyncStarterStatePayload(true))

            // Example: torchic gives "Poussifeu" in red "§c" on both the player name and the
            // species name.
            val frenchName = FRENCH_NAMES[starterName] ?: species.name
            val typeColor = TYPE_COLORS[starterType] ?: "§e"
            val broadcastMessage = class_2561.method_43470("§6[StarterRoulette] $typeColor${player.method_5477().string} §6a choisi son premier Pokémon : $typeColor$frenchName§6!")
            // The message goes to method_43514 on the list from field_13995.method_3760().
            player.field_13995.method_3760().method_43514(broadcastMessage, false)

            logger.info("[StarterRoulette] ${player.method_5477().string} a reçu un ${species.name} par la roulette!")
        } else {
            logger.error("[StarterRoulette] Impossible de trouver l'espèce: $starterName")
        }
    }

    /**
     * Defines the JSON shape of the data file. Property names become the JSON keys, and both maps
     * default to empty.
     */
    data class TakenStartersData(
        val takenStarters: Map<String, String> = emptyMap(),
        val playerStarterTypes: Map<String, String> = emptyMap()
    )
}
