// Stand-in for Minecraft 1.21.1's SignedMessage (class_7471): a chat message's content, with no signature.
package net.minecraft;

public class class_7471 {
    private final class_2561 content;

    public class_7471(class_2561 content) {
        this.content = content;
    }

    public class_2561 method_46291() {
        return content;
    }
}
