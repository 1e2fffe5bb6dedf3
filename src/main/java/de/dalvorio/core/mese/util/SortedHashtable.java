package de.dalvorio.core.mese.util;

public class SortedHashtable {
}
