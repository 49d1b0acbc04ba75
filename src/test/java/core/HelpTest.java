package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class HelpTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    private static String page(String command) throws Exception {
        List<Window> before = Arrays.asList(Window.getWindows());
        menu(command, null);
        for (Window w : Window.getWindows()) {
            if (w.isVisible() && !before.contains(w)) {
                JEditorPane pane = find(w, JEditorPane.class, x -> true).get(0);
                String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                w.dispose();
                return text;
            }
        }
        return "";
    }

    @Test
    public void eachHelpItemShowsItsOwnPage() throws Exception {
        start();
        assertTrue(page("Contents").contains("Mixture resolution"));
        assertTrue(page("License").contains("No licence text is bundled"));
        assertTrue(page("About").contains("GenoStat computes DNA match statistics"));
    }
}
