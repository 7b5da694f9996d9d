// Stand-in for Minecraft's block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record BlockEntity(Level getLevel, BlockPos getBlockPos) {
}
