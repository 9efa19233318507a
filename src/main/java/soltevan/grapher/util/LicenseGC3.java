/*
 * Configures this grapher's edition at startup. init fills the inherited License statics with the
 * version, product name, file extension, codes, per-OS store IDs, precision and equation limits,
 * and web links. It then sets up MathExpression and calls initLicense last, so that call sees all
 * these values. The two getters map the resulting edition to limits on table rows and resolution.
 */
package soltevan.grapher.util;

import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Version;

public class LicenseGC3 extends License {

    /**
     * Row caps returned by getMaxTableRows for editions 1 and 2.
     */
    public static final int MAX_TABLE_FREE = 1000;
    public static final int MAX_TABLE_STANDARD = 10000;

    /**
     * Resolution caps returned by getMaxResolution for editions 1 and 2.
     */
    public static final int MAX_RESOLUTION_FREE = 10;
    public static final int MAX_RESOLUTION_STANDARD = 20;

    public static void init() {
        version = new Version(8, 4);
        versionMajor = true;

        productName = "Graphing Calculator 3D";

        fileExtension = "gc3";
        pCode = "P0941";
        sCode = "S8056";

        // On any OS other than Windows or macOS, the store IDs are left unchanged.
        if (isWinOS()) {
            storeID_free = "WINDOWS_STORE_ID_FREE";
            storeID_standard = "WINDOWS_STORE_ID_STANDARD";
            storeID_professional = "WINDOWS_STORE_ID_PROFESSIONAL";
        } else if (isMacOS()) {
            storeID_free = "MAC_STORE_ID_FREE";
            storeID_standard = "MAC_STORE_ID_STANDARD";
            storeID_professional = "MAC_STORE_ID_PROFESSIONAL";
        }

        MAX_PRECISION_FREE = 20;
        MAX_PRECISION_STANDARD = 50;

        MAX_FREE_EQ = 5;

        setHasProVersion(true);

        // The user ID from Config is appended as a query string to each link below except the
        // update link.
        final String code = "?app=" + soltevan.calculator.util.Config.getInstance().getUserID(false);
        CONTACT_URL = "https://www.vendor.example/contact.htm" + code;
        UPDATE_URL = "https://www.vendor.example/app/gcv.txt";
        PRODUCT_URL = "https://www.vendor.example/graphing-calculator/" + code;
        BUY_URL = "https://www.vendor.example/graphing-calculator/buy.htm" + code;
        HELP_URL = "https://www.vendor.example/graphing-calculator/help.htm" + code;
        FACEBOOK_URL = "https://www.facebook.com/GraphingCalculator3D" + code;
        COMPARE_URL = "https://www.vendor.example/graphing-calculator/compare.htm" + code;
        FREE_DOWNLOAD_URL = "https://www.vendor.example/graphing-calculator/download.htm" + code;
        WHATS_NEW_BLOG_URL = "https://www.vendor.example/graphing-calculator/new.htm" + code;

        prefix = "GC3";

        final boolean useBigDecimal = false;
        final boolean includeXY = true;

        // Sets up double arithmetic rather than BigDecimal, with x and y included.
        MathExpression.init(useBigDecimal, includeXY, false);
        // Runs only after every field above has been assigned.
        initLicense();
    }

    public static int getMaxTableRows() {
        // Edition 1 returns 1000 and edition 2 returns 10000; any other value removes the cap with
        // Integer.MAX_VALUE.
        switch (edition) {
            case 1:
                return MAX_TABLE_FREE;
            case 2:
                return MAX_TABLE_STANDARD;
            default:
                return Integer.MAX_VALUE;
        }
    }

    public static int getMaxResolution() {
        // Uses the same mapping as getMaxTableRows: 10, then 20, otherwise Integer.MAX_VALUE.
        switch (edition) {
            case 1:
                return MAX_RESOLUTION_FREE;
            case 2:
                return MAX_RESOLUTION_STANDARD;
            default:
                return Integer.MAX_VALUE;
        }
    }

}
