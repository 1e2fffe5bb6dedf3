/*
 * An empty class with no fields or methods, so instances carry no state.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

public class ScopedScore {
}
