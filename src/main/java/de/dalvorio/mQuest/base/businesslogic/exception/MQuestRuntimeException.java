/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package de.dalvorio.mQuest.base.businesslogic.exception;

public class MQuestRuntimeException extends RuntimeException {
}
