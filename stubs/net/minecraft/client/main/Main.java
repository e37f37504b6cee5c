// Stand-in for Minecraft 1.21.1's start, one process as in single-player: the integrated server, the local player
// (an operator) and its client. Standard input is the player's chat box; "/stop" or the end of input stops the game.
package net.minecraft.client.main;

import com.cobblemon.mod.common.Cobblemon;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Main {
    public static void main(String[] args) throws Exception {
        // Only --username and --gameDir are read, and any other launch options are ignored; unlike
        // the real client, the integrated server starts and the player joins at launch, not when a
        // world is opened.
        List<String> options = List.of(args);
        String name = options.contains("--username") ? options.get(options.indexOf("--username") + 1) : "Player";
        Path gameDir = Path.of(options.contains("--gameDir") ? options.get(options.indexOf("--gameDir") + 1) : "run");
        Files.createDirectories(gameDir);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));

        MinecraftServer server = new MinecraftServer(gameDir);
        class_310 client = new class_310(server, new class_746(name, uuid));
        Launcher.invokeEntrypoints("client");
        server.start();
        class_3222 player = server.method_3760().join(name, uuid, 4);
        Cobblemon.INSTANCE.playerJoined(player);

        Thread chatBox = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null && !line.equals("/stop"); line = in.readLine()) {
                    String typed = line;
                    client.execute(() -> server.type(player, typed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            client.execute(client::stop);
        }, "Chat box");
        chatBox.setDaemon(true);
        chatBox.start();
        client.run();
    }
}
