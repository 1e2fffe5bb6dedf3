package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * MathematicalFunction _findMin / _findMax
 * 
 * JEP-Usage: 
 * <code>
 * 	(expression) := _findXXXBy(listObject, selectorKeyExpression)
 * 	- listObject must be a java-object-list [Object[]] or Java-Collection (java.util.List)
 * 	- selectorKeyExpression must be a singleQuote-string-expression!
 * </code>
 * 
 * Note, that the selectorKeyExpression will be processed on each iteration 
 * with "it" := current element; keys of map elements are available as "it.key" (nested: "it.key.subkey")
 *
 */
public class FindMinMaxByFunction extends PostfixMathCommand {

	/**
	 * enum for Operation type
	 */
	public static enum Operation {
		MAX(), 
		MIN();
	}
	
	private static final IMQuestLoggingAdaptor log = 
			AbstractLoggingAdaptorFactory.get(FindMinMaxByFunction.class);
	
	private final DependencyInjection di;
	
	private final Operation operation;

	public FindMinMaxByFunction(final DependencyInjection di, final Operation operation) {
		this.di = di;		
		this.operation = operation;		
	}

	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!"); //$NON-NLS-1$
			return;
		}

		
		// JEP pushes arguments left to right, so the selector string is on top and is taken first,
		// with the list beneath it.
		Object stackObj = stack.pop();
		final Object listObject = stack.pop();
		
		Survey survey = di.model().survey();
		
		// Global-Default ...
		double resultNumber = Double.MAX_VALUE;
		
		// Without a survey no selector can be solved, so the neutral start value is pushed
		// instead: Double.MAX_VALUE for MIN and -Double.MAX_VALUE for MAX.
		if (survey == null) { 
			log.error("Survey context n/a!"); //$NON-NLS-1$
			if (operation == Operation.MIN){ 
				stack.push(Double.MAX_VALUE);
			} else {
				stack.push(-Double.MAX_VALUE);
			}
			return;
		}
		try{
			if (!(listObject instanceof Object[])&&!(listObject instanceof List)) {
				throw new IllegalArgumentException("Invalid element list!"); //$NON-NLS-1$
			}
			if (!(stackObj instanceof String)) {
				throw new IllegalArgumentException("Invalid key!"); //$NON-NLS-1$
			}
		}catch(IllegalArgumentException ex){
			// A wrong list or key type is logged and nothing is pushed as a result.
			log.error(ex.getMessage());
			return;
		}
		final List<?> list;
		if (listObject instanceof Object[]) {
			list = Arrays.asList((Object[]) listObject);
		} else {
			list = (List<?>) listObject;
		}
		
		// Prepared once, outside the loop, because the same selector is solved for every element.
		final String selectorKeyExpression = SingleQuoteCompat.prepare(((String) stackObj));

		
		
		// INIT-Start-Value ...
		// -Double.MAX_VALUE, not Double.MIN_VALUE, because MIN_VALUE is the smallest positive
		// double. An empty list, or one with no numeric results, returns these start values
		// unchanged.
		if (operation == Operation.MIN){ 
			resultNumber = Double.MAX_VALUE;
		} else {
			resultNumber = -Double.MAX_VALUE;
		}
		
		// Process ...
		for (final Object obj : list) {
			// A fresh map per element, so keys from one element's map never carry over to the next
			// element.
			final Map<String, Object> contextParameters = new HashMap<String, Object>();
			buildParameters(obj, contextParameters, "it");
			
			final JepBL expressionSolver = new JepBL(this.di);
			final Object resultObj = expressionSolver.solveExpression(selectorKeyExpression, contextParameters, 
					survey, null);
			// Null, NULL_INSTANCE and non-numeric results are skipped, not counted as zero.
			if ((resultObj != null) && (resultObj != NullValueFunction.NULL_INSTANCE) && (resultObj instanceof Number)) {
				final double iterNumber = ((Number) resultObj).doubleValue();				
				if (operation == Operation.MIN){ 
					resultNumber = Math.min(resultNumber, iterNumber);
				} else {
					resultNumber = Math.max(resultNumber, iterNumber);
				}
			}		
		}
		
		// Return result
		stack.push(resultNumber);

	}
	
	/**
	 * Binds the object under the path and, for maps, each entry under path.key, recursively. For
	 * example, {a:{b:2}} binds it, it.a and it.a.b = 2.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> buildParameters(final Object object, final Map<String, Object> map, final String currentIterationPath) {
		map.put(currentIterationPath, object);
		
		if (object instanceof Map) {
			for (final Map.Entry<String, ?> e : ((Map<String, ?>) object).entrySet()) {
				final String newIterationPath = currentIterationPath + "." + e.getKey();
				buildParameters(e.getValue(), map, newIterationPath);
			}
		}
		
		return map;
	}

	@Override
	public int getNumberOfParameters() {
		// Two arguments: the list, then the selector expression.
		return 2;
	}

}
