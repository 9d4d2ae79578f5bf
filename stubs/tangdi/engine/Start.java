// Stand-in for the Tangdi engine's start: fills Etf from name=value pairs, calls the abcData component
// whose @Named is the first argument with its @Named parameters, then prints the return code and Etf.
package tangdi.engine;

import com.dalledor.web.b2c.abc.abcData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import javax.inject.Named;

import tangdi.engine.context.Etf;

public class Start {
	public static void main(String[] args) throws Exception {
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			Etf.setChildValue(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Method component = find(args[0]);
		if (component == null) {
			System.err.println("unknown component: " + args[0]);
			System.exit(2);
		}
		Parameter[] params = component.getParameters();
		Object[] values = new Object[params.length];
		for (int i = 0; i < params.length; i++)
			values[i] = Etf.getChildValue(params[i].getAnnotation(Named.class).value());
		try {
			System.out.println("return code: " + component.invoke(null, values));
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			System.exit(1);
		}
		Etf.all().forEach((name, value) -> System.out.println(name + "=" + value));
	}

	private static Method find(String name) {
		for (Method m : abcData.class.getMethods()) {
			Named named = m.getAnnotation(Named.class);
			if (named != null && named.value().equals(name))
				return m;
		}
		return null;
	}
}
