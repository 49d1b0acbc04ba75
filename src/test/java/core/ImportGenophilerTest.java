/*
 * Tests the Genophiler import on a temporary results folder that holds one Lab platform, an
 * analysis file and a nicknames file. The first test picks the first sample and checks the chosen
 * kit, the tab count, a called height, the off-ladder slot and two locus statistics. The second
 * test checks that the kit read from a Profiler output file depends on whether D16 peaks are
 * present.
 */
package core;

import static core.GuiFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ImportGenophilerTest {

    @Rule
    public TestRule edt = GuiFixture.ON_EDT;

    /**
     * Each line is colon-separated: the fourth field names the sample, the ninth is the height
     * checked later, and the last two are locus and allele. The D3 allele 9.1 is expected to land
     * off ladder.
     */
    private static final String[] PEAKS = {
        "Run1:Identifiler::S1:B:::140.1:1500:9000::D8:13",
        "Run1:Identifiler::S1:B:::144.0:1400:8800::D8:14",
        "Run1:Identifiler::S1:G:::120.2:1200:7000::D3:15",
        "Run1:Identifiler::S1:G:::104.0:800:5000::D3:9.1",
        "Run1:Identifiler::S1:G:::170.3:1000:6500::vWA:17",
        "Run1:Identifiler::S2:B:::132.0:900:5100::D8:10",
        "Run1:Identifiler::S2:G:::180.0:1100:6000::TH01:7",
    };

    @Before
    public void setUp() throws Exception {
        start();
    }

    /** Writes a results folder with one Lab platform, then opens it in the import window. */
    private static Window open(String analysisFile, String... peaks) throws Exception {
        // A fresh folder per call keeps the files of one open() from affecting another.
        File folder = Files.createTempDirectory("genophiler").toFile();
        File analysis = new File(folder, "Lab/Analysis");
        analysis.mkdirs();
        PrintWriter out = new PrintWriter(new File(analysis, analysisFile));
        for (String line : peaks) {
            out.println(line);
        }
        out.close();
        out = new PrintWriter(new File(analysis, "nicknames.txt"));
        out.println("# samples of case 7");
        out.println("Run1:S1:Suspect::1:defendant");
        out.println("Run1:S2:Victim::2:victim");
        out.close();

        // The first click opens the window; the folder path is then set into its non-editable
        // field, and the second click on the same item makes the window show that folder's
        // samples.
        menu("Open Genophiler file", null);
        Window window = window("Select cdrom");
        find(window, JTextField.class, x -> !x.isEditable()).get(0).setText(folder.getAbsolutePath());
        menu("Open Genophiler file", null);
        return window;
    }

    @Test
    public void selectedSampleIsLoadedWithItsKitAndStatistics() throws Exception {
        Window window = open("Identifiler_Output.txt", PEAKS);
        assertTrue(!find(window, JLabel.class, x -> "Suspect".equals(x.getText())).isEmpty());
        find(window, JCheckBox.class, x -> true).get(0).doClick();
        click(window, "Select sample", null, null);

        assertNull(window("Select sample"));
        assertEquals("Identifiler", JLociTabbedPane.getKit());
        assertEquals(15, JLociTabbedPane.instance().getTabCount());
        assertEquals("1200", panel("D3").getPeakHeight("15"));
        assertEquals("9.1", panel("D3").getOffLadderCalls()[0].getText());
        assertEquals("800", panel("D3").getOffLadderPeaks()[0].getText());
        assertEquals("Off ladder alleles (1)", panel("D3").getOffLadderAllelButton().getText());
        // D8 13/14 is heterozygous, so the expected value is 2pq from the africanAmerican table;
        // D3 pairs 15 with its off-ladder peak, so the "<" frequency takes the second allele's
        // place.
        double p13 = freq("africanAmerican", "D8", "13"), p14 = freq("africanAmerican", "D8", "14");
        assertEquals(oneIn(2 * p13 * p14), locusStats("D8").get(1));
        double p15 = freq("africanAmerican", "D3", "15"), low = freq("africanAmerican", "D3", "<");
        assertEquals(oneIn(2 * p15 * low), locusStats("D3").get(1));
    }

    @Test
    public void profilerOutputKitFollowsItsD16Peaks() throws Exception {
        // The same file name gives "Profiler Plus and COfiler" with a D16 peak and "Profiler Plus"
        // without one. The last window is hidden so that later window() lookups, which skip
        // invisible windows, do not find it.
        open("AnalysisOutput.txt", "Run1:PP::S1:B:::140.1:1500:9000::D3:15", "Run1:PP::S1:Y:::250.0:900:5000::D16:11");
        assertEquals("Profiler Plus and COfiler", JLociTabbedPane.getKit());
        Window window = open("AnalysisOutput.txt", "Run1:PP::S1:B:::140.1:1500:9000::D3:15");
        assertEquals("Profiler Plus", JLociTabbedPane.getKit());
        window.setVisible(false);
    }
}
