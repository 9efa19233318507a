package soltevan.calculator.util;

/**
 * The product's name, version, addresses and edition, set by the product's own licence class.
 */
public class License
{
    protected static Version version;
    protected static boolean versionMajor;
    protected static String productName;
    protected static String fileExtension;
    protected static String pCode;
    protected static String sCode;

    protected static String storeID_free;
    protected static String storeID_standard;
    protected static String storeID_professional;

    protected static int MAX_PRECISION_FREE;
    protected static int MAX_PRECISION_STANDARD;
    protected static int MAX_FREE_EQ;

    protected static String CONTACT_URL;
    protected static String UPDATE_URL;
    protected static String PRODUCT_URL;
    protected static String BUY_URL;
    protected static String HELP_URL;
    protected static String FACEBOOK_URL;
    protected static String COMPARE_URL;
    protected static String FREE_DOWNLOAD_URL;
    protected static String WHATS_NEW_BLOG_URL;

    protected static String prefix;

    /**
     * 1 free, 2 standard, any other professional.
     */
    protected static int edition = 1;

    private static boolean hasProVersion;


    public static String productName()
    {
        return productName;
    }


    public static Version version()
    {
        return version;
    }


    public static String fileExtension()
    {
        return fileExtension;
    }


    public static boolean isWinOS()
    {
        return System.getProperty("os.name").startsWith("Windows");
    }


    public static boolean isMacOS()
    {
        return System.getProperty("os.name").startsWith("Mac");
    }


    public static boolean isLinuxOS()
    {
        return System.getProperty("os.name").startsWith("Linux");
    }


    /**
     * @param hasPro true if the product has a professional edition
     */
    public static void setHasProVersion(boolean hasPro)
    {
        hasProVersion = hasPro;
    }


    /**
     * Sets the edition and counts this use of the program.
     * <p/>
     * No serial number is registered or verified in these sources, so the edition is the free one.
     */
    public static void initLicense()
    {
        edition = 1;
        Config.getInstance().countUse();
    }
}
