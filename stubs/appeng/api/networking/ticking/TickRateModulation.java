// Stand-in for AE2's tick rate answer.
package appeng.api.networking.ticking;

public enum TickRateModulation {
	SLOWER, SAME
}
