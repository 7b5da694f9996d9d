/*
 * Times one AE2 call and adds the result to Observable's block timings, keyed by dimension and
 * then by position. record looks up or creates the TimingData, points Props.currentTarget at it,
 * and pushes a frame on a per-thread stack. close runs in the finally: it pops the frame, adds
 * self time and one tick, charges the elapsed time to the enclosing frame and restores the
 * previous target. Nested records must end in reverse order of starting, because close pops the
 * newest frame.
 */
package me.nordevan.observableae2compat.profiling;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;

import observable.Observable;
import observable.Props;
import observable.server.Profiler;
import observable.server.TraceMap;

public final class Ae2Timing {
	/**
	 * Per-thread stack of open timings, newest on top, so a nested call's time can be taken out of
	 * its caller's.
	 */
	private static final ThreadLocal<ArrayDeque<TimingFrame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);
	/**
	 * Nanosecond source, replaceable through the test hooks below.
	 */
	private static LongSupplier clock = System::nanoTime;

	private Ae2Timing() {
	}

	public static <T, E extends Throwable> T record(Ae2Target target, Class<?> sourceClass, CheckedSupplier<T, E> action)
			throws E {
		if (Props.notProcessing) {
			return action.get();
		}

		HashMap<BlockPos, Profiler.TimingData> timings = Observable.INSTANCE.getPROFILER()
				.getBlockTimingsMap()
				.computeIfAbsent(target.level().dimension(), ignored -> new HashMap<>());
		var data = timings.computeIfAbsent(target.pos(),
				ignored -> new Profiler.TimingData(0, 0, new TraceMap(), target.name()));
		long start = clock.getAsLong();
		// The frame keeps the previous target so close can put it back once the action ends.
		var previousTarget = Props.currentTarget.getAndSet(data);
		var frame = new TimingFrame(data, previousTarget, start);
		ArrayDeque<TimingFrame> frames = FRAMES.get();
		frames.push(frame);

		Throwable actionFailure = null;
		try {
			return action.get();
		} catch (Throwable failure) {
			actionFailure = failure;
			throw failure;
		} finally {
			// A teardown failure is thrown only when the action succeeded. Otherwise it is
			// attached as suppressed to the action's failure, which keeps propagating.
			try {
				close(frames, frame);
			} catch (RuntimeException | Error teardownFailure) {
				if (actionFailure == null) {
					throw teardownFailure;
				}
				if (actionFailure != teardownFailure) {
					actionFailure.addSuppressed(teardownFailure);
				}
			}
		}
	}

	/**
	 * Runnable form, which wraps the action as a supplier that returns null.
	 */
	public static void record(Ae2Target target, Class<?> sourceClass, Runnable action) {
		if (Props.notProcessing) {
			action.run();
			return;
		}

		record(target, sourceClass, () -> {
			action.run();
			return null;
		});
	}

	static void setClockForTest(LongSupplier testClock) {
		clock = testClock;
	}

	static void resetForTest() {
		clock = System::nanoTime;
		FRAMES.remove();
	}

	private static void close(ArrayDeque<TimingFrame> frames, TimingFrame frame) {
		long elapsed = 0;
		boolean measured = false;
		Throwable failure = null;
		try {
			elapsed = clock.getAsLong() - frame.start;
			measured = true;
		} catch (RuntimeException | Error clockFailure) {
			failure = clockFailure;
		}
		frames.poll();
		TimingFrame parent = frames.peek();

		if (measured) {
			try {
				// Self time is elapsed minus nested timings. For example, an outer call of 10 ms
				// holding an inner call of 4 ms records 4 ms for the inner call and 6 ms for the
				// outer.
				frame.data.setTime(frame.data.getTime() + elapsed - frame.childNanos);
			} catch (RuntimeException | Error timeFailure) {
				failure = appendFailure(failure, timeFailure);
			}
		}
		try {
			frame.data.setTicks(frame.data.getTicks() + 1);
		} catch (RuntimeException | Error tickFailure) {
			failure = appendFailure(failure, tickFailure);
		}
		// Without a clock reading, nothing is passed up to the parent.
		if (measured && parent != null) {
			parent.childNanos += elapsed;
		}

		try {
			Props.currentTarget.set(frame.previousTarget);
		} catch (RuntimeException | Error targetFailure) {
			failure = appendFailure(failure, targetFailure);
		}
		// The bottom frame is gone, so the thread's empty stack is dropped.
		if (parent == null) {
			FRAMES.remove();
		}
		// Each step above still runs when an earlier one fails; the first failure is thrown with
		// the later ones suppressed.
		if (failure != null) {
			rethrow(failure);
		}
	}

	/**
	 * Keeps the first failure and attaches later ones as suppressed, skipping the same object
	 * because Throwable rejects suppressing itself.
	 */
	private static Throwable appendFailure(Throwable failure, Throwable next) {
		if (failure == null) {
			return next;
		}
		if (failure != next) {
			failure.addSuppressed(next);
		}
		return failure;
	}

	/**
	 * Every catch above takes only RuntimeException or Error, so the cast to Error cannot fail.
	 */
	private static void rethrow(Throwable failure) {
		if (failure instanceof RuntimeException runtimeFailure) {
			throw runtimeFailure;
		}
		throw (Error) failure;
	}

	@FunctionalInterface
	public interface CheckedSupplier<T, E extends Throwable> {
		T get() throws E;
	}

	private static final class TimingFrame {
		private final Profiler.TimingData data;
		private final Profiler.TimingData previousTarget;
		private final long start;
		private long childNanos;

		private TimingFrame(Profiler.TimingData data, Profiler.TimingData previousTarget, long start) {
			this.data = data;
			this.previousTarget = previousTarget;
			this.start = start;
		}
	}
}
