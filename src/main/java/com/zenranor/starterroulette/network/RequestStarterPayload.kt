/*
 * Sends the one starter name a client confirms from client to server. CODEC writes only that
 * string and decode reads it back, so the two must stay in step. StarterRouletteNetworking
 * registers CODEC under ID for client-to-server play traffic.
 */
package com.zenranor.starterroulette.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client -> Server: "I confirm I want this starter"
 */
data class RequestStarterPayload(val starterName: String) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<RequestStarterPayload> =
            class_8710.class_9154(class_2960.method_60655("starterroulette", "request_starter"))

        val CODEC: class_9139<class_2540, RequestStarterPayload> =
            object : class_9139<class_2540, RequestStarterPayload> {
                override fun decode(buf: class_2540): RequestStarterPayload {
                    return RequestStarterPayload(buf.method_19772())
                }

                override fun encode(buf: class_2540, payload: RequestStarterPayload) {
                    buf.method_10814(payload.starterName)
                }
            }
    }

    /**
     * Returns the registered ID so this instance is matched to the codec registered under it.
     */
    override fun method_56479(): class_8710.class_9154<RequestStarterPayload> = ID
}
