// Stand-in for Cobblemon's FloatingState: the pose state of a model widget, with nothing to hold here.
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState
