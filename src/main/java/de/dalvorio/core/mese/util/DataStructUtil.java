/*
 * Membership test by equals over a list view of the array; null matches null entries.
 */
package de.dalvorio.core.mese.util;

import java.util.Arrays;

public class DataStructUtil {

	public static boolean arrayContains(Object[] array, Object value) {
		return Arrays.asList(array).contains(value);
	}
}
