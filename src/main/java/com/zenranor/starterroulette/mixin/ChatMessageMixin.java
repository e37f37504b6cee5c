/*
 * Intercepts a chat broadcast on class_3324 at its start and, when the sender's StarterRoulette
 * color code is not "§f", cancels it and sends its own line with the sender's name in that code.
 * The new line goes to each player from method_14571() and then to sender.method_5682(). Senders
 * with "§f" get the original broadcast.
 */
package com.zenranor.starterroulette.mixin;

import com.zenranor.starterroulette.StarterRoulette;

import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5250;
import net.minecraft.class_7471;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3324.class)
public class ChatMessageMixin {
    
    @Inject(method = "method_43673(Lnet/minecraft/class_7471;Lnet/minecraft/class_3222;Lnet/minecraft/class_2556$class_7602;)V", 
            at = @At("HEAD"), 
            cancellable = true)
    private void onBroadcastChatMessage(class_7471 message, class_3222 sender, class_2556.class_7602 boundChatType, CallbackInfo ci) {
        // With no sender there is no UUID to look up, so the original broadcast runs unchanged.
        if (sender == null) return;
        
        String playerUuid = sender.method_5667().toString();
        String colorCode = StarterRoulette.INSTANCE.getPlayerTypeColor(playerUuid);
        
        // Cancelling stops the original body from running, so the message is not sent twice;
        // boundChatType is ignored on this path.
        if (!colorCode.equals("§f")) {
            ci.cancel();
            
            String playerName = sender.method_5477().getString();
            
            class_5250 coloredName = class_2561.method_43470(colorCode + playerName);
            
            String messageContent = message.method_46291().getString();
            
            // The line is built from separate literals so only the name carries the code; for
            // example, "§c", Alex and "hi" give "<§cAlex> hi".
            class_5250 fullMessage = class_2561.method_43470("")
                .method_10852(class_2561.method_43470("<"))
                .method_10852(coloredName)
                .method_10852(class_2561.method_43470("> " + messageContent));
            
            class_3324 playerList = (class_3324) (Object) this;
            for (class_3222 player : playerList.method_14571()) {
                player.method_43496(fullMessage);
            }
            sender.method_5682().method_43496(fullMessage);
        }
    }
}
