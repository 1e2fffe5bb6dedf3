/*
 * An empty class that declares no fields, constructors or methods of its own.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit.custom;

public class Contract {
}
