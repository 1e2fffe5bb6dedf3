package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _jsonMapValues
 * 
 * JEP-Usage: 
 * <code>
 * 	(obj) := _jsonMapValues(object, expression)
 *  - object may be a JS-Map or a valid JSON-String
 *  - expression must be a Singlequote-string-expression
 *  	- the expression will be solved for each entry of the map, 
 *  		the result is stored under the entry's key
 *  
 *  dedicated variables:
 *  - it.key for the key of the current entry
 *  - it.value for the value of the current entry
 * </code>
 * 
 */
public class JsonMapValuesFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonMapValuesFunction.class);
	private final DependencyInjection di;
	
	public JsonMapValuesFunction(final DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		// The expression is on top and the input map is beneath it.
		Object mapStrObj = stack.pop();
		Object inputObj = stack.pop();
		
		if (!(mapStrObj instanceof String)) {
			log.error("Expecting a string expression!");
			return;
		}
		String mapStr = SingleQuoteCompat.prepare((String) mapStrObj);
		
		// A JSON string is parsed and a Map is used directly. Any other type pushes nothing.
		Map<String, Object> inputMap = JsonUtils.processInput(inputObj);
		if (inputMap == null) {
			log.info("Invalid input type. Expecting String or Map");
			return;
		}

		Survey survey = di.model().survey();
		if (survey == null) {
			log.error("Survey context n/a!");
			return;
		}

		// A new HashMap is built, so the input map is not modified and its key order is not kept.
		Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : inputMap.entrySet()) {
			Map<String, Object> parameters = new HashMap<String, Object>();
			// "it.key" and "it.value" are flat parameter names containing a dot. "it" itself is
			// not bound.
			parameters.put("it.key", entry.getKey());
			parameters.put("it.value", entry.getValue());
			
			// Null and NULL_INSTANCE results are stored under their key, so the result always has
			// the same key set as the input.
			Object actObj = new JepBL(di).solveExpression(mapStr, parameters, survey, null);
		
			// Map as result ...
			result.put(entry.getKey(), actObj);
		}
		
		stack.push(result);
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

}
