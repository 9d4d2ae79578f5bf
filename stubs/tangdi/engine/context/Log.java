// Stand-in for the Tangdi engine's log: formats with %s only when arguments are given.
package tangdi.engine.context;

public class Log {
	public static void info(String message, Object... args) {
		System.out.println(args.length == 0 ? message : String.format(message, args));
	}
}
