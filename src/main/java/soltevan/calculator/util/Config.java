package soltevan.calculator.util;

import java.time.LocalDate;
import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * The options and usage counts of the program, kept in java.util.prefs under
 * Soltevan/&lt;product name&gt;.
 */
public class Config
{
    private static final String NUMBER_FORMAT = "NumberFormat";
    private static final String COMMA = "Comma";
    private static final String DECIMAL_PLACES = "DecimalPlaces";
    private static final String FIX_DECIMAL_PLACES = "FixDecimalPlaces";
    private static final String LIMIT_DECIMAL_PLACES = "LimitDecimalPlaces";
    private static final String OUTPUT_BASE = "OutputBase";
    private static final String SHOW_SCIENTIFIC = "ShowScientific";
    private static final String SCIENTIFIC_MAX_E = "ScientificMaxE";
    private static final String LOOK_AND_FEEL = "LookAndFeel";
    private static final String THEME = "Theme";
    private static final String THEME_SMALL = "ThemeSmall";
    private static final String TASKBAR = "Taskbar";
    private static final String TASKBAR_PREVIOUS = "TaskbarPrevious";
    private static final String AUTO_START = "AutoStart";

    /**
     * The options that {@link #resetToDefault()} puts back.
     */
    private static final String[] OPTIONS = { NUMBER_FORMAT, COMMA,
            DECIMAL_PLACES, FIX_DECIMAL_PLACES, LIMIT_DECIMAL_PLACES,
            OUTPUT_BASE, SHOW_SCIENTIFIC, SCIENTIFIC_MAX_E, LOOK_AND_FEEL,
            THEME, THEME_SMALL, TASKBAR, TASKBAR_PREVIOUS, AUTO_START };

    private static final String SERIAL_NUMBER = "SerialNumber";
    private static final String USER_ID = "UserID";
    private static final String USED_TOTAL = "UsedTotal";
    private static final String USED_DAYS = "UsedDays";
    private static final String LAST_USED_DAY = "LastUsedDay";
    private static final String TRIAL_START_DATE = "TrialStartDate";
    private static final String TRIAL_VERSION = "TrialVersion";
    private static final String NOT_NEW = "NotNew";

    private static Config instance;

    private final Preferences prefs = Preferences.userRoot().node("Soltevan")
            .node(License.productName());


    public static Config getInstance()
    {
        if (instance == null)
        {
            instance = new Config();
        }
        return instance;
    }


    /**
     * Counts a start of the program: one more use, one more day at the first start of a day, and
     * at the very first start the trial start date and version.
     */
    void countUse()
    {
        if (prefs.getLong(TRIAL_START_DATE, 0) == 0)
        {
            prefs.putLong(TRIAL_START_DATE, System.currentTimeMillis());
            prefs.putFloat(TRIAL_VERSION, License.version().toFloat());
        }
        prefs.putInt(USED_TOTAL, getUsedTotal() + 1);
        final long today = LocalDate.now().toEpochDay();
        if (prefs.getLong(LAST_USED_DAY, 0) != today)
        {
            prefs.putLong(LAST_USED_DAY, today);
            prefs.putInt(USED_DAYS, getUsedDays() + 1);
        }
    }


    /**
     * Puts the options back to their defaults; the serial number, user ID and usage counts stay.
     */
    public void resetToDefault()
    {
        for (String option : OPTIONS)
        {
            prefs.remove(option);
        }
    }


    public String getSerialNumber()
    {
        return prefs.get(SERIAL_NUMBER, "");
    }


    public int getUsedTotal()
    {
        return prefs.getInt(USED_TOTAL, 0);
    }


    public int getUsedDays()
    {
        return prefs.getInt(USED_DAYS, 0);
    }


    /**
     * @return the time of the first start, in milliseconds
     */
    public long getTrialStartDate()
    {
        return prefs.getLong(TRIAL_START_DATE, 0);
    }


    /**
     * @return the version of the first start
     */
    public float getTrialVersion()
    {
        return prefs.getFloat(TRIAL_VERSION, 0);
    }


    public boolean isNew()
    {
        return !prefs.getBoolean(NOT_NEW, false);
    }


    public void setNotNew()
    {
        prefs.putBoolean(NOT_NEW, true);
    }


    /**
     * @return the user ID with the product's prefix before it
     */
    public String getUserID()
    {
        return getUserID(true);
    }


    /**
     * @param withPrefix true to put the product's prefix before the ID
     * @return the ID made at the first start
     */
    public String getUserID(boolean withPrefix)
    {
        String userID = prefs.get(USER_ID, null);
        if (userID == null)
        {
            userID = UUID.randomUUID().toString();
            prefs.put(USER_ID, userID);
        }
        return withPrefix ? License.prefix + userID : userID;
    }


    /**
     * @return 0 to 3: decimal point and group comma, point and space, comma and space, comma and
     * point
     */
    public int getNumberFormat()
    {
        return prefs.getInt(NUMBER_FORMAT, 0);
    }


    public boolean isComma()
    {
        return prefs.getBoolean(COMMA, true);
    }


    public int getDecimalPlaces()
    {
        return prefs.getInt(DECIMAL_PLACES, 10);
    }


    public boolean isFixDecimalPlaces()
    {
        return prefs.getBoolean(FIX_DECIMAL_PLACES, false);
    }


    public boolean isLimitDecimalPlaces()
    {
        return prefs.getBoolean(LIMIT_DECIMAL_PLACES, true);
    }


    public int getOutputBase()
    {
        return prefs.getInt(OUTPUT_BASE, 10);
    }


    public int getShowScientific()
    {
        return prefs.getInt(SHOW_SCIENTIFIC, Util.SCIENTIFIC_WHEN);
    }


    public int getScientificMaxE()
    {
        return prefs.getInt(SCIENTIFIC_MAX_E, 10);
    }


    public int getLookAndFeel()
    {
        return prefs.getInt(LOOK_AND_FEEL, 0);
    }


    /**
     * @return 0 modena, 1 JMetro light, 2 JMetro dark
     */
    public int getTheme()
    {
        return prefs.getInt(THEME, 1);
    }


    public boolean isThemeSmall()
    {
        return prefs.getBoolean(THEME_SMALL, false);
    }


    public int getTaskbar()
    {
        return prefs.getInt(TASKBAR, 0);
    }


    public int getTaskbarPrevious()
    {
        return prefs.getInt(TASKBAR_PREVIOUS, 0);
    }


    public boolean isAutoStart()
    {
        return prefs.getBoolean(AUTO_START, false);
    }
}
