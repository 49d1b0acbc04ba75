/*
 * Builds and caches a tabbed Swing pane that shows one locus panel per tab for a chosen kit name.
 * On the first call to instance(kit), two check box maps and one JLocusPanel per entry of all_loci
 * are created once and kept in static maps that every pane shares. Each kit builder then picks an
 * ordered subset of those loci, stores it in loci, and adds one colour-titled tab per locus. The
 * latest pane and kit name are held statically, so repeating a kit name returns the same pane. The
 * array getters and the peak and allele queries walk panels in the pane's loci order.
 */
package core;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;

public class JLociTabbedPane extends javax.swing.JTabbedPane {
    
    /**
     * The pane built by the latest instance(kit) call. A different kit name replaces it with a new
     * object, and a name matching no builder sets it to null.
     */
    private static JLociTabbedPane tabbedPane = null;
    /**
     * Kit name from the latest instance(kit) call. While it is null, the shared check boxes and
     * locus panels have not been built yet, so it also serves as the once-only flag for building
     * them.
     */
    private static String currentKit = null;
    
    /**
     * Maps locus name to JLocusPanel. createPanels fills it once and every pane shares it; a locus
     * whose panel failed to build has no entry.
     */
    private static java.util.HashMap locusPanels    = new java.util.HashMap();
    /**
     * Maps locus name to a check box with no text, which is handed to that locus's panel when the
     * panel is created.
     */
    private static java.util.HashMap rmpTotalCB_Loci = new java.util.HashMap();
    /**
     * Same pattern as the map above, but each box shows its locus name as its text.
     */
    private static java.util.HashMap cpiTotalCB_Loci = new java.util.HashMap();
    
    /**
     * Ordered locus names for this pane's kit, set by the kit builder before create runs. It fixes
     * the tab order and the order of every array getter, and stays null only if no builder has run
     * on this pane.
     */
    private String [] loci = null;
    
    /**
     * Every locus that gets a panel and a pair of check boxes. The kits pick subsets of these
     * names, and createPanel has a branch for each one.
     */
    public static String [] all_loci ={"D3", "TH01", "D21", "D18", "PentaE", "D5", "D13", "D7", "D16", "CSF", "PentaD", "vWA", "D8", "TPOX", "FGA", "D2", "D19"};
    
    /**
     * Minimum size that every kit builder applies to its pane; because it is public and static,
     * changing it affects panes built afterward.
     */
    public static Dimension dimensions = null;
    
    static {
        dimensions = new Dimension(470, 620);
    }
    
    /**
     * Private, so panes are only made through instance(kit).
     */
    private JLociTabbedPane() {
        super();
    }
    
    
    
    /**
     * Returns the name last passed to instance(kit), even one that matched no builder; returns
     * null before the first call.
     */
    public static String getKit() {
        return currentKit;
    }

    /**
     * Builds one panel per entry of all_loci and registers each with the stats panel from
     * JMainPanel. A failure for one locus is printed and skipped so the others still load; that
     * locus then has no map entry, and getJLocusPanel returns null for it. Both check box maps
     * must be filled first, because createPanel reads them.
     */
    private static void createPanels() {
        
        // all locus panels
        
        for (int i=0; i<all_loci.length; i++) {
            try {
                JLocusPanel locusPanel = createPanel(all_loci[i]);
                // The stats panel is fetched once per locus. An exception here, or a null panel
                // from createPanel, lands in the catch below.
                locusPanel.attach(JMainPanel.instance().getStatsPanel());
                // Stored only after attach succeeds, so a panel whose setup threw is never handed
                // out.
                locusPanels.put(all_loci[i], locusPanel);
            } catch (Exception e) {
                System.err.println("ERROR: Cannot create locus panel "+all_loci[i]);
                e.printStackTrace(System.err);
            }
        }
    }
    
    /**
     * One untitled box per locus; this must run before createPanels.
     */
    private static void createRMPTotalCBs () {
        for (int i=0; i<all_loci.length; i++) {
            rmpTotalCB_Loci.put(all_loci[i], new JCheckBox());
        }
    }
    
