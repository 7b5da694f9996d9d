// Stand-in for Observable's stack trace map.
package observable.server;

public class TraceMap {
}
