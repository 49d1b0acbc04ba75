/*
 * Opens the report window from the File menu after data entry and checks its text. The text must
 * include user and sample names, frequencies from several population tables, totals, and the
 * optional CPI and resolved-mixture sections. setUp fills the names. tearDown disposes whichever
 * window viewReport opened last.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JEditorPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ReportTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    /**
     * The last report window opened; it stays null when a test never opens one.
     */
    private Window report;

    @Before
    public void setUp() throws Exception {
        start();
        JMainPanel.instance().setUserName("Alice Analyst");
        JMainPanel.instance().setSampleName("Case 7 item 3");
    }

    @After
    public void tearDown() {
        if (report != null) {
            report.dispose();
        }
    }

    /** Opens File > View Report and returns the text that the report window shows. */
    private String viewReport() throws Exception {
        report = opens("View Report");
        // The report pane must not be editable.
        assertFalse(find(report, JEditorPane.class, x -> true).get(0).isEditable());
        return shownText(report);
    }

    @Test
    public void nonResolvedReportShowsNamesFrequenciesAndTotals() throws Exception {
        tick("D3", "15");
        tick("D3", "17");
        tick("vWA", "16");
        update();
        String text = viewReport();
        assertTrue(text.contains("User: Alice Analyst"));
        assertTrue(text.contains("Sample name: Case 7 item 3"));
        // Frequencies appear to three decimals, and the Caucasian and Hispanic tables are listed
        // as well as the default one.
        assertTrue(text.contains(String.format("%.3f", freq("caucasian", "D3", "17"))));
        assertTrue(text.contains(String.format("%.3f", freq("hispanic", "vWA", "16"))));
        double p15 = freq("africanAmerican", "D3", "15"), p17 = freq("africanAmerican", "D3", "17");
        // format1In produces the same "1 in N" text the report prints for the D3 heterozygote RMP.
        assertTrue(text.contains(Statistics.format1In(2 * p15 * p17)));
        assertTrue(text.contains("CPI"));
    }

    @Test
    public void includeCpiInReportSwitchesTheCpiSection() throws Exception {
        tick("D3", "15");
        update();
        // The menu item toggles: the first call removes the CPI section and the second restores
        // it. The first window is disposed before viewReport replaces the field.
        menu("Include CPI in report", null);
        assertFalse(viewReport().contains("CPI"));
        report.dispose();
        menu("Include CPI in report", null);
        assertTrue(viewReport().contains("CPI"));
    }

    @Test
    public void resolvedReportShowsMajorAndMinorContributors() throws Exception {
        menu("Enable", null);
        // Mixture resolution is enabled, with two tall peaks (15, 16) and two short ones (17, 18).
        // The minor contributor's 17/18 heterozygote RMP must appear in the text.
        type("D3", "15", "1200");
        type("D3", "16", "1100");
        type("D3", "17", "400");
        type("D3", "18", "350");
        update();
        String text = viewReport();
        assertTrue(text.contains("Resolved Mixture Statistics"));
        assertTrue(text.contains("Major contributor"));
        assertTrue(text.contains("Minor contributor"));
        double p17 = freq("africanAmerican", "D3", "17"), p18 = freq("africanAmerican", "D3", "18");
        assertTrue(text.contains(Statistics.format1In(2 * p17 * p18)));
    }
}
