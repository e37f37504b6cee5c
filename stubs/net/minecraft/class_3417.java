// Stand-in for Minecraft 1.21.1's SoundEvents (class_3417): the one sound that the mod plays.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14709 = new class_3414(class_2960.method_60655("minecraft", "block.note_block.pling"));
}
