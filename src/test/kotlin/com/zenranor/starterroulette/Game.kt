package com.zenranor.starterroulette

import com.google.gson.Gson
import net.fabricmc.loader.launch.Launcher
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The game started as the README starts it, through the stand-in loader, so the real Mixin has applied the mod's
 * mixins: [type] feeds the player's chat box and the output is kept. The game's objects live in the loader's class
 * loader, so they are reached by reflection.
 */
class Game(val dir: Path, name: String = "Alice") : AutoCloseable {
    private val chatBox = PipedOutputStream()
    private val output = ByteArrayOutputStream()
    private val console = System.out
    private val game: Thread

    init {
        // Swapped before the launcher thread starts, so the game reads the pipe and prints into
        // output.
        System.setIn(PipedInputStream(chatBox))
        // Autoflush, so each line is in output as soon as it is printed.
        System.setOut(PrintStream(output, true, Charsets.UTF_8))
        game = thread { Launcher.main(arrayOf("--username", name, "--gameDir", dir.toString())) }
        // The constructor returns only once the client is up.
        await("Client initialisé!")
    }

    val text: String get() = output.toString(Charsets.UTF_8)

    fun type(line: String) = chatBox.run { write("$line\n".toByteArray()); flush() }

    /** Waits for the text to be printed, counting from the given position; gives the position after it. */
    fun await(expected: String, from: Int = 0): Int {
        val end = System.currentTimeMillis() + 30_000
        while (text.indexOf(expected, from) < 0) {
            check(System.currentTimeMillis() < end) { "No \"$expected\" in:\n${text.substring(from)}" }
            Thread.sleep(20)
        }
        // Position after the match: "ab" found at 5 gives 7.
        return text.indexOf(expected, from) + expected.length
    }

    fun gameClass(name: String): Class<*> = Class.forName(name, true, Launcher.gameLoader)

    val client: Any get() = gameClass("net.minecraft.class_310").getMethod("method_1551").invoke(null)

    val server: Any get() = client.javaClass.getField("server").get(client)

    val players: Any get() = server.call("method_3760")!!

    /** The open screen; read it on the game thread. */
    val screen: Any? get() = client.javaClass.getField("field_1755").get(client)

    fun <T> onGameThread(block: () -> T): T {
        val result = CompletableFuture<T>()
        // runCatching hands a failure back to the caller instead of losing it on the game thread;
        // get throws after 30 s.
        client.call("execute", Runnable { runCatching(block).fold(result::complete, result::completeExceptionally) })
        return result.get(30, TimeUnit.SECONDS)
    }

    /** Another player, not an operator, joins the server; it has no client in this process. */
    fun join(name: String): Any = onGameThread { players.call("join", name, offlineUuid(name), 0)!! }

    /** Presses a key on the open screen, as the window forwards it. */
    fun press(key: Int) = onGameThread { screen?.call("method_25404", key, 0, 0) }

    /** Sends a starter request from the client, as the roulette screen does on confirming. */
    fun request(starter: String) = onGameThread {
        val payload = gameClass("com.zenranor.starterroulette.network.RequestStarterPayload").getConstructor(String::class.java).newInstance(starter)
        gameClass("net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking").methods.first { it.name == "send" }.invoke(null, payload)
    }

    /** Opens the roulette for the local player, waits for it to stop, and confirms with Enter. */
    fun spinAndConfirm(): Int {
        type("/starterroulette open Alice")
        val stopped = await("[Sound]")
        // 257 is GLFW's Enter.
        press(257)
        // Counts from the stop, so an earlier confirmation cannot match.
        return await("a choisi son premier Pokémon", stopped)
    }

    override fun close() {
        type("/stop")
        // Bounded wait; System.out is put back even if the game has not ended.
        game.join(30_000)
        System.setOut(console)
    }
}

/**
 * Type 3 UUID of "OfflinePlayer:<name>", as Minecraft gives offline-mode players.
 */
fun offlineUuid(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

/**
 * Takes the first public method with that name and count whose parameters fit; null and primitive
 * parameters fit any argument. No match throws NoSuchElementException.
 */
fun Any.call(name: String, vararg args: Any?): Any? = javaClass.methods.first { method ->
    method.name == name && method.parameterCount == args.size &&
        method.parameterTypes.zip(args).all { (type, arg) -> arg == null || type.isPrimitive || type.isInstance(arg) }
}.invoke(this, *args)

/** Writes the mod's data file as an earlier run would have left it. */
fun writeData(dir: Path, takenStarters: Map<String, String>, playerStarterTypes: Map<String, String> = emptyMap()) {
    Files.writeString(dir.resolve("starterroulette_data.json"),
        Gson().toJson(mapOf("takenStarters" to takenStarters, "playerStarterTypes" to playerStarterTypes)))
}
