/*
 * Sends the hasStarter flag from server to client as a single boolean. encode writes it with
 * method_52964 and decode reads it back with readBoolean, so these two calls must stay paired.
 * StarterRouletteNetworking registers CODEC under ID for server-to-client play traffic.
 */
package com.zenranor.starterroulette.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class SyncStarterStatePayload(val hasStarter: Boolean) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<SyncStarterStatePayload> =
            class_8710.class_9154(class_2960.method_60655("starterroulette", "sync_starter_state"))

        val CODEC: class_9139<class_2540, SyncStarterStatePayload> =
            object : class_9139<class_2540, SyncStarterStatePayload> {
                override fun decode(buf: class_2540): SyncStarterStatePayload {
                    return SyncStarterStatePayload(buf.readBoolean())
                }

                override fun encode(buf: class_2540, payload: SyncStarterStatePayload) {
                    buf.method_52964(payload.hasStarter)
                }
            }
    }

    override fun method_56479(): class_8710.class_9154<SyncStarterStatePayload> = ID
}
