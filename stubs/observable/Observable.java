// Stand-in for Observable's mod object.
package observable;

import observable.server.Profiler;

public class Observable {
	public static final Observable INSTANCE = new Observable();
	private final Profiler profiler = new Profiler();

	public Profiler getPROFILER() {
		return profiler;
	}
}
