/*
 * Turns a JSON-array string on the expression stack into a java.util.List and pushes it back as
 * the function's value. The parsing is done by the environment adaptor from the questioning base
 * factory.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _fromJsonList
 * 
 * JEP-Usage: 
 * <code>
 * 	(array) := _fromJsonList(jsonStr)
 * 	- jsonStr must be a valid JSON-array String
 * </code>
 * 
 */
public class FromJsonListFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = 
			AbstractLoggingAdaptorFactory.get(FromJsonListFunction.class);
	

	public FromJsonListFunction() {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		// The single argument is taken from the top of the stack. A non-String argument leaves
		// nothing on the stack and only writes an info log entry.
		final Object stackObj = stack.pop();
		if (stackObj instanceof String) { 
			// When the adaptor returns null, NULL_INSTANCE is pushed instead, so a String argument
			// always leaves exactly one value on the stack.
			final String item = (String) stackObj;
			
			// Parse ...
			final List<Object> list = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
					.fromJson(item, List.class);
	
			// Add result to stack ...
			stack.push((list == null) ? NullValueFunction.NULL_INSTANCE : list);
			
		} else {
			log.info("Ignoring non-String input-type!");
		}
	}

	@Override
	public int getNumberOfParameters() {
		return 1;
	}

}
