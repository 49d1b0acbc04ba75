/*
 * Checks single-source statistics from ticked alleles. The tests cover per-locus CPI and RMP
 * strings, theta corrections for homozygotes and for CPI, the per-locus total checkboxes,
 * clearing, and the CSF 10.3 allele. Expected strings are rebuilt from freq() values with oneIn
 * and oneInTotal, so they track whatever the African American table holds.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class SingleSourceTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void tickedProfileGivesLocusAndCumulativeStatistics() {
        tick("D3", "15");
        tick("D3", "17");
        tick("vWA", "16");
        // D8 13 alone is scored as a homozygote and contributes d8² to the total RMP.
        tick("D8", "13");
        update();
        // D3 15 (0.190) and 17 (0.056) in the African American table: CPI (p+q)^2 = 0.0605, RMP 2pq = 0.02128.
        assertEquals(Arrays.asList("1 in 17", "1 in 47"), locusStats("D3"));
        double p = freq("africanAmerican", "vWA", "16");
        // With one allele, CPI and RMP are both p².
        assertEquals(Arrays.asList(oneIn(p * p), oneIn(p * p)), locusStats("vWA"));
        double d3 = 2 * freq("africanAmerican", "D3", "15") * freq("africanAmerican", "D3", "17");
        double d8 = freq("africanAmerican", "D8", "13");
        String rmp = oneInTotal(d3 * p * p * d8 * d8);
        assertEquals(rmp, totals().get(1));
    }

    @Test
    public void rmpFollowsHomozygoteAndHeterozygoteRulesAndCpiSumsFrequencies() {
        // Theta is set directly on the static field rather than through the combo box.
        Statistics.theta = 0.03;
        tick("vWA", "16");
        tick("D3", "15");
        tick("D3", "17");
        update();
        double p = freq("africanAmerican", "vWA", "16");
        assertEquals(oneIn(p * p + p * (1 - p) * 0.03), locusStats("vWA").get(1));
        double p15 = freq("africanAmerican", "D3", "15"), p17 = freq("africanAmerican", "D3", "17");
        assertEquals(oneIn(2 * p15 * p17), locusStats("D3").get(1));
        double s = p15 + p17;
        // CPI with theta is s² + (1−s)·s·θ, where s is the summed frequency of the ticked alleles.
        assertEquals(oneIn(s * s + (1 - s) * s * 0.03), locusStats("D3").get(0));
    }

    @Test
    public void untickedLocusBoxLeavesTheTotalsAtOnce() {
        tick("D3", "15");
        tick("D8", "13");
        update();
        String both = totals().get(1);
        // Unticking D8's RMP box must drop its factor without update(), leaving D3's p15² alone in
        // the total.
        JLociTabbedPane.instance().getRMPTotalCB("D8").doClick();
        double p15 = freq("africanAmerican", "D3", "15");
        assertEquals(oneInTotal(p15 * p15), totals().get(1));
        assertNotEquals(both, totals().get(1));
        JLociTabbedPane.instance().getCPITotalCB("D8").doClick();
        assertEquals(oneInTotal(p15 * p15), totals().get(0));
    }

    @Test
    public void clearLocusAndClearAllEmptyTheStatistics() {
        tick("D3", "15");
        tick("vWA", "16");
        update();
        click(panel("D3"), "Clear locus", null, null);
        // Clearing D3 empties only its own list. vWA keeps its two entries until Clear all, which
        // also blanks both totals.
        assertEquals(Arrays.asList(), locusStats("D3"));
        assertEquals(2, locusStats("vWA").size());
        click(JMainPanel.instance(), "Clear all", null, null);
        assertEquals(Arrays.asList(), locusStats("vWA"));
        assertEquals("", totals().get(0));
        assertEquals("", totals().get(1));
    }

    @Test
    public void csfAllele103Counts() {
        // Exactly one label reads "10.3: ", so the CSF tab offers that allele.
        assertEquals(1, find(panel("CSF"), JLabel.class, x -> "10.3: ".equals(x.getText())).size());
        tick("CSF", "10.3");
        update();
        double p = freq("africanAmerican", "CSF", "10.3");
        assertEquals(oneIn(p * p), locusStats("CSF").get(1));
    }
}
