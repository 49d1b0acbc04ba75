/*
 * Tests the loading of an extra frequency database. Before each test, Parameters.installDir points
 * at a new temporary folder whose extra-databases directory holds only what that test writes. One
 * test writes a small database and checks that it becomes a choice whose frequency drives the vWA
 * statistics; the other checks that selecting with no file only closes the window and keeps the
 * default choice.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.swing.JRadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ExtraDatabaseTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    private File extraDir;

    @Before
    public void setUp() throws Exception {
        start();
        File installDir = Files.createTempDirectory("genostat").toFile();
        Parameters.installDir = installDir.getAbsolutePath() + "/";
        extraDir = new File(installDir, Parameters.extra_databases_dir);
        extraDir.mkdir();
    }

    @Test
    public void selectedDatabaseBecomesAFourthChoice() throws Exception {
        // The file gives vWA allele 16 a frequency of 0.400. With only 16 ticked, the expected
        // probability is 0.4 × 0.4 = 0.16, at the locus and in the totals.
        PrintWriter out = new PrintWriter(new File(extraDir, "local.sts"));
        out.println("$name:Local test");
        out.println("vWA:16:0.400");
        out.println("vWA:<:0.010");
        out.close();
        tick("vWA", "16");
        update();
        click(JDatabasePanel.instance(), "Load database", null, null);
        click(window("Select database"), "Select database", null, null);
        assertNull(window("Select database"));
        find(JDatabasePanel.instance(), JRadioButton.class, x -> x.getText().contains("Local test")).get(0).doClick();
        assertEquals(oneIn(0.4 * 0.4), locusStats("vWA").get(1));
        assertEquals(oneInTotal(0.4 * 0.4), totals().get(1));
    }

    @Test
    public void selectWithNoDatabaseOnlyClosesTheWindow() {
        click(JDatabasePanel.instance(), "Load database", null, null);
        click(window("Select database"), "Select database", null, null);
        assertNull(window("Select database"));
        assertEquals("aaDB", JDatabasePanel.instance().getDBSelection());
    }
}
