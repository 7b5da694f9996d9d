// Stand-in for Observable's profiler.
package observable.server;

import java.util.HashMap;

import net.minecraft.core.BlockPos;

public class Profiler {
	private final HashMap<String, HashMap<BlockPos, TimingData>> blockTimings = new HashMap<>();

	public HashMap<String, HashMap<BlockPos, TimingData>> getBlockTimingsMap() {
		return blockTimings;
	}

	public static class TimingData {
		private long time;
		private int ticks;
		private final String name;

		public TimingData(long time, int ticks, TraceMap traces, String name) {
			this.time = time;
			this.ticks = ticks;
			this.name = name;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public int getTicks() {
			return ticks;
		}

		public void setTicks(int ticks) {
			this.ticks = ticks;
		}

		public String getName() {
			return name;
		}
	}
}
