/*
 * Builds a JEP parser with the standard and questionnaire functions on each call, binds the given
 * parameters as variables and evaluates one expression. ExpressionBL feeds it the response
 * variables. A parse or evaluation failure is logged and turned into null.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FindMinMaxByFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FromJsonListFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JoinToStringFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonGetFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonGetOrDefaultFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonListFlattenFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonListGetEachFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonListMapValuesFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonMapValuesFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListIsEmptyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListMatchesFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.NullValueFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ObjectAtIndexFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FindMinMaxByFunction.Operation;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey.modules.functions.PlatformFunctionsProvider;

import java.util.Map;

import org.nfunk.jep.JEP;
import org.nfunk.jep.TokenMgrError;
import org.nfunk.jep.function.PostfixMathCommandI;

/**
 * Solves expressions with JEP: its standard functions and constants, the questionnaire functions
 * and the platform functions. Every solve uses a fresh parser, so nested expressions of the
 * functions have the full set as well.
 */
public class JepBL {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JepBL.class);

	private final DependencyInjection di;

	public JepBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Binds the parameters as variables (null as NULL_INSTANCE) and returns the expression's
	 * value, or null when it cannot be parsed or evaluated.
	 */
	public Object solveExpression(String expression, Map<String, Object> parameters, Survey survey, Object element) {
		// A new parser per call keeps the variables of one solve out of the next, at the cost of a
		// full function setup each time.
		JEP jep = new JEP();
		jep.addStandardFunctions();
		// Adds JEP's built-in functions, such as sin and sqrt, and constants, such as pi and e.
		jep.addStandardConstants();
		jep.addFunction("_findMinBy", new FindMinMaxByFunction(di, Operation.MIN));
		jep.addFunction("_findMaxBy", new FindMinMaxByFunction(di, Operation.MAX));
		jep.addFunction("_fromJsonList", new FromJsonListFunction());
		jep.addFunction("_joinToString", new JoinToStringFunction());
		jep.addFunction("_jsonGet", new JsonGetFunction());
		jep.addFunction("_jsonGetOrDefault", new JsonGetOrDefaultFunction());
		jep.addFunction("_jsonListFlatten", new JsonListFlattenFunction());
		jep.addFunction("_jsonListGetEach", new JsonListGetEachFunction());
		jep.addFunction("_jsonListMapValues", new JsonListMapValuesFunction(di));
		// The same function class is also bound under the name 'function', as a second instance.
		jep.addFunction("function", new JsonListMapValuesFunction(di));
		jep.addFunction("_jsonMapValues", new JsonMapValuesFunction(di));
		jep.addFunction("_listIsEmpty", new ListIsEmptyFunction());
		jep.addFunction("_listMatches", new ListMatchesFunction());
		jep.addFunction("_objectAtIndex", new ObjectAtIndexFunction());
		// Platform functions are added last, so one with the name of a function above replaces it
		// in the parser.
		for (Map.Entry<String, PostfixMathCommandI> f : PlatformFunctionsProvider.Companion.getProvider().getFunctions().get().entrySet()) {
			jep.addFunction(f.getKey(), f.getValue());
		}
		for (Map.Entry<String, Object> p : parameters.entrySet()) {
			// Unanswered responses arrive as null and are bound as NULL_INSTANCE, which
			// ExpressionBL.format turns into empty text.
			jep.addVariable(p.getKey(), p.getValue() == null ? NullValueFunction.NULL_INSTANCE : p.getValue());
		}
		try {
			return jep.evaluate(jep.parse(expression));
		} catch (Exception | TokenMgrError e) {
			log.error("Cannot solve expression " + expression + ": " + e);
			// Callers get null for any failure: ConditionBL counts it as false and
			// ExpressionBL.format as empty text.
			return null;
		}
	}
}
