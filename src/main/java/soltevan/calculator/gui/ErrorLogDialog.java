/*
 * Holds one lazily built read-only window, owned by the main stage, that shows the error log. Each
 * show() call reads the log again, so the text is the log at that moment.
 */
package soltevan.calculator.gui;

import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import soltevan.calculator.MainApplication;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Log;
import soltevan.calculator.util.Util;

/**
 * Shows the current error log, read-only.
 */
public class ErrorLogDialog
{
    private static ErrorLogDialog instance;

    private final Stage stage = new Stage();
    private final TextArea textArea = new TextArea();


    private ErrorLogDialog()
    {
        textArea.setEditable(false);
        Scene scene = new Scene(new BorderPane(textArea), 700, 500);
        Util.applyJMetro(scene);
        stage.setScene(scene);
        stage.setTitle(License.productName() + " Error Log");
        // Reads MainApplication.getStage(), which start() sets, so getInstance() should first be
        // called after start().
        stage.initOwner(MainApplication.getStage());
    }


    public static ErrorLogDialog getInstance()
    {
        if (instance == null)
        {
            instance = new ErrorLogDialog();
        }
        return instance;
    }


    /**
     * Shows the log as it is now.
     */
    public void show()
    {
        String log;
        // In debug mode no log file is read; a fixed note explains where the log goes.
        if (Util.DEBUG)
        {
            log = "There is no log file: with -Ddebug=true the log goes to the console.";
        }
        else
        {
            try
            {
                log = Log.getLogString();
            }
            catch (Exception e)
            {
                // A failure reading the log shows its message in the text area instead, so the
                // dialog still opens.
                log = Util.getMessage(e);
            }
        }
        textArea.setText(log);
        stage.show();
        // Raises the dialog if it was already open behind other windows.
        stage.toFront();
    }
}
