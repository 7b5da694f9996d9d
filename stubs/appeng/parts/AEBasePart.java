// Stand-in for AE2's cable bus part.
package appeng.parts;

import net.minecraft.world.level.block.entity.BlockEntity;

public record AEBasePart(BlockEntity getBlockEntity) {
}
