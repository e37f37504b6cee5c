/*
 * Checks, by running the whole game through Game, what the mod changes on the client: chat lines
 * and player-list names coloured by a player's stored starter type, Cobblemon's starter screen
 * kept shut, and the timing and stopping point of the roulette spin. Tests that need stored state
 * write the data file before Game starts, so the mod reads it at start-up. Each test then types
 * into the chat box and waits for lines in the captured output. Objects inside the game are read
 * by reflection on the game thread through onGameThread.
 */
package com.zenranor.starterroulette

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ClientTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Follows getPlayer, then method_14206 and getString; the safe call gives null when
     * method_14206 returns null, which the test for a player without a type expects.
     */
    private fun Game.listName(name: String) = onGameThread { players.call("getPlayer", name)!!.call("method_14206")?.call("getString") }

    @Test
    fun `a player with a starter type chats in its colour, to every player and to the console`() {
        // Alice's offline UUID owns charmander with type fire; the expected lines show that fire
        // gives the §c colour code before her name.
        writeData(dir, mapOf("charmander" to offlineUuid("Alice").toString()), mapOf(offlineUuid("Alice").toString() to "fire"))
        Game(dir).use { game ->
            game.join("Bob")
            game.type("hello")
            // Bob has no client in this process, so what he receives shows only under the [Chat
            // Bob] prefix; seeing it proves the line went to other players too.
            game.await("[Chat Bob] <§cAlice> hello")
            game.await("[Server] <§cAlice> hello")
        }
    }

    @Test
    fun `the player list shows a player with a starter type in its colour`() {
        writeData(dir, mapOf("piplup" to offlineUuid("Alice").toString()), mapOf(offlineUuid("Alice").toString() to "water"))
        // Type water gives §9 in front of the list name.
        Game(dir).use { game -> assertEquals("§9Alice", game.listName("Alice")) }
    }

    @Test
    fun `a player with no starter type keeps the plain chat line and list name`() {
        Game(dir).use { game ->
            game.type("hello")
            game.await("[Server] <Alice> hello")
            // With no data file Alice has no type, so the list name stays unset.
            assertNull(game.listName("Alice"))
        }
    }

    @Test
    fun `Cobblemon's starter screen stays closed while the player has no starter`() {
        Game(dir).use { game ->
            game.type("/starterroulette status")
            // The status reply is awaited first, so Alice's join, where Cobblemon would open its
            // own starter screen for a player without a starter, has been handled before the text
            // is checked.
            game.await("Statut de la pool")
            assertFalse("Choose your starter" in game.text)
        }
    }

    @Test
    fun `the roulette spins 160 ticks onto its result without passing it, ignores Escape meanwhile, then Escape confirms a free starter`() {
        // Only bulbasaur is taken, so the result must be one of the other pool entries.
        writeData(dir, mapOf("bulbasaur" to "someone"))
        Game(dir).use { game ->
            game.type("/starterroulette open Alice")
            val opened = game.await("[Screen] Starter Roulette")
            // Timing starts once the screen is open: 160 ticks at 20 ticks per second is 8 s, and
            // the final sound must come more than 7 s later.
            val start = System.nanoTime()
            // 256 is GLFW's Escape key code; while the spin runs it must neither close the screen
            // nor confirm.
            game.press(256)
            val screen = game.onGameThread { game.screen!! }
            fun field(name: String) = screen.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(screen)
            // Samples currentDisplayIndex once per game-thread task while isAnimating is true; the
            // sequence ends at the first null, when the animation has stopped.
            val positions = generateSequence { game.onGameThread { if (field("isAnimating") == true) field("currentDisplayIndex") as Float else null } }.toList()
            val target = field("targetPosition") as Float
            // No sample may pass targetPosition and the last must be within one slot of it: with
            // target 87.0, a last value of 86.6 passes, while 88.1 or 85.9 fails.
            assertTrue(positions.all { it <= target } && target - positions.last() < 1, "$target: ${positions.max()}, ${positions.last()}")
            // Searching from where the screen opened keeps any earlier sound from matching.
            game.await("[Sound] minecraft:block.note_block.pling", opened)
            assertTrue(System.nanoTime() - start > 7_000_000_000)
            // No request was sent during the spin, so the earlier Escape press was ignored.
            assertFalse("Demande du starter" in game.text)
            game.press(256)
            // The rest of the line after the request message is the chosen starter's name.
            val starter = game.text.substring(game.await("Demande du starter: ")).lineSequence().first()
            assertTrue(starter in StarterRoulette.STARTER_POOL && starter != "bulbasaur")
            game.await("a choisi son premier Pokémon")
        }
    }
}
