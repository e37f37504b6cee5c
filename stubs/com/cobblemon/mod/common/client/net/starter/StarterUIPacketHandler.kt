// Stand-in for Cobblemon's StarterUIPacketHandler: on the client, opens Cobblemon's own starter screen.
package com.cobblemon.mod.common.client.net.starter

import com.cobblemon.mod.common.net.messages.client.starter.OpenStarterUIPacket
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_437

object StarterUIPacketHandler {
    fun handle(packet: OpenStarterUIPacket, client: class_310) {
        client.method_1507(object : class_437(class_2561.method_43470("Choose your starter")) {})
    }
}
