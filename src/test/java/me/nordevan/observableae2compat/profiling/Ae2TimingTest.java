package me.nordevan.observableae2compat.profiling;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.hooks.ticking.TickHandler;
import appeng.me.service.TickManagerService;
import appeng.parts.AEBasePart;
import appeng.util.BlockUpdate;

import me.nordevan.observableae2compat.ObservableAe2Compat;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.common.Mod;

import observable.Observable;
import observable.Props;
import observable.server.Profiler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Ae2TimingTest {
	private final ServerLevel level = new ServerLevel(new ResourceKey<>("minecraft:overworld"));
	private final BlockEntity blockEntity = new BlockEntity(level, new BlockPos(0, 64, 0));
	private final Ae2Target outer = Ae2Location.forBlockEntity(blockEntity, "outer");
	private final TickHandler tickHandler = new TickHandler();

	@BeforeEach
	void startProfiling() {
		Props.notProcessing = false;
		Observable.INSTANCE.getPROFILER().getBlockTimingsMap().clear();
	}

	@AfterEach
	void stopProfiling() {
		Props.notProcessing = true;
		Ae2Timing.resetForTest();
	}

	private HashMap<BlockPos, Profiler.TimingData> levelTimings() {
		return Observable.INSTANCE.getPROFILER().getBlockTimingsMap().get(level.dimension());
	}

	@Test
	void neoForgeConstructsTheModNamedInItsModsToml() throws Exception {
		var modsToml = new String(getClass().getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes());
		assertTrue(modsToml.contains("modId = \"" + ObservableAe2Compat.class.getAnnotation(Mod.class).value() + "\""));
		var err = System.err;
		var log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log));
		new ObservableAe2Compat();
		System.setErr(err);
		assertTrue(log.toString().contains("Observable AE2 Compat initialized"));
	}

	@Test
	void gridDeviceTicksAreTimedAtTheBlockEntityOfTheirNode() {
		var service = new TickManagerService();
		IGridTickable device = (node, ticksSinceLastCall) -> TickRateModulation.SLOWER;
		var partHost = new BlockEntity(level, new BlockPos(2, 64, 0));
		assertEquals(TickRateModulation.SLOWER, service.tickingRequest(() -> blockEntity, device, 5));
		service.tickingRequest(() -> new AEBasePart(partHost), device, 5);
		assertEquals(TickRateModulation.SLOWER, service.tickingRequest(() -> "no block", device, 5));
		assertEquals(device.getClass().getName(), levelTimings().get(blockEntity.getBlockPos()).getName());
		assertEquals(1, levelTimings().get(partHost.getBlockPos()).getTicks());
		assertEquals(2, levelTimings().size());
	}

	@Test
	void queuedBlockUpdatesAreTimedAsGlobalCallbacks() {
		var pos = new BlockPos(3, 64, 0);
		var plainCallbackRan = new boolean[1];
		tickHandler.addCallable(new BlockUpdate(pos));
		tickHandler.addCallable(callbackLevel -> plainCallbackRan[0] = true);
		tickHandler.onLevelTick(level);
		assertEquals(List.of(pos), level.updatedNeighbors);
		assertTrue(plainCallbackRan[0]);
		assertEquals("ae2:global_callback", levelTimings().get(pos).getName());
		assertEquals(1, levelTimings().size());
	}

	@Test
	void firstTickInitIsTimedAtTheBlockEntity() {
		var initialised = new ArrayList<BlockEntity>();
		tickHandler.addInit(blockEntity, initialised::add);
		tickHandler.onLevelTick(level);
		assertEquals(List.of(blockEntity), initialised);
		assertEquals("ae2:block_entity_init", levelTimings().get(blockEntity.getBlockPos()).getName());
	}

	@Test
	void nestedRecordsCountSelfTimeAndRestoreTheCurrentTarget() {
		var inner = new Ae2Target(level, new BlockPos(1, 64, 0), "inner");
		Ae2Timing.setClockForTest(new ArrayDeque<>(List.of(0L, 10L, 40L, 100L))::poll);
		Ae2Timing.record(outer, Object.class, () -> {
			Ae2Timing.record(inner, Object.class, () -> assertEquals("inner", Props.currentTarget.get().getName()));
			assertEquals("outer", Props.currentTarget.get().getName());
		});
		assertNull(Props.currentTarget.get());
		assertEquals(70, levelTimings().get(outer.pos()).getTime());
		assertEquals(30, levelTimings().get(inner.pos()).getTime());
		assertEquals(1, levelTimings().get(inner.pos()).getTicks());
	}

	@Test
	void failuresOfTheActionAndOfClosingComeOut() {
		var clockFailure = new IllegalStateException("clock");
		var reads = new int[1];
		Ae2Timing.setClockForTest(() -> {
			if (reads[0]++ % 2 == 1) {
				throw clockFailure;
			}
			return 0;
		});
		var actionFailure = new IOException("action");
		assertSame(actionFailure, assertThrows(IOException.class, () -> Ae2Timing.record(outer, Object.class, () -> {
			throw actionFailure;
		})));
		assertArrayEquals(new Throwable[] { clockFailure }, actionFailure.getSuppressed());
		assertSame(clockFailure, assertThrows(RuntimeException.class, () -> Ae2Timing.record(outer, Object.class, () -> 1)));
		assertNull(Props.currentTarget.get());
	}

	@Test
	void recordsNothingWhileObservableIsNotProfiling() {
		Props.notProcessing = true;
		assertEquals(1, Ae2Timing.record(outer, Object.class, () -> 1));
		assertTrue(Observable.INSTANCE.getPROFILER().getBlockTimingsMap().isEmpty());
	}
}
