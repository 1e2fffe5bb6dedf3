package de.dalvorio.mQuest.base.businesslogic.di;

import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyModelProvider;

/**
 * Hands out the parts of the engine.
 */
public interface DependencyInjection {

	ISurveyModelProvider model();
}
