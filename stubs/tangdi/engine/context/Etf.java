// Stand-in for the Tangdi engine's transaction context: only the members abcData calls, and all() for the start and tests.
package tangdi.engine.context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Etf {
	private static final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public static String getChildValue(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	public static void setChildValue(String name, String value) {
		values.put(name, value);
	}

	public static void insert2Etf(String name, List<Map<String, String>> list) {
		values.put(name, list);
	}

	public static Map<String, Object> all() {
		return values;
	}
}
