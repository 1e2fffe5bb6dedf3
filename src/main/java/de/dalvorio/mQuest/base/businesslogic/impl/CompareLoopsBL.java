/*
 * Fills a CompositeCompareModel whose header, rows and value lists grow in step. The header and
 * the question rows are built first, then prepareCompositeCompareModel adds one column for each
 * other iteration of the result's dynamic chapter.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares a composite in a dynamic chapter with the other iterations: the first column names the
 * questions, one column per other iteration holds its answers.
 */
public class CompareLoopsBL {

	private final DependencyInjection di;

	public CompareLoopsBL(DependencyInjection di) {
		this.di = di;
	}

	public void buildCompositeCompareHeader(CompositeCompareModel model, IBQuestion firstQuestion, IBQuestionnaire questionnaire) {
		model.getHeader().add(firstQuestion.getHeader() == null ? "" : firstQuestion.getHeader());
	}

	public void buildCompareQuestionRow(CompositeCompareModel model, IBQuestion question, IBQuestionnaire questionnaire) {
		// Each row gets its own value list at the same index, which prepareCompositeCompareModel
		// appends to; rows added later get no earlier columns.
		model.getRows().add(question);
		model.getValues().add(new ArrayList<>());
	}

	public void prepareCompositeCompareModel(CompositeCompareModel model, Chapter chapter, IBQuestionnaire questionnaire,
			IBResult result) {
		int dynChapterId = result.getDynamicChapterId();
		// -1 means the result is outside any dynamic chapter, so no columns are added.
		if (dynChapterId == -1) {
			return;
		}
		List<DynamicChapterIteration> iterations = di.bl().dynamicChapterBL().getDynamicChapterIterations(dynChapterId, result);
		for (int i = 0; i < iterations.size(); i++) {
			int iterationId = iterations.get(i).getIterationId();
			if (iterationId == result.getDynamicIterationId()) {
				continue;
			}
			// Columns are labelled by their 1-based position, not by iteration id: with ids 1, 2
			// and 4 and iteration 2 running, the headers are 'Name 1' and 'Name 3'.
			model.getHeader().add(questionnaire.getChapter(dynChapterId).getName() + " " + (i + 1));
			for (int row = 0; row < model.getRows().size(); row++) {
				// Responses within an iteration are keyed questionId@iterationId, e.g. 17@4; a
				// missing response shows as empty text.
				BResponse response = result.getResponses().get(model.getRows().get(row).getQuestionId() + "@" + iterationId);
				model.getValues().get(row).add(response == null ? "" : response.getResponseText());
			}
		}
	}
}
