// Stand-in for AE2's grid tick manager.
package appeng.me.service;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;

public class TickManagerService {
	private boolean monitor;
	private long monitoredNanos;

	public TickRateModulation tickingRequest(IGridNode node, IGridTickable tickable, int ticksSinceLastCall) {
		return unsafeTickingRequest(node, tickable, ticksSinceLastCall);
	}

	private TickRateModulation unsafeTickingRequest(IGridNode node, IGridTickable tickable, int ticksSinceLastCall) {
		if (!monitor) {
			return tickable.tickingRequest(node, ticksSinceLastCall);
		}
		long start = System.nanoTime();
		var result = tickable.tickingRequest(node, ticksSinceLastCall);
		monitoredNanos += System.nanoTime() - start;
		return result;
	}
}
