/*
 * Starts the application and checks the default layout: 13 locus tabs running from D3 to D7, one
 * cumulative statistics panel, and File as the first menu.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class StartTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    @Test
    public void mainWindowHoldsDefaultKitTabsAndCumulativeStatistics() throws Exception {
        GuiFixture.start();
        JLociTabbedPane tabs = GuiFixture.find(JMainPanel.instance(), JLociTabbedPane.class, x -> true).get(0);
        assertEquals(13, tabs.getTabCount());
        // Tooltips take the form "D3 Locus", so the first word is the locus name.
        assertEquals("D3", tabs.getToolTipTextAt(0).split(" ")[0]);
        assertEquals("D7", tabs.getToolTipTextAt(12).split(" ")[0]);
        assertTrue(GuiFixture.find(JMainPanel.instance(), JTotalStatsPanel.class, x -> true).size() == 1);
        assertEquals("File", GuiFixture.menuBar.getMenu(0).getText());
    }
}
