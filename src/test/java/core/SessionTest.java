/*
 * Saves a session to a temporary file, reopens it, and checks that everything comes back
 * unchanged: names, kit, mixture mode, peak heights, off-ladder calls and the computed statistics.
 * The second test writes a plain text file and expects openSession to return false and leave the
 * current state untouched. TemporaryFolder deletes the files after each test.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;

public class SessionTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        start();
        JMainPanel.instance().setUserName("Alice Analyst");
        JMainPanel.instance().setSampleName("Item: 3");
    }

    @Test
    public void savedSessionOpensWithTheSameStatistics() throws Exception {
        menu("Testing kit", "Identifiler");
        menu("Enable", null);
        type("D3", "15", "1200");
        type("D3", "16", "1100");
        type("D3", "17", "400");
        // The off-ladder call and peak are written straight into the panel's first off-ladder
        // fields rather than through the popup. Saving must therefore read them from those fields.
        panel("D3").getOffLadderCalls()[0].setText("9.1");
        panel("D3").getOffLadderPeaks()[0].setText("350");
        type("vWA", "14", "900");
        type("vWA", "17", "1000");
        type("D19", "13", "700");
        type("D19", "14", "650");
        update();
        // Statistics captured before saving become the expected values after reopening.
        List<String> d3 = locusStats("D3"), vWA = locusStats("vWA"), totals = totals();
        File file = folder.newFile("session.txt");
        MainActionListener.instance().saveSession(file);

        // Each of these steps makes a restored value differ from the live one, so every later
        // assertion shows the value came from the file: clearing, blanking the user name,
        // switching kit, and disabling mixture resolution.
        click(JMainPanel.instance(), "Clear all", null, null);
        JMainPanel.instance().setUserName("");
        menu("Testing kit", "Profiler Plus and COfiler");
        menu("Disable", null);

        assertTrue(MainActionListener.instance().openSession(file));
        assertEquals("Alice Analyst", JMainPanel.instance().getUserName());
        assertEquals("Item: 3", JMainPanel.instance().getSampleName());
        assertEquals("Identifiler", JLociTabbedPane.getKit());
        assertTrue(DynamicParameters.instance().getMixResEnabled());
        assertEquals("1100", panel("D3").getPeakHeight("16"));
        assertEquals("9.1", panel("D3").getOffLadderCalls()[0].getText());
        assertEquals("Off ladder alleles (1)", panel("D3").getOffLadderAllelButton().getText());
        assertEquals(d3, locusStats("D3"));
        assertEquals(vWA, locusStats("vWA"));
        assertEquals(totals, totals());
    }

    @Test
    public void fileThatIsNotASessionIsRefusedAndNothingIsLost() throws Exception {
        tick("D3", "15");
        update();
        List<String> before = totals();
        String kit = JLociTabbedPane.getKit();
        File file = folder.newFile("notes.txt");
        PrintWriter out = new PrintWriter(file);
        out.println("kit:Identifiler");
        // Only the first line resembles a session entry. openSession must refuse the whole file
        // rather than apply that kit line.
        out.println("Shopping list: milk, eggs");
        out.close();
        assertFalse(MainActionListener.instance().openSession(file));
        assertEquals("Alice Analyst", JMainPanel.instance().getUserName());
        assertEquals(kit, JLociTabbedPane.getKit());
        // The ticked allele reads as peak height "1" and must survive the refused open.
        assertEquals("1", panel("D3").getPeakHeight("15"));
        assertEquals(before, totals());
    }
}
