// Stand-in for Minecraft's level: keeps the positions whose neighbours were updated.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;

public class Level {
	public final List<BlockPos> updatedNeighbors = new ArrayList<>();
	private final ResourceKey<Level> dimension;

	public Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public void updateNeighborsAt(BlockPos pos) {
		updatedNeighbors.add(pos);
	}
}
