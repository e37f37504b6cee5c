/*
 * Runs after class_3222.method_14206 has computed its result and, when the player's
 * StarterRoulette color code is not "§f", replaces that result with the code followed by the
 * player's name.
 */
package com.zenranor.starterroulette.mixin;

import com.zenranor.starterroulette.StarterRoulette;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extremely simple mixin that only changes the tablist name
 */
@Mixin(class_3222.class)
public class PlayerNameMixin {
    
    /**
     * Only modifies the tablist display name, leaves everything else alone
     */
    @Inject(method = "method_14206", at = @At("RETURN"), cancellable = true)
    private void modifyTabListDisplayName(CallbackInfoReturnable<class_2561> cir) {
        class_3222 player = (class_3222) (Object) this;
        String playerUuid = player.method_5667().toString();
        String colorCode = StarterRoulette.INSTANCE.getPlayerTypeColor(playerUuid);
        
        // With "§f" the original return value is kept; otherwise it is discarded, so "§a" plus
        // "Alex" gives "§aAlex" whatever the original returned.
        if (!colorCode.equals("§f")) {
            String playerName = player.method_5477().getString();
            class_5250 coloredName = class_2561.method_43470(colorCode + playerName);
            cir.setReturnValue(coloredName);
        }
    }
}
