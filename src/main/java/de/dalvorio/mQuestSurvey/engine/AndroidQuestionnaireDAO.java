package de.dalvorio.mQuestSurvey.engine;

import android.content.Context;
import com.google.gson.Gson;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoice;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads questionnaires from the JSON files in the folder "questionnaires" of the app's files; a
 * questionnaire's id is its file name:
 * <pre>
 * {"name": {"en": "Visit"}, "type": 1, "languages": ["en", "de"], "password": "secret",
 *  "keepCanceledResult": false, "properties": {"questionnaire_companion": "other.json"},
 *  "elements": [
 *   {"id": 1, "type": 1, "varname": "age", "text": {"en": "Age?", "de": "Alter?"}, "header": {..},
 *    "help": {..}, "hint": {..}, "helpImageId": "i", "attachment": "a.pdf", "precondition": "x == 1",
 *    "choiceType": 0, "choices": [{"id": 1, "text": {"en": "young"}}], "properties": {"k": "v"}},
 *   {"id": 10, "chapter": true, "overview": true, "dynamic": false, "varname": "c", "name": {..},
 *    "text": {..}, "properties": {..}, "elements": [...]}]}
 * </pre>
 * Questions and chapters share one id space; a chapter's elements follow it in questionnaire
 * order. A text missing in a language is taken from the first language. Type 2 is a continuous
 * survey.
 */
public class AndroidQuestionnaireDAO implements IQuestionnaireDAO {

	private static class Node {
		int id;
		int type;
		int choiceType;
		boolean chapter;
		boolean overview;
		boolean dynamic;
		boolean keepCanceledResult;
		String varname;
		String helpImageId;
		String attachment;
		String precondition;
		String password;
		Map<String, String> name;
		Map<String, String> text;
		Map<String, String> header;
		Map<String, String> help;
		Map<String, String> hint;
		Map<String, String> properties;
		List<String> languages;
		List<Node> elements;
		List<Node> choices;
	}

	private final File folder;
	private final Gson gson = new Gson();
	private final Map<String, IBQuestionnaire> lastRead = new HashMap<>();

	public AndroidQuestionnaireDAO(Context context) {
		folder = new File(context.getFilesDir(), "questionnaires");
	}

	@Override
	public IBQuestionnaire getQuestionnaire(String questionnaireId, String language) throws MQuestBusinessException {
		Node root;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(folder, questionnaireId)),
				StandardCharsets.UTF_8)) {
			root = gson.fromJson(in, Node.class);
		} catch (Exception e) {
			throw new MQuestBusinessException(I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
					I18NTexts.getI18NText("QUESTIONNAIRE_NOT_FOUND"));
		}
		String first = root.languages.get(0);
		String lang = root.languages.contains(language) ? language : first;
		BQuestionnaire questionnaire = new BQuestionnaire(questionnaireId, text(root.name, lang, first), root.type,
				root.keepCanceledResult, root.password, root.languages.toArray(new String[0]), lang, properties(root));
		add(questionnaire, root.elements, 0, lang, first);
		lastRead.put(lang, questionnaire);
		return questionnaire;
	}

	private void add(BQuestionnaire questionnaire, List<Node> nodes, int parentId, String lang, String first) {
		for (Node node : nodes == null ? List.<Node>of() : nodes) {
			if (node.chapter) {
				Chapter chapter = new Chapter(node.id, parentId, text(node.name, lang, first), text(node.text, lang, first),
						node.overview, node.dynamic, properties(node));
				chapter.setVarname(node.varname);
				questionnaire.add(chapter);
				add(questionnaire, node.elements, node.id, lang, first);
			} else {
				IChoice[] choices = new IChoice[node.choices == null ? 0 : node.choices.size()];
				for (int i = 0; i < choices.length; i++) {
					choices[i] = new BChoice(node.choices.get(i).id, text(node.choices.get(i).text, lang, first));
				}
				questionnaire.add(new BQuestion(node.id, parentId, node.type, node.choiceType, node.varname,
						text(node.text, lang, first), text(node.header, lang, first), text(node.help, lang, first),
						node.helpImageId, text(node.hint, lang, first), node.attachment, node.precondition, choices,
						properties(node)));
			}
		}
	}

	private static String text(Map<String, String> texts, String lang, String first) {
		return texts == null ? null : texts.containsKey(lang) ? texts.get(lang) : texts.get(first);
	}

	private static Map<String, String> properties(Node node) {
		return node.properties == null ? new HashMap<>() : node.properties;
	}

	@Override
	public IBChapter getChapter(String questionnaireId, int chapterId, String language) throws MQuestBusinessException {
		return getQuestionnaire(questionnaireId, language).getChapter(chapterId);
	}

	@Override
	public IBQuestion getQuestion(int id, IBQuestionnaire questionnaire) {
		return questionnaire.getQuestion(id);
	}

	@Override
	public IBQuestion getQuestionByPersistId(int persistId, String language) {
		IBQuestionnaire questionnaire = lastRead.get(language);
		return questionnaire == null ? null : questionnaire.getQuestion(persistId);
	}

	@Override
	public IBQuestion[] getQuestions(IBQuestionnaire questionnaire) {
		return questionnaire.getElementIds().stream().map(questionnaire::getQuestion).filter(q -> q != null)
				.toArray(IBQuestion[]::new);
	}
}
