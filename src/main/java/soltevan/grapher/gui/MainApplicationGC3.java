/*
 * Entry point: runs LicenseGC3.init() before launch(args) hands control to
 * MainApplication.start().
 */
package soltevan.grapher.gui;

import soltevan.calculator.MainApplication;
import soltevan.grapher.util.LicenseGC3;

public class MainApplicationGC3 extends MainApplication {

    public static void main(String[] args) {
        LicenseGC3.init();
        launch(args);
    }

}
