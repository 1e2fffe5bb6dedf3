/*
 * Builds a question's lookup list on first request and afterwards serves it from a cache keyed by
 * question id. Each call wraps the cached list in a new DefaultMutableACLSource.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lookup lists (ACL) of questions: the ';'-separated entries of questioning_question_acl_entries,
 * else the texts of the question's choices. They are kept until the variable definitions are
 * cleaned at a (re)start.
 */
public class AclBL {

	private final DependencyInjection di;
	/**
	 * Question id to its entry list. Only cleanVarDefinitions empties it, so property or choice
	 * changes after the first build are not seen until then.
	 */
	private final Map<Integer, List<String>> sources = new HashMap<>();

	public AclBL(DependencyInjection di) {
		this.di = di;
	}

	public DefaultMutableACLSource getQuestionAclSource(IBQuestionnaire questionnaire, IBResult result, IBQuestion question) {
		List<String> entries = sources.get(question.getQuestionId());
		if (entries == null) {
			String list = question.getElementProperties().get("questioning_question_acl_entries");
			entries = new ArrayList<>();
			if (list != null) {
				// split drops trailing empty strings: "a;b;" gives [a, b], while "a;;b" gives [a,
				// "", b].
				entries.addAll(Arrays.asList(list.split(";")));
			} else {
				for (IChoice choice : question.getChoices()) {
					entries.add(choice.getText());
				}
			}
			// Even an empty list is stored, so a question with neither the property nor choices is
			// not rebuilt on later calls.
			sources.put(question.getQuestionId(), entries);
		}
		// A fresh wrapper each time around the shared list, so search flags set on one returned
		// source do not carry over to the next.
		return new DefaultMutableACLSource(entries);
	}

	public void cleanVarDefinitions() {
		sources.clear();
	}
}
