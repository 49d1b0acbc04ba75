/*
 * Tests mixture resolution; the mode is turned on before each test, heights are typed into the
 * allele fields, and update() runs the deconvolution. Results are read back from each locus tab:
 * its Include boxes (one per offered hypothesis), label texts, ratio and "1 in" fields, and from
 * the cumulative totals.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class MixtureTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    @Before
    public void setUp() throws Exception {
        start();
        menu("Enable", null);
    }

    private static List<JCheckBox> includeBoxes(String locus) {
        return find(panel(locus), JCheckBox.class, x -> "Include".equals(x.getActionCommand()));
    }

    private static boolean says(String locus, String text) {
        return !find(panel(locus), JLabel.class, x -> x.getText().contains(text)).isEmpty();
    }

    private static void typeD3(String h15, String h16, String h17, String h18) {
        type("D3", "15", h15);
        type("D3", "16", h16);
        type("D3", "17", h17);
        type("D3", "18", h18);
    }

    @Test
    public void resolvedMixtureShowsHypothesesRatioAndStatistics() {
        // In D3, the pair 1200+1100 = 2300 stands against 400+350 = 750, roughly three to one,
        // which is expected as "3:1". The vWA peaks leave two hypotheses, so that locus stays
        // constrained.
        typeD3("1200", "1100", "400", "350");
        type("vWA", "14", "900");
        type("vWA", "17", "1000");
        type("vWA", "19", "300");
        update();
        assertEquals(1, includeBoxes("D3").size());
        List<String> d3 = locusStats("D3");
        assertEquals("3:1", d3.get(0));
        assertTrue(says("D3", "Solved CPI"));
        double p15 = freq("africanAmerican", "D3", "15"), p16 = freq("africanAmerican", "D3", "16");
        assertTrue(d3.contains(oneIn(2 * p15 * p16)));
        assertEquals(2, includeBoxes("vWA").size());
        assertTrue(says("vWA", "Constrained CPI"));
        String totalRmp = totals().get(2);

        // Clicking the second vWA box once leaves one hypothesis, which makes the locus solved and
        // changes the total RMP; clicking it again restores both the label and the exact total.
        includeBoxes("vWA").get(1).doClick();
        assertTrue(says("vWA", "Solved CPI"));
        assertNotEquals(totalRmp, totals().get(2));
        includeBoxes("vWA").get(1).doClick();
        assertTrue(says("vWA", "Constrained CPI"));
        assertEquals(totalRmp, totals().get(2));
    }

    @Test
    public void peakHeightRatioDecidesWhetherPeaksAreInBalance() {
        // The ratios are 1100/1200 ≈ 0.92 and 350/400 ≈ 0.875. At 95 the first pair fails and
        // nothing resolves, while at 85 both pass and one hypothesis is offered.
        typeD3("1200", "1100", "400", "350");
        JMainPanel.instance().getCJTextField().setText("95");
        update();
        assertEquals(0, includeBoxes("D3").size());
        assertTrue(says("D3", "cannot be resolved"));
        JMainPanel.instance().getCJTextField().setText("85");
        update();
        assertEquals(1, includeBoxes("D3").size());
    }

    @Test
    public void magnitudeSpecificRatioChangesTheOutcome() {
        // The ratios 740/1000 = 0.74 and 250/300 ≈ 0.83 pass the default 70, so D3 resolves. The
        // same heights no longer resolve once the magnitude-specific ratio is on, and vWA 8000/60
        // then offers four hypotheses.
        typeD3("1000", "740", "300", "250");
        update();
        assertEquals(1, includeBoxes("D3").size());
        type("vWA", "15", "8000");
        type("vWA", "17", "60");
        click(JMainPanel.instance(), "Enable magnitude-specific peak height ratio", null, null);
        update();
        assertEquals(0, includeBoxes("D3").size());
        assertEquals(4, hypotheses("vWA"));
    }

    private static int hypotheses(String locus) {
        JMixAltPanel table = find(panel(locus), JMixAltPanel.class, x -> true).get(0);
        return find(table, JLabel.class, x -> x.getText().startsWith("Alternative hypothesis")).size();
    }

    private static int fields(String locus, String text) {
        return find(panel(locus), JTextField.class, x -> text.equals(x.getText())).size();
    }

    @Test
    public void sharedAllelesCountOnceForEachContributorInTheRatio() {
        // Each locus has three peaks in a different order, and both loci must give 2:1 whichever
        // allele carries the middle height.
        type("D3", "15", "1000");
        type("D3", "16", "650");
        type("D3", "17", "350");
        type("vWA", "14", "650");
        type("vWA", "15", "1000");
        type("vWA", "16", "350");
        update();
        assertEquals("2:1", locusStats("D3").get(0));
        assertEquals("2:1", locusStats("vWA").get(0));
    }

    @Test
    public void eachHypothesisIsTestedOnItsOwnPeakPairs() {
        // With MPHT at 50, the D3 heights 80, 70 and 52 show no "MPHT,15" field, while vWA 200/60
        // offers four hypotheses, two of them with an "MPHT,17" field.
        type("D3", "14", "80");
        type("D3", "15", "70");
        type("D3", "16", "52");
        type("vWA", "15", "200");
        type("vWA", "17", "60");
        update();
        assertEquals(0, fields("D3", "MPHT,15"));
        assertEquals(4, hypotheses("vWA"));
        assertEquals(2, fields("vWA", "MPHT,17"));
    }

    @Test
    public void undetectedAlleleDropoutCountsEachAlleleOnce() {
        // With undetected alleles assumed and one D8 peak, the first two Include boxes are
        // clicked, and the last row must equal 2(1 − p)p, so allele 13 is paired once with any
        // other allele.
        menu("Assume undetected alleles", null);
        type("D8", "13", "1000");
        update();
        includeBoxes("D8").get(0).doClick();
        includeBoxes("D8").get(1).doClick();
        double p = freq("africanAmerican", "D8", "13");
        List<String> d8 = locusStats("D8");
        assertEquals(oneIn(2 * (1 - p) * p), d8.get(d8.size() - 1));
    }

    @Test
    public void disableRestoresTickedAlleleBoxes() {
        // After a resolved run, Disable must tick the boxes of the alleles that had heights, 15
        // and 17, and leave 16 unticked.
        type("D3", "15", "800");
        type("D3", "17", "700");
        update();
        menu("Disable", null);
        assertTrue(box(panel("D3"), "Call CB", "call", "15").isSelected());
        assertTrue(box(panel("D3"), "Call CB", "call", "17").isSelected());
        assertEquals(false, box(panel("D3"), "Call CB", "call", "16").isSelected());
    }
}
