package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * The response on a chapter overview: its text is the id of the chosen choice, or empty.
 */
public interface IBChapterResponse extends IBResponse {
}
