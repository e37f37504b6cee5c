// Stand-in for Minecraft 1.21.1's integrated server: its directory, players, command dispatcher and console.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7157;
import net.minecraft.class_7471;

public class MinecraftServer {
    private final Path runDirectory;
    private final class_3324 playerManager = new class_3324(this);
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.INTEGRATED);
    }

    /**
     * Only SERVER_STARTED fires here, while Fabric's real lifecycle fires SERVER_STARTING before
     * it.
     */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /**
     * Only SERVER_STOPPING fires, and SERVER_STOPPED never follows, unlike Fabric's real shutdown.
     */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    public Path method_3831() {
        return runDirectory;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /** The server console. */
    public void method_43496(class_2561 message) {
        // Prints to standard output, where the real server writes to its log.
        System.out.println("[Server] " + message.getString());
    }

    /** A line from the player's chat box: a command after '/', else a chat message. */
    public void type(class_3222 player, String line) {
        if (!line.startsWith("/")) {
            playerManager.method_43673(new class_7471(class_2561.method_43470(line)), player, new class_2556.class_7602());
            return;
        }
        class_2168 source = new class_2168(player);
        try {
            dispatcher.execute(line.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }
}
