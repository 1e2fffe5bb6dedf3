package de.dalvorio.core.mese.util;

import java.util.LinkedHashMap;

/**
 * A questioning tree: element id to the id of its parent chapter (0 at the top), its keys in
 * questionnaire order.
 */
public class SortedHashtable extends LinkedHashMap<Integer, Integer> {
}
