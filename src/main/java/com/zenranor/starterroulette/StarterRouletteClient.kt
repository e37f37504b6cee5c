/*
 * Hooks the client into two server messages and sends one back, tracking locally whether this
 * player already has a starter. The sync handler overwrites hasReceivedStarter with the server's
 * value. The open handler shows RouletteScreen when the starter list is non-empty, and otherwise
 * prints a chat warning. RouletteScreen calls requestStarter after the spin, which sends the
 * chosen name to the server.
 */
package com.zenranor.starterroulette

import com.zenranor.starterroulette.gui.RouletteScreen
import com.zenranor.starterroulette.network.OpenRoulettePayload
import com.zenranor.starterroulette.network.RequestStarterPayload
import com.zenranor.starterroulette.network.SyncStarterStatePayload
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object StarterRouletteClient : ClientModInitializer {
    
    private val logger = LoggerFactory.getLogger("starterroulette-client")
    
    @JvmStatic
    var hasReceivedStarter: Boolean = false
    
    override fun onInitializeClient() {
        logger.info("[StarterRoulette] Initialisation client...")
        
        // Réception de la synchronisation de l'état
        ClientPlayNetworking.registerGlobalReceiver(SyncStarterStatePayload.ID) { payload, context ->
            hasReceivedStarter = payload.hasStarter
            logger.info("[StarterRoulette] État synchronisé depuis le serveur: hasStarter=$hasReceivedStarter")
        }
        
        // Réception de l'ordre d'ouvrir la roulette
        ClientPlayNetworking.registerGlobalReceiver(OpenRoulettePayload.ID) { payload, context ->
            val client = class_310.method_1551()
            
            if (payload.availableStarters.isNotEmpty()) {
                logger.info("[StarterRoulette] Ouverture de la roulette avec ${payload.availableStarters.size} starters disponibles")
                // The screen is opened through client.execute so the switch runs on the client
                // thread, not inside the network handler.
                client.execute {
                    client.method_1507(RouletteScreen(payload.availableStarters))
                }
            } else {
                logger.warn("[StarterRoulette] Aucun starter disponible!")
                client.field_1724?.method_7353(
                    class_2561.method_43470("§c[StarterRoulette] Aucun starter disponible!"),
                    false
                )
            }
        }
        
        logger.info("[StarterRoulette] Client initialisé! Parle au PNJ pour lancer la roulette.")
    }
    
    fun requestStarter(starterName: String) {
        logger.info("[StarterRoulette] Demande du starter: $starterName")
        // Set to true before the server answers. A later SyncStarterStatePayload can overwrite it.
        hasReceivedStarter = true
        ClientPlayNetworking.send(RequestStarterPayload(starterName))
    }
}
