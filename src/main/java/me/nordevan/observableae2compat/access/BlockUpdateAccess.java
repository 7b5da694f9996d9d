package me.nordevan.observableae2compat.access;

import net.minecraft.core.BlockPos;

/**
 * AE2's BlockUpdate implements this through BlockUpdateMixin, so queued callbacks can be placed at
 * a block.
 */
public interface BlockUpdateAccess {
	/**
	 * Exposes the queued AE2 block position.
	 */
	BlockPos observableae2compat$getPos();
}
