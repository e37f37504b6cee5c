/*
 * Client-only hook that stops Cobblemon's handler for OpenStarterUIPacket from running until
 * StarterRouletteClient reports that a starter has been received.
 */
package com.zenranor.starterroulette.mixin;

import com.cobblemon.mod.common.client.net.starter.StarterUIPacketHandler;
import com.cobblemon.mod.common.net.messages.client.starter.OpenStarterUIPacket;
import com.zenranor.starterroulette.StarterRouletteClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = StarterUIPacketHandler.class, remap = false)
public class StarterUIPacketHandlerMixin {
    
    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/client/starter/OpenStarterUIPacket;Lnet/minecraft/class_310;)V",
            at = @At("HEAD"), cancellable = true)
    private void onHandlePacket(OpenStarterUIPacket packet, class_310 client, CallbackInfo ci) {
        // Cancelling at HEAD drops the packet rather than holding it, so this code does not replay
        // a packet that arrived before the flag was set.
        if (!StarterRouletteClient.getHasReceivedStarter()) {
            ci.cancel();
        }
    }
    
}
