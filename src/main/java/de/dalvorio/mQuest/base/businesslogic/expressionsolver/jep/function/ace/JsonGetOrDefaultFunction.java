package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _jsonGetOrDefault
 * 
 * JEP-Usage: 
 * <code>
 * 	(act) := _jsonGetOrDefault(jsObj, key, default)
 * 	- jsObj may be a JS-Map or a valid JSON-String
 * 	- key must be a valid String. Will use '.' to traverse inside the hierarchy'(key.subkey.subkey2...)'
 * 	- default must be a valid Object (primitive)
 * </code>
 */
public class JsonGetOrDefaultFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = 
			AbstractLoggingAdaptorFactory.get(JsonGetOrDefaultFunction.class);	
	
	public JsonGetOrDefaultFunction() { }

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		// Three arguments come off in reverse order: default, then key, then input.
		final Object defaultValueObj = stack.pop();
		final Object stackObj = stack.pop();
		final Object inputObj = stack.pop();
		
		Map<String, Object> theMap = JsonUtils.processInput(inputObj);
		if (theMap == null) {
			log.info("Invalid input type. Expecting String or Map");
			return;
		}
		
		if (stackObj instanceof String) { 
			// A path that hits a non-map value partway returns that value, not the default. For
			// example, {"a":5} with "a.b" gives 5.
			final String theKey  = (String) stackObj;
			
			// Walk into objectmodel
			Object actObj = JsonUtils.traverse(theMap, theKey.split("\\."));
			
			// Add result to stack ...
			if ((actObj == null) || (actObj == NullValueFunction.NULL_INSTANCE)) {
				// The default replaces both a missing value and NULL_INSTANCE. A null default is
				// itself turned into NULL_INSTANCE.
				stack.push((defaultValueObj == null) ? NullValueFunction.NULL_INSTANCE : defaultValueObj);
			} else {
				stack.push(actObj);
			}
			
		} else {
			// A non-String key pushes nothing, and the default is not used.
			log.info("Ignoring non-String input-type!");
		}
	}

	@Override
	public int getNumberOfParameters() {
		return 3;
	}

}
