module GraphingCalculator3D {
    exports soltevan.grapher.gui;
    requires j3dcore;
    requires j3dutils;
    requires vecmath;
    requires org.jfxtras.styles.jmetro;
    requires java.prefs;
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.swing;
    requires SmartMathCalculator;
    opens soltevan.grapher.gui;
    opens soltevan.grapher;
}
