// Stand-in for Fabric API's ClientPlayNetworking: payloads sent to the server, and the receivers of the server's payloads.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> receivers = new HashMap<>();

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        receivers.put(type, handler);
    }

    /** Encodes the payload; the integrated server decodes it on the game thread, from the local player. */
    public static void send(class_8710 payload) {
        class_2540 buf = PayloadTypeRegistry.playC2S().encode(payload);
        class_310 client = class_310.method_1551();
        class_3222 player = client.server.method_3760().getPlayer(client.field_1724.method_5667());
        client.execute(() -> ServerPlayNetworking.receive(player, payload.method_56479(), buf));
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_8710.class_9154<?> type, class_2540 buf) {
        Object payload = PayloadTypeRegistry.playS2C().decode(type, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) receivers.get(type);
        if (handler != null) handler.receive((class_8710) payload, new Context(class_310.method_1551()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's context also gives the player and a response sender; this one holds only the
     * client.
     */
    public record Context(class_310 client) {
    }
}
