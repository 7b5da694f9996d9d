// Stand-in for AE2's repository of block entities waiting for their first tick.
package appeng.hooks.ticking;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

class ServerBlockEntityRepo {
	record FirstTickInfo<T extends BlockEntity>(T blockEntity, Consumer<? super T> initFunction) {
		void callInit() {
			initFunction.accept(blockEntity);
		}
	}
}
