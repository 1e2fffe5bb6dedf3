/*
 * Static helpers shared by the JSON list and map functions. They normalise stack arguments into
 * Maps or Lists, parsing Strings with the environment adaptor's fromJson, and they resolve dotted
 * key paths.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

	private JsonUtils() {
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> processInput(final Object inputObj) {
		// Any other type returns null, which the callers treat as invalid input. A Map argument is
		// returned as the same instance, not a copy.
		if (inputObj instanceof String) { // JSON-STRING
			// we have a JSON-String
			String jsObj = (String) inputObj;
			// Parse ...
			return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(jsObj, Map.class);
		} else if (inputObj instanceof Map) {
			return (Map<String, Object>) inputObj;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Object> processInputAsList(final Object inputObj) {
		if (inputObj instanceof String) { // JSON-STRING
			// we have a JSON-String
			String jsObj = (String) inputObj;
			// Parse ...
			return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(jsObj, List.class);
		} else if (inputObj instanceof List) {
			return (List<Object>) inputObj;
		} else if (inputObj instanceof Object[]) {
			// An Object[] becomes a fixed-size List view backed by the array.
			return Arrays.asList((Object[]) inputObj);
		} else {
			return null;
		}
	}

	/**
	 * Walks along the given keys; stops at the first non-map value and returns it.
	 */
	@SuppressWarnings("unchecked")
	public static Object traverse(final Map<String, Object> theMap, String... keys) {
		// With no keys, the map itself is returned. For {"a": {"b": 5}}, the keys a, b give 5; the
		// keys a, b, c also give 5; the keys a, x give null.
		Object actObj = theMap;
		for (String key : keys) {
			if (actObj instanceof Map) {
				actObj = ((Map<String, Object>) actObj).get(key);
			} else {
				break;
			}
		}
		return actObj;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> buildParameters(Object obj) {
		final Map<String, Object> map = new HashMap<String, Object>();
		
		if (obj instanceof Map) {
			for (final Map.Entry<String, ?> e : ((Map<String, ?>) obj).entrySet()) {
				final String newIterationPath = "it." + e.getKey();
				map.put(newIterationPath, e.getValue());
			}
			
		} else {
			map.put("it", obj);
		}
		
		return map;
	}	

}
