/*
 * Hands out the survey that the model currently holds.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.Survey;

public interface ISurveyModelProvider {

	Survey survey();
}
