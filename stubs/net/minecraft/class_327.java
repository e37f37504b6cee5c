// Stand-in for Minecraft 1.21.1's TextRenderer (class_327): a fixed-width font of 6 pixels a character.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        // Every character counts 6 pixels here; Minecraft's font has per-glyph widths.
        return text.replaceAll("§.", "").length() * 6;
    }
}
