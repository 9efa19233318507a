/*
 * Checks the licence start-up and Config usage counters on the Graphing Calculator 3D preferences
 * node. Each test writes raw keys straight into that node and reads them back through Config
 * getters. Options are reset after each test, but usage counts and the user ID stay.
 */
package soltevan.calculator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.grapher.util.LicenseGC3;

class LicenseTest
{
    /**
     * This is the node Config uses once License.productName() is "Graphing Calculator 3D", so keys
     * written here are what Config reads.
     */
    private final Preferences prefs = Preferences.userRoot().node(
            "Soltevan/Graphing Calculator 3D");
    /**
     * Config builds its node from License.productName() when it is first created, so the product
     * name must already be set by then.
     */
    private final Config config = Config.getInstance();


    @BeforeAll
    static void init()
    {
        LicenseGC3.init();
    }


    @AfterEach
    void reset()
    {
        // edition is static and shared by every test, so a changed edition would carry into later
        // tests.
        License.edition = 1;
        config.resetToDefault();
    }


    @Test
    void editionLimits()
    {
        LicenseGC3.init();
        // Free edition limits expected here: 1000 rows and resolution 10.
        assertEquals(1000, LicenseGC3.getMaxTableRows());
        assertEquals(10, LicenseGC3.getMaxResolution());

        License.edition = 2;
        assertEquals(10000, LicenseGC3.getMaxTableRows());
        assertEquals(20, LicenseGC3.getMaxResolution());

        // Any edition other than 1 or 2 counts as professional, so both limits are expected to be
        // unbounded.
        License.edition = 3;
        assertEquals(Integer.MAX_VALUE, LicenseGC3.getMaxTableRows());
        assertEquals(Integer.MAX_VALUE, LicenseGC3.getMaxResolution());

        // Calling init again is expected to restore the free limits.
        LicenseGC3.init();
        assertEquals(1000, LicenseGC3.getMaxTableRows());
    }


    @Test
    void initLicenseCountsUsesAndDays() throws Exception
    {
        // Clearing the node makes TrialStartDate read as 0, so the next countUse takes the
        // first-start branch.
        prefs.clear();
        final long before = System.currentTimeMillis();
        License.initLicense();
        License.initLicense();
        assertEquals(2, config.getUsedTotal());
        // Both starts fall on the same day: the second finds LastUsedDay equal to today, so days
        // stays at 1 while total reaches 2.
        assertEquals(1, config.getUsedDays());
        assertEquals(8.4f, config.getTrialVersion());
        assertTrue(config.getTrialStartDate() >= before);

        // Setting the last day to yesterday makes the next start count a new day, giving total 3
        // and days 2.
        prefs.putLong("LastUsedDay", LocalDate.now().toEpochDay() - 1);
        License.initLicense();
        assertEquals(3, config.getUsedTotal());
        assertEquals(2, config.getUsedDays());
    }


    @Test
    void resetToDefaultKeepsTheUsage()
    {
        // Reading the ID creates and stores it if it is missing, so the later read with prefix
        // sees the same ID.
        final String userID = config.getUserID(false);
        final int uses = config.getUsedTotal();
        prefs.putInt("Theme", 2);
        prefs.putInt("DecimalPlaces", 3);
        assertEquals(2, config.getTheme());

        config.resetToDefault();
        assertEquals(1, config.getTheme());
        assertEquals(10, config.getDecimalPlaces());
        assertEquals(uses, config.getUsedTotal());
        assertEquals("GC3" + userID, config.getUserID());
    }


    @Test
    void logPrintsTitleUsageAndProperties() throws Exception
    {
        prefs.clear();
        License.initLicense();
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The log is captured as UTF-8 and decoded the same way below; the finally block puts the
        // real stream back even if Log.init throws.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try
        {
            Log.init();
        }
        finally
        {
            System.setOut(out);
        }
        final String log = buffer.toString("UTF-8");
        assertTrue(log.contains("Graphing Calculator 3D 8.4"), log);
        assertTrue(log.contains("Total uses: 1\nTotal days used: 1\nTotal installed days: 1\n"), log);
        assertTrue(log.contains("os.name = " + System.getProperty("os.name")), log);
    }
}
