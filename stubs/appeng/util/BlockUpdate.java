// Stand-in for AE2's queued neighbour update.
package appeng.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record BlockUpdate(BlockPos pos) implements ILevelRunnable {
	@Override
	public void call(Level level) {
		level.updateNeighborsAt(pos);
	}
}
