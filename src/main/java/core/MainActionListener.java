/*
 * Handles the action events of the program's controls through one shared instance, branching on
 * the action command and, where controls share a command, on client properties such as "locus",
 * "call", "inx", "mixInx" and "name". Most branches change DynamicParameters, Statistics,
 * DatabaseSelection or a locus panel, then call notifyObservers or UpdateStatsButtonSet.update so
 * that dependent views can refresh. Statistics are computed only through
 * JMainPanel.runDeconvolution, after the two threshold fields are copied into Locus. Sessions are
 * saved and opened as plain text, and openSession reads and checks the whole file before it
 * touches any panel.
 */
package core;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The one listener of every button, box, combo and menu item of the program. Each control is told
 * apart by its action command, and by its client properties where several share one command.
 */
public class MainActionListener implements ActionListener {

    /**
     * Created eagerly; the constructor is private, so instance() is the only way to reach the
     * listener.
     */
    private static MainActionListener ins = new MainActionListener();

    /**
     * Both windows are created once and reused by the show and hide calls of the branches below.
     */
    private LoadDatabase loadDatabase = new LoadDatabase();
    private ImportGenophiler importGenophiler = new ImportGenophiler();

    private MainActionListener() {
    }

    public static MainActionListener instance() {
        return ins;
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        Object src = e.getSource();
        // Non-button sources such as combo boxes give false, so only branches fired by toggles and
        // menu items use this value.
        boolean selected = (src instanceof AbstractButton) && ((AbstractButton) src).isSelected();
        JLocusPanel locusPanel = null;
        // The panel is looked up only when the source has a "locus" property and stays null
        // otherwise; "Clear locus" reads its panel from the "JLocusPanel" property instead.
        if (src instanceof JComponent && ((JComponent) src).getClientProperty("locus") != null) {
            locusPanel = JLociTabbedPane.instance().getJLocusPanel((String) ((JComponent) src).getClientProperty("locus"));
        }

        if (cmd.equals("Call CB")) {
            // A ticked allele gets the nominal height that the non-mixture code gives its own
            // placeholder peaks; the height field's listener then updates the locus.
            locusPanel.setPeakHeight((String) ((JComponent) src).getClientProperty("call"), selected ? "1" : "");
        } else if (cmd.equals("Off ladder CB")) {
            // The "inx" property picks the off-ladder slot; as with the allele boxes, a tick sets
            // its peak to "1" and an untick empties it, and then the boxes and the button text are
            // refreshed.
            int inx = ((Integer) ((JComponent) src).getClientProperty("inx")).intValue();
            locusPanel.setOffLadderPeak(inx, selected ? "1" : "");
            locusPanel.updateCB();
            locusPanel.updateOffLadderAlleleButtonText();
        } else if (cmd.equals("Calculate statistics")) {
            // The fields are copied into Locus's static MPHT and C just before the run, so it uses
            // the values currently typed.
            Locus.MPHT = JMainPanel.instance().getMPHT();
            Locus.C = JMainPanel.instance().getC();
            JMainPanel.instance().runDeconvolution();
        } else if (cmd.equals("RMP Main Checkbox") || cmd.equals("CPI Main Checkbox")) {
            // These checkboxes change no state here; they only make the locus panel's observers
            // refresh.
            locusPanel.notifyObservers();
        } else if (cmd.equals("Clear locus")) {
            locusPanel = (JLocusPanel) ((JComponent) src).getClientProperty("JLocusPanel");
            locusPanel.clearAll();
            locusPanel.notifyObservers();
        } else if (cmd.equals("Clear all")) {
            JMainPanel.instance().clearAll();
            // Clear all empties many panels at once, so each locus panel's observers are told in
            // turn.
            notifyLocusPanels();
        } else if (cmd.equals("Assume undetected alleles")) {
            // The flag is stored, the Undetected allele box of every locus in all_loci is enabled
            // or disabled to match, and then a new deconvolution is marked as needed.
            DynamicParameters.instance().setAssumeUndetectedAlleles(selected);
            for (int i = 0; i < JLociTabbedPane.all_loci.length; i++) {
                JLociTabbedPane.instance().getJLocusPanel(JLociTabbedPane.all_loci[i]).setUndetectedAlleleCBEnabled(selected);
            }
            DynamicParameters.instance().setDeconvolutionNeeded(true);
            UpdateStatsButtonSet.instance().update();
        } else if (cmd.equals("Enable")) {
            MenuItems.instance().enableMixRes();
        } else if (cmd.equals("Disable")) {
            MenuItems.instance().disableMixRes();
        } else if (cmd.equals("Enable magnitude-specific peak height ratio")) {
            DynamicParameters.instance().setMagnitudePHRbutton(selected);
            DynamicParameters.instance().setDeconvolutionNeeded(true);
            UpdateStatsButtonSet.instance().update();
        } else if (cmd.equals("Include")) {
            // Together, locus and mixInx pick one hypothesis row; a tick re-enables the row, an
            // untick suppresses it, and then the locus's observers refresh.
            String locus = (String) ((JComponent) src).getClientProperty("locus");
            int mixInx = ((Integer) ((JComponent) src).getClientProperty("mixInx")).intValue();
            if (selected) {
                JMainPanel.instance().enableMixture(locus, mixInx);
            } else {
                JMainPanel.instance().suppressMixture(locus, mixInx);
            }
            locusPanel.notifyObservers();
        } else if (cmd.equals("Database selection")) {
            // The panel's choice is copied into the static selection, and DynamicParameters'
            // observers are told so they can recompute with the new frequencies.
            DatabaseSelection.setDBSelection(JDatabasePanel.instance().getDBSelection());
            DynamicParameters.instance().notifyObservers();
        } else if (cmd.equals("Theta Changed")) {
            // "Other" asks for a value, prefilled with the current theta, and Cancel gives null
            // and leaves theta alone. Any text, listed or typed, must parse as a double, so "0.03"
            // sets theta to 0.03, while a bad entry is named in a message and keeps the old theta.
            // Observers are told only after a successful parse.
            String item = (String) ((JComboBox) src).getSelectedItem();
            if (item.equals("Other")) {
                item = JOptionPane.showInputDialog(MainFrame.frame(), "Enter a value for theta:", String.valueOf(Statistics.theta));
                if (item == null) {
                    return;
                }
            }
            try {
                Statistics.theta = Double.parseDouble(item);
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(MainFrame.frame(), "Invalid theta \"" + item + "\".\nTheta stays " + Statistics.theta + ".");
                return;
            }
            DynamicParameters.instance().notifyObservers();
        } else if (cmd.equals("Inbreeding List")) {
            String item = (String) ((JComboBox) src).getSelectedItem();
            // The text before " match probability" is passed on, so an item such as "Random match
            // probability" gives "Random". An item without that suffix makes indexOf return -1,
            // and substring then throws.
            Statistics.setF(item.substring(0, item.indexOf(" match probability")));
            DynamicParameters.instance().notifyObservers();
        } else if (cmd.equals("English") || cmd.equals("Scientific") || cmd.equals("Traditional")) {
            DynamicParameters.instance().setNotation(cmd);
        } else if (cmd.equals("Apply theta to homozygotes only")) {
            DynamicParameters.instance().setThetaHomoButton(selected);
            DynamicParameters.instance().notifyObservers();
        } else if (cmd.equals("Testing kit")) {
            // Kit items share one command, and each carries its kit name in its "name" property.
            MenuItems.instance().setKit((String) ((JComponent) src).getClientProperty("name"));
        } else if (cmd.equals("Load database")) {
            loadDatabase.show();
        } else if (cmd.equals("Select database")) {
            selectDatabase();
        } else if (cmd.equals("Cancel database")) {
            loadDatabase.hide();
        } else if (cmd.equals("View Report")) {
            // A new report is built on every click and shown read-only in its own window.
            JEditorPane report = new GenerateReport().generateJEditorPane();
            report.setEditable(false);
            showWindow("GenoStat report", report);
        } else if (cmd.equals("Include CPI in report")) {
            DynamicParameters.instance().setReportCPIbutton(selected);
        } else if (cmd.equals("Open Genophiler file")) {
            importGenophiler.show();
        } else if (cmd.equals("Save")) {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(MainFrame.frame()) == JFileChooser.APPROVE_OPTION) {
                saveSession(chooser.getSelectedFile());
            }
        } else if (cmd.equals("Open")) {
            JFileChooser chooser = new JFileChooser();
            // Because of the &&, openSession runs only for an approved file, and the message
            // appears only when it returns false; Cancel shows nothing.
            if (chooser.showOpenDialog(MainFrame.frame()) == JFileChooser.APPROVE_OPTION
                && !openSession(chooser.getSelectedFile())) {
                JOptionPane.showMessageDialog(MainFrame.frame(), chooser.getSelectedFile().getName() + " is not a saved GenoStat session.");
            }
        } else if (cmd.equals("Contents")) {
            showPage("GenoStat help", Parameters.helpFile);
        } else if (cmd.equals("License")) {
            showPage("GenoStat license", Parameters.licenseFile);
        } else if (cmd.equals("About")) {
            showPage("About GenoStat", Parameters.aboutFile);
        } else if (cmd.equals("Quit")) {
            System.exit(0);
        }
    }

    private void notifyLocusPanels() {
        JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
        for (int i = 0; i < locusPanels.length; i++) {
            locusPanels[i].notifyObservers();
        }
    }

    /**
     * Adds the database chosen in the Load database window as the fourth choice of the database
     * panel. With nothing to choose the window only closes.
     */
    private void selectDatabase() {
        // A null name means nothing was chosen. The file is parsed into a Database before the
        // panel changes; on any error the trace is printed and the method returns, leaving the
        // window open.
        String fileName = loadDatabase.getFileNameSelection();
        if (fileName != null) {
            try {
                FileReader reader = new FileReader(fileName);
                DatabaseSelection.setOtherDB(new Database(reader));
                reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // The panel gets the display name and its loaded flag only after the load succeeds,
            // then redraws to offer the extra choice.
            JDatabasePanel.instance().setOtherDB(loadDatabase.getNameSelection());
            JDatabasePanel.instance().setDBLoaded(true);
            JDatabasePanel.instance().updatePanel();
        }
        loadDatabase.hide();
    }

    private void showPage(String title, String resource) {
        try {
            // The page is looked up as a classpath resource of this class; any failure to build
            // the pane shows a message instead of a window.
            JEditorPane page = new JEditorPane(getClass().getResource(resource));
            page.setEditable(false);
            showWindow(title, page);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(MainFrame.frame(), "Cannot open " + resource);
        }
    }

    private void showWindow(String title, JEditorPane pane) {
        JFrame frame = new JFrame(title);
        JScrollPane scroll = new JScrollPane(pane);
        // Every call opens a new, separate frame, sized by the scroll pane's preferred 750 by 600
        // before pack.
        scroll.setPreferredSize(new Dimension(750, 600));
        frame.getContentPane().add(scroll);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Writes the session as key:value lines, then one locus:call:height line for every filled
     * height field, every complete off-ladder slot and every ticked Undetected allele box.
     */
    public void saveSession(File file) {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(file));
            // These four header lines are the ones openSession needs; if any is missing it rejects
            // the file.
            out.println("user:" + JMainPanel.instance().getUserName());
            out.println("sample:" + JMainPanel.instance().getSampleName());
            out.println("kit:" + JLociTabbedPane.getKit());
            out.println("mixture:" + DynamicParameters.instance().getMixResEnabled());
            JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
            for (int i = 0; i < locusPanels.length; i++) {
                String locus = locusPanels[i].getLocusName();
                // Sorting fixes the line order. Each key is cut at its first "_", so "15_text"
                // gives call "15"; that call's height is read back and written only when it is not
                // empty.
                String[] keys = (String[]) locusPanels[i].getHeightValues().keySet().toArray(new String[0]);
                Arrays.sort(keys);
                for (int j = 0; j < keys.length; j++) {
                    String call = keys[j].split("_")[0];
                    String height = locusPanels[i].getPeakHeight(call);
                    if (!height.equals("")) {
                        out.println(locus + ":" + call + ":" + height);
                    }
                }
                JTextField[] calls = locusPanels[i].getOffLadderCalls();
                JTextField[] peaks = locusPanels[i].getOffLadderPeaks();
                for (int j = 0; j < calls.length; j++) {
                    // A slot is written only when both its call and its peak are non-blank after
                    // trimming; the text itself is written untrimmed.
                    if (!calls[j].getText().trim().equals("") && !peaks[j].getText().trim().equals("")) {
                        out.println(locus + ":" + calls[j].getText() + ":" + peaks[j].getText());
                    }
                }
                if (locusPanels[i].hasUndetectedAlleles()) {
                    // The Undetected allele tick is stored as a locus line with call MPHT and
                    // height 1, so on open it passes the same three-part check as any peak.
                    out.println(locus + ":MPHT:1");
                }
            }
            out.close();
        } catch (Exception ex) {
            // Any failure while writing is reported with the exception's message in a dialog.
            JOptionPane.showMessageDialog(MainFrame.frame(), "Cannot save " + file + ":\n" + ex.getMessage());
        }
    }

    /**
     * Reads a session written by saveSession and loads it along the path of the Genophiler import.
     * Returns false, changing nothing, when the file is not a saved session.
     */
    public boolean openSession(File file) {
        // All four header values start as null so that a missing line can be detected after
        // reading.
        String user = null, sample = null, kit = null, mixture = null;
        ArrayList peaks = new ArrayList();
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = in.readLine()) != null) {
                // field splits only at the first colon, so a header value may itself contain
                // colons. peak splits at every colon, so "vWA:16:1200" gives three parts with a
                // known locus. Any other line, including a blank one, rejects the file. A repeated
                // header key keeps its last value.
                String[] field = line.split(":", 2);
                String[] peak = line.split(":");
                if (field[0].equals("user")) {
                    user = field[1];
                } else if (field[0].equals("sample")) {
                    sample = field[1];
                } else if (field[0].equals("kit")) {
                    kit = field[1];
                } else if (field[0].equals("mixture")) {
                    mixture = field[1];
                } else if (peak.length == 3 && Arrays.asList(JLociTabbedPane.all_loci).contains(peak[0])) {
                    peaks.add(peak);
                } else {
                    in.close();
                    return false;
                }
            }
            in.close();
        } catch (Exception ex) {
            return false;
        }
        // The kit must equal one of these six names exactly; until this check passes, nothing has
        // been changed.
        String[] kits = {"Default", "Profiler Plus and COfiler", "Identifiler", "PowerPlex16", "Profiler Plus", "SGM+"};
        if (user == null || sample == null || !Arrays.asList(kits).contains(kit) || mixture == null) {
            return false;
        }

        // The kit is set first, since it decides which locus tabs exist; the mode comes next and
        // clearAll after both, so the peaks are loaded into empty fields.
        MenuItems.instance().setKit(kit);
        MenuItems.instance().setMixResEnabled(mixture.equals("true"));
        JMainPanel.instance().clearAll();
        JMainPanel.instance().setUserName(user);
        JMainPanel.instance().setSampleName(sample);
        for (int i = 0; i < peaks.size(); i++) {
            String[] peak = (String[]) peaks.get(i);
            JLocusPanel locusPanel = JLociTabbedPane.instance().getJLocusPanel(peak[0]);
            // When the call has no height field at that locus, setPeakHeight returns false and the
            // peak becomes an off-ladder slot; for example, "D3:9.1:800" would go off ladder if
            // 9.1 has no field.
            if (!locusPanel.setPeakHeight(peak[1], peak[2])) {
                locusPanel.addOffLadder(peak[1], peak[2]);
            }
            locusPanel.updateOffLadderAlleleButtonText();
        }
        JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
        for (int i = 0; i < locusPanels.length; i++) {
            // The non-mixture views are refreshed only after all peaks are set, and then one
            // deconvolution computes the statistics.
            locusPanels[i].updateNonMixResPanel();
        }
        JMainPanel.instance().runDeconvolution();
        return true;
    }
}
