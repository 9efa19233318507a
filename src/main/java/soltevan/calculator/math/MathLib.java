package soltevan.calculator.math;

import java.math.BigDecimal;

import org.apfloat.Apfloat;

/**
 * Number operations of one number type.
 *
 * @param <T> the number type
 */
public abstract class MathLib<T extends Number>
{
    static final MathLib<Double> DOUBLE = new MathLib<Double>()
    {
        @Override
        public Double createNumber(BigDecimal value)
        {
            return value.doubleValue();
        }


        @Override
        public Number toRadix(Number number, int radix)
        {
            return new Apfloat(number.doubleValue()).toRadix(radix);
        }
    };

    static final MathLib<BigDecimal> BIG_DECIMAL = new MathLib<BigDecimal>()
    {
        @Override
        public BigDecimal createNumber(BigDecimal value)
        {
            return value;
        }


        @Override
        public Number toRadix(Number number, int radix)
        {
            return new Apfloat((BigDecimal) number).toRadix(radix);
        }
    };


    public abstract T createNumber(BigDecimal value);


    /**
     * @return the number in the given base
     */
    public abstract Number toRadix(Number number, int radix);


    /**
     * @return the number written in its own base, "ff" for 255 in base 16
     */
    public String toString(Number number)
    {
        return number instanceof Apfloat ? ((Apfloat) number).toString(true)
                : number.toString();
    }
}
