/*
 * Sends the starter names offered to a player from server to client. CODEC writes the list size,
 * then each name in list order, and decode reads them back in that same order.
 * StarterRouletteNetworking registers CODEC under ID for server-to-client play traffic.
 */
package com.zenranor.starterroulette.network

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server -> Client: sends the list of starters available for this player
 */
data class OpenRoulettePayload(val availableStarters: List<String>) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<OpenRoulettePayload> =
            class_8710.class_9154(class_2960.method_60655("starterroulette", "open_roulette"))

        val CODEC: class_9139<class_2540, OpenRoulettePayload> =
            object : class_9139<class_2540, OpenRoulettePayload> {
                override fun decode(buf: class_2540): OpenRoulettePayload {
                    // A negative count gives an empty range, so the result is an empty list.
                    val size = buf.method_10816()
                    val starters = (0 until size).map { buf.method_19772() }
                    return OpenRoulettePayload(starters)
                }

                override fun encode(buf: class_2540, payload: OpenRoulettePayload) {
                    // The size goes first so decode knows how many names follow.
                    buf.method_10804(payload.availableStarters.size)
                    payload.availableStarters.forEach { buf.method_10814(it) }
                }
            }
    }

    override fun method_56479(): class_8710.class_9154<OpenRoulettePayload> = ID
}
