/*
 * Returns the element of a java.util.List at a numeric index and pushes it. Negative indexes count
 * from the end, and Object[] input is rejected.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _objectAtIndex
 * 
 * JEP-Usage: 
 * <code>
 * 	(obj) := _objectAtIndex(object, key)
 * 	- object must be an java-object-list java.util.List
 * 	- key must be an index Integer (negative values count from the end)
 * </code>
 */
public class ObjectAtIndexFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = 
			AbstractLoggingAdaptorFactory.get(ObjectAtIndexFunction.class);	
	
	public ObjectAtIndexFunction() {	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		// The index is on top of the stack and the list is below it.
		final Object stackObj = stack.pop();
		final Object inputObj = stack.pop();
		
		if (!(inputObj instanceof List)) {
			log.info("Invalid input type. Expecting List");
			return;
		}
		List<Object> theList = (List<Object>) inputObj;

		if (stackObj instanceof Number) { 
			// intValue truncates toward zero, so 1.9 selects index 1 and -0.5 becomes 0, the first
			// element.
			int theIndex = ((Number) stackObj).intValue();
			if (theIndex < 0) {
				// For a list of size 3, an index of -1 becomes 2 (the last element), while -4
				// becomes -1 and is rejected below.
				theIndex += theList.size();
			}
			
			// Walk into objectmodel
			if ((theIndex < 0) || (theIndex >= theList.size())) {
				// Out-of-range indexes and non-numeric keys leave nothing on the stack and only
				// write an info log entry.
				log.info("Ignoring index out of range");
			} else {
				stack.push(theList.get(theIndex));
			}

		} else {
			log.info("Ignoring non-Number input-type!");
		}
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

}
