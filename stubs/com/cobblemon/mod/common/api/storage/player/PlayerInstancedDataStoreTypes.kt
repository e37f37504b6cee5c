// Stand-in for Cobblemon's PlayerInstancedDataStoreTypes: only the general player data is kept.
package com.cobblemon.mod.common.api.storage.player

enum class PlayerInstancedDataStoreTypes { GENERAL }
