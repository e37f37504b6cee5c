// Stand-in for Minecraft 1.21.1's PlayerManager (class_3324): the online players and the messages sent to all of them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public class_3222 join(String name, UUID uuid, int permissionLevel) {
        class_3222 player = new class_3222(server, name, uuid, permissionLevel);
        players.add(player);
        return player;
    }

    public class_3222 getPlayer(String name) {
        // Names match case-sensitively here; Minecraft's lookup ignores case.
        return players.stream().filter(p -> p.method_5477().getString().equals(name)).findFirst().orElse(null);
    }

    public class_3222 getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public List<class_3222> method_14571() {
        return players;
    }

    /** Sends a system message to the server console and to every player. */
    public void method_43514(class_2561 message, boolean overlay) {
        server.method_43496(message);
        players.forEach(player -> player.method_43496(message));
    }

    /** Broadcasts a chat message as "<name> text". */
    public void method_43673(class_7471 message, class_3222 sender, class_2556.class_7602 params) {
        method_43514(class_2561.method_43470("<" + sender.method_5477().getString() + "> " + message.method_46291().getString()), false);
    }
}
