/*
 * Drives the main window through the shared fixture to check how off-ladder and undetected alleles
 * change per-locus statistics. The expected strings are rebuilt from the African American
 * frequency table. The ON_EDT rule wraps every test, and each test starts from start() in setUp.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class OffLadderTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void offLadderAlleleCountsAtTheLowerFrequency() {
        tick("D3", "15");
        JPopupMenu popup = openOffLadder("D3");
        // Any text field matches the predicate, so the first field in the popup's component order
        // is the one that receives the off-ladder call.
        find(popup, JTextField.class, x -> true).get(0).setText("9.1");
        click(popup, "Off ladder CB", "inx", Integer.valueOf(0));
        popup.setVisible(false);
        assertEquals("Off ladder alleles (1)", panel("D3").getOffLadderAllelButton().getText());
        update();
        // The "<" entry supplies the frequency used for the off-ladder allele. With it, CPI is
        // (p+low)² and RMP is the heterozygote value 2·p·low.
        double p = freq("africanAmerican", "D3", "15"), low = freq("africanAmerican", "D3", "<");
        assertEquals(oneIn((p + low) * (p + low)), locusStats("D3").get(0));
        assertEquals(oneIn(2 * p * low), locusStats("D3").get(1));
    }

    @Test
    public void undetectedAlleleUsesTheDropoutRuleOnlyWhenAssumed() {
        // The box is disabled until an allele at the locus is ticked.
        JCheckBox undetected = box(panel("vWA"), "Call CB", "call", "MPHT");
        assertFalse(undetected.isEnabled());
        tick("vWA", "17");
        undetected.doClick();
        update();
        double p = freq("africanAmerican", "vWA", "17");
        // Before the menu option is set, vWA 17 is still scored as a homozygote, p².
        assertEquals(oneIn(p * p), locusStats("vWA").get(1));

        // With the option set, the expected RMP becomes 2p(1−p) and CPI falls to "1 in 1".
        menu("Assume undetected alleles", null);
        undetected.doClick();
        update();
        assertEquals(oneIn(2 * p * (1 - p)), locusStats("vWA").get(1));
        assertEquals("1 in 1", locusStats("vWA").get(0));
    }
}
