/*
 * Pushes the number 1 when the argument is an empty Object[] or List and 0 otherwise, so the
 * yes/no result is numeric rather than a Boolean.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _listIsEmpty
 * 
 * JEP-Usage: 
 * <code>
 * 	(bool) := _listIsEmpty(list)
 *  - list must be an Object-List [Object[]] or Java-Collection (java.util.List)
 * </code>
 * 
 */
public class ListIsEmptyFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ListIsEmptyFunction.class);
	
	public ListIsEmptyFunction() { }

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		Object listObject = stack.pop();
		boolean isArray = (listObject instanceof Object[]);
		// Any other argument type, a JSON string included, is logged and leaves nothing on the
		// stack.
		if (!isArray && !(listObject instanceof List)) {
			log.info("Invalid input list"); //$NON-NLS-1$
			return;
		}
		
		int res = isArray ? ((Object[]) listObject).length : ((List<?>) listObject).size();
		// For example, an array of length 0 gives 1, and a list with three entries gives 0.
		stack.push(res == 0 ? 1 : 0);
	}

	@Override
	public int getNumberOfParameters() {
		return 1;
	}

}
