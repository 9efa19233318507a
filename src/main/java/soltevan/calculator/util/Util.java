/*
 * Static helper hub for the calculator: it formats and parses numbers according to the user's
 * configuration, shows JavaFX alerts and input dialogs that also send analytics events, saves and
 * loads serialized objects under a per-OS data folder, and handles OS integration such as
 * autostart, the tray icon, a single-instance lock, restart and a shutdown hook. The two
 * DecimalFormat fields are shared state: updateDecimalFormatter must configure them from Config
 * before roundCalResult, createNumberBig and the spinner converter rely on them, and it also
 * pushes the separator characters into MathExpression. The cancel dialog is coordinated through
 * isLoading and loadingAlert, which showCancelDialog sets and closeCancelDialog clears;
 * reportErrorAndWait also calls closeCancelDialog. Analytics calls send nothing until
 * analyticsInit has created the tracker.
 */
package soltevan.calculator.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.StringConverter;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import jfxtras.styles.jmetro.JMetro;

import org.apfloat.Apcomplex;
import org.apfloat.Apfloat;
import org.apfloat.ApfloatMath;
import org.apfloat.ApfloatRuntimeException;

import soltevan.calculator.MainApplication;
import soltevan.calculator.gui.ErrorLogDialog;
import soltevan.calculator.gui.MainPanel;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.math.MathLib;
import soltevan.calculator.math.Num;
import com.dmurph.tracking.AnalyticsConfigData;
import com.dmurph.tracking.JGoogleAnalyticsTracker;

/**
 * Holds only static members, so every field below is process-wide state shared by all callers, and
 * the dialog methods must run on the JavaFX application thread unless their name says Later or
 * they post through Platform.runLater.
 */
public class Util
{
    /**
     * Read once when the class loads; any value other than "true" (case ignored) gives false, and
     * when true analyticsInit returns without creating a tracker, so no events are sent.
     */
    public static final boolean DEBUG = Boolean.parseBoolean(System
            .getProperty("debug", "false"));
    /**
     * true if App Store edition.
     *
     */
    public static final boolean APPSTORE = false;

    public static final int APPSTORE_EDITION = 1;
    
    
    public static final boolean AUTO_UPDATE = false;
                    
    
    public static final int MAX_DECIMAL_PLACES = 10000;


    /**
     * Evaluated once at class load, so it keeps the product name in effect at that moment.
     */
    public static final String MSG_REG_NAME = LicenseSMC.productName() + " Run";

    /**
     * Created lazily on the FX thread by showCancelDialog and reused by later calls, so its
     * message text is the one given to the first call that built it; closeCancelDialog closes it
     * but keeps the reference.
     */
    private static Alert loadingAlert;

    /**
     * Cache for getAppDataDir: null means not yet computed; once set it always ends with the file
     * separator.
     */
    private static String appDataDir = null;

