/**
 * Declares the module: it exports and opens the GUI package, and pulls in the 3D, vecmath, JavaFX,
 * preferences, math and expression libraries it needs.
 */
module GraphingCalculator3D {
    exports soltevan.grapher.gui;
    requires java3d.core;
    requires java3d.utils;
    requires vecmath;
    requires org.jfxtras.styles.jmetro;
    requires java.prefs;
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.swing;
    requires org.apfloat;
    requires JGoogleAnalyticsTracker;
    requires exp4j;
    opens soltevan.grapher.gui;
}
