package soltevan.calculator.math;

/**
 * An expression as the user typed it, in the user's number format.
 */
public class MathExpression
{
    /**
     * Defaults to the same ',' as GROUP_CHAR; all three are public and mutable, so a number format
     * can change them.
     */
    public static char PARAMETER_COMMA_CHAR = ',';
    public static char DECIMAL_CHAR = '.';
    public static char GROUP_CHAR = ',';

    /**
     * Static, so one init call sets the number type for every expression at once.
     */
    static boolean useBigDecimal;

    final String expression;


    public MathExpression(String expression)
    {
        this.expression = expression;
    }


    /**
     * @param useBigDecimal true to calculate with BigDecimal, false with Double
     * @param includeXY for the grapher, which these sources don't hold; not used here
     * @param thirdOption for the grapher, which these sources don't hold; not used here
     */
    public static void init(boolean useBigDecimal, boolean includeXY,
            boolean thirdOption)
    {
        MathExpression.useBigDecimal = useBigDecimal;
    }
}
