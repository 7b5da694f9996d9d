// Stand-in for AE2's queued neighbour update.
package appeng.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BlockUpdate implements ILevelRunnable {
	private final BlockPos pos;

	public BlockUpdate(BlockPos pos) {
		this.pos = pos;
	}

	@Override
	public void call(Level level) {
		level.updateNeighborsAt(pos);
	}
}
