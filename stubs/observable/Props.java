// Stand-in for Observable's profiler state.
package observable;

import java.util.concurrent.atomic.AtomicReference;

import observable.server.Profiler;

public class Props {
	public static boolean notProcessing = true;
	public static AtomicReference<Profiler.TimingData> currentTarget = new AtomicReference<>();
}
