// Stand-in for Minecraft 1.21.1's ClientPlayerEntity (class_746): the local player on the client, its chat and sounds.
package net.minecraft;

import java.util.UUID;

public class class_746 {
    private final String name;
    private final UUID uuid;

    public class_746(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // overlay is ignored here; Minecraft shows such messages above the hotbar.
        System.out.println("[Chat " + name + "] " + message.getString());
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        System.out.println("[Sound] " + sound.id());
    }
}
