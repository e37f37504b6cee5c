package com.zenranor.starterroulette

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ServerJobsTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `the mod starts with its commands and its start and stop events`() {
        Game(dir).use { game ->
            game.await("Aucun fichier de données trouvé")
            game.type("/starterroulette status")
            game.await("Statut de la pool")
        }
        assertTrue(Files.exists(dir.resolve("starterroulette_data.json")))
    }
}
