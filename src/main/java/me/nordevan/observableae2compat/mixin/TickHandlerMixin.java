/*
 * Times AE2's queued per-level callbacks by redirecting the ILevelRunnable.call inside
 * TickHandler.processQueue. Only callbacks that expose a block position through BlockUpdateAccess
 * are timed, under that position and the label ae2:global_callback. Other callbacks run as before.
 */
package me.nordevan.observableae2compat.mixin;

import appeng.hooks.ticking.TickHandler;
import appeng.util.ILevelRunnable;

import me.nordevan.observableae2compat.access.BlockUpdateAccess;
import me.nordevan.observableae2compat.profiling.Ae2Location;
import me.nordevan.observableae2compat.profiling.Ae2Timing;

import net.minecraft.world.level.Level;

import observable.Props;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = TickHandler.class)
abstract class TickHandlerMixin {
	@Redirect(method = "processQueue", at = @At(
			value = "INVOKE", target = "Lappeng/util/ILevelRunnable;call(Lnet/minecraft/world/level/Level;)V"),
			require = 1)
	private void observableae2compat$profileCallback(ILevelRunnable callback, Level level) throws Exception {
		if (Props.notProcessing || !(callback instanceof BlockUpdateAccess blockUpdate)) {
			callback.call(level);
			return;
		}

		var target = Ae2Location.forCallback(level, blockUpdate.observableae2compat$getPos(), "ae2:global_callback");
		// The supplier returns null only to fit CheckedSupplier, and any Exception thrown by call
		// passes through record unchanged.
		Ae2Timing.record(target, callback.getClass(), () -> {
			callback.call(level);
			return null;
		});
	}
}
