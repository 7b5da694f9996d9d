/*
 * Times each AE2 grid device tick by redirecting the tickingRequest calls inside
 * TickManagerService.unsafeTickingRequest. The time is filed under the position of the node's
 * block entity and the tickable's class name. The returned TickRateModulation is handed back
 * unchanged, so AE2's tick scheduling sees the same result.
 */
package me.nordevan.observableae2compat.mixin;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.me.service.TickManagerService;

import me.nordevan.observableae2compat.profiling.Ae2Location;
import me.nordevan.observableae2compat.profiling.Ae2Timing;

import observable.Props;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = TickManagerService.class)
abstract class TickManagerServiceMixin {
	/**
	 * With require = 2, both tickingRequest call sites in the method must match, or the mixin
	 * fails to apply.
	 */
	@Redirect(method = "unsafeTickingRequest", at = @At(
			value = "INVOKE", target = "Lappeng/api/networking/ticking/IGridTickable;tickingRequest(Lappeng/api/networking/IGridNode;I)Lappeng/api/networking/ticking/TickRateModulation;"),
			require = 2)
	private TickRateModulation observableae2compat$profileDevice(IGridTickable tickable, IGridNode node,
			int ticksSinceLastCall) {
		if (Props.notProcessing) {
			return tickable.tickingRequest(node, ticksSinceLastCall);
		}

		var tickableClass = tickable.getClass();
		var target = Ae2Location.forNode(node, tickableClass.getName());
		// Owners that are neither block entities nor AE2 parts have no position, so they run
		// untimed.
		if (target == null) {
			return tickable.tickingRequest(node, ticksSinceLastCall);
		}

		return Ae2Timing.record(target, tickableClass, () -> tickable.tickingRequest(node, ticksSinceLastCall));
	}
}
