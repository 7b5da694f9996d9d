// Stand-in for Minecraft's level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class Level {
	public final List<BlockPos> updatedNeighbors = new ArrayList<>();
	private final String dimension;

	public Level(String dimension) {
		this.dimension = dimension;
	}

	public String dimension() {
		return dimension;
	}

	/**
	 * Only records pos, unlike Minecraft, which notifies neighbouring blocks.
	 */
	public void updateNeighborsAt(BlockPos pos) {
		updatedNeighbors.add(pos);
	}
}
