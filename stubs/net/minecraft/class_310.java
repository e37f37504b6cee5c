// Stand-in for Minecraft 1.21.1's MinecraftClient (class_310): the game thread that runs queued work and ticks the open
// screen 20 times a second, and, when a display is available, the window that draws it and forwards clicks and keys.
package net.minecraft;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.JPanel;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private static final long TICK_NANOS = 50_000_000L;
    private static class_310 instance;
    public final MinecraftServer server;
    public final class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Window window = GraphicsEnvironment.isHeadless() ? null : new Window();
    private volatile boolean running = true;

    public class_310(MinecraftServer server, class_746 player) {
        this.server = server;
        this.field_1724 = player;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** The client of that player when it runs in this process, else null. */
    public static class_310 of(class_3222 player) {
        return instance != null && instance.field_1724.method_5667().equals(player.method_5667()) ? instance : null;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * The old screen is not told it is closing, and null only clears the field. Minecraft calls
     * the old screen's removed method and may open the title or death screen for null.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen == null) return;
        System.out.println("[Screen] " + screen.field_22785.getString());
        screen.method_25423(this, WIDTH, HEIGHT);
    }

    /** Runs the game thread until the game stops. */
    public void run() throws InterruptedException {
        long nextTick = System.nanoTime();
        while (running) {
            long now = System.nanoTime();
            if (now >= nextTick) {
                if (field_1755 != null) field_1755.method_25393();
                nextTick += TICK_NANOS;
                continue;
            }
            if (window != null) window.draw(1 - (nextTick - now) / (float) TICK_NANOS);
            Runnable task = tasks.poll(window != null ? Math.min(nextTick - now, TICK_NANOS / 3) : nextTick - now, TimeUnit.NANOSECONDS);
            if (task != null) task.run();
        }
    }

    public void stop() {
        server.stop();
        running = false;
        if (window != null) window.frame.dispose();
    }

    private final class Window {
        private final JFrame frame = new JFrame("Minecraft 1.21.1");
        private volatile BufferedImage image;
        private volatile int mouseX;
        private volatile int mouseY;
        private final JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                g.drawImage(image, 0, 0, null);
            }
        };

        Window() {
            MouseAdapter mouse = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Only presses reach the screen, with no release, drag or scroll. AWT numbers
                    // buttons 1 left, 2 middle and 3 right, so after subtracting one a right click
                    // arrives as 2 and a middle click as 1. That is the reverse of Minecraft's
                    // GLFW numbering, where right is 1 and middle is 2.
                    execute(() -> { if (field_1755 != null) field_1755.method_25402(e.getX(), e.getY(), e.getButton() - 1); });
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    mouseX = e.getX();
                    mouseY = e.getY();
                }
            };
            panel.addMouseListener(mouse);
            panel.addMouseMotionListener(mouse);
            panel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
            frame.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Only Enter and Escape are turned into GLFW key codes. Other keys keep their
                    // AWT codes, which differ from GLFW's for keys such as the arrows (AWT 37 to
                    // 40, GLFW 262 to 265), and scan code and modifiers are always 0.
                    int key = switch (e.getKeyCode()) {
                        case KeyEvent.VK_ENTER -> e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD ? 335 : 257;
                        case KeyEvent.VK_ESCAPE -> 256;
                        default -> e.getKeyCode();
                    };
                    execute(() -> { if (field_1755 != null) field_1755.method_25404(key, 0, 0); });
                }
            });
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    execute(class_310.this::stop);
                }
            });
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        }

        /** Draws the open screen, or with none open the player list, then shows the frame. */
        void draw(float partialTick) {
            BufferedImage frameImage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = frameImage.createGraphics();
            class_332 context = new class_332(graphics);
            // With no screen open, this window lists the online players, where Minecraft would
            // draw the world and the HUD.
            if (field_1755 != null) {
                field_1755.method_25394(context, mouseX, mouseY, partialTick);
            } else {
                int y = 10;
                for (class_3222 player : server.method_3760().method_14571()) {
                    class_2561 name = player.method_14206();
                    context.method_25303(field_1772, (name != null ? name : player.method_5477()).getString(), 10, y, 0xFFFFFF);
                    y += 12;
                }
            }
            graphics.dispose();
            image = frameImage;
            panel.repaint();
        }
    }
}
