package soltevan.calculator.util;

/**
 * The licence of the Smart Math Calculator.
 */
public class LicenseSMC extends License
{
}