    /**
     * One box per locus, labelled with the locus name; this must also run before createPanels.
     */
    private static void createCPITotalCBs () {
        for (int i=0; i<all_loci.length; i++) {
            cpiTotalCB_Loci.put(all_loci[i], new JCheckBox(all_loci[i]));
        }
    }
    
    /**
     * Returns the pane for a kit name, building a new one only when the name differs from the
     * current one. Example: the first instance("Default") builds the shared maps and panels,
     * builds a pane through createPPCO and records "Default". A second instance("Default") returns
     * that same object, and a later call with another recognised name builds a new pane over the
     * same shared panels. A null kit throws NullPointerException at kit.equals.
     */
    public static JLociTabbedPane instance(String kit) {
        
        // call to static createPanels, createRMPTotalCBs, createCPITotalCBs only once
        if (currentKit == null) {
            // The box maps come first because createPanel looks up both boxes for each locus while
            // the panels are built.
            createRMPTotalCBs();
            createCPITotalCBs();          
            createPanels();
        }
        
        // The currentKit test matters on the first call, when tabbedPane is still null.
        if (currentKit != null && kit.equals(currentKit)) {
            return tabbedPane;
        }
        
        // Each branch makes a fresh pane. The locus panels are shared, and a Swing component has
        // only one parent, so wrapping them in the new pane's scroll panes takes them out of the
        // previous pane.
        if (kit.equals("Profiler Plus and COfiler") || kit.equals("Default")) {
            tabbedPane = new JLociTabbedPane();
            tabbedPane.createPPCO();
        } else if (kit.equals("Identifiler")) {
            tabbedPane = new JLociTabbedPane();
            tabbedPane.createIdentifiler();
        } else if (kit.equals("PowerPlex16")) {
            tabbedPane = new JLociTabbedPane();
            tabbedPane.createPowerPlex16();
        } else if (kit.equals("Profiler Plus")) {
            tabbedPane = new JLociTabbedPane();
            tabbedPane.createPP();
        } else if (kit.equals("SGM+")) {
            tabbedPane = new JLociTabbedPane();
            tabbedPane.createSGM();
        } else {
            // No builder matches, so the caller gets null; a later instance() then rebuilds with
            // "Default".
            tabbedPane = null;
        }
        
        // Recorded for every name, recognised or not, so repeating an unrecognised name returns
        // null at once without rebuilding.
        currentKit = kit;
        return tabbedPane;
    }
    
    /**
     * Falls back to the "Default" kit when no pane exists yet, including after an unrecognised
     * name left tabbedPane null.
     */
    public static JLociTabbedPane instance() {
        if (tabbedPane == null)
            return instance("Default");
        
        return tabbedPane;
    }
    
    
    /**
     * Returns the largest numPeaks over the current pane's locus panels, read through instance()
     * rather than this object. It starts at -1 so any real count replaces it; for example, counts
     * 2, 4 and 3 give 4.
     */
    public int numMaxPeaks() {
        int max = -1;
        // instance() may build the "Default" pane as a side effect if none exists yet.
        JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
        for (int i=0; i<locusPanels.length; i++) {
            int nPeaks = locusPanels[i].numPeaks();     
            if (nPeaks > max)
                max = nPeaks;
        }
        
        return max;
    }
    
    
    /**
     * Returns true when any panel of the current pane reports undetected alleles. The loop does
     * not stop early, so every panel is asked.
     */
    public boolean hasUndetectedAlleles() {
        boolean res = false;
        JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
        for (int i=0; i<locusPanels.length; i++) {
            if (locusPanels[i].hasUndetectedAlleles())
                res = true;
        }
        
        return res;
    }
    
    
    
    
    

    /**
     * Looks up the box by name in the shared map, so it answers for any of all_loci, not only this
     * pane's loci; returns null for an unknown name.
     */
    public JCheckBox getRMPTotalCB(String locus) {
        return (JCheckBox)rmpTotalCB_Loci.get(locus);
    }
    
    /**
     * Same lookup over the labelled boxes.
     */
    public JCheckBox getCPITotalCB(String locus) {
        return (JCheckBox)cpiTotalCB_Loci.get(locus);
    }

    
    
