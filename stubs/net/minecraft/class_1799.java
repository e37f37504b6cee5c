// Stand-in for Minecraft 1.21.1's ItemStack (class_1799): only the empty stack is used.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799();
}
