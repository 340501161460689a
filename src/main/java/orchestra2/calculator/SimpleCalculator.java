package orchestra2.calculator;

import orchestra2.kernel.StopFlag;

/**
 * A calculator without unknowns: it only evaluates, with no Newton step.
 */
public class SimpleCalculator extends Calculator {

	public SimpleCalculator(Calculator calculator) {
		super(calculator);
	}

	@Override
	boolean solve(StopFlag stopFlag) {
		return true;
	}
}
