/*
 * Drives the compat mod through AE2 grid ticks, queued callbacks and a first-tick init, then
 * prints every timing Observable's profiler holds, one line per dimension and block position.
 */
package me.nordevan.observableae2compat;

import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.hooks.ticking.TickHandler;
import appeng.me.service.TickManagerService;
import appeng.parts.AEBasePart;
import appeng.util.BlockUpdate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import observable.Observable;
import observable.Props;

public final class Example {
	public static void main(String[] args) {
		new ObservableAe2Compat();
		// Profiling is on only while notProcessing is false, so all ticks below fall between these
		// two assignments.
		Props.notProcessing = false;
		var level = new ServerLevel("minecraft:overworld");
		var service = new TickManagerService();
		IGridTickable device = (node, ticksSinceLastCall) -> TickRateModulation.SAME;
		// Each lambda serves as the grid node, its getOwner giving a block entity, a part wrapping
		// one, or a string with no position.
		service.tickingRequest(() -> new BlockEntity(level, new BlockPos(0, 64, 0)), device, 1);
		service.tickingRequest(() -> new AEBasePart(new BlockEntity(level, new BlockPos(1, 64, 0))), device, 1);
		service.tickingRequest(() -> "no block", device, 1);
		var tickHandler = new TickHandler();
		tickHandler.addCallable(new BlockUpdate(new BlockPos(2, 64, 0)));
		tickHandler.addCallable(callbackLevel -> { });
		tickHandler.addInit(new BlockEntity(level, new BlockPos(3, 64, 0)), blockEntity -> { });
		// One level tick first drains the queued callbacks, then runs the waiting init.
		tickHandler.onLevelTick(level);
		Props.notProcessing = true;

		Observable.INSTANCE.getPROFILER().getBlockTimingsMap().forEach((dimension, timings) -> timings.forEach(
				(pos, data) -> System.out.printf("%s %s %s ticks=%d time=%dns%n", dimension, pos,
						data.getName(), data.getTicks(), data.getTime())));
	}
}
