package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

/**
 * Nested expressions arrive inside a JEP string, so their own strings are single-quoted; JEP reads
 * only double-quoted strings.
 */
public final class SingleQuoteCompat {

	private SingleQuoteCompat() {
	}

	public static String prepare(final String expression) {
		return expression.replace('\'', '"');
	}
}
