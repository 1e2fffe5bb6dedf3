package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction mapping each element of a list
 * 
 * JEP-Usage: 
 * <code>
 * 	(list) := function(input, expression)
 *  - input may be a java-object-list [Object[]], a Java-Collection (java.util.List) or a JSON-array String
 *  - expression must be a Singlequote-string-expression
 *  	- the expression will be solved for each element in the list, 
 *  		the current element is accessible as 'it'
 *  - elements resolving to null are skipped
 * </code>
 * 
 */
public class JsonListMapValuesFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonListMapValuesFunction.class);
	private final DependencyInjection di;
	
	public JsonListMapValuesFunction(final DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		// The expression is on top and the input is beneath it.
		Object mapStrObj = stack.pop();
		Object inputObj = stack.pop();
		
		if (!(mapStrObj instanceof String)) {
			log.error("Expecting a string expression!");
			return;
		}
		// Prepared once, because the same expression is solved for every element.
		String mapStr = SingleQuoteCompat.prepare((String) mapStrObj);
		
		// Accepts a JSON array string, a List or an Object[]. Anything else gives null and leaves
		// no result on the stack.
		List<Object> inputList = JsonUtils.processInputAsList(inputObj);
		if (inputList == null) {
			log.info("Invalid input type. Expecting String or List");
			return;
		}

		// Solving needs a survey, so without one nothing is pushed.
		Survey survey = di.model().survey();
		if (survey == null) {
			log.error("Survey context n/a!");
			return;
		}

		List<Object> result = new ArrayList<Object>();
		for (Object item : inputList) {
			// Only "it" is bound here. Map elements are not expanded into it.key paths.
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("it", item);
			
			Object actObj = new JepBL(di).solveExpression(mapStr, parameters, survey, null);
		
			// Collect non-null results ...
			if ((actObj != null) && (actObj != NullValueFunction.NULL_INSTANCE)) {
				// Null and NULL_INSTANCE results are dropped, so positions no longer match the
				// input. For example, mapping [1,2,3] to null for 2 gives two values.
				result.add(actObj);
			}
		}
		
		// Pushed as a List, not an Object[]. JsonListFlattenFunction rejects a List, while
		// List-accepting functions take it directly.
		stack.push(result);
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

}
