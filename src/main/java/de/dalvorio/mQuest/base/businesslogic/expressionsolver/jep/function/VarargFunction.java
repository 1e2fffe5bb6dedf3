package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Function with any number of arguments: runWithVarargs gets them with the first argument on top
 * and pushes its result, or nothing on bad input, onto results.
 */
public abstract class VarargFunction extends PostfixMathCommand {

	public VarargFunction() {
		numberOfParameters = -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		Stack<Object> args = new Stack<Object>();
		for (int i = 0; i < curNumberOfParameters; i++) {
			args.push(stack.pop());
		}
		Stack<Object> results = new Stack<Object>();
		runWithVarargs(args, results);
		stack.addAll(results);
	}

	protected abstract void runWithVarargs(Stack<Object> stack, Stack<Object> results);
}
