package de.dalvorio.mQuest.adaptor;

/**
 * Platform services of the questioning environment.
 */
public interface IQuestioningEnvAdaptor {

	/**
	 * Returns null when the JSON cannot be read as the given type.
	 */
	<T> T fromJson(String json, Class<T> type);
}
