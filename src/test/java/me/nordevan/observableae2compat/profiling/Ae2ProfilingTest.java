/*
 * Checks that AE2 grid ticks, queued callbacks and first-tick inits land in Observable's timing
 * map, keyed by dimension then block position, and drives Ae2Timing.record directly with a
 * scripted clock for nested self time, failures and the disabled path. Profiling is switched on
 * over an emptied map before each test and off after, as the profiler and Props are static and
 * shared.
 */
package me.nordevan.observableae2compat.profiling;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.*;

import appeng.api.networking.ticking.*;
import appeng.hooks.ticking.TickHandler;
import appeng.me.service.TickManagerService;
import appeng.parts.AEBasePart;
import appeng.util.BlockUpdate;

import me.nordevan.observableae2compat.ObservableAe2Compat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import observable.Observable;
import observable.Props;
import observable.server.Profiler;

import org.junit.jupiter.api.*;

class Ae2ProfilingTest {
	/**
	 * JUnit makes a new instance per test, so these fields are fresh each time; target, named
	 * outer, sits at (0, 64, 0).
	 */
	private final ServerLevel level = new ServerLevel("minecraft:overworld");
	private final BlockEntity blockEntity = new BlockEntity(level, new BlockPos(0, 64, 0));
	private final BlockPos pos = blockEntity.getBlockPos();
	private final Ae2Target target = Ae2Location.forBlockEntity(blockEntity, "outer");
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

	private Map<BlockPos, Profiler.TimingData> levelTimings() {
		return Observable.INSTANCE.getPROFILER().getBlockTimingsMap().get(level.dimension());
	}

	@Test
	void neoForgeFindsTheModNamedInItsModsToml() throws IOException {
		// Passes only if the test class path's mods.toml has a modId line equal to MOD_ID and the
		// constructor does not throw.
		var modsToml = new String(getClass().getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes());
		assertTrue(modsToml.contains("modId = \"" + ObservableAe2Compat.MOD_ID + "\""));
		new ObservableAe2Compat();
	}

	@Test
	void gridDeviceTicksAreTimedAtTheBlockEntityOfTheirNode() {
		var service = new TickManagerService();
		IGridTickable device = (node, ticksSinceLastCall) -> TickRateModulation.SLOWER;
		var partPos = new BlockPos(1, 64, 0);
		// Owners: the block entity, a part wrapping one at (1, 64, 0), and a string with no
		// position, which adds no entry, so two remain; the device's answer comes back unchanged.
		assertEquals(TickRateModulation.SLOWER, service.tickingRequest(() -> blockEntity, device, 5));
		service.tickingRequest(() -> new AEBasePart(new BlockEntity(level, partPos)), device, 5);
		assertEquals(TickRateModulation.SLOWER, service.tickingRequest(() -> "no block", device, 5));
		assertEquals(device.getClass().getName(), levelTimings().get(pos).getName());
		assertEquals(1, levelTimings().get(partPos).getTicks());
		assertEquals(2, levelTimings().size());
	}

	@Test
	void queuedBlockUpdatesAreTimedAsGlobalCallbacks() {
		var plainCallbackRan = new boolean[1];
		tickHandler.addCallable(new BlockUpdate(pos));
		// This callback has no position, so only the BlockUpdate at pos is timed.
		tickHandler.addCallable(callbackLevel -> plainCallbackRan[0] = true);
		tickHandler.onLevelTick(level);
		assertTrue(plainCallbackRan[0]);
		assertEquals(List.of(pos), level.updatedNeighbors);
		assertEquals("ae2:global_callback", levelTimings().get(pos).getName());
		assertEquals(1, levelTimings().size());
	}

	@Test
	void firstTickInitIsTimedAtTheBlockEntity() {
		var initialised = new ArrayList<BlockEntity>();
		tickHandler.addInit(blockEntity, initialised::add);
		tickHandler.onLevelTick(level);
		assertEquals(List.of(blockEntity), initialised);
		assertEquals("ae2:block_entity_init", levelTimings().get(pos).getName());
	}

	@Test
	void nestedRecordsCountSelfTimeAndRestoreTheCurrentTarget() {
		var inner = new Ae2Target(level, new BlockPos(1, 64, 0), "inner");
		// Clock reads: outer start 0, inner start 10, inner end 40, outer end 100; inner gets 30,
		// outer gets 100 minus 30, so 70 of self time.
		Ae2Timing.setClockForTest(new ArrayDeque<>(List.of(0L, 10L, 40L, 100L))::pop);
		assertEquals("outer", Ae2Timing.record(target, Object.class, () -> {
			Ae2Timing.record(inner, Object.class, () -> assertEquals("inner", Props.currentTarget.get().getName()));
			return Props.currentTarget.get().getName();
		}));
		assertEquals(70, levelTimings().get(pos).getTime());
		assertEquals(30, levelTimings().get(inner.pos()).getTime());
	}

	@Test
	void failuresOfTheActionAndOfClosingComeOut() {
		var actionFailure = new IOException();
		// With one clock value the closing read throws; that failure is suppressed into an
		// exception the action already threw, and otherwise comes out itself.
		Ae2Timing.setClockForTest(new ArrayDeque<>(List.of(0L))::pop);
		assertThrows(IOException.class, () -> Ae2Timing.record(target, Object.class, () -> {
			throw actionFailure;
		}));
		assertInstanceOf(NoSuchElementException.class, actionFailure.getSuppressed()[0]);
		Ae2Timing.setClockForTest(new ArrayDeque<>(List.of(0L))::pop);
		assertThrows(NoSuchElementException.class, () -> Ae2Timing.record(target, Object.class, () -> 1));
	}

	@Test
	void recordsNothingWhileObservableIsNotProfiling() {
		// The action still runs and its result comes back, but nothing is recorded.
		Props.notProcessing = true;
		assertEquals(1, Ae2Timing.record(target, Object.class, () -> 1));
		assertNull(levelTimings());
	}
}
