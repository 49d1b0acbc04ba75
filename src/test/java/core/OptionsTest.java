/*
 * Checks that each main-window option changes the displayed statistics or locus tabs: database,
 * theta, relationship, notation, theta on homozygotes only, and testing kit. setUp ticks vWA 16
 * and D3 15/17 and caches their African American frequencies. The tests reuse those frequencies to
 * rebuild expected strings after an option is changed.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class OptionsTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    /**
     * Captured after setUp's update, from the default database.
     */
    private double p16, p15, p17;

    @Before
    public void setUp() throws Exception {
        start();
        tick("vWA", "16");
        tick("D3", "15");
        tick("D3", "17");
        update();
        p16 = freq("africanAmerican", "vWA", "16");
        p15 = freq("africanAmerican", "D3", "15");
        p17 = freq("africanAmerican", "D3", "17");
    }

    /**
     * Selects the item in the combo box whose action command matches. If no box carries that
     * command, get(0) throws IndexOutOfBoundsException.
     */
    private static void choose(String command, String item) {
        find(MainFrame.frame().getContentPane(), JComboBox.class, x -> command.equals(x.getActionCommand())).get(0).setSelectedItem(item);
    }

    @Test
    public void databaseSelectionRecomputesWithThatDatabase() {
        find(JDatabasePanel.instance(), JRadioButton.class, x -> x.getText().contains("Caucasian")).get(0).doClick();
        double c16 = freq("caucasian", "vWA", "16");
        // The expected total is the vWA homozygote c16² times the D3 heterozygote 2·p15·p17, both
        // from the Caucasian table. No update() follows the click, so selecting the database must
        // itself recompute.
        double rmp = c16 * c16 * 2 * freq("caucasian", "D3", "15") * freq("caucasian", "D3", "17");
        assertEquals(oneInTotal(rmp), totals().get(1));
        assertEquals(oneIn(c16 * c16), locusStats("vWA").get(1));
    }

    @Test
    public void thetaRaisesHomozygoteRmpAndShowsInTheLabels() {
        choose("Theta Changed", "0.01");
        // With theta 0.01 the homozygote RMP gains p(1−p)θ, while the D3 heterozygote stays at
        // 2pq.
        assertEquals(oneIn(p16 * p16 + p16 * (1 - p16) * 0.01), locusStats("vWA").get(1));
        assertEquals(oneIn(2 * p15 * p17), locusStats("D3").get(1));
        // The stats panel labels must show the theta value, matched through the text "=0.01)".
        assertTrue(!find(JMainPanel.instance().getStatsPanel(), JLabel.class, x -> x.getText().contains("=0.01)")).isEmpty());
    }

    @Test
    public void relationshipChangesTheRmp() {
        choose("Inbreeding List", "Siblings match probability");
        // For siblings a homozygote gives (1+2p+p²)/4 and a heterozygote (1+p+q+2pq)/4. The total
        // is the product of the two.
        assertEquals(oneIn((1 + 2 * p16 + p16 * p16) / 4), locusStats("vWA").get(1));
        assertEquals(oneInTotal((1 + 2 * p16 + p16 * p16) / 4 * (1 + p15 + p17 + 2 * p15 * p17) / 4), totals().get(1));
    }

    @Test
    public void notationChangesHowTotalsAreWritten() {
        menu("Scientific", null);
        // The expected forms are scientific like "1 in 1.2E5", traditional with comma groups of
        // three, and English ending in thousand or million. The assertion message shows the actual
        // text.
        assertTrue(totals().get(1), totals().get(1).matches("1 in \\d\\.\\d+E\\d+"));
        menu("Traditional", null);
        assertTrue(totals().get(1), totals().get(1).matches("1 in \\d{1,3}(,\\d{3})+"));
        menu("English", null);
        assertTrue(totals().get(1), totals().get(1).matches("1 in [\\d.]+ (thousand|million)"));
    }

    @Test
    public void thetaOnHeterozygotesOnlyWhenNotLimitedToHomozygotes() {
        // While theta still applies to heterozygotes, D3 stays at 2pq. After the menu item is
        // toggled, the expected value becomes 2pq(1−θ).
        choose("Theta Changed", "0.03");
        assertEquals(oneIn(2 * p15 * p17), locusStats("D3").get(1));
        menu("Apply theta to homozygotes only", null);
        assertEquals(oneIn(2 * p15 * p17 * (1 - 0.03)), locusStats("D3").get(1));
    }

    @Test
    public void testingKitRebuildsTheLocusTabs() {
        menu("Testing kit", "Identifiler");
        JLociTabbedPane tabs = JLociTabbedPane.instance();
        // The first kit must give 15 tabs, with the first and ninth tooltips checked. The second
        // kit must give 10.
        assertEquals(15, tabs.getTabCount());
        assertEquals("D8 Locus", tabs.getToolTipTextAt(0));
        assertEquals("D2 Locus", tabs.getToolTipTextAt(8));
        menu("Testing kit", "SGM+");
        assertEquals(10, JLociTabbedPane.instance().getTabCount());
    }
}
