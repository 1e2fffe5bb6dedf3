/*
 * A questionnaire's id, the language it is shown in and the languages it offers.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IQuestionnaire {

	String getQuestionnaireId();

	String getCurrentLanguage();

	String[] getLanguages();
}
