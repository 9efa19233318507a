/*
 * Starts the JavaFX program: unless Util.lockInstance() refuses, it keeps itself and the primary
 * stage in static fields, sets up logging, shutdown handling, number formatting and analytics,
 * then shows the single MainPanel in a styled scene at the default size. The static getters return
 * null until start() has passed the lock check. Closing the window goes through MainPanel.exit().
 */
package soltevan.calculator;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.Stage;

import soltevan.calculator.gui.MainPanel;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Log;
import soltevan.calculator.util.Util;

/**
 * The main window of the program.
 */
public class MainApplication extends Application
{
    private static final double DEFAULT_WIDTH = 900;
    private static final double DEFAULT_HEIGHT = 650;

    private static MainApplication instance;
    private static Stage stage;


    @Override
    public void start(Stage primaryStage)
    {
        // before Log.init(), which would start the running instance's log file afresh
        if (!Util.lockInstance())
        {
            Util.showMessageDialog(AlertType.INFORMATION, License.productName()
                    + " is already running.");
            // Ends the JavaFX toolkit; the return skips every setup step, so instance and stage
            // stay null.
            Platform.exit();
            return;
        }
        instance = this;
        stage = primaryStage;
        Log.init();
        Util.addShutdownThread();
        Util.updateDecimalFormatter();
        Util.analyticsInit();

        Scene scene = new Scene(MainPanel.getInstance());
        Util.applyJMetro(scene);
        stage.setScene(scene);
        stage.setTitle(License.productName() + " " + License.version());
        stage.setOnCloseRequest(e -> MainPanel.getInstance().exit());
        // Needs stage already assigned; runs before show() so the window opens at 900 by 650.
        resize();
        stage.show();
        // The window is already showing here, so a taskbar icon failure is reported rather than
        // thrown out of start().
        try
        {
            Util.processTaskbarIcon();
        }
        catch (Throwable e)
        {
            Util.reportError(e);
        }
    }


    public static MainApplication getInstance()
    {
        return instance;
    }


    public static Stage getStage()
    {
        return stage;
    }


    /**
     * Puts the window back to the size it opens with.
     */
    public static void resize()
    {
        stage.setWidth(DEFAULT_WIDTH);
        stage.setHeight(DEFAULT_HEIGHT);
    }


    public void showAndBringToFront()
    {
        stage.show();
        // Un-minimizes a minimized window before raising it.
        stage.setIconified(false);
        stage.toFront();
    }
}
