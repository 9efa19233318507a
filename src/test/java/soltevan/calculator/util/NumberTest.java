/*
 * Checks how Util formats results and reads numbers under the number options kept in Config's
 * node. A test sets options and then calls updateDecimalFormatter, because the formatter keeps the
 * options from its last update. After each test the options are reset and the formatter is
 * rebuilt, so later tests see the defaults.
 */
package soltevan.calculator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.prefs.Preferences;

import org.apfloat.Apfloat;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.grapher.util.LicenseGC3;

class NumberTest
{
    private final Preferences prefs = Preferences.userRoot().node(
            "Soltevan/Graphing Calculator 3D");


    @BeforeAll
    static void init()
    {
        LicenseGC3.init();
        Util.updateDecimalFormatter();
    }


    @AfterEach
    void reset()
    {
        Config.getInstance().resetToDefault();
        Util.updateDecimalFormatter();
    }


    @Test
    void roundWithTheDefaultOptions()
    {
        // Defaults are decimal point, comma grouping and 10 decimal places, so 1/3 shows ten 3s.
        assertEquals("1,234.5", Util.roundCalResult(1234.5));
        assertEquals("0.3333333333", Util.roundCalResult(1.0 / 3));
        // 12345678901 is about 1.23E10, and the default scientific setting is expected to switch
        // it to E notation.
        assertEquals("1.2345678901E10", Util.roundCalResult(12345678901.0));
        // A number beyond the double range is expected to come back as written.
        assertEquals("1e3000000000", Util.roundCalResult(new Apfloat("1e3000000000")));
    }


    @Test
    void roundWithDecimalCommaAndFixedPlaces()
    {
        prefs.putInt("NumberFormat", 2);
        prefs.putBoolean("FixDecimalPlaces", true);
        prefs.putInt("DecimalPlaces", 2);
        Util.updateDecimalFormatter();
        assertEquals("1\u00a0234,50", Util.roundCalResult(1234.5));
    }


    @Test
    void roundScientificAlways()
    {
        prefs.putInt("ShowScientific", Util.SCIENTIFIC_ALWAYS);
        Util.updateDecimalFormatter();
        assertEquals("1.2345E3", Util.roundCalResult(1234.5));
    }


    @Test
    void roundInBase16()
    {
        // No formatter update is made here, so the output base is expected to apply anyway; 255 in
        // base 16 is "ff".
        prefs.putInt("OutputBase", 16);
        assertEquals("ff", Util.roundCalResult(255.0));
    }


    @Test
    void createNumberReadsTheNumberFormat()
    {
        assertEquals(1234.5, Util.createNumber("1,234.5"));
        assertEquals("Invalid number: Empty value", assertThrows(
                NumberFormatException.class, () -> Util.createNumberBig(" "))
                .getMessage());
        assertEquals("Invalid number: abc", assertThrows(
                NumberFormatException.class, () -> Util.createNumberBig("abc"))
                .getMessage());
    }


    @Test
    void expressionInTheDecimalCommaFormat()
    {
        // In format 2, "1 000,5" reads as 1000.5, which times 2 is 2001, and function arguments
        // are split by ';'.
        prefs.putInt("NumberFormat", 2);
        Util.updateDecimalFormatter();
        assertEquals(2001.0, Util.converter.fromString("1\u00a0000,5*2"));
        assertEquals(8.0, Util.converter.fromString("pow(2;3)"));
    }
}
