/*
 * Holds the server level, block position and label that a timing is filed under.
 */
package me.nordevan.observableae2compat.profiling;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public record Ae2Target(ServerLevel level, BlockPos pos, String name) {
}
