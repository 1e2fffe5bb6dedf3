package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _jsonGet
 * 
 * JEP-Usage: 
 * <code>
 * 	(act) := _jsonGet(jsObj, key)
 * 	- jsObj may be a JS-Map or a valid JSON-String
 * 	- key must be a valid String. May use '.' to traverse inside the hierarchy '(key.subkey.subkey2...)'
 * </code>
 */
public class JsonGetFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = 
			AbstractLoggingAdaptorFactory.get(JsonGetFunction.class);	
	
	public JsonGetFunction() { }

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		// The key is on top and the input object is beneath it.
		final Object stackObj = stack.pop();
		final Object inputObj = stack.pop();
		
		// A JSON string is parsed and a Map is used directly. Any other type leaves no result on
		// the stack.
		Map<String, Object> theMap = JsonUtils.processInput(inputObj);
		if (theMap == null) {
			log.info("Invalid input type. Expecting String or Map");
			return;
		}

		if (stackObj instanceof String) { 
			// Split on a literal dot, so "a.b.c" becomes [a, b, c]. The walk stops at the first
			// non-map value and returns that value.
			final String theKey  = (String) stackObj;
			
			// Walk into objectmodel
			Object actObj = JsonUtils.traverse(theMap, theKey.split("\\."));
			
			// Add result to stack ...
			if ((actObj == null) || (actObj == NullValueFunction.NULL_INSTANCE)) {
				// A missing key and a stored NULL_INSTANCE both produce the single NULL_INSTANCE
				// marker.
				stack.push(NullValueFunction.NULL_INSTANCE);
			} else {
				stack.push(actObj);
			}
		} else {
			log.info("Ignoring non-String input-type!");
		}
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

}
