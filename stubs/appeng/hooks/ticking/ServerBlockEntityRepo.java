// Stand-in for AE2's block entity repository.
package appeng.hooks.ticking;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

class ServerBlockEntityRepo {
	record FirstTickInfo(BlockEntity blockEntity, Consumer<BlockEntity> initFunction) {
		void callInit() {
			initFunction.accept(blockEntity);
		}
	}
}
