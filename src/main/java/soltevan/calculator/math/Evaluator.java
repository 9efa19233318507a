package soltevan.calculator.math;

import java.math.BigDecimal;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Evaluates expressions typed in the user's number format.
 */
public class Evaluator
{
    private static final Evaluator instance = new Evaluator();


    public static Evaluator getInstance()
    {
        return instance;
    }


    /**
     * @return the math of the number type that {@link MathExpression#init} chose
     */
    @SuppressWarnings("unchecked")
    public MathLib<Number> getMath()
    {
        MathLib<?> math = MathExpression.useBigDecimal ? MathLib.BIG_DECIMAL
                : MathLib.DOUBLE;
        return (MathLib<Number>) math;
    }


    /**
     * @param expression the expression with the user's group, decimal and argument separators
     * @return the value of the expression
     * @throws IllegalArgumentException if the expression is not valid
     */
    public BigDecimal evaluateToBigDecimal(MathExpression expression,
            boolean option)
    {
        String text = expression.expression
                .replace(String.valueOf(MathExpression.GROUP_CHAR), "")
                .replace(MathExpression.DECIMAL_CHAR, '.')
                .replace(MathExpression.PARAMETER_COMMA_CHAR, ',');
        return BigDecimal.valueOf(new ExpressionBuilder(text).build().evaluate());
    }
}
