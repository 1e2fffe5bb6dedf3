/*
 * Tests whether a list holds exactly the same distinct values as the remaining arguments, ignoring
 * order and duplicates. It pushes 1 or 0 onto the results stack.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.VarargFunction;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * MathematicalFunction _listMatches
 * 
 * JEP-Usage: 
 * <code>
 * 	(bool) := _listMatches(list, id2, id3, id4, ...)
 *  - list must be an Object-List [Object[]] or Java-Collection (java.util.List)
 * </code>
 * 
 */
public class ListMatchesFunction extends VarargFunction {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ListMatchesFunction.class);
	
	public ListMatchesFunction() { }

	@Override
	protected void runWithVarargs(Stack<Object> stack, Stack<Object> results) {
		// The object popped first must be the list. Every entry still on the stack afterwards
		// becomes part of the comparison set. An invalid list pushes no result.
		Object listObject = stack.pop();
		boolean isArray = (listObject instanceof Object[]);
		if (!isArray && !(listObject instanceof List)) {
			log.info("Invalid input list"); //$NON-NLS-1$
			return;
		}
		List<?> list = isArray ? Arrays.asList((Object[]) listObject) : (List<?>) listObject;
		
		Set<Object> set = new HashSet<Object>();
		while (stack.size() > 0) {
			set.add(stack.pop());
		}
		
		results.push(compare(list, set) ? 1 : 0);
	}
	
	protected boolean compare(final List<?> list, final Set<Object> set) {
		// The two containsAll checks together test set equality under equals. For example, [1, 1,
		// 2] against the ids 2 and 1 gives true, while [1, 2] against 1 gives false.
		return (list.containsAll(set) && set.containsAll(list));
    }

}
