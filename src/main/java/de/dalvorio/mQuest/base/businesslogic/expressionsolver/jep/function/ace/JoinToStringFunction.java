/*
 * Joins the elements of an Object[] or List into one String, with the delimiter only between
 * neighbours, and pushes that String. Each element is rendered by StringBuilder.append(Object), so
 * a null element appears as the text null.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _joinToString
 * 
 * JEP-Usage: 
 * <code>
 * 	(str) := _joinToString(list, delimiter)
 *  - list must be an Object-List [Object[]] or Java-Collection (java.util.List)
 *  - delimiter must be a native String!
 * </code>
 * 
 */
public class JoinToStringFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JoinToStringFunction.class);
	
	public JoinToStringFunction() { }

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		// The delimiter is on top of the stack and the list is below it. Both are popped before
		// any check, and a failed check returns without pushing a result.
		Object delimiterObj = stack.pop();
		Object listObject = stack.pop();
		boolean isArray = (listObject instanceof Object[]);
		if (!isArray && !(listObject instanceof List)) {
			log.info("Expecting list, got: " + listObject); //$NON-NLS-1$
			return;
		}
		if (!(delimiterObj instanceof String)) {
			log.info("Invalid delimiter. Expecting String!");
			return;
		}
		
		List<?> list;
		// Arrays.asList wraps the array without copying, so both input kinds are read through the
		// same List interface below.
		if (isArray) {
			list = Arrays.asList((Object[]) listObject);
		} else {
			list = (List<?>) listObject;
		}
		
		StringBuilder s = new StringBuilder();
		for (int i=0; i<list.size(); i++) {
			s.append(list.get(i));
			// This guard skips the delimiter after the last element: [a, b, c] with "," gives
			// "a,b,c", and an empty list gives "".
			if (i < list.size()-1) {
				s.append(delimiterObj);
			}
		}
		
		stack.push(s.toString());
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

}
