/*
 * Checks that Contents, License and About each open a window showing their own page; page()
 * disposes each window after reading it, so the next opens() call finds only the new window.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class HelpTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    private static String page(String command) throws Exception {
        Window w = opens(command);
        String text = shownText(w);
        w.dispose();
        return text;
    }

    @Test
    public void eachHelpItemShowsItsOwnPage() throws Exception {
        start();
        assertTrue(page("Contents").contains("Mixture resolution"));
        assertTrue(page("License").contains("No licence text is bundled"));
        assertTrue(page("About").contains("GenoStat computes DNA match statistics"));
    }
}
