package soltevan.calculator.math;

/**
 * A number type of the calculator's own, which results pass through as written.
 */
public abstract class Num extends Number
{
    private static final long serialVersionUID = 1L;
}
