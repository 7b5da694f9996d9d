// Stand-in for AE2's ticking grid device.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;

public interface IGridTickable {
	TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall);
}
