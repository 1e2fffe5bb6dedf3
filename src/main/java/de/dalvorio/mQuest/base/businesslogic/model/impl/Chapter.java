package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.util.Map;

/**
 * A chapter of a questionnaire. Shown as an element it is an overview (type 101) of its
 * sub-chapters, a dynamic chapter overview (102) of its iterations or a validation overview (103)
 * of incomplete chapters; its choices are then BChapterChoices.
 */
public class Chapter extends BElement implements IBChapter {

	private final int parentId;
	private final String name;
	private final boolean chapteroverview;
	private final boolean dynamicChapter;

	public Chapter(int id, int parentId, String name, String text, boolean chapteroverview, boolean dynamicChapter,
			Map<String, String> properties) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.text = text;
		this.chapteroverview = chapteroverview;
		this.dynamicChapter = dynamicChapter;
		this.elementProperties = properties;
		this.type = dynamicChapter ? 102 : 101;
	}

	@Override
	public int getChapterId() {
		return id;
	}

	@Override
	public int getParentId() {
		return parentId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isChapteroverview() {
		return chapteroverview;
	}

	@Override
	public boolean isDynamicChapter() {
		return dynamicChapter;
	}
}
