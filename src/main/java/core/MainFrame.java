/*
 * Holds the single application window, created when the class loads and returned by frame().
 */
package core;

import javax.swing.JFrame;

public class MainFrame {
    private static JFrame frm = new JFrame("GenoStat (R)");

    private MainFrame() {
    }

    public static JFrame frame() {
        return frm;
    }

}
