package soltevan.calculator.gui;

import javafx.application.Platform;
import javafx.scene.layout.BorderPane;

import soltevan.calculator.util.Util;

/**
 * The root of the main window. The grapher's equations and 3D view are not in these sources.
 */
public class MainPanel extends BorderPane
{
    private static MainPanel instance;


    public static MainPanel getInstance()
    {
        if (instance == null)
        {
            instance = new MainPanel();
        }
        return instance;
    }


    /**
     * Applies the options that Config now holds to the open window.
     */
    public void resetAllSettings()
    {
        Util.updateDecimalFormatter();
        Util.applyJMetro(getScene());
    }


    public void stopSaveTempFileThread()
    {
        // the panel holds no document in these sources: no temp file is saved and no thread runs
    }


    /**
     * Ends the program; the shutdown hooks run.
     */
    public void exit()
    {
        Platform.exit();
        System.exit(0);
    }
}
