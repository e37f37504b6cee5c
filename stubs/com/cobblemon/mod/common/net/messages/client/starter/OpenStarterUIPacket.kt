// Stand-in for Cobblemon's OpenStarterUIPacket: asks the client to open the starter screen.
package com.cobblemon.mod.common.net.messages.client.starter

class OpenStarterUIPacket
