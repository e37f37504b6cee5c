// Stand-in for Minecraft 1.21.1's ServerCommandSource (class_2168): the player who runs a command, with its permission level.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) {
        this.player = player;
    }

    public boolean method_9259(int level) {
        return player.permissionLevel >= level;
    }

    public class_3222 method_9207() {
        return player;
    }

    public MinecraftServer method_9211() {
        return player.field_13995;
    }

    public String method_9214() {
        return player.method_5477().getString();
    }

    /**
     * broadcastToOps is ignored, while Minecraft also sends the feedback to online operators when
     * it is true.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        player.method_43496(feedback.get());
    }

    public void method_9213(class_2561 error) {
        player.method_43496(class_2561.method_43470("§c" + error.getString()));
    }
}
