package core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import javax.swing.JTextField;

/**
 * Builds the main window once, as GenoStat.main does, and puts it back to its starting state
 * before each test. Controls are found in the component tree the way a user sees them.
 */
public class GuiFixture {

    static JMenuBar menuBar = null;

    /** Runs each test, with its set-up, on the event dispatch thread, as the program's own events run. */
    static final TestRule ON_EDT = (base, description) -> new Statement() {
        public void evaluate() throws Throwable {
            Throwable[] error = new Throwable[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    base.evaluate();
                } catch (Throwable t) {
                    error[0] = t;
                }
            });
            if (error[0] != null) {
                throw error[0];
            }
        }
    };

    static void start() throws Exception {
        if (menuBar == null) {
            JMainPanel.instance().create();
            menuBar = MenuItems.instance().makeMenus();
            MainFrame.frame().setJMenuBar(menuBar);
            MainFrame.frame().getContentPane().add(JMainPanel.instance());
            MainFrame.frame().pack();
            MainFrame.frame().setVisible(true);
        }
        if (!"Default".equals(JLociTabbedPane.getKit()) && !"Profiler Plus and COfiler".equals(JLociTabbedPane.getKit())) {
            MenuItems.instance().setKit("Default");
        }
        MenuItems.instance().setMixResEnabled(false);
        Statistics.theta = 0;
        Statistics.setF("Random");
        setMenu("Apply theta to homozygotes only", true);
        setMenu("Assume undetected alleles", false);
        setMenu("Include CPI in report", true);
        AbstractButton magnitude = find(JMainPanel.instance(), AbstractButton.class,
            x -> "Enable magnitude-specific peak height ratio".equals(x.getActionCommand())).get(0);
        if (magnitude.isSelected()) {
            magnitude.doClick();
        }
        menu("English", null);
        JMainPanel.instance().getMPHTJTextField().setText("50");
        JMainPanel.instance().getCJTextField().setText("70");
        JDatabasePanel.instance().updatePanel();
        JMainPanel.instance().setUserName("");
        JMainPanel.instance().setSampleName("");
        click(JMainPanel.instance(), "Clear all", null, null);
    }

    /** Clicks the menu item with this action command and, if given, "name" client property. */
    static void menu(String command, String name) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            for (JMenuItem item : items(menuBar.getMenu(i))) {
                if (command.equals(item.getActionCommand()) && (name == null || name.equals(item.getClientProperty("name")))) {
                    item.doClick();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + command);
    }

    private static void setMenu(String command, boolean selected) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            for (JMenuItem item : items(menuBar.getMenu(i))) {
                if (command.equals(item.getActionCommand()) && item.isSelected() != selected) {
                    item.doClick();
                }
            }
        }
    }

    private static List<JMenuItem> items(JMenu menu) {
        List<JMenuItem> res = new ArrayList<JMenuItem>();
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                res.addAll(items((JMenu) c));
            } else if (c instanceof JMenuItem) {
                res.add((JMenuItem) c);
            }
        }
        return res;
    }

    /** Opens the Off ladder alleles popup of a locus as a click on its button does. */
    static JPopupMenu openOffLadder(String locus) {
        JButton button = panel(locus).getOffLadderAllelButton();
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    /** The open window, other than the main one, that holds a button with this action command. */
    static Window window(String command) {
        for (Window w : Window.getWindows()) {
            if (w.isVisible() && w != MainFrame.frame() && !find(w, AbstractButton.class, x -> command.equals(x.getActionCommand())).isEmpty()) {
                return w;
            }
        }
        return null;
    }

    static JLocusPanel panel(String locus) {
        return JLociTabbedPane.instance().getJLocusPanel(locus);
    }

    static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> test) {
        List<T> res = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                res.add(type.cast(c));
            }
            if (c instanceof Container) {
                res.addAll(find((Container) c, type, test));
            }
        }
        return res;
    }

    /** Clicks the one button under root with this action command and, if given, client property. */
    static AbstractButton click(Container root, String command, String key, Object value) {
        AbstractButton b = find(root, AbstractButton.class, x -> command.equals(x.getActionCommand())
            && (key == null || value.equals(x.getClientProperty(key)))).get(0);
        b.doClick();
        return b;
    }

    /** Ticks or unticks the allele box of a locus, as a user does in its tab. */
    static void tick(String locus, String call) {
        click(panel(locus), "Call CB", "call", call);
    }

    /** Types a peak height into an allele's field of a locus, as in mixture mode. */
    static void type(String locus, String call, String height) {
        ((JTextField) panel(locus).getHeightValues().get(call + "_text")).setText(height);
    }

    static void update() {
        click(panel(JLociTabbedPane.instance().getJLocusPanels()[0].getLocusName()), "Calculate statistics", null, null);
    }

    static JCheckBox box(Container root, String command, String key, Object value) {
        return (JCheckBox) find(root, AbstractButton.class, x -> command.equals(x.getActionCommand())
            && value.equals(((JComponent) x).getClientProperty(key))).get(0);
    }

    /** The texts of the fields under root, in the order a reader meets them. */
    static List<String> texts(Container root) {
        List<String> res = new ArrayList<String>();
        for (JTextField f : find(root, JTextField.class, x -> true)) {
            res.add(f.getText());
        }
        return res;
    }

    /** Per-locus statistics (CPI, then RMP or the mixture rows) of a locus tab. */
    static List<String> locusStats(String locus) {
        return texts(find(panel(locus), JLocusStatsPanel.class, x -> true).get(0));
    }

    /** Cumulative statistics: CPI (and constrained CPI), the RMP rows, then the mixture ratio. */
    static List<String> totals() {
        return texts(JMainPanel.instance().getStatsPanel());
    }

    static double freq(String db, String locus, String call) {
        return new Database("/standard_databases/" + db + ".sts").getFreq(locus, call);
    }

    /** The "1 in" text that a locus shows for a probability. */
    static String oneIn(double p) {
        return "1 in " + Statistics.format1In(p);
    }

    /** The "1 in" text that the cumulative panel shows for a probability, in the current notation. */
    static String oneInTotal(double p) {
        return "1 in " + Statistics.notation(Statistics.format1In(new BigDecimal(p)));
    }

    /** Clicks a menu item and returns the window that it opens. */
    static Window opens(String command) {
        List<Window> before = Arrays.asList(Window.getWindows());
        menu(command, null);
        for (Window w : Window.getWindows()) {
            if (w.isVisible() && !before.contains(w)) {
                return w;
            }
        }
        return null;
    }

    /** The text that the HTML pane of a window shows. */
    static String shownText(Window w) throws Exception {
        JEditorPane pane = find(w, JEditorPane.class, x -> true).get(0);
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }
}