    /**
     * Builds the panel for one locus from three parallel arrays in allele order (a label key, a
     * text key and a display label per allele) plus that locus's two check boxes. For D3 the nine
     * alleles run from 12 to 19, with 15.2 between 15 and 16, so index 4 is "15.2_label",
     * "15.2_text" and "15.2: ". Exceptions from create propagate to createPanels.
     */
    private static JLocusPanel createPanel(String panel) throws Exception {
        
        if (panel.equals("D3")) {
            String[] d3_label_keys = {"12_label", "13_label", "14_label", "15_label", "15.2_label", "16_label",
            "17_label", "18_label", "19_label"};
            String[] d3_text_keys = {"12_text", "13_text", "14_text", "15_text", "15.2_text", "16_text", "17_text",
            "18_text", "19_text"};
            
            String[] d3_labels = {"12: ", "13: ", "14: ", "15: ", "15.2: ", "16: ", "17: ", "18: ", "19: "};
            
            // The name given to the panel is the same string used as its map key.
            JLocusPanel d3_panel = new JLocusPanel("D3");
            // The boxes were put in the maps under the same locus name; the casts are needed
            // because the maps are raw.
            d3_panel.create(d3_label_keys, d3_text_keys, d3_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D3")),  (JCheckBox)(cpiTotalCB_Loci.get("D3") ));
            return d3_panel;         
            
        } else if (panel.equals("vWA")) {
            String[] vWA_label_keys = {"11_label", "12_label", "13_label", "14_label", "15_label",
            "16_label", "17_label", "18_label", "19_label", "20_label", "21_label"};
            String[] vWA_text_keys = {"11_text", "12_text", "13_text", "14_text", "15_text",
            "16_text", "17_text", "18_text", "19_text", "20_text", "21_text"};
            
            String[] vWA_labels = {"11: ", "12: ", "13: ", "14: ", "15: ", "16: ", "17: ", "18: ", "19: ", "20: ", "21: "};
            
            JLocusPanel vWA_panel = new JLocusPanel("vWA");
            vWA_panel.create(vWA_label_keys, vWA_text_keys, vWA_labels, 
                    (JCheckBox)(rmpTotalCB_Loci.get("vWA")),  (JCheckBox)(cpiTotalCB_Loci.get("vWA") ));
            
            return vWA_panel;
        } else if (panel.equals("FGA")) {
            
            // Besides whole numbers this list holds .2 and .3 variants, and the order written here
            // is the order passed to create.
            String[] fga_label_keys = {"18_label", "18.2_label", "19_label",
            "19.2_label", "20_label", "20.2_label", "21_label", "21.2_label", "22_label",
            "22.2_label", "22.3_label", "23_label", "23.2_label",  "24_label",
            "24.2_label", "24.3_label", "25_label", "25.2_label", "26_label", "26.2_label", "27_label",
            "28_label",  "29_label",  "30_label"};
            String[] fga_text_keys = {"18_text", "18.2_text", "19_text", "19.2_text",
            "20_text", "20.2_text", "21_text", "21.2_text", "22_text", "22.2_text", "22.3_text",
            "23_text", "23.2_text", "24_text", "24.2_text", "24.3_text", "25_text", "25.2_text",
            "26_text", "26.2_text", "27_text", "28_text", "29_text", "30_text"};
            
            String[] fga_labels = {"18: ", "18.2: ", "19: ", "19.2: ", "20: ", "20.2: ", "21: ", "21.2: ", "22: ",
            "22.2: ", "22.3: ", "23: ", "23.2: ", "24: ", "24.2: ", "24.3: ", "25: ", "25.2: ",
            "26: ", "26.2: ", "27: ", "28: ", "29: ", "30: "};
            
            JLocusPanel fga_panel = new JLocusPanel("FGA");
            fga_panel.create(fga_label_keys, fga_text_keys, fga_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("FGA")),  (JCheckBox)(cpiTotalCB_Loci.get("FGA") ));
            
            return fga_panel;
        } else if (panel.equals("D8")) {
            String[] d8_label_keys = {"8_label", "9_label", "10_label", "11_label", "12_label",
            "13_label", "14_label", "15_label", "16_label", "17_label"};
            String[] d8_text_keys = {"8_text", "9_text", "10_text", "11_text", "12_text",
            "13_text", "14_text", "15_text", "16_text", "17_text"};
            
            String[] d8_labels = {"8: ", "9: ", "10: ", "11: ", "12: ", "13: ",
            "14: ", "15: ", "16: ", "17: "};
            
            JLocusPanel d8_panel = new JLocusPanel("D8");
            d8_panel.create(d8_label_keys, d8_text_keys, d8_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D8")),  (JCheckBox)(cpiTotalCB_Loci.get("D8") ));
            
            return d8_panel;
        } else if (panel.equals("D21")) {
            // The list starts at 24.2 and has no 25 entry, so it is not a contiguous run; only the
            // alleles listed get entries.
            String[] d21_label_keys = {"24.2_label", "24.3_label", "26_label",
            "27_label", "28_label", "29_label", "29.2_label", "30_label",
            "30.2_label", "30.3_label", "31_label", "31.2_label", "32_label", "32.1_label", "32.2_label",
            "33_label", "33.2_label", "34_label", "34.2_label", "35_label", "35.2_label",
            "36_label"};
            String[] d21_text_keys = {"24.2_text", "24.3_text", "26_text", "27_text", "28_text", "29_text",
            "29.2_text", "30_text", "30.2_text", "30.3_text", "31_text", "31.2_text", "32_text", "32.1_text", "32.2_text", "33_text",
            "33.2_text", "34_text", "34.2_text", "35_text", "35.2_text", "36_text"};
            
            String[] d21_labels = {"24.2: ", "24.3: ", "26: ", "27: ", "28: ", "29: ", "29.2: ", "30: ",
            "30.2: ", "30.3: ", "31: ", "31.2: ", "32: ", "32.1: ", "32.2: ", "33: ", "33.2: ",
            "34: ", "34.2: ", "35: ", "35.2: ", "36: "};
            
            JLocusPanel d21_panel = new JLocusPanel("D21");
            d21_panel.create(d21_label_keys, d21_text_keys, d21_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D21")),  (JCheckBox)(cpiTotalCB_Loci.get("D21") ));
            
            return d21_panel;
        } else if (panel.equals("D18")) {
            String[] d18_label_keys = {"11_label", "12_label", "13_label", "13.2_label", "14_label",
            "14.2_label", "15_label",  "15.2_label",   "16_label", "17_label", "18_label", "19_label",
            "20_label", "21_label", "21.2_label", "22_label"};
            String[] d18_text_keys = {"11_text", "12_text", "13_text",   "13.2_text", "14_text",
            "14.2_text", "15_text", "15.2_text", "16_text", "17_text", "18_text", "19_text",
            "20_text", "21_text", "21.2_text", "22_text"};
            
            String[] d18_labels = {"11: ", "12: ", "13: ", "13.2: ", "14: ", "14.2: ", "15: ",
            "15.2: ", "16: ", "17: ", "18: ", "19: ", "20: ", "21: ", "21.2: ", "22: "};
            
            JLocusPanel d18_panel = new JLocusPanel("D18");
            d18_panel.create(d18_label_keys, d18_text_keys, d18_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D18")),  (JCheckBox)(cpiTotalCB_Loci.get("D18") ));
            
            return d18_panel;
        } else if (panel.equals("D5")) {
            String[] d5_label_keys = {"7_label", "8_label", "9_label", "10_label", "11_label",
            "12_label", "13_label", "14_label", "15_label"};
            String[] d5_text_keys = {"7_text", "8_text", "9_text", "10_text", "11_text",
            "12_text", "13_text", "14_text", "15_text"};
            
            String[] d5_labels = {"7: ", "8: ", "9: ", "10: ", "11: ", "12: ", "13: ", "14: ", "15: "};
            
            JLocusPanel d5_panel = new JLocusPanel("D5");
            d5_panel.create(d5_label_keys, d5_text_keys, d5_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D5")),  (JCheckBox)(cpiTotalCB_Loci.get("D5") ));
            
            return d5_panel;
        } else if (panel.equals("D13")) {
            String[] d13_label_keys = {"8_label", "9_label", "10_label", "11_label", "12_label",
            "13_label", "14_label", "15_label"};
            String[] d13_text_keys = {"8_text", "9_text", "10_text", "11_text", "12_text",
            "13_text", "14_text", "15_text"};
            
            String[] d13_labels = {"8: ", "9: ", "10: ", "11: ", "12: ", "13: ", "14: ", "15: "};
            
            JLocusPanel d13_panel = new JLocusPanel("D13");
            d13_panel.create(d13_label_keys, d13_text_keys, d13_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D13")),  (JCheckBox)(cpiTotalCB_Loci.get("D13") ));
            
            return d13_panel;
        } else if (panel.equals("D7")) {
            String[] d7_label_keys = {"6_label", "7_label", "8_label",
            "9_label", "10_label", "10.1_label",
            "11_label", "11.3_label", "12_label",
            "13_label","14_label"};
            String[] d7_text_keys = {"6_text", "7_text", "8_text",
            "9_text", "10_text", "10.1_text",
            "11_text", "11.3_text", "12_text",
            "13_text","14_text"};
            
            String[] d7_labels = {"6: ", "7: ", "8: ", "9: ",
            "10: ", "10.1: ", "11: ",
            "11.3: ", "12: ", "13: ",
            "14: "};
            
            JLocusPanel d7_panel = new JLocusPanel("D7");
            d7_panel.create(d7_label_keys, d7_text_keys, d7_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D7")),  (JCheckBox)(cpiTotalCB_Loci.get("D7") ));
            
            return d7_panel;
        } else if (panel.equals("CSF")) {
            String[] csf_label_keys = {"6_label", "7_label", "8_label", "9_label", "10_label",
            "10.3_label", "11_label", "12_label", "12.1_label",
            "13_label", "14_label", "15_label"};
            String[] csf_text_keys = {"6_text", "7_text", "8_text", "9_text", "10_text",
            "10.3_text", "11_text", "12_text", "12.1_text",
            "13_text", "14_text", "15_text"};
            
            String[] csf_labels = {"6: ", "7: ", "8: ", "9: ", "10: ", "10.3: ",
            "11: ", "12: ", "12.1: ", "13: ", "14: ", "15: "};
            
            JLocusPanel csf_panel = new JLocusPanel("CSF");
            csf_panel.create(csf_label_keys, csf_text_keys, csf_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("CSF")),  (JCheckBox)(cpiTotalCB_Loci.get("CSF") ));
            
            return csf_panel;
        } else if (panel.equals("TPOX")) {
            String[] TPOX_label_keys = {"6_label", "7_label", "8_label", "9_label", "10_label",
            "11_label", "12_label",
            "13_label"};
            String[] TPOX_text_keys = {"6_text", "7_text", "8_text", "9_text", "10_text",
            "11_text", "12_text",
            "13_text"};
            
            String[] TPOX_labels = {"6: ", "7: ", "8: ", "9: ", "10: ", "11: ", "12: ",
            "13: "};
            
            JLocusPanel TPOX_panel = new JLocusPanel("TPOX");
            TPOX_panel.create(TPOX_label_keys, TPOX_text_keys, TPOX_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("TPOX")),  (JCheckBox)(cpiTotalCB_Loci.get("TPOX") ));
            
            return TPOX_panel;
        } else if (panel.equals("D16")) {
            String[] d16_label_keys = {"8_label", "9_label", "10_label", "11_label", "12_label",
            "13_label", "14_label",
            "15_label"};
            String[] d16_text_keys = {"8_text", "9_text", "10_text", "11_text", "12_text",
            "13_text", "14_text",
            "15_text"};
            
            String[] d16_labels = {"8: ", "9: ", "10: ", "11: ", "12: ", "13: ", "14: ",
            "15: "};
            
            JLocusPanel d16_panel = new JLocusPanel("D16");
            d16_panel.create(d16_label_keys, d16_text_keys, d16_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D16")),  (JCheckBox)(cpiTotalCB_Loci.get("D16") ));
            
            return d16_panel;
        } else if (panel.equals("TH01")) {
            String[] TH01_label_keys = {"5_label", "6_label", "7_label", "8_label", "8.3_label",
            "9_label", "9.3_label", "10_label"};
            String[] TH01_text_keys = {"5_text", "6_text", "7_text", "8_text", "8.3_text",
            "9_text", "9.3_text", "10_text"};
            
            String[] TH01_labels = {"5: ", "6: ", "7: ", "8: ", "8.3: ", "9: ", "9.3: ", "10: "};
            
            JLocusPanel TH01_panel = new JLocusPanel("TH01");
            TH01_panel.create(TH01_label_keys, TH01_text_keys, TH01_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("TH01")),  (JCheckBox)(cpiTotalCB_Loci.get("TH01") ));
            
            return TH01_panel;
        } else if (panel.equals("D2")) {
            String[] D2_label_keys = {"16_label",  "17_label", "18_label", "19_label", "20_label",
            "21_label",  "22_label", "23_label", "24_label", "25_label", "26_label"};
            String[] D2_text_keys = {"16_text",  "17_text", "18_text", "19_text", "20_text",
            "21_text",  "22_text", "23_text", "24_text", "25_text", "26_text"};
            
            String[] D2_labels = {"16: ",  "17: ", "18: ", "19: ", "20: ", "21: ",
            "22: ", "23: ", "24: ", "25: ", "26: "};
            
            JLocusPanel D2_panel = new JLocusPanel("D2");
            D2_panel.create(D2_label_keys, D2_text_keys, D2_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D2")),  (JCheckBox)(cpiTotalCB_Loci.get("D2") ));
            
            return D2_panel;
        } else if (panel.equals("D19")) {
            String[] D19_label_keys = {"11_label",  "12_label", "12.2_label", "13_label", "13.2_label", "14_label",
            "14.2_label",  "15_label", "15.2_label",   "16_label", "16.2_label", "17_label",
            "17.2_label", "18_label"};
            String[] D19_text_keys = {"11_text",  "12_text", "12.2_text",  "13_text", "13.2_text", "14_text",
            "14.2_text",  "15_text", "15.2_text",   "16_text", "16.2_text", "17_text",
            "17.2_text", "18_text"};
            
            String[] D19_labels = {"11: ",  "12: ", "12.2: ", "13: ", "13.2: ", "14: ", "14.2: ", "15: ",
            "15.2: ", "16: ", "16.2: ", "17: ", "17.2: ", "18: "};
            
            JLocusPanel D19_panel = new JLocusPanel("D19");
            D19_panel.create(D19_label_keys, D19_text_keys, D19_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("D19")),  (JCheckBox)(cpiTotalCB_Loci.get("D19") ));
            
            return D19_panel;
        } else if (panel.equals("PentaD")) {
            // The list jumps from 3.2 to 5 and from 5 to 7, with no 4 or 6 entries.
            String[] PentaD_label_keys = {"2.2_label", "3.2_label", "5_label",
            "7_label", "8_label", "9_label", "10_label", "11_label", "12_label",
            "13_label", "14_label","15_label",  "16_label",  "17_label"};
            String[] PentaD_text_keys = {"2.2_text", "3.2_text", "5_text",
            "7_text", "8_text", "9_text", "10_text", "11_text", "12_text",
            "13_text", "14_text","15_text",  "16_text",  "17_text"};
            
            String[] PentaD_labels = {"2.2: ", "3.2: ", "5: ",
            "7: ", "8: ", "9: ", "10: ", "11: ", "12: ",
            "13: ", "14: ","15: ",  "16: ",  "17: "};
            
            JLocusPanel PentaD_panel = new JLocusPanel("PentaD");
            PentaD_panel.create(PentaD_label_keys, PentaD_text_keys, PentaD_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("PentaD")),  (JCheckBox)(cpiTotalCB_Loci.get("PentaD") ));
            
            return PentaD_panel;
        } else if (panel.equals("PentaE")) {
            String[] PentaE_label_keys = {"5_label", "6_label",
            "7_label", "8_label", "9_label", "10_label", "11_label", "12_label", "13_label",
            "14_label", "15_label", "16_label", "17_label", "18_label", "19_label",
            "20_label", "20.3_label", "21_label", "22_label",
            "23_label", "24_label", "25_label"};
            String[] PentaE_text_keys = {"5_text", "6_text",
            "7_text", "8_text", "9_text", "10_text", "11_text", "12_text", "13_text",
            "14_text", "15_text", "16_text", "17_text", "18_text", "19_text",
            "20_text", "20.3_text", "21_text", "22_text",
            "23_text", "24_text", "25_text"};
            
            String[] PentaE_labels = {"5: ", "6: ",
            "7: ", "8: ", "9: ", "10: ", "11: ", "12: ", "13: ",
            "14: ", "15: ", "16: ", "17: ", "18: ", "19: ",
            "20: ", "20.3: ", "21: ", "22: ",
            "23: ", "24: ", "25: "};
            
            JLocusPanel PentaE_panel = new JLocusPanel("PentaE");
            PentaE_panel.create(PentaE_label_keys, PentaE_text_keys, PentaE_labels,
                    (JCheckBox)(rmpTotalCB_Loci.get("PentaE")),  (JCheckBox)(cpiTotalCB_Loci.get("PentaE") ));
            
            return PentaE_panel;
        }
        
        // Reached only by a name with no branch above; every name in all_loci has one.
        return null;
    }
    
    
    
    
    
    
    /**
     * Returns the untitled boxes for this pane's loci in tab order, or null if loci was never set.
     */
    public JCheckBox [] getRMPJCheckBoxes() {
        if (loci == null)
            return null;    
        JCheckBox [] res = new JCheckBox[loci.length];
        for (int i=0; i<loci.length; i++) {
            res[i] = (JCheckBox)rmpTotalCB_Loci.get(loci[i]);
        }
        return res;
    }
    
    /**
     * Same as above, over the labelled boxes.
     */
    public JCheckBox [] getCPIJCheckBoxes() {
        if (loci == null)
            return null;       
        JCheckBox [] res = new JCheckBox[loci.length];
        for (int i=0; i<loci.length; i++) {
            res[i] = (JCheckBox)cpiTotalCB_Loci.get(loci[i]);
        }
        return res;
    }
    
    /**
     * Returns the panels in tab order; a locus whose panel failed to build leaves a null slot.
     */
    public JLocusPanel [] getJLocusPanels() {
        if (loci == null)
            return null;
        JLocusPanel [] res = new JLocusPanel[loci.length];
        for (int i=0; i<loci.length; i++) {
            res[i] = (JLocusPanel)locusPanels.get(loci[i]);
        }
        return res;
    }
    
    /**
     * Reads the shared map, so it returns a panel even for a locus outside this pane's kit.
     */
    public JLocusPanel getJLocusPanel(String locus) {
        return (JLocusPanel)locusPanels.get(locus);
    }
    

    /**
     * Adds one tab per entry of loci, using the colour at the same index, so loci must be set
     * first and both arrays must have the same length. For D3 with the blue value the title is
     * <html><font color="#345ABC"><b>D3</b></font></html>, and the tooltip is "D3 Locus".
     */
    private void create(String [] fontColors) {
        for (int i=0; i<loci.length; i++) {
            JLocusPanel panel = getJLocusPanel(loci[i]);
            this.addTab("<html><font color="+fontColors[i]+"><b>"+loci[i]+"</b></font></html>", null, 
                    new javax.swing.JScrollPane(panel), loci[i]+" Locus");
        }
        
    }
    
    /**
     * Thirteen loci, coloured in order four blue, six green and three black; this builder also
     * serves the "Default" name.
     */
    private void createPPCO() {
        // PP&CO tab
        String [] loci_PPCO = {"D3", "vWA", "FGA", "D16",  "D8", "D21", "D18", "TH01", "TPOX", "CSF",  "D5", "D13", "D7"};
        loci = loci_PPCO;
        
        // The quotes are part of the value, so the tab title gets a quoted HTML colour attribute.
        final String blueHTML = "\"#345ABC\"";
        final String greenHTML = "\"#067120\"";
        final String blackHTML = "\"black\"";
        
        String [] fontColors = {blueHTML, blueHTML, blueHTML, blueHTML, greenHTML, greenHTML, greenHTML, greenHTML, greenHTML,
        greenHTML, blackHTML, blackHTML, blackHTML};
        
        create(fontColors);
        
        // Minimum size and top alignment are set after the tabs are added, and each builder
        // repeats these two calls.
        this.setMinimumSize(dimensions);
        this.setAlignmentY(Component.TOP_ALIGNMENT);
    }
    
    
    /**
     * Nine loci, all also in the thirteen above, coloured four blue, two green and three black.
     */
    private void createPP() {         
        // PP tab
        String [] loci_PP = {"D3", "vWA", "FGA", "D8", "D21", "D18", "D5", "D13", "D7"};
        loci = loci_PP;
        
        final String blueHTML = "\"#345ABC\"";
        final String greenHTML = "\"#067120\"";
        final String blackHTML = "\"black\"";
        
        String [] fontColors = {blueHTML, blueHTML, blueHTML, blueHTML, greenHTML, greenHTML, blackHTML, blackHTML, blackHTML};
        
        create(fontColors);
        this.setMinimumSize(dimensions);
        this.setAlignmentY(Component.TOP_ALIGNMENT);
    }
    
    
    /**
     * Fifteen loci in four colours; the last two, D5 and FGA, are red, a colour no other builder
     * uses.
     */
    private void  createIdentifiler() {
        // Identifiler tab
        String [] loci_Identifiler = {"D8", "D21", "D7", "CSF", "D3", "TH01", "D13", "D16", "D2", "D19", "vWA", "TPOX", "D18", "D5", "FGA"};
        
        loci = loci_Identifiler;
        
        final String blueHTML = "\"#345ABC\"";
        final String greenHTML = "\"#067120\"";
        final String redHTML = "\"#CC0000\"";
        final String blackHTML = "\"black\"";
        
        String [] fontColors = {blueHTML, blueHTML, blueHTML, blueHTML, greenHTML, greenHTML, greenHTML, greenHTML, greenHTML, blackHTML,
        blackHTML, blackHTML, blackHTML, redHTML, redHTML};
        
        create(fontColors);
        this.setMinimumSize(dimensions);
        this.setAlignmentY(Component.TOP_ALIGNMENT);
    }
    
    /**
     * Fifteen loci in all_loci order without D2 and D19, coloured five blue, six green and four
     * black.
     */
    private void createPowerPlex16() {        
        // PowerPlex16 tab
        String [] loci_PowerPlex16 = { "D3", "TH01", "D21", "D18", "PentaE", "D5", "D13", "D7",  "D16", "CSF", "PentaD", "vWA",  "D8", "TPOX",  "FGA"};
        
        loci = loci_PowerPlex16;
        
        final String blueHTML = "\"#345ABC\"";
        final String greenHTML = "\"#067120\"";
        final String blackHTML = "\"black\"";
        
        String [] fontColors = {blueHTML, blueHTML, blueHTML, blueHTML, blueHTML, greenHTML, greenHTML, greenHTML, greenHTML, greenHTML,
        greenHTML, blackHTML, blackHTML, blackHTML, blackHTML};
        
        create(fontColors);
        
        this.setMinimumSize(dimensions);
        this.setAlignmentY(Component.TOP_ALIGNMENT);
    }
    
    /**
     * Ten loci coloured four blue and three green, with the last three (D19, TH01 and FGA) black.
     */
    private void createSGM() {
        // SGM+ tab
        String [] loci_SGM = {"D3", "vWA", "D16", "D2", "D8", "D21", "D18", "D19", "TH01", "FGA"};
        
        loci = loci_SGM;
        
        final String blueHTML = "\"#345ABC\"";
        final String greenHTML = "\"#067120\"";
        final String blackHTML = "\"black\"";
        
        String [] fontColors = {blueHTML, blueHTML, blueHTML, blueHTML, greenHTML, greenHTML, greenHTML, blackHTML, blackHTML, blackHTML};
        
        create(fontColors);
        
        this.setMinimumSize(dimensions);
        this.setAlignmentY(Component.TOP_ALIGNMENT);
    }
}
