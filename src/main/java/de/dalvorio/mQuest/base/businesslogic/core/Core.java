/*
 * Creates every business-logic part once and serves as the one object they all receive. A part
 * reaches another part, the storage layer and the running survey through that same reference.
 * Callers get a Core only from build, and each part is a final field that its getter hands out
 * unchanged. The storage objects are not held here: each DAO getter asks the factory anew, so
 * which DAO instance comes back is up to the factory.
 */
package de.dalvorio.mQuest.base.businesslogic.core;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.*;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultDAO;
import de.dalvorio.mQuest.base.dao.ISurveyStateDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

/**
 * The engine's parts, each one instance: bl() and dao() are this container itself, so both ways
 * to a part give the same object.
 */
public class Core implements DependencyInjection {

	/**
	 * The survey source behind model(). It stays null until the constructor body runs.
	 */
	private final ISurveyModelProvider model;
	/**
	 * Supplies the DAOs. Like model, it is set only after the part fields below are created.
	 */
	private final AbstractQuestioningBaseFactory factory;
	/**
	 * Field initializers run before the constructor body, so each part gets this Core while model
	 * and factory are still null. A part constructor must only store the reference and must not
	 * yet call model() or the DAO getters.
	 */
	private final QuestioningStateBL qningStateBL = new QuestioningStateBL(this);
	private final SurveyStartBL surveyStartBL = new SurveyStartBL(this);
	private final SurveyEndBL surveyEndBL = new SurveyEndBL(this);
	private final SurveyFormBL surveyFormBL = new SurveyFormBL(this);
	private final SequenceBL sequenceBL = new SequenceBL(this);
	private final SurveySequenceGeneratorBL surveySequenceGeneratorBL = new SurveySequenceGeneratorBL(this);
	private final CompositeBL compositeBL = new CompositeBL(this);
	private final CompareLoopsBL compareLoopsBL = new CompareLoopsBL(this);
	private final ResponseBL responseBL = new ResponseBL(this);
	private final ValidationBL validationBL = new ValidationBL(this);
	private final ResponseValueBL responseValueBL = new ResponseValueBL(this);
	private final QuickTestBL quickTestBL = new QuickTestBL(this);
	private final CounterBL counterBL = new CounterBL(this);
	private final DynamicChapterBL dynamicChapterBL = new DynamicChapterBL(this);
	private final ExpressionBL expressionBL = new ExpressionBL(this);
	private final JepBL jepBL = new JepBL(this);
	private final ConditionBL conditionBL = new ConditionBL(this);
	private final ChapterBL chapterBL = new ChapterBL(this);
	private final ChapterStateBL chapterStateBL = new ChapterStateBL(this);
	private final PrepareElementBL prepareElementBL = new PrepareElementBL(this);
	private final ChoiceFilterBL choiceFilterBL = new ChoiceFilterBL(this);
	private final AdoptDataSetsBL adoptDataSetsBL = new AdoptDataSetsBL(this);
	private final CompanionSurveyBL companionSurveyBL = new CompanionSurveyBL(this);
	private final AclBL aclBL = new AclBL(this);
	private final InspectionBL inspectionBL = new InspectionBL(this);
	private final GlobalVarBL globalVarBL = new GlobalVarBL(this);

	/**
	 * Private so that build is the only way in. The parts are created first, then the two
	 * arguments are stored.
	 */
	private Core(ISurveyModelProvider model, AbstractQuestioningBaseFactory factory) {
		this.model = model;
		this.factory = factory;
	}

	/**
	 * Each call makes a separate container with its own parts, so state such as AclBL's cache or
	 * ChoiceFilterBL's inputs is not shared between two Cores.
	 */
	public static Core build(ISurveyModelProvider model, AbstractQuestioningBaseFactory factory) {
		return new Core(model, factory);
	}

	/**
	 * Parts call di.bl().xxxBL(). Returning this keeps every such call inside the same container.
	 */
	@Override
	public Core bl() {
		return this;
	}

	/**
	 * Returns the same object as bl(), so storage calls go through the DAO getters at the end of
	 * this class.
	 */
	@Override
	public Core dao() {
		return this;
	}

	@Override
	public ISurveyModelProvider model() {
		return model;
	}

	public QuestioningStateBL qningStateBL() {
		return qningStateBL;
	}

	public SurveyStartBL surveyStartBL() {
		return surveyStartBL;
	}

	public SurveyEndBL surveyEndBL() {
		return surveyEndBL;
	}

	public SurveyFormBL surveyFormBL() {
		return surveyFormBL;
	}

	public SequenceBL sequenceBL() {
		return sequenceBL;
	}

	public SurveySequenceGeneratorBL surveySequenceGeneratorBL() {
		return surveySequenceGeneratorBL;
	}

	public CompositeBL compositeBL() {
		return compositeBL;
	}

	public CompareLoopsBL compareLoopsBL() {
		return compareLoopsBL;
	}

	public ResponseBL responseBL() {
		return responseBL;
	}

	public ValidationBL validationBL() {
		return validationBL;
	}

	public ResponseValueBL responseValueBL() {
		return responseValueBL;
	}

	public QuickTestBL quickTestBL() {
		return quickTestBL;
	}

	public CounterBL counterBL() {
		return counterBL;
	}

	public DynamicChapterBL dynamicChapterBL() {
		return dynamicChapterBL;
	}

	public ExpressionBL expressionBL() {
		return expressionBL;
	}

	public JepBL jepBL() {
		return jepBL;
	}

	public ConditionBL conditionBL() {
		return conditionBL;
	}

	public ChapterBL chapterBL() {
		return chapterBL;
	}

	public ChapterStateBL chapterStateBL() {
		return chapterStateBL;
	}

	public PrepareElementBL prepareElementBL() {
		return prepareElementBL;
	}

	public ChoiceFilterBL choiceFilterBL() {
		return choiceFilterBL;
	}

	public AdoptDataSetsBL adoptDataSetsBL() {
		return adoptDataSetsBL;
	}

	public CompanionSurveyBL companionSurveyBL() {
		return companionSurveyBL;
	}

	public AclBL aclBL() {
		return aclBL;
	}

	public InspectionBL inspectionBL() {
		return inspectionBL;
	}

	public GlobalVarBL globalVarBL() {
		return globalVarBL;
	}

	/**
	 * Looked up through the factory on every call rather than cached here.
	 */
	public IMQuestPropertiesDAO propertyDao() {
		return factory.getPropertiesDAO();
	}

	public IQuestionnaireDAO questionnaireDao() {
		return factory.getQuestionnaireDAO();
	}

	public IResultDAO resultDao() {
		return factory.getResultDAO();
	}

	public ISurveyStateDAO surveyStateDao() {
		return factory.getSurveyStateDAO();
	}

	public ITaskDAO taskDao() {
		return factory.getTaskDAO();
	}
}
