package soltevan.calculator.util;

/**
 * The version of the program, as major and minor number.
 */
public class Version
{
    private final int major;
    private final int minor;


    public Version(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
    }


    /**
     * @return the version as a number, 8.4 for version 8.4
     */
    public float toFloat()
    {
        return Float.parseFloat(toString());
    }


    @Override
    public String toString()
    {
        return major + "." + minor;
    }
}
