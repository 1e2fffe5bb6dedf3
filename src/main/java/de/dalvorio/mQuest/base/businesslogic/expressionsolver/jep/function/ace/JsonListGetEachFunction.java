/*
 * Reads the same dotted path from every element of a list and pushes the collected values as an
 * Object[]. Elements may be Maps or JSON-object strings. JsonUtils.processInput normalises each
 * element and JsonUtils.traverse walks the path.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _jsonListGetEach
 * 
 * JEP-Usage: 
 * <code>
 * 	(array) := _jsonListGetEach(parentArray, childPath)
 *  - parentArray must be an array of JSON-Objects
 *  - childPath must be a nativ String-Value
 * </code>
 * 
 */
public class JsonListGetEachFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonListGetEachFunction.class);
	
	public JsonListGetEachFunction() { }

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		// The path is on top of the stack and the list is below it. A non-list argument pushes
		// NULL_INSTANCE, whereas a non-String path pushes nothing.
		Object childPathObj = stack.pop();
		Object parentObj = stack.pop();
		boolean isArray = (parentObj instanceof Object[]);
		if (!isArray && !(parentObj instanceof List)) {
			log.error("Expecting a list!"); //$NON-NLS-1$
			stack.push(NullValueFunction.NULL_INSTANCE);
			return;
		}
		if (!(childPathObj instanceof String)) {
			log.error("Ignoring non-String input-type!");
			return;
		}
		
		// For example, "a.b" splits into the keys a and b.
		String[] path = ((String) childPathObj).split("\\.");
		
		Object[] arr;
		if (isArray) {
			arr = (Object[]) parentObj;
		} else {
			arr = ((List<?>) parentObj).toArray();	
		} 

		List<Object> result = new ArrayList<Object>();
		// Elements that are neither Map nor String are logged and skipped, and a Java null from
		// traverse is dropped, so the result can be shorter than the input. Because traverse stops
		// at the first non-map value, {"a": 5} with path a.b yields 5.
		for (Object item : arr) {
			Map<String, Object> theMap = JsonUtils.processInput(item);
			if (theMap == null) {
				log.info("Invalid input type. Expecting String or Map");
			} else {
				Object actObj = JsonUtils.traverse(theMap, path);
				if (actObj != null) {
					result.add(actObj);
				}
			}
		}

		stack.push(result.toArray(new Object[0]));
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

}
