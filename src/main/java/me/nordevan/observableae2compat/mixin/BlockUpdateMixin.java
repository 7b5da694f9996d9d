/*
 * Adds a generated getter for the pos field of AE2's BlockUpdate, exposed through
 * BlockUpdateAccess so the tick handler hook can read the position.
 */
package me.nordevan.observableae2compat.mixin;

import appeng.util.BlockUpdate;

import me.nordevan.observableae2compat.access.BlockUpdateAccess;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = BlockUpdate.class)
abstract class BlockUpdateMixin implements BlockUpdateAccess {
	@Override
	@Accessor("pos")
	public abstract BlockPos observableae2compat$getPos();
}
