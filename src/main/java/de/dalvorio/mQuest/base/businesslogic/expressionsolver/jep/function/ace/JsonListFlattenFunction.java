/*
 * Flattens a list by exactly one level. Nested Object[] or List elements are spliced in, other
 * elements are kept as they are, and the result is pushed as a new Object[].
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _jsonListFlatten
 * 
 * JEP-Usage: 
 * <code>
 * 	(act) := _jsonListFlatten(originalList)
 *  - originalList must be an Array
 * </code>
 * 
 */
public class JsonListFlattenFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonListFlattenFunction.class);
	
	public JsonListFlattenFunction() { }

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		Object listObject = stack.pop();
		// Only an Object[] is accepted at the top level. A List argument is logged as an error and
		// nothing is pushed.
		if (!(listObject instanceof Object[])) {
			log.error("Expecting a list!"); //$NON-NLS-1$
			return;
		}
		
		Object[] arr = (Object[]) listObject;
		List<Object> result = new ArrayList<Object>();
		// Deeper nesting stays intact: [[1, 2], 3, [[4]]] becomes [1, 2, 3, [4]], because only the
		// outer level of each item is unpacked.
		for (Object item : arr) {
			if (item instanceof Object[]) {
				result.addAll(Arrays.asList((Object[]) item));
			} else if (item instanceof List) {
				result.addAll((List<?>) item);
			} else {
				result.add(item);
			}
		}
		
		stack.push(result.toArray(new Object[0]));
	}

	@Override
	public int getNumberOfParameters() {
		return 1;
	}

}
