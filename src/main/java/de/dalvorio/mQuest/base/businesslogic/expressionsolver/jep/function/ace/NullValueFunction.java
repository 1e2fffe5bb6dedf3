package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

/**
 * Holds the marker that stands for null in expressions, since JEP refuses null values.
 */
public class NullValueFunction {

	public static final Object NULL_INSTANCE = new Object();
}
