// Stand-in for Minecraft 1.21.1's Text (class_2561): a chat text made of strings.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    String getString();
}
