// Stand-in for Fabric API's ServerPlayNetworking: payloads sent to a player's client, and the receivers of the client's payloads.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> receivers = new HashMap<>();

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        // A second handler replaces the first here; Fabric keeps the first and returns false.
        receivers.put(type, handler);
    }

    /** Encodes the payload; the player's client decodes it on the game thread, if that client runs in this process. */
    public static void send(class_3222 player, class_8710 payload) {
        class_2540 buf = PayloadTypeRegistry.playS2C().encode(payload);
        class_310 client = class_310.of(player);
        if (client != null) client.execute(() -> ClientPlayNetworking.receive(payload.method_56479(), buf));
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710.class_9154<?> type, class_2540 buf) {
        Object payload = PayloadTypeRegistry.playC2S().decode(type, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) receivers.get(type);
        if (handler != null) handler.receive((class_8710) payload, new Context(player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player) {
    }
}
