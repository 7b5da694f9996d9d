/*
 * Turns AE2 objects into timing targets. A grid node is located through its owner, either a block
 * entity or an AE2 part's host block entity, and a queued callback is located through its level
 * and position.
 */
package me.nordevan.observableae2compat.profiling;

import appeng.api.networking.IGridNode;
import appeng.parts.AEBasePart;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class Ae2Location {
	private Ae2Location() {
	}

	public static Ae2Target forNode(IGridNode node, String name) {
		var owner = node.getOwner();
		if (owner instanceof BlockEntity blockEntity) {
			return forBlockEntity(blockEntity, name);
		}
		if (owner instanceof AEBasePart part) {
			return forBlockEntity(part.getBlockEntity(), name);
		}
		return null;
	}

	public static Ae2Target forBlockEntity(BlockEntity blockEntity, String name) {
		// The cast requires a server-side level; a client level would fail here.
		return new Ae2Target((ServerLevel) blockEntity.getLevel(), blockEntity.getBlockPos(), name);
	}

	public static Ae2Target forCallback(Level level, BlockPos pos, String name) {
		return pos == null ? null : new Ae2Target((ServerLevel) level, pos, name);
	}
}