    /**
     * Serves both output formatting and input parsing; the static block turns on BigDecimal
     * parsing, which createNumberBig relies on when it casts the parse result.
     */
    private static DecimalFormat formatter = new DecimalFormat()
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Number parse(String text, ParsePosition pos)
        {
            // Upper-casing lets a lowercase exponent marker such as 1.5e3 match the formatter's
            // "E" exponent symbol.
            text = text.toUpperCase();
            if (text.contains("E+"))
            {
                // Strips the plus sign after the exponent marker, e.g. 2.5E+4 becomes 2.5E4, the
                // form the parser reads as an exponent.
                text = text.replaceAll("E\\+", "E");
            }
            Number value = super.parse(text, pos);
            // Rejects input that was only partly consumed: "12abc" stops at index 2 of 5, so null
            // is returned, which createNumberBig turns into a NumberFormatException.
            return pos.getIndex() != text.length() ? null : value;
        }
    };

    /**
     * One integer digit plus an exponent; roundCalResult uses it both to read the exponent of a
     * value and to print it in scientific form, and updateDecimalFormatter later replaces the
     * fraction-digit limits given by the pattern.
     */
    private static DecimalFormat eformatter = new DecimalFormat("0.#E0");
    /**
     * Stays 26 until applyLookAndFeel chooses 22 or 26 for the active look and feel.
     */
    private static int textFieldHight = 26;
    /**
     * Captured in the static block at class load, before updateDecimalFormatter or anything else
     * reads the default locale.
     */
    private static final Locale defaultLocale;

    /**
     * Stays null until analyticsInit succeeds; analyticsTrack does nothing while it is null.
     */
    private static JGoogleAnalyticsTracker tracker;

    /**
     * Matched against Config.getShowScientific in roundCalResult: never use exponent form, always
     * use it, or use it when the exponent reaches the configured limit.
     */
    public static final int SCIENTIFIC_NEVER = 1;
    public static final int SCIENTIFIC_ALWAYS = 2;
    public static final int SCIENTIFIC_WHEN = 3;
    static final Map<Class<? extends Number>, MathLib<? extends Number>> mathLibs = new HashMap<Class<? extends Number>, MathLib<? extends Number>>(
            3);
    /**
     * Built once by installTaskbarIcon and reused on later installs; removeTaskbarIcon takes it
     * out of the tray but keeps the object.
     */
    private static TrayIcon trayIcon = null;
    /**
     * analyticsLimitCount numbers the events sent by analyticsTrackLimited with a user ID during
     * this run.
     */
    private static int analyticsUsageCount = 0, analyticsLimitCount = 0;

    /**
     * Set by showCancelDialog and cleared by closeCancelDialog; the delayed thread and the FX task
     * both check it, so an operation that finishes within the delay never shows the dialog.
     */
    private static boolean isLoading = false;
    /**
     * Set when a user-dismissed cancel dialog closed the caller's stream;
     * isCancelDialogStreamClosed reads and clears it so the loader can tell a cancel from a read
     * failure.
     */
    private static boolean cancelDialogStreamClosed = false;
    private static boolean promptBeforeLoadingTempFile;


    static
    {
        // BigDecimal parsing keeps every digit of the input instead of rounding it to a double.
        formatter.setParseBigDecimal(true);
        defaultLocale = Locale.getDefault();
    }


    public static void addShutdownThread()
    {
        // Each call adds another hook; at JVM exit the hook stops the temp-file save thread first,
        // then runs Updater.install.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                MainPanel.getInstance().stopSaveTempFileThread();
                Updater.install();
                System.out.println("Exit.");
            }
        });
    }


    /**
     * @param textFieldHight the height to set for text fields
     */
    public static void setTextFieldHight(int textFieldHight)
    {
        Util.textFieldHight = textFieldHight;
    }


    /**
     * @return the heigh to set for text field
     */
    public static int getTextFieldHight()
    {
        return textFieldHight;
    }


    /**
     * Updates the decimal formatters and the expression separator characters from the configured
     * number format.
     */
    public static void updateDecimalFormatter()
    {
        // Starts from the default locale's symbols so minus sign, exponent and other symbols
        // follow the locale, then overrides only the two separators; a number format outside 0 to
        // 3 keeps the locale's own separators.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale
                .getDefault());
        switch (Config.getInstance().getNumberFormat())
        {
        case 0:
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            break;
        case 1:
            symbols.setDecimalSeparator('.');
            // Grouping uses a no-break space, so format 1 prints 1 234.5 and format 2 prints 1
            // 234,5 without the group splitting across lines.
            symbols.setGroupingSeparator('\u00a0');
            break;
        case 2:
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('\u00a0');
            break;
        case 3:
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            break;
        }
        // Both formatters get the same symbols and the same fraction-digit limits, so plain and
        // scientific output agree on separators.
        formatter.setDecimalFormatSymbols(symbols);
        eformatter.setDecimalFormatSymbols(symbols);

        updateDecimalFormatter(formatter);
        updateDecimalFormatter(eformatter);

        // When the comma is the decimal separator, function arguments are split by a semicolon
        // instead, e.g. max(1,5;2) with format 2 or 3.
        MathExpression.PARAMETER_COMMA_CHAR = symbols.getDecimalSeparator() == ',' ? ';'
                : ',';
        MathExpression.DECIMAL_CHAR = symbols.getDecimalSeparator();
        MathExpression.GROUP_CHAR = symbols.getGroupingSeparator();
    }


    /**
     * @param format The decimal formatter whose properties are to be updated
     */
    private static void updateDecimalFormatter(DecimalFormat format)
    {
        // Grouping follows the comma option; with 3 decimal places, both fixed and limited, 2.5
        // prints as 2.500 and 1.23456 as 1.235, while an unlimited setting allows any number of
        // fraction digits.
        format.setGroupingUsed(Config.getInstance().isComma());
        final int decimalPlaces = Config.getInstance().getDecimalPlaces();
        format.setMinimumFractionDigits(Config.getInstance()
                .isFixDecimalPlaces() ? decimalPlaces : 0);
        format
                .setMaximumFractionDigits(Config.getInstance()
                        .isLimitDecimalPlaces() ? decimalPlaces
                        : Integer.MAX_VALUE);
    }


    /**
     * @param num A number to round
     * @return String representing the round number
     */
    public static String roundCalResult(Number num)
    {
        // A null value prints as an empty string rather than throwing.
        if (num == null)
        {
            return "";
        }
        // Num and Float values print through their own toString, skipping base conversion, decimal
        // places and scientific settings.
        if (num instanceof Num)
        {
            return num.toString();
        }
        if (num instanceof Float)
        {
            return num.toString();
        }
        // A non-decimal output base converts the value with the current math library and prints it
        // with that library's toString, so decimal-place and scientific settings do not apply.
        if (Config.getInstance().getOutputBase() != 10)
        {
            num = Evaluator.getInstance().getMath().toRadix(num,
                    Config.getInstance().getOutputBase());
            return Evaluator.getInstance().getMath().toString(num);
        }
        final int decimalPlaces = Config.getInstance().getDecimalPlaces();
        // Apfloat scale is a long; a scale outside the int range cannot go through the BigDecimal
        // path below, whose scale is an int, so such values are formatted by apfloat itself.
        if (num instanceof Apfloat
                && (((Apfloat) num).scale() > Integer.MAX_VALUE || ((Apfloat) num)
                        .scale() < Integer.MIN_VALUE))
        {
            if (Config.getInstance().isLimitDecimalPlaces())
            {
                // Rounding to scale plus decimalPlaces significant digits keeps exactly
                // decimalPlaces digits after the point: scale 3 with 2 places gives 5 digits, so
                // 123.456 becomes 123.46; when scale is at or below minus decimalPlaces the
                // precision would be zero or less, so rounding is skipped.
                long scale = ((Apfloat) num).scale();
                if (scale > -decimalPlaces)
                {
                    num = ApfloatMath.round(((Apfloat) num), scale
                            + decimalPlaces, RoundingMode.HALF_UP);
                }
                // A zero result is returned at once, without the scientific handling below.
                if (Apcomplex.ZERO.compareTo(((Apfloat) num)) == 0)
                {
                    return num.toString();
                }
            }
            if (Config.getInstance().getShowScientific() == SCIENTIFIC_NEVER)
            {
                try
                {
                    // toString(true) asks apfloat for the plain form without an exponent; if
                    // apfloat cannot build it, a short warning is printed and the default form is
                    // returned.
                    return ((Apfloat) num).toString(true);
                }
                catch (ApfloatRuntimeException e)
                {
                    printStackTraceShort(e);
                    return num.toString();
                }
            }
            else
            {
                return num.toString();
            }
        }

        // Goes through the string form so every digit the Apfloat holds reaches the BigDecimal
        // that DecimalFormat formats.
        if (num instanceof Apfloat)
        {
            // throws NumberFormatException if value too large
            num = new BigDecimal(num.toString());
        }
        boolean showSci = false;
        switch (Config.getInstance().getShowScientific())
        {
        case SCIENTIFIC_NEVER:
            break;
        case SCIENTIFIC_ALWAYS:
            showSci = true;
            break;
        case SCIENTIFIC_WHEN:
            // Reads the exponent from the scientific form: with a limit of 10, 1.5E12 has exponent
            // 12, so the scientific form is used.
            String output = eformatter.format(num);
            int indexOfE = output.indexOf('E');
            int e = Integer.parseInt(output.substring(indexOfE + 1));
            showSci = Math.abs(e) >= Config.getInstance().getScientificMaxE();
            if (!showSci)
            {
                // hidden 0 if not scientific
                if (e < 0 && Math.abs(e) > formatter.getMaximumFractionDigits())
                {
                    return output;
                }
            }
            break;
        }
        return (showSci ? eformatter : formatter).format(num);
    }


    /**
     * @param msg Message to show in the GUI
     */
    public static void reportError(final String msg)
    {
        // Posts the blocking report to the FX thread, so it can be called from any thread and
        // returns before the alert appears.
        Platform.runLater(() -> reportErrorAndWait(msg));
    }


    /**
     * Prints the stack trace, then reports the text built by getMessage; it shows a modal alert
     * with showAndWait, so it must run on the FX thread.
     */
    public static void reportErrorAndWait(final Throwable e)
    {
        e.printStackTrace();
        reportErrorAndWait(getMessage(e));
    }


    /**
     * @param msg Error message to report through GUI and Google Analytics
     */
    public static void reportErrorAndWait(final String msg)
    {
        // Closes any pending loading dialog first, so a dialog left over from the failed operation
        // does not stay open beside the error.
        closeCancelDialog();
        final String followup = "Would you like to send us the error log to help you with this problem?";
        final String message = msg + "\n" + followup;
        System.out.println("ReportError: " + message);
        // Analytics receives only the original message, without the follow-up question.
        analyticsTrackUsage("ReportError: " + msg);
        // Only YES opens the error-log dialog; NO or any other outcome skips it.
        if (ButtonType.YES == showAlertAndWait(AlertType.ERROR, message,
                ButtonType.YES, ButtonType.NO))
        {
            sendErrorLog();
        }
    }


    /**
     * @param message Warning message to show through GUI and report through Google Analytics
     */
    public static void reportWarning(final String message)
    {
        // Logs and tracks the warning, then blocks until the user dismisses an alert that has no
        // explicit buttons.
        System.out.println("ReportWarning: " + message);
        analyticsTrackUsage("ReportWarning: " + message);
        showAlertAndWait(AlertType.WARNING, message);
    }


    /**
     * @param alertType The type of alert for the message
     * @param message The message text
     * @param buttons The buttons to have in the message dialog
     * @return The result of the user action on the alert
     */
    public static ButtonType showAlertAndWait(AlertType alertType,
            String message, ButtonType... buttons)
    {
        // Uses the main stage as owner, so the alert is tied to the main window.
        return showAlertAndWait(alertType, MainApplication.getStage(),
                message, buttons);
    }


    /**
     * @return The result of the user action on the alert
     */
    public static ButtonType showAlertAndWait(AlertType alertType,
            Window owner, String message, ButtonType... buttons)
    {
        System.out.println("Alert: " + message);
        Alert dialog = new Alert(alertType, message, buttons);
        dialog.initOwner(owner);
        dialog.initStyle(StageStyle.UTILITY);
        dialog.setTitle(License.productName());
        dialog.setHeaderText(null);

        // closing the window closes the dialog
        dialog.getDialogPane().getScene().getWindow()
                .setOnCloseRequest(e -> dialog.close());

        // The theme stylesheets are applied before showing, so the alert matches the main window.
        applyJMetro(dialog.getDialogPane().getScene());

        dialog.showAndWait();
        return dialog.getResult();
    }


    /**
     * @param question the question to ask user through GUI
     * @param defaultValue the default Value displayed in the input Text Field
     * @return the answer input by user
     */
    public static String showInputAndWait(String question, String defaultValue)
    {
        // Has no owner, unlike showAlertAndWait; returns the typed text, or null when the dialog
        // is cancelled and showAndWait yields an empty Optional.
        TextInputDialog dialog = new TextInputDialog(defaultValue);
        dialog.initStyle(StageStyle.UTILITY);
        dialog.setTitle(License.productName());
        dialog.setHeaderText(null);
        dialog.setContentText(question);

        applyJMetro(dialog.getDialogPane().getScene());

        Optional<String> result = dialog.showAndWait();

        return result.orElse(null);
    }


    public static void sendErrorLog()
    {
        ErrorLogDialog.getInstance().show();
    }


    /**
     * @param e reports error to the GUI and Google Analytics with the specific message to throwable
     * exception
     */
    public static void reportError(final Throwable e)
    {
        // Non-blocking counterpart of reportErrorAndWait(Throwable): prints the stack trace now
        // and shows the alert later on the FX thread.
        e.printStackTrace();
        reportError(getMessage(e));
    }


    /**
     * @param e the throwable exception to get message
     */
    public static String getMessage(Throwable e)
    {
        // Joins the cause and the message with ": ", e.g. cause X and message "load failed" give
        // "Error: X: load failed"; with neither, a NullPointerException yields "Error:
        // java.lang.NullPointerException".
        String msg = "";
        if (e.getCause() != null)
        {
            msg += e.getCause().toString();
        }
        if (e.getMessage() != null && !msg.equals(""))
        {
            msg += ": ";
        }
        if (e.getMessage() != null)
        {
            msg += e.getMessage();
        }
        if (msg.equals(""))
        {
            msg = e.toString();
        }
        return "Error: " + msg;
    }


    /**
     * Applies the look and feel (i.e., theme) of the application.
     * <p/>
     */
    public static void applyLookAndFeel()
    {
        // Setting 0 means the system look and feel, 1 the cross-platform one, and any other value
        // a third-party class loaded by name with extra UIManager keys; text fields get height 26
        // for value 2 or for the system look on macOS, and 22 otherwise.
        int lookAndFeel = Config.getInstance().getLookAndFeel();
        if (lookAndFeel != 2
                && !(License.isMacOS() && lookAndFeel == 0))
        {
            setTextFieldHight(22);
        }
        else
        {
            setTextFieldHight(26);
        }
        System.out.println("Setting Look & Feel to: " + lookAndFeel);
        // A failure, such as a missing look-and-feel class, is only printed, and the current look
        // and feel stays; components created earlier keep their old look unless they are updated.
        try
        {
            if (lookAndFeel == 0)
            {
                UIManager.setLookAndFeel(UIManager
                        .getSystemLookAndFeelClassName());
            }
            else if (lookAndFeel == 1)
            {
                UIManager.setLookAndFeel(UIManager
                        .getCrossPlatformLookAndFeelClassName());
            }
            else
            {
                UIManager
                        .setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
                UIManager.put("Component.visualMargin", new Insets(2, 2, 2, 2));
                UIManager.put("ScrollBar.placeButtonsTogether", "false");
                UIManager.put("TextField.autoSelect", "false");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * @param panel panel to enable or disable
     */
    public static void enable(Pane panel, boolean enable)
    {
        // Each nested Pane gets its own disable flag through recursion, while any other node, even
        // one with children, is set directly without descending into it.
        panel.setDisable(!enable);
        for (Node c : panel.getChildren())
        {
            if (c instanceof Pane)
            {
                enable((Pane) c, enable);
            }
            else
            {
                c.setDisable(!enable);
            }
        }
    }


    /**
     * Saves the specified object to a file on disk.
     * <p/>
     * The file is created if it does not already exist.
     * 
     * 
     * 
     * @param obj the object to save
     * @param file The file where the object will be saved
     */
    public static void saveObject(Object obj, File file)
    {
        try
        {
            System.out.println("Saving file: " + file.toString());
            // createNewFile makes a missing file, and FileOutputStream then truncates any existing
            // content; every error is printed and swallowed, so the caller cannot tell whether
            // saving worked.
            file.createNewFile();
            OutputStream fileOutput = new FileOutputStream(file);
            ObjectOutputStream out = new ObjectOutputStream(fileOutput);
            out.writeObject(obj);
            out.close();
            fileOutput.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static String getAppDataDir()
    {
        if (appDataDir == null)
        {
            // Base folder per OS: APPDATA on Windows, Library/Preferences on macOS, the home
            // folder on Linux, and an empty string elsewhere, which becomes just the separator
            // after the next step.
            String sep = System.getProperty("file.separator");
            if (License.isWinOS())
                appDataDir = System.getenv("APPDATA");
            else if (License.isMacOS())
                appDataDir = System.getProperty("user.home")
                        + "/Library/Preferences/";
            else if (License.isLinuxOS())
                appDataDir = System.getProperty("user.home");
            else appDataDir = "";

            if (!appDataDir.endsWith(sep))
                appDataDir += sep;

            // On Linux a dot is prefixed to the fixed folder name, making it hidden: home /home/u
            // gives /home/u/.<folder>/<product>/.
            if (License.isLinuxOS())
            {
                appDataDir += ".";
            }
            appDataDir += "Soltevan" + sep;
            File dirFile = new File(appDataDir);
            if (!dirFile.exists())
            {
                System.out.println("Creating dir: " + appDataDir);
                // mkdir creates only one level, so the base folder must already exist; a failure
                // is only logged, and the path is still cached and returned.
                boolean mk = dirFile.mkdir();
                if (!mk)
                {
                    System.out.println("Creating dir FAILED!");
                }
            }

            appDataDir += License.productName() + sep;
            dirFile = new File(appDataDir);
            if (!dirFile.exists())
            {
                System.out.println("Creating dir: " + appDataDir);
                boolean mk = dirFile.mkdir();
                if (!mk)
                {
                    System.out.println("Creating dir FAILED!");
                }
            }
        }

        return appDataDir;
    }


    /**
     * @param file The file with the object to load
     * @return The loaded object. Returns null if the file does not exist.
     * @throws IOException if an error occurs when loading the file
     * @throws ClassNotFoundException If the object is not of a type compatible with this version of
     * the program
     * 
     * @see #createObjectInputStream(InputStream)
     */
    public static Object loadObject(File file) throws IOException,
            ClassNotFoundException
    {
        System.out.println("Loading file: " + file.toString());
        // A missing file returns null instead of throwing; read and class errors propagate to the
        // caller.
        if (!file.exists())
        {
            System.out.println("File does not exist!");
            return null;
        }

        InputStream inputStream = new FileInputStream(file);
        // Reading goes through the package-mapping stream, so files written with the old class
        // names still load.
        ObjectInputStream in = createObjectInputStream(inputStream);
        Object obj = in.readObject();
        in.close();
        inputStream.close();

        return obj;
    }


    /**
     * Creates an ObjectInputStream which handle older serialized J3D objects.
     * <p/>
     * Classes serialized under the old javax.j3d and javax.vecmath packages are read as their
     * org.jogamp.java3d and org.jogamp.vecmath counterparts.
     * 
     * 
     * 
     * @param inputStream the input stream to use
     * @throws IOException if an I/O error occurs when creating the ObjectInputStream
     */
    public static ObjectInputStream createObjectInputStream(
            InputStream inputStream) throws IOException
    {
        return new ObjectInputStream(inputStream)
        {

            @Override
            protected ObjectStreamClass readClassDescriptor()
                    throws IOException, ClassNotFoundException
            {
                // Replaces each descriptor naming an old package with the descriptor of the local
                // class in the new package, e.g. javax.vecmath.Point3d becomes
                // org.jogamp.vecmath.Point3d; Class.forName throws ClassNotFoundException when the
                // mapped class is not on the classpath.
                ObjectStreamClass result = super.readClassDescriptor();
                String name = result.getName();
                String[] oldPackages = new String[] { "javax.j3d.",
                        "javax.vecmath." };
                if (name.startsWith(oldPackages[0]))
                {
                    return ObjectStreamClass.lookup(Class
                            .forName("org.jogamp.java3d."
                                    + name.substring(oldPackages[0].length())));
                }
                else if (name.startsWith(oldPackages[1]))
                {
                    return ObjectStreamClass.lookup(Class
                            .forName("org.jogamp.vecmath."
                                    + name.substring(oldPackages[1].length())));
                }
                return result;
            }
        };
    }


    /**
     * @param colorComboBox The ComboBox to adjust its size
     */
    public static void adjustComboBoxSize(JComboBox<String> colorComboBox)
    {
        // The small size variant is a client property that look and feels may read; under the
        // cross-platform look (1) the height is capped at 20 pixels and the width is left
        // effectively unbounded.
        colorComboBox.putClientProperty("JComponent.sizeVariant", "small");
        if (Config.getInstance().getLookAndFeel() == 1)
        {
            colorComboBox.setMaximumSize(new Dimension(32767, 20));
        }
    }


    /**
     * @param s string to add escape sequences to
     */
    public static String processHTMLFormParams(String s)
    {
        // Both patterns are literal in regex form, so "a=b&c" becomes "a%3Db%26c"; other
        // characters, including spaces and percent signs, pass through unchanged.
        return s.replaceAll("=", "%3D").replaceAll("&", "%26");
    }


    public static void resetAllSettings()
    {
        String msg = "This will reset the following options to their default values:\n";
        msg += "\nWindow Size ";
        msg += "\nAutoUpdateCheck ";
        msg += "\nAngleUnit ";
        msg += "\nFraction ";
        msg += "\nPrecision ";
        msg += "\nNumber of Decimal Places ";
        msg += "\nScientific Format ";
        msg += "\nColors \n\n";
        msg += "Reset these options to default?";
        // Only OK resets anything; the config is reset first so the main panel and the window
        // resize read the default values.
        if (Util.showAlertAndWait(AlertType.CONFIRMATION, msg,
                ButtonType.OK, ButtonType.CANCEL) == ButtonType.OK)
        {
            Config.getInstance().resetToDefault();
            MainPanel.getInstance().resetAllSettings();
            MainApplication.resize();
        }
    }


    public static void initGUI()
    {
    }


    public static void processTaskbarIcon() throws Throwable
    {
        // Installs the icon only when the setting moves from off to on, because adding the same
        // TrayIcon to the tray twice throws; a setting of zero or less removes it.
        if (Config.getInstance().getTaskbar() > 0)
        {
            if (Config.getInstance().getTaskbarPrevious() == 0)
            {
                installTaskbarIcon();
            }
        }
        else
        {
            removeTaskbarIcon();
        }
    }


    public static void processStartup() throws Throwable
    {
        // The Windows branch writes a VBScript that creates or deletes a shortcut in the user's
        // Startup folder; the shortcut points to the exe in the folder above the working directory
        // and passes -autostart.
        String autoStartArg = "-autostart";
        if (License.isWinOS())
        {
            String lnkFile = "wsc.SpecialFolders(\"Startup\") & \"\\"
                    + License.productName() + ".lnk\"";
            String vbscript = "Set wsc = WScript.CreateObject(\"WScript.Shell\")\n";
            if (Config.getInstance().isAutoStart())
            {
                File exeFile = new File(getParentDir() + "\\"
                        + License.productName() + ".exe");
                // Enabling autostart throws when the exe is missing, so no shortcut to a missing
                // target is written.
                if (!exeFile.exists())
                {
                    throw new RuntimeException(
                            "Autostart failed! Cannot find "
                                    + exeFile.getAbsolutePath());
                }
                vbscript += "Set lnk = wsc.CreateShortcut(" + lnkFile + ")\n";
                vbscript += "lnk.targetpath = \"" + exeFile.getAbsolutePath()
                        + "\"\n";
                vbscript += "lnk.arguments = \"" + autoStartArg + "\"\n";
                vbscript += "lnk.save\n";
            }
            else
            {
                vbscript += "Set obj = CreateObject(\"Scripting.FileSystemObject\")\n";
                vbscript += "If obj.FileExists(" + lnkFile + ") Then ";
                vbscript += "obj.DeleteFile(" + lnkFile + ")\n";
            }
            // The script file in the temp folder is overwritten on every call and run with
            // wscript, which is started without waiting for it to finish.
            File file = new File(System.getProperty("java.io.tmpdir")
                    + "\\tray.vbs");
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(vbscript);
            fileWriter.close();
            Runtime.getRuntime().exec("wscript " + file.getPath());
        }
        else if (License.isMacOS())
        {
            // On macOS the launch agent label is a fixed reverse-domain prefix plus the product
            // name without spaces, e.g. "My Calc" gives the suffix MyCalc; RunAtLoad starts it at
            // login, and disabling autostart just deletes the plist; other OSes do nothing.
            String productNameWithoutSpace = License.productName().replace(
                    " ", "");
            String userHome = System.getProperty("user.home");
            System.out.println(userHome);
            File file = new File(userHome + "/Library/LaunchAgents/com.soltevan."
                    + productNameWithoutSpace + ".plist");
            System.out.println(file);
            if (!Config.getInstance().isAutoStart())
            {
                file.delete();
            }
            else
            {
                // The binary is looked up in MacOS beside the parent of the working directory,
                // e.g. a working directory of X.app/Contents/Java gives
                // X.app/Contents/MacOS/<product>.
                String exeFile = getParentDir() + "/MacOS/"
                        + License.productName();
                if (!new File(exeFile).exists())
                {
                    throw new RuntimeException(
                            "Autostart failed! Cannot find " + exeFile);
                }
                String plist = "";
                plist += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
                plist += "<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \n";
                plist += "    \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n";
                plist += "<plist version=\"1.0\">\n";
                plist += "<dict>\n";
                plist += "    <key>Label</key>\n";
                plist += "\t<string>com.soltevan." + productNameWithoutSpace
                        + "</string>\n";
                plist += "    <key>ProgramArguments</key>\n";
                plist += "\t<array>\n";
                plist += "\t    <string>" + exeFile + "</string>\n";
                plist += "\t    <string>" + autoStartArg + "</string>\n";
                plist += "\t</array>\n";
                plist += "    <key>RunAtLoad</key>\n";
                plist += "\t<true/>\n";
                plist += "    <key>ProcessType</key>\n";
                plist += "\t<string>Interactive</string>\n";
                plist += "</dict>\n";
                plist += "</plist>\n";
                plist += "\n";

                System.out.println(plist);
                file.getParentFile().mkdir();
                file.createNewFile();
                file.setExecutable(true, false);
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write(plist);
                fileWriter.close();
            }
        }
    }


    private static String getParentDir()
    {
        String currDir = System.getProperty("user.dir");
        // Cuts the working directory at its last separator, e.g. /a/b/c gives /a/b; a path with no
        // separator makes substring throw.
        return currDir.substring(0, currDir.lastIndexOf(System
                .getProperty("file.separator")));
    }


    public static Locale getDefaultLocale()
    {
        return defaultLocale;
    }


    public static void installTaskbarIcon() throws Throwable
    {
        System.out.println("Installing Taskbar Icon...");
        // Without tray support, Linux returns silently while other OSes throw.
        if (!SystemTray.isSupported())
        {
            if (License.isLinuxOS())
                return;
            throw new Exception("System Tray Icon is not supported!");
        }

        if (trayIcon == null)
        {
            Image image = Toolkit
                    .getDefaultToolkit()
                    .getImage(
                            MainApplication.class
                                    .getResource("/soltevan/calculator/icons/"
                                            + (License.isMacOS() ? "traymac.gif"
                                                    : "main.gif")));

            trayIcon = new TrayIcon(image, License.productName());
            trayIcon.setImageAutoSize(true);

            // Tray Icon Left click event
            trayIcon.addMouseListener(new MouseAdapter()
            {
                // Runs on the AWT event thread, so the stage work is posted to the FX thread: a
                // hidden or minimized window, or a double click, brings it to front, and otherwise
                // a single click hides it.
                public void mousePressed(MouseEvent e)
                {
                    if (e.getButton() == MouseEvent.BUTTON1)
                    {
                        Stage stage = MainApplication.getStage();
                        Platform.runLater(() -> {
                            if (!stage.isShowing()
                                    || stage.isIconified()
                                    || e.getClickCount() > 1)
                            {
                                MainApplication.getInstance()
                                        .showAndBringToFront();
                            }
                            else
                            {
                                stage.hide();
                            }
                        });
                    }
                }
            });

            // The Open/Exit popup menu is added only outside macOS.
            if (!License.isMacOS())
            {
                final MenuItem openMenuItem = new MenuItem("Open");
                openMenuItem.addActionListener(e -> Platform
                        .runLater(() -> MainApplication.getInstance()
                                .showAndBringToFront()));
                final MenuItem exitMenuItem = new MenuItem("Exit");
                exitMenuItem.addActionListener(e -> MainPanel.getInstance()
                        .exit());
                PopupMenu systemTrayPopupMenu = new PopupMenu();
                systemTrayPopupMenu.add(openMenuItem);
                systemTrayPopupMenu.add(exitMenuItem);
                trayIcon.setPopupMenu(systemTrayPopupMenu);
            }
        }

        final SystemTray tray = SystemTray.getSystemTray();
        tray.add(trayIcon);
    }


    private static void removeTaskbarIcon()
    {
        System.out.println("Removing Taskbar Icon...");
        if (!SystemTray.isSupported())
        {
            return;
        }
        final SystemTray tray = SystemTray.getSystemTray();
        // SystemTray ignores a null icon, so removing does nothing when no icon was ever created.
        tray.remove(trayIcon);
    }


    public static void printTable(JTable table, PrinterJob job,
            PrintRequestAttributeSet att) throws PrinterException
    {
        // Fits the table to the page width without header, footer or print dialog, in
        // non-interactive mode on the job's print service.
        table.print(JTable.PrintMode.FIT_WIDTH, null, null, false, att, false,
                job.getPrintService());
    }


    /**
     * 
     * @see #applySelectOnFocus(JTextComponent)
     */
    public static void applySelectOnFocus(JSpinner spinner)
    {
        // Expects the spinner to use a DefaultEditor; any other editor makes the cast throw.
        applySelectOnFocus(((JSpinner.DefaultEditor) spinner.getEditor())
                .getTextField());
    }


    /**
     * 
     * @see #applySelectOnFocus(JSpinner)
     */
    public static void applySelectOnFocus(final JTextComponent textComponent)
    {
        textComponent.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent e)
            {
            }

            public void focusGained(final FocusEvent e)
            {
                // Selects all on a separate thread after a pause of 250 ms on macOS or 25 ms
                // elsewhere, then on the Swing event thread, so the selection is applied after the
                // focus change has been handled.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(License.isMacOS() ? 250 : 25);
                        }
                        catch (InterruptedException e1)
                        {
                        }
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                textComponent.selectAll();
                            }
                        });
                    }
                }).start();
            }
        });
        textComponent.addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseMoved(MouseEvent e)
            {
            }

            public void mouseDragged(MouseEvent e)
            {
                // Dragging selects the whole text.
                textComponent.selectAll();
            }
        });
    }


    public static void analyticsInit()
    {
        // Returns early in debug mode or when a tracker already exists, so repeated calls send the
        // startup events only once.
        if (DEBUG)
        {
            return;
        }
        if (tracker != null)
        {
            return;
        }
        try
        {
            // An update means the version stored in the config is lower than the running version.
            boolean isUpdate = Config.getInstance().getTrialVersion() < License.version()
                    .toFloat();
            JGoogleAnalyticsTracker.setProxy(System.getenv("http_proxy"));
            
            AnalyticsConfigData config = new AnalyticsConfigData("UA-XXXXXXX-X");
            
            tracker = new JGoogleAnalyticsTracker(config,
                    JGoogleAnalyticsTracker.GoogleAnalyticsVersion.V_4_7_2);
            String action = License.fileExtension() + "-";
            // The first run sends "new", plus an error-ratio baseline on Windows, and marks the
            // config as not new; otherwise an update sends "update"; every run also sends "use".
            if (Config.getInstance().isNew())
            {
                analyticsTrack(action + "new", "");
                if (License.isWinOS())
                {
                    analyticsTrackErrorRatio(false);
                }
                Config.getInstance().setNotNew();
            }
            else if (isUpdate)
            {
                analyticsTrack(action + "update", "");
            }
            analyticsTrack(action + "use", "");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }


    public static void analyticsTrackErrorRatio(final boolean isFail)
    {
        // Builds labels such as "All: amd64 OS: 64", and the Fail variant counts failures against
        // that baseline.
        String label = isFail ? "Fail: " : "All: ";
        label += System.getProperty("os.arch");
        label += isOS64() ? " OS: 64" : " OS: 32";
        analyticsTrack("error-ratio", label);
    }


    public static void analyticsTrackFeature(String label)
    {
        // Feature events carry no user ID.
        analyticsTrack(License.fileExtension() + "-feature", label, false);
    }


    public static void analyticsTrack(final String action, String label)
    {
        // Appends the user ID by default.
        analyticsTrack(action, label, true);
    }


    public static void analyticsTrack(final String action, String label,
            boolean appendUserID)
    {
        if (tracker != null)
        {
            try
            {
                System.out.println(label);
                String labelWithoutBrackets;
                // A null label is sent as "null" instead of failing.
                if (label == null)
                {
                    labelWithoutBrackets = "null";
                }
                else
                {
                    // Replaces ')' with '1 and '*' with '2, so sin(x)*2 becomes sin(x'1'22.
                    labelWithoutBrackets = label.replace(")", "'1").replace(
                            "*", "'2");
                }

                final String idAndLabel;
                if (appendUserID)
                {
                    // Gives "<userID> | <label>", or just the user ID when the label is blank.
                    idAndLabel = Config.getInstance().getUserID()
                            + (labelWithoutBrackets.trim().isEmpty() ? ""
                                    : " | " + labelWithoutBrackets);
                }
                else
                {
                    idAndLabel = labelWithoutBrackets;
                }
                System.out.println("Event: " + action + " > " + idAndLabel);
                // The event category is always App; any failure while sending is printed and
                // swallowed.
                tracker.trackEvent("App", action, idAndLabel);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }


    public static void analyticsTrackUsage(final String label)
    {
        // Usage events carry no user ID.
        final String action = License.fileExtension() + "-usage";
        analyticsTrack(action, label, false);
    }


    public static void analyticsTrackLimited(final String label,
            boolean appendUserID)
    {
        final String counterStr;
        if (appendUserID)
        {
            // The prefix is the used total, a dot and a three-digit counter: a used total of 12 on
            // the third call gives "12.003 "; the counter advances only when a user ID is
            // appended.
            counterStr = Config.getInstance().getUsedTotal() + "."
                    + String.format("%03d", ++analyticsLimitCount) + " ";
        }
        else
        {
            counterStr = "";
        }
        analyticsTrack(License.fileExtension() + "-limited", counterStr + label,
                appendUserID);
    }


    /**
     * @param component the component to set the focus
     * @param focusable boolean to set whether the component get focus or not.
     */
    public static void setFocusable(Component component, boolean focusable)
    {
        // Text components and everything inside them keep their focus setting; other containers
        // are processed recursively.
        if (!(component instanceof JTextComponent))
        {
            component.setFocusable(focusable);
            if (component instanceof Container)
            {
                for (Component c : ((Container) component).getComponents())
                {
                    setFocusable(c, focusable);
                }
            }
        }
    }


    /**
     * @param e exception description
     */
    public static void printStackTraceShort(Exception e)
    {
        System.out.println("Warning: " + e.getMessage());
        // Index 0 is getStackTrace and index 1 this method, so index 2 is the caller's frame.
        System.out.println(Thread.currentThread().getStackTrace()[2]);
    }


    public static boolean lockInstance()
    {
        try
        {
            // The lock file is relative to the working directory; tryLock returns null when
            // another process holds it, and a lock already held in this JVM throws, which is
            // caught, so both cases return false.
            final File file = new File("lock.cfg");
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file,
                    "rw");
            final FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null)
            {
                // The file stays open for the process lifetime to keep the lock; the hook releases
                // it, closes the file and deletes it at exit.
                Runtime.getRuntime().addShutdownHook(new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            fileLock.release();
                            randomAccessFile.close();
                            file.delete();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }


    public static DecimalFormat getFormatter()
    {
        return formatter;
    }


    public static void doWithoutTriggeringListeners(JComboBox<String> component,
            Runnable f)
    {
        // Every action listener is removed while f runs, and the finally block restores them in
        // their original order even if f throws.
        ActionListener[] actionListeners = component.getActionListeners();
        for (ActionListener listener : actionListeners)
        {
            component.removeActionListener(listener);
        }
        try
        {
            f.run();
        }
        finally
        {
            for (ActionListener listener : actionListeners)
            {
                component.addActionListener(listener);
            }
        }
    }


    public static boolean isCancelDialogStreamClosed()
    {
        // Reading clears the flag, so each cancel is reported once.
        if (Util.cancelDialogStreamClosed)
        {
            Util.cancelDialogStreamClosed = false;
            return true;
        }
        return false;
    }


    public static void showCancelDialog(String msg)
    {
        showCancelDialog(msg, null);
    }


    /**
     * 
     * Shows a dialog allowing an operation to be cancelled, if it takes more than {@code 500} ms.
     * The finished operation will close the dialog.
     * 
     * 
     * @param msg the message to show
     * @param in the ObjectInputStream that will be closed to close the stream if the user clicks
     * the cancel button
     */
    public static void showCancelDialog(String msg, final ObjectInputStream in)
    {
        // Resets the flags before the delayed thread starts, so a result left from an earlier load
        // is not read as a cancel.
        Util.isLoading = true;
        Util.cancelDialogStreamClosed = false;
        new Thread(() ->
        {
            try
            {
                // The alert appears only if the operation is still running after 500 ms.
                Thread.sleep(500);
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
            if (isLoading)
            {
                Platform.runLater(() ->
                {
                    if (loadingAlert == null)
                    {
                        loadingAlert = new Alert(AlertType.NONE, msg
                                + "...please wait", ButtonType.CANCEL);
                        loadingAlert.setTitle("Loading");
                        loadingAlert.setHeaderText(null);
                        applyJMetro(loadingAlert.getDialogPane().getScene());
                    }
                    // Checked again on the FX thread, because closeCancelDialog may have run
                    // between the first check and this task.
                    if (isLoading)
                    {
                        // Blocks here until the alert is dismissed; afterwards a given stream is
                        // closed and the flag set, which makes a read blocked on that stream fail.
                        loadingAlert.showAndWait();
                        try
                        {
                            if (in != null)
                            {
                                cancelDialogStreamClosed = true;
                                in.close();
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Closes the dialog shown by calling {@link #showCancelDialog(String)} or
     * {@link #showCancelDialog(String, ObjectInputStream)}.
     */
    public static void closeCancelDialog()
    {
        // Clearing the flag first stops a dialog that has not yet appeared from showing; an
        // existing one is closed on the FX thread.
        Util.isLoading = false;
        if (loadingAlert != null)
            Platform.runLater(() -> loadingAlert.close());
    }


    /**
     * @param str
     * @return true if the string is numeric, including double, float, long, int, and short
     */
    public static boolean isNumeric(String str)
    {
        // Uses the same parsing as createNumber, so the configured separators apply; any
        // exception, including for "" or "12abc", gives false.
        try
        {
            createNumber(str);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }


    public static void setPromptBeforeLoadingTempFile(boolean prompt)
    {
        promptBeforeLoadingTempFile = prompt;
    }


    public static void showMessageDialog(AlertType type, String msg)
    {
        // Blocks with only an OK button; the Later variant posts the same call to the FX thread so
        // it can be used from any thread.
        showAlertAndWait(type, msg, ButtonType.OK);
    }


    public static void showMessageDialogLater(AlertType type, String msg)
    {
        Platform.runLater(() -> showAlertAndWait(type, msg, ButtonType.OK));
    }


    public static void showMessageDialogForException(Exception e)
    {
        // Falls back to toString when the exception has no message.
        showMessageDialog(AlertType.WARNING,
                e.getMessage() == null ? e.toString() : e.getMessage());
    }


    public static Number createNumber(String numStr)
    {
        // The parsed BigDecimal is converted by the active math library, so the result type
        // follows that library.
        MathLib<Number> math = Evaluator.getInstance().getMath();
        BigDecimal bigDecimal = createNumberBig(numStr);
        return math.createNumber(bigDecimal);
    }


    public static BigDecimal createNumberBig(final String numberString)
    {
        // Trims first, e.g. " 2.5e+3 " becomes "2.5e+3", which the formatter reads as 2500; the
        // error message quotes the untrimmed input.
        final String numStr = numberString.trim();
        if (numStr.isEmpty())
        {
            throw new NumberFormatException("Invalid number: Empty value");
        }
        // The cast holds because the static block enables BigDecimal parsing.
        BigDecimal value = (BigDecimal) getFormatter().parse(numStr,
                new ParsePosition(0));
        if (value == null)
        {
            throw new NumberFormatException("Invalid number: " + numberString);
        }
        return value;
    }


    public static void applyLimitedFeature(JComponent c, boolean pro)
    {
    }


    public static void applyLimitedFeature(JComponent c)
    {
        applyLimitedFeature(c, false);
    }


    public static void restartApplication()
    {
        // On Linux the user is only told to restart by hand.
        if (License.isLinuxOS())
        {
            Util.showMessageDialog(AlertType.INFORMATION,
                    "This change requires a restart otherwise it may not function properly.\n"
                            + "Please restart the program.");
            return;
        }
        // Only an explicit NO aborts; any other result goes on to restart.
        if (ButtonType.NO == showAlertAndWait(AlertType.CONFIRMATION,
                "This change requires a restart otherwise it may not function properly.\n"
                        + "Would you like to restart the program now?",
                ButtonType.YES, ButtonType.NO))
        {
            return;
        }
        try
        {
            System.out.println("Restarting...");
            String userDir = System.getProperty("user.dir");
            if (License.isWinOS())
            {
                // On Windows the exe beside the parent of the working directory is launched if
                // present, and the process exits either way.
                String exeFile = userDir + File.separator + ".." + File.separator + License.productName() + ".exe";
                if(new File(exeFile).exists())
                {
                	System.out.println(exeFile);
                	Runtime.getRuntime().exec(exeFile);
                }
                System.exit(0);
            }
            else if (License.isMacOS())
            {
                int indexOfApp = userDir.indexOf(".app");
                if (indexOfApp != -1)
                {
                    // The bundle path is the working directory up to and including ".app", e.g.
                    // /Applications/C.app/Contents/Java gives /Applications/C.app.
                    String appFile = userDir.substring(0, indexOfApp + 4);
                    if (new File(appFile).exists())
                    {
                        File scriptFile = File.createTempFile("gc3_tmp_", ".sh");
                        FileWriter writer = new FileWriter(scriptFile);
                        // The shell script waits one second before reopening the bundle, giving
                        // this process time to exit first.
                        writer.write("sleep 1\n");
                        writer.write("open " + appFile + "\n");
                        writer.flush();
                        writer.close();
                        System.out.println("open " + appFile);
                        System.out.println("sh " + scriptFile.getAbsolutePath());
                        Runtime.getRuntime().exec("sh " + scriptFile.getAbsolutePath());
                    }
                }
                // Other OSes do nothing after the confirmation and keep running.
                System.exit(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private static boolean isOS64()
    {
        // The ProgramFiles(x86) variable exists only on 64-bit Windows, so other OSes return
        // false.
        return System.getenv("ProgramFiles(x86)") != null;
    }


    private static boolean isJVM64()
    {
        // os.arch reports the JVM's architecture; only "amd64" counts, so names such as aarch64 or
        // x86_64 give false.
        return "amd64".equals(System.getProperty("os.arch"));
    }


    public static boolean isOS64JVM32()
    {
        return isOS64() && !isJVM64();
    }


    /**
     * @param list the nodes to make visible
     */
    public static void setVisible(boolean visible, Node... list)
    {
        for (Node node : list)
        {
            node.setVisible(visible);
            // Unmanaged nodes are left out of layout, so hidden nodes take no space.
            node.setManaged(visible);
        }
    }
    

    /**
     * @param list the nodes to enable or disable
     */
    public static void setEnable(boolean enable, Node ... list)
    {
        for (Node node : list)
            node.setDisable(!enable);
    }


    public static boolean isEmpty(TextField textField)
    {
        String text = textField.getText();
        // Null or whitespace-only text counts as empty.
        return text == null || text.trim().isEmpty();
    }


    /**
     * @param node JavaFX node
     * @param filename the url containing the fxml file to load.
     */
    public static void loadFXML(Node node, String filename)
    {
        // The FXML file is resolved relative to the node's class, and the node serves as both root
        // and controller; an IOException is rethrown unchecked.
        FXMLLoader loader = new FXMLLoader(node.getClass().getResource(filename));
        loader.setClassLoader(FXMLLoader.class.getClassLoader());
        loader.setRoot(node);
        loader.setController(node);
        try
        {
            loader.load();
        }
        catch (IOException exception)
        {
            throw new RuntimeException(exception);
        }
    }


    public static void applyJMetro(Scene scene)
    {
        ObservableList<String> stylesheets = scene.getStylesheets();

        // Replaces the stylesheets first; theme 0 stops after that, while other themes add the
        // background class once and apply JMetro.
        applyJMetro(stylesheets);

        int style = Config.getInstance().getTheme();
        if (style == 0) return;

        ObservableList<String> styleClass = scene.getRoot().getStyleClass();
        if (!styleClass.contains("background"))
            styleClass.add("background");

        // Theme 1 is light, and any other nonzero value is dark.
        new JMetro(scene, style == 1 ? jfxtras.styles.jmetro.Style.LIGHT : jfxtras.styles.jmetro.Style.DARK);
    }


    public static void applyJMetro(ObservableList<String> stylesheets)
    {
        // Clearing avoids duplicates on repeated calls, and order matters because later sheets
        // override earlier ones at equal specificity: base, small, then either the modena sheets
        // or metro, mac, light or dark and metro-small.
        stylesheets.clear();
        stylesheets.add(MainPanel.class.getResource("gui.css").toExternalForm());
        if (Config.getInstance().isThemeSmall())
            stylesheets.add(MainPanel.class.getResource("gui-small.css").toExternalForm());

        int style = Config.getInstance().getTheme();
        if (style == 0)
        {
            stylesheets.add(MainPanel.class.getResource("gui-modena.css").toExternalForm());
            if (Config.getInstance().isThemeSmall())
                stylesheets.add(MainPanel.class.getResource("gui-modena-small.css").toExternalForm());
        }
        else
        {
            stylesheets.add(MainPanel.class.getResource("gui-metro.css").toExternalForm());
            if (License.isMacOS())
                stylesheets.add(MainPanel.class.getResource("gui-metro-mac.css").toExternalForm());

            if (style == 1)
            {
                stylesheets.add(MainPanel.class.getResource("gui-light.css").toExternalForm());
            }
            else if (style == 2)
            {
                stylesheets.add(MainPanel.class.getResource("gui-dark.css").toExternalForm());
            }

            if (Config.getInstance().isThemeSmall())
                stylesheets.add(MainPanel.class.getResource("gui-metro-small.css").toExternalForm());
        }
    }


    public static void addRemoveStyleClass(boolean focused, Node node, String style)
    {
        ObservableList<String> styleClass = node.getStyleClass();
        // Adding only when absent keeps one copy of the class, so a single remove clears it.
        if (!focused)
            styleClass.remove(style);
        else if (!styleClass.contains(style))
            styleClass.add(style);
    }

    /**
     * One shared converter for every spinner set up by applyConverterAndSelectAll; display uses
     * the configured formatter.
     */
    static StringConverter<Double> converter = new StringConverter<Double>()
    {
        @Override
        public String toString(Double object)
        {
            if (object == null)
                return "";
            return Util.getFormatter().format(object);
        }

        @Override
        public Double fromString(String string)
        {
            // Blank text becomes 0.0; other text is read as a plain number first, then evaluated
            // as an expression, so "2*3" gives 6.0.
            if (string.trim().isEmpty())
                return 0.0;
            try
            {
                return createNumberBig(string).doubleValue();
            }
            catch (Exception e)
            {
                try
                {
                    return Evaluator.getInstance().evaluateToBigDecimal(new MathExpression(string), false).doubleValue();
                }
                catch (Exception e2)
                {
                    // An unreadable value reports the error asynchronously and yields 0.0.
                    Util.reportError(e2);
                    return 0.0;
                }
            }
        }
    };


    /**
     * @param spinner the Spinner to apply converter and select all
     */
    public static void applyConverterAndSelectAll(Spinner<Double> spinner)
    {
        SpinnerValueFactory<Double> factory = spinner.getValueFactory();
        factory.setConverter(converter);

        // This local TextFormatter is separate from the static DecimalFormat field; binding it to
        // the factory value commits typed text through the converter.
        TextFormatter<Double> formatter = new TextFormatter<Double>(factory.getConverter(), factory.getValue());
        final TextField editor = spinner.getEditor();
        editor.setTextFormatter(formatter);
        factory.valueProperty().bindBidirectional(formatter.valueProperty());

        editor.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // On focus gain, selectRange with the anchor at the end and the caret at 0 selects all
            // text; on focus loss, selectHome clears the selection; both run later so they follow
            // the control's own handling.
            if (newValue)
                Platform.runLater(() -> editor.selectRange(editor.getLength(), 0));
            else
                Platform.runLater(() -> editor.selectHome());
        });
        // After each value change the caret moves to the start.
        spinner.valueProperty().addListener((observable, oldValue, newValue) -> Platform
                .runLater(() -> editor.positionCaret(0)));
    }

}
