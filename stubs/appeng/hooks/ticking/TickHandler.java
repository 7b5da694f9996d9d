// Stand-in for AE2's tick handler.
package appeng.hooks.ticking;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

import appeng.util.ILevelRunnable;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TickHandler {
	private final Queue<ILevelRunnable> callbacks = new ArrayDeque<>();
	private final Queue<ServerBlockEntityRepo.FirstTickInfo> waiting = new ArrayDeque<>();

	public void addCallable(ILevelRunnable callback) {
		callbacks.add(callback);
	}

	public void addInit(BlockEntity blockEntity, Consumer<BlockEntity> initFunction) {
		waiting.add(new ServerBlockEntityRepo.FirstTickInfo(blockEntity, initFunction));
	}

	public void onLevelTick(Level level) {
		processQueue(callbacks, level);
		waiting.forEach(ServerBlockEntityRepo.FirstTickInfo::callInit);
		waiting.clear();
	}

	private void processQueue(Queue<ILevelRunnable> queue, Level level) {
		while (!queue.isEmpty()) {
			try {
				queue.poll().call(level);
			} catch (Exception failure) {
				failure.printStackTrace();
			}
		}
	}
}
