/*
 * Registers each payload's ID and codec for its direction: the starter request client-to-server,
 * and the state sync and roulette list server-to-client.
 */
package com.zenranor.starterroulette.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

object StarterRouletteNetworking {

    fun registerServerPackets() {
        PayloadTypeRegistry.playC2S().register(RequestStarterPayload.ID, RequestStarterPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(SyncStarterStatePayload.ID, SyncStarterStatePayload.CODEC)
        PayloadTypeRegistry.playS2C().register(OpenRoulettePayload.ID, OpenRoulettePayload.CODEC)
    }
}
