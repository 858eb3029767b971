package formula;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Evaluates a bar formula (numbers, + - * /, brackets) the same way CalculatorDialog evaluates
 * typed input. A formula that cannot be evaluated gives NaN.
 */
public class FormulaEvaluator {
    private final String expression;

    public FormulaEvaluator(String expression) {
        this.expression = expression;
    }

    public double evaluate() {
        try {
            return new ExpressionBuilder(expression).build().evaluate();
        } catch (Exception e) {
            return Double.NaN;
        }
    }
}
