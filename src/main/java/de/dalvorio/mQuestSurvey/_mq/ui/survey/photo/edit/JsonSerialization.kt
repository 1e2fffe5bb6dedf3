/*
 * Declares an empty interface; implementing it adds no members or behaviour.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

interface JsonSerialization
