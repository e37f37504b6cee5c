/*
 * Runs the server side of the mod inside the whole game through Game and checks its commands, its
 * data file and the Cobblemon files it changes. Each test uses a fresh temporary game directory
 * and may seed starterroulette_data.json through writeData first. The JSON files are read back
 * only after the game is closed, once the server has stopped and saved them. Messages are checked
 * by waiting for them in the captured output. The last test round-trips the network payloads
 * through their codecs without starting the game.
 */
package com.zenranor.starterroulette

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenranor.starterroulette.network.OpenRoulettePayload
import com.zenranor.starterroulette.network.RequestStarterPayload
import com.zenranor.starterroulette.network.SyncStarterStatePayload
import net.minecraft.class_2540
import net.minecraft.class_9139
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class StarterRouletteTest {
    @TempDir
    lateinit var dir: Path
    /**
     * Offline-mode UUID strings, the form in which the data file keys players.
     */
    private val alice = offlineUuid("Alice").toString()
    private val bob = offlineUuid("Bob").toString()

    private fun json(file: String) = JsonParser.parseString(Files.readString(dir.resolve(file)))

    private fun data(): JsonObject = json("starterroulette_data.json").asJsonObject

    /**
     * The names of the starters currently marked taken.
     */
    private fun taken() = data()["takenStarters"].asJsonObject.keySet()

    @Test
    fun `the mod starts with its commands and its start and stop events`() {
        Game(dir).use { game ->
            game.await("Aucun fichier de données trouvé")
            game.type("/starterroulette status")
            game.await("Statut de la pool")
        }
        assertEquals(emptySet<String>(), taken())
    }

    @Test
    fun `open sends the free starters to the player's client`() {
        writeData(dir, mapOf("bulbasaur" to bob))
        Game(dir).use { game ->
            game.type("/starterroulette open Alice")
            // The pool has 27 entries, and one is taken by Bob, which leaves 26.
            game.await("Roulette ouverte pour Alice avec 26 starters disponibles")
            game.await("[Screen] Starter Roulette")
        }
    }

    @Test
    fun `a confirmed starter joins the party at level 5 and is marked taken with the player's type`() {
        Game(dir).use { game ->
            game.spinAndConfirm()
            // Read through the game's class loader, because the class the test itself loads is a
            // separate copy.
            assertEquals(true, game.gameClass("com.zenranor.starterroulette.StarterRouletteClient").getMethod("getHasReceivedStarter").invoke(null))
        }
        // Exactly one starter is taken after the spin, and its owner must be Alice.
        val starter = taken().single()
        assertEquals(alice, data()["takenStarters"].asJsonObject[starter].asString)
        assertEquals(setOf(alice), data()["playerStarterTypes"].asJsonObject.keySet())
        // The party file must hold exactly one Pokémon: the taken starter, whose species name is
        // compared in lower case, at level 5.
        val pokemon = json("cobblemon/party/$alice.json").asJsonArray.single().asJsonObject
        assertEquals(starter, pokemon["species"].asJsonObject["name"].asString.lowercase())
        assertEquals(5, pokemon["level"].asInt)
        assertEquals(true, json("cobblemon/playerdata/$alice.json").asJsonObject["starterSelected"].asBoolean)
    }

    @Test
    fun `a reset frees only that player's starter, deletes party and PC and clears the starter flags`() {
        // Bob owns charmander and the type fire before Alice spins, so after the reset only
        // Alice's entries should be gone.
        writeData(dir, mapOf("charmander" to bob), mapOf(bob to "fire"))
        Game(dir).use { game ->
            game.spinAndConfirm()
            game.type("/starterroulette reset")
            // The one Pokémon deleted is the starter Alice has just confirmed.
            game.await("[Chat Alice] §a[StarterRoulette] Reset pour §eAlice§a: 1 Pokémon supprimés.")
            game.await("État synchronisé depuis le serveur: hasStarter=false")
        }
        assertEquals(setOf("charmander"), taken())
        assertEquals(setOf(bob), data()["playerStarterTypes"].asJsonObject.keySet())
        // The party file is rewritten as an empty array rather than deleted.
        assertEquals(0, json("cobblemon/party/$alice.json").asJsonArray.size())
        assertEquals(false, json("cobblemon/playerdata/$alice.json").asJsonObject["starterSelected"].asBoolean)
    }

    @Test
    fun `resetall resets every online player and empties the pool`() {
        Game(dir).use { game ->
            game.spinAndConfirm()
            // Bob joins after Alice's spin and owns nothing, so the reset counts 2 players but
            // only 1 Pokémon.
            game.join("Bob")
            game.type("/starterroulette resetall")
            game.await("Reset pour §e2 §ajoueur(s) - §e1 §aPokémon supprimés + pool réinitialisée!")
            game.await("[Chat Bob] §6[StarterRoulette] §cTous tes Pokémon ont été supprimés!")
        }
        assertEquals(emptySet<String>(), taken())
    }

    @Test
    fun `resetpool empties the taken starters`() {
        // Two starters are taken, which the reply counts as 2.
        writeData(dir, mapOf("bulbasaur" to bob, "piplup" to alice), mapOf(bob to "grass"))
        Game(dir).use { game ->
            game.type("/starterroulette resetpool")
            game.await("2 starters remis dans la pool.")
        }
        assertEquals(emptySet<String>(), taken())
    }

    @Test
    fun `status shows the free and the taken starters`() {
        writeData(dir, mapOf("bulbasaur" to bob))
        Game(dir).use { game ->
            game.type("/starterroulette status")
            // With 27 starters in the pool and 1 taken, 26 are free.
            game.await("- Disponibles: §a26§7/27")
            game.await("- Pris: §c1")
            game.await("Starters pris: §cbulbasaur")
        }
    }

    @Test
    fun `the taken starters and the player's starter survive a stop and a start`() {
        // The first game confirms a starter and stops; the second must read both the taken starter
        // and Alice's starter back from disk.
        Game(dir).use { it.spinAndConfirm() }
        Game(dir).use { game ->
            game.type("/starterroulette status")
            game.await("- Pris: §c1")
            game.type("/starterroulette open Alice")
            game.await("Tu as déjà choisi ton starter!")
        }
    }

    @Test
    fun `opening is refused when every starter is taken and while another player holds the lock`() {
        // Bob is marked as the owner of every pool name, so no starter is free.
        writeData(dir, StarterRoulette.STARTER_POOL.associateWith { bob })
        Game(dir).use { game ->
            game.type("/starterroulette open Alice")
            game.await("Tous les starters ont été pris!")
            // Once resetpool has freed the pool, Alice's open gives her the lock, so opening for
            // Bob is refused in Bob's chat.
            game.type("/starterroulette resetpool")
            game.join("Bob")
            game.type("/starterroulette open Alice")
            game.type("/starterroulette open Bob")
            game.await("[Chat Bob] §c[StarterRoulette] Un autre joueur utilise la roulette")
        }
    }

    @Test
    fun `a request is refused without the lock, for a taken starter and for a name outside the pool`() {
        writeData(dir, mapOf("bulbasaur" to bob))
        Game(dir).use { game ->
            game.request("squirtle")
            game.await("Tu n'as pas lancé la roulette!")
            game.type("/starterroulette open Alice")
            // The position advances after each expected line, so a later wait cannot match an
            // earlier screen or message.
            var at = game.await("[Screen] Starter Roulette")
            game.request("bulbasaur")
            at = game.await("Ce starter a déjà été pris par quelqu'un d'autre!", at)
            game.type("/starterroulette open Alice")
            game.await("[Screen] Starter Roulette", at)
            // pikachu is not in the pool.
            game.request("pikachu")
            game.await("Starter invalide demandé: pikachu")
            game.type("/starterroulette status")
            // Refused and invalid requests leave only the starter taken in the data file.
            game.await("- Pris: §c1")
        }
    }

    @Test
    fun `a player below permission level 2 cannot run the admin commands`() {
        writeData(dir, mapOf("bulbasaur" to bob))
        Game(dir).use { game ->
            val bob = game.join("Bob")
            val commands = listOf("open Bob", "reset", "reset Alice", "resetall", "resetpool", "status")
            // Each command is run as Bob through the server's type method, on the game thread.
            for (command in commands) game.onGameThread { game.server.call("type", bob, "/starterroulette $command") }
            // A node whose requirement fails is skipped during dispatch, so Bob gets the
            // unknown-command reply. Splitting gives one more piece than there are matches: six
            // commands give seven pieces.
            assertEquals(commands.size, game.text.split("[Chat Bob] §cUnknown command").size - 1)
        }
        // None of the refused commands changed the data, so bulbasaur stays taken.
        assertEquals(setOf("bulbasaur"), taken())
    }

    /**
     * Encodes into a new class_2540 and decodes from that same buffer, so the result is what a
     * receiver would build from the bytes.
     */
    private fun <T> roundTrip(codec: class_9139<class_2540, T>, payload: T) = class_2540().let { buf ->
        codec.encode(buf, payload)
        codec.decode(buf)
    }

    @Test
    fun `each payload survives encode and decode`() {
        val starters = OpenRoulettePayload(listOf("sobble", "piplup", "torchic"))
        assertEquals(starters, roundTrip(OpenRoulettePayload.CODEC, starters))
        // An empty list must survive the round trip as well.
        assertEquals(OpenRoulettePayload(emptyList()), roundTrip(OpenRoulettePayload.CODEC, OpenRoulettePayload(emptyList())))
        assertEquals(RequestStarterPayload("fennekin"), roundTrip(RequestStarterPayload.CODEC, RequestStarterPayload("fennekin")))
        assertEquals(SyncStarterStatePayload(true), roundTrip(SyncStarterStatePayload.CODEC, SyncStarterStatePayload(true)))
        assertEquals(SyncStarterStatePayload(false), roundTrip(SyncStarterStatePayload.CODEC, SyncStarterStatePayload(false)))
    }
}
