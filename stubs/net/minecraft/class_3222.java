// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (class_3222): an online player on the integrated server.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final MinecraftServer field_13995;
    /**
     * Fixed at join here; Minecraft reads it from the server's operator list.
     */
    final int permissionLevel;
    private final String name;
    private final UUID uuid;

    class_3222(MinecraftServer server, String name, UUID uuid, int permissionLevel) {
        this.field_13995 = server;
        this.name = name;
        this.uuid = uuid;
        this.permissionLevel = permissionLevel;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public MinecraftServer method_5682() {
        return field_13995;
    }

    /** The name for the player list; null keeps the plain name. */
    public class_2561 method_14206() {
        return null;
    }

    public void method_43496(class_2561 message) {
        System.out.println("[Chat " + name + "] " + message.getString());
    }
}
