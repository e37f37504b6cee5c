// Stand-in for Minecraft 1.21.1's DrawContext (class_332): fills and text drawn with Java2D, § colour codes drawn as colours.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class class_332 {
    private static final int[] COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    private final Graphics2D graphics;

    public class_332(Graphics2D graphics) {
        this.graphics = graphics;
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * No shadow is drawn, unlike Minecraft's drawTextWithShadow. Of the § codes only 0 to f take
     * effect, so §r does not reset the colour and codes like §l are dropped.
     */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        graphics.setColor(new Color(color));
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                int code = Character.digit(text.charAt(++i), 16);
                if (code >= 0) graphics.setColor(new Color(COLORS[code]));
                continue;
            }
            graphics.drawString(String.valueOf(c), x, y + 8);
            x += 6;
        }
        return x;
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }
}
