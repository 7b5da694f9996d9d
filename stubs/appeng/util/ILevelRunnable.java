// Stand-in for AE2's queued level callback.
package appeng.util;

import net.minecraft.world.level.Level;

public interface ILevelRunnable {
	void call(Level level) throws Exception;
}
