/*
 * Builds loggers on demand. Each call returns a new adaptor bound to its tag, and get uses the
 * class's simple name as that tag.
 */
package de.dalvorio.mQuest.base.config;

import android.util.Log;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

/**
 * Hands out loggers that write through android.util.Log under the given tag.
 */
public abstract class AbstractLoggingAdaptorFactory {

	public static IMQuestLoggingAdaptor get(Class<?> c) {
		return getLoggingAdaptor(c.getSimpleName());
	}

	public static IMQuestLoggingAdaptor getLoggingAdaptor(final String tag) {
		return new IMQuestLoggingAdaptor() {
			public void info(String msg) {
				Log.i(tag, msg);
			}

			public void error(String msg) {
				Log.e(tag, msg);
			}

			// Passes the throwable on so that its stack trace is logged together with the message.
			public void error(String msg, Throwable t) {
				Log.e(tag, msg, t);
			}
		};
	}
}
