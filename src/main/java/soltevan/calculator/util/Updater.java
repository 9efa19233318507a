package soltevan.calculator.util;

/**
 * Installs a downloaded update of the program.
 */
public class Updater
{
    public static void install()
    {
        // auto-update is off in these sources (Util.AUTO_UPDATE), so nothing is downloaded to install
    }
}
