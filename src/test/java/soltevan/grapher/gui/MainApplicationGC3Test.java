/*
 * Starts the JavaFX toolkit and the real main window once, then checks the themes, dialogs, reset
 * and spinner parsing. onFx runs work on the FX thread and waits for it, and answer finds the open
 * dialog and presses one of its buttons. All tests share the one stage and Config's node, and the
 * options are reset after each test.
 */
package soltevan.grapher.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import soltevan.calculator.MainApplication;
import soltevan.calculator.gui.MainPanel;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;
import soltevan.grapher.util.LicenseGC3;

class MainApplicationGC3Test
{
    private final Preferences prefs = Preferences.userRoot().node(
            "Soltevan/Graphing Calculator 3D");


    @BeforeAll
    static void start() throws Exception
    {
        LicenseGC3.init();
        // Platform.startup may run only once in a JVM, which is why it sits in the @BeforeAll
        // method.
        Platform.startup(() -> {
        });
        onFx(() -> {
            // A Stage has to be created on the FX thread.
            new MainApplicationGC3().start(new Stage());
            return null;
        });
    }


    @AfterEach
    void reset()
    {
        Config.getInstance().resetToDefault();
    }


    private static <T> T onFx(Callable<T> task) throws Exception
    {
        // The FutureTask runs on the FX thread while get waits here for up to 10 seconds. A
        // failure comes back as an ExecutionException and a stuck FX thread as a TimeoutException.
        // Since runLater keeps its order, onFx also waits for any work queued before it.
        final FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(10, TimeUnit.SECONDS);
    }


    /**
     * Presses a button of the dialog that shows now, owned by the main window, and gives its text.
     */
    private static String answer(ButtonType button) throws Exception
    {
        return onFx(() -> {
            // The first window with a DialogPane root is taken; get throws if no dialog is open.
            final Stage dialog = (Stage) Window.getWindows().stream()
                    .filter(window -> window.getScene().getRoot() instanceof DialogPane)
                    .findFirst().get();
            assertSame(MainApplication.getStage(), dialog.getOwner());
            final DialogPane pane = (DialogPane) dialog.getScene().getRoot();
            ((Button) pane.lookupButton(button)).fire();
            return pane.getContentText();
        });
    }


    private static List<String> sheetNames(Scene scene)
    {
        // Only the file names are compared, so the sheet paths do not matter.
        return scene.getStylesheets().stream()
                .map(sheet -> sheet.substring(sheet.lastIndexOf('/') + 1))
                .collect(Collectors.toList());
    }


    @Test
    void startShowsTheThemedWindowAndHoldsTheLock() throws Exception
    {
        final Stage stage = MainApplication.getStage();
        assertTrue(stage.isShowing());
        assertEquals("Graphing Calculator 3D 8.4", stage.getTitle());
        assertSame(MainPanel.getInstance(), stage.getScene().getRoot());
        // The default theme 1 is JMetro light, which is expected to give these three sheets first.
        assertEquals(List.of("gui.css", "gui-metro.css", "gui-light.css"),
                sheetNames(stage.getScene()).subList(0, 3));
        // The started application holds the single-instance lock, so a second lock attempt is
        // expected to fail.
        assertFalse(Util.lockInstance());
    }


    @Test
    void applyJMetroPutsTheSheetsOfEachTheme() throws Exception
    {
        final Scene scene = onFx(() -> new Scene(new Pane()));
        prefs.putInt("Theme", 0);
        onFx(() -> {
            Util.applyJMetro(scene);
            return null;
        });
        // Theme 0 (modena) is expected to give just two sheets.
        assertEquals(List.of("gui.css", "gui-modena.css"), sheetNames(scene));

        prefs.putInt("Theme", 2);
        prefs.putBoolean("ThemeSmall", true);
        onFx(() -> {
            Util.applyJMetro(scene);
            return null;
        });
        assertEquals(List.of("gui.css", "gui-small.css", "gui-metro.css",
                "gui-dark.css", "gui-metro-small.css"), sheetNames(scene)
                .subList(0, 5));
        assertTrue(scene.getRoot().getStyleClass().contains("background"));
    }


    @Test
    void errorReportAnsweredYesShowsTheErrorLog() throws Exception
    {
        // runLater is used here because reportErrorAndWait blocks until the dialog is answered, so
        // onFx would wait on it and time out.
        Platform.runLater(() -> Util.reportErrorAndWait("x"));
        assertTrue(answer(ButtonType.YES).startsWith("x\n"));

        final String log = onFx(() -> Window.getWindows().stream()
                .filter(window -> window.isShowing()
                        && ((Stage) window).getTitle().endsWith("Error Log"))
                .map(window -> ((TextArea) window.getScene().lookup(".text-area"))
                        .getText())
                .findFirst().get());
        assertTrue(log.contains("-Ddebug=true"), log);
    }


    @Test
    void resetAllSettingsPutsTheOptionsBackAndResizes() throws Exception
    {
        // The options are changed before the reset so that the reset visibly puts them back.
        prefs.putInt("Theme", 2);
        final Stage stage = MainApplication.getStage();
        onFx(() -> {
            stage.setWidth(400);
            return null;
        });
        Platform.runLater(Util::resetAllSettings);
        answer(ButtonType.OK);
        // This empty task waits for the reset queued before it to finish before the checks run.
        onFx(() -> null);

        assertEquals(1, Config.getInstance().getTheme());
        // The reset is expected to resize the window from 400 back to 900.
        assertEquals(900, stage.getWidth());
        assertTrue(sheetNames(stage.getScene()).contains("gui-light.css"));
    }


    @Test
    void spinnerEvaluatesExpressions() throws Exception
    {
        final Spinner<Double> spinner = onFx(() -> {
            final Spinner<Double> s = new Spinner<>(-100.0, 100.0, 1.0);
            Util.applyConverterAndSelectAll(s);
            s.getEditor().setText("2*3");
            // commitValue parses the editor text through the converter, so "2*3" becomes 6.
            s.commitValue();
            return s;
        });
        assertEquals(6.0, spinner.getValue());

        onFx(() -> {
            spinner.getEditor().setText("2*");
            spinner.commitValue();
            return null;
        });
        // "2*" cannot be evaluated, so the value is expected to become 0.0 and an error dialog to
        // open.
        assertEquals(0.0, spinner.getValue());
        assertTrue(answer(ButtonType.NO).startsWith("Error: "));
    }
}
