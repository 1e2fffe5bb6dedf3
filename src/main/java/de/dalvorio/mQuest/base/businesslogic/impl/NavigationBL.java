/*
 * Builds the fast chapter navigation from the result's questioning tree, which maps each element
 * id to its parent id; every climb stops at null or at an id of 0 or below. findNavigationRoot
 * picks the root chapter, and buildNavigationModel lists that root and its sub-chapters depth
 * first. The two mark methods then flag items of that model: the one around the current element
 * and the one around the navigation trail element.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItemType;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Fast chapter navigation: the outermost overview with fast navigation around the current element
 * and its sub-chapters, overviews with their own sub-chapters.
 */
public class NavigationBL {

	private final DependencyInjection di;

	public NavigationBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Root is overwritten at every match while climbing from the element itself, so the outermost
	 * enabled overview wins. Example: element 12 in enabled overview 7, which lies in enabled
	 * overview 3, gives 3. Null when current is null or no ancestor qualifies.
	 */
	public IBChapter findNavigationRoot(ISurveyElement current, Survey survey) {
		if (current == null) {
			return null;
		}
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBChapter root = null;
		Integer id = current.getSurveyElementId();
		while (id != null && id > 0) {
			Chapter chapter = questionnaire.getChapter(id);
			if (chapter != null && chapter.isChapteroverview() && ElementPropertiesReader.isFastChapterNavigationEnabled(chapter)) {
				root = chapter;
			}
			id = survey.getResult().getQuestioningTree().get(id);
		}
		return root;
	}

	public NavigationModel buildNavigationModel(IBChapter root) {
		List<NavigationItem> items = new ArrayList<>();
		items.add(new NavigationItem(root.getChapterId(), 0, NavigationItemType.NAVIGATION_OVERVIEW, root.getName()));
		// The root sits at level 0 and its direct sub-chapters at level 1. Chapters are read from
		// the survey held by the model, not from the root.
		addChapters(root.getChapterId(), 1, items, di.model().survey().getQuestionnaire());
		return new NavigationModel(items.toArray(new NavigationItem[0]));
	}

	/**
	 * Children are found by scanning every chapter for a matching parent id, so their order
	 * follows the order of the chapters map's values. Only overviews recurse; other chapters
	 * become leaf NAVIGATION_CHILD items.
	 */
	private void addChapters(int parentId, int level, List<NavigationItem> items, IBQuestionnaire questionnaire) {
		for (Chapter chapter : questionnaire.getChapters().values()) {
			if (chapter.getParentId() == parentId) {
				items.add(new NavigationItem(chapter.getChapterId(), level, chapter.isChapteroverview()
						? NavigationItemType.NAVIGATION_OVERVIEW : NavigationItemType.NAVIGATION_CHILD, chapter.getName()));
				if (chapter.isChapteroverview()) {
					addChapters(chapter.getChapterId(), level + 1, items, questionnaire);
				}
			}
		}
	}

	/**
	 * The item of the innermost listed chapter around the element, or null.
	 */
	private NavigationItem itemOf(int elementId, NavigationModel model, Survey survey) {
		Integer id = elementId;
		// The climb starts at the element itself, so the first id that has an item is the
		// innermost listed chapter.
		while (id != null && id > 0) {
			for (NavigationItem item : model.getItems()) {
				if (item.getItemId() == id) {
					return item;
				}
			}
			id = survey.getResult().getQuestioningTree().get(id);
		}
		return null;
	}

	public void markPositionInNavigation(ISurveyElement current, NavigationModel model, Survey survey) {
		NavigationItem item = itemOf(current.getSurveyElementId(), model, survey);
		if (item != null) {
			item.setHereIam(true);
		}
	}

	public void markNavigationTrail(NavigationModel model, Survey survey) {
		NavigationItem item = itemOf(survey.getNavigationTrailElementId(), model, survey);
		// The trail item is skipped when it already holds the current-position flag, which
		// requires markPositionInNavigation to have run on the same model first.
		if (item != null && !item.hereIam()) {
			item.setRecentVisit(true);
		}
	}
}
