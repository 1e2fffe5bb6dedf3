/*
 * String helpers: join renders each item with String.valueOf, so null items become "null", and an
 * empty list joins to an empty string.
 */
package de.dalvorio.core.mese.util;

import java.util.List;
import java.util.stream.Collectors;

public class StringUtil {

	public static String join(List<?> items, String delimiter) {
		return items.stream().map(String::valueOf).collect(Collectors.joining(delimiter));
	}

	public static boolean isNullOrEmptyString(String s) {
		return s == null || s.isEmpty();
	}
}
