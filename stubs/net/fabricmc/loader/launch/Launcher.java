// Stand-in for Fabric Loader's launcher: reads the mod's fabric.mod.json, bootstraps the real Mixin library with the
// mod's mixin configs, loads the game through a class loader that passes each class through the Mixin transformer,
// and calls the mod's "main" entrypoints, then its "client" ones once the game has made its client.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private static final List<String> GAME_PACKAGES = List.of("net.minecraft.", "com.mojang.", "net.fabricmc.fabric.", "com.cobblemon.", "com.zenranor.");
    private static JsonObject mod;
    private static IMixinTransformer transformer;
    /** The class loader of the running game. */
    public static ClassLoader gameLoader;

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        if (transformer == null) bootstrap();
        gameLoader = new GameClassLoader();
        invokeEntrypoints("main");
        Class.forName("net.minecraft.client.main.Main", true, gameLoader).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    private static void bootstrap() throws IOException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        MixinService.phases.accept(MixinEnvironment.Phase.INIT);
        MixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);
        transformer = MixinService.createTransformer();
    }

    /** Calls the mod's entrypoints of that kind; a Kotlin object is taken from its INSTANCE field. */
    public static void invokeEntrypoints(String kind) throws ReflectiveOperationException {
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
            boolean kotlin = entry.isJsonObject() && "kotlin".equals(entry.getAsJsonObject().get("adapter").getAsString());
            Class<?> type = Class.forName(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString(), true, gameLoader);
            Object instance = kotlin ? type.getField("INSTANCE").get(null) : type.getConstructor().newInstance();
            if (instance instanceof ModInitializer initializer) initializer.onInitialize();
            else ((ClientModInitializer) instance).onInitializeClient();
        }
    }

    /** Defines the game's classes itself, child-first, from their transformed bytes; everything else comes from the parent. */
    private static final class GameClassLoader extends ClassLoader {
        GameClassLoader() {
            super(Launcher.class.getClassLoader());
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (GAME_PACKAGES.stream().noneMatch(name::startsWith)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) return loaded;
                byte[] bytes;
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) throw new ClassNotFoundException(name);
                    bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                return defineClass(name, bytes, 0, bytes.length);
            }
        }
    }
}
