package de.dalvorio.mQuest.base.businesslogic.di;

import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyModelProvider;

/**
 * Hands out the parts of the engine: bl() the business logic, dao() the storage, model() the
 * running survey.
 */
public interface DependencyInjection {

	Core bl();

	Core dao();

	ISurveyModelProvider model();
}
