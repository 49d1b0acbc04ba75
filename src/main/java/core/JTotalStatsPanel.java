/*
 * Shows cumulative statistics over all loci in read-only text fields: the CPI (split into
 * unconstrained and constrained when mixture evidence is on), one RMP row per contributor, and the
 * total inferred mixture ratio. As an Observer, update() rebuilds the whole grid only on its first
 * call or when the mixture-evidence flag has changed since the last rebuild. It then recomputes
 * the totals once per locus panel through calcTotalProbStats. The set* methods write into the
 * fields that the latest rebuild created, so update() must run before any of them. setConstrCPI
 * also needs a rebuild done while mixture evidence was on.
 */
package core;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class JTotalStatsPanel extends JPanel implements Observer {

    private JTextField unconstrCPIText = null;
    private JTextField constrCPIText = null;

    /**
     * Holds the RMP text fields in contributor order, so setRMP(i) reaches the row for contributor
     * i+1; it is replaced on each rebuild so that only fields in the current layout are written.
     */
    private ArrayList rmpTotalText = new ArrayList();
    /**
     * Holds the labels that show the RMP prefix, one per RMP row; updateRMPLabels rewrites them on
     * every update because the prefix can change without a rebuild.
     */
    private ArrayList rmpTotalLabel = new ArrayList();

    private JPanel contribPanel = null;

    private JComboBox inbreedingList = null;
    private JTextField TIMRText = null;

    /**
     * Records the mixture-evidence flag at the last rebuild; together with first it tells update()
     * whether the layout is stale.
     */
    private boolean lastGetMixResEnabled = false;
    private boolean first = true;

    public void update() {

	// A rebuild is needed because the set of rows differs with mixture evidence: a constrained CPI
	// row and a row per contributor appear only when it is on.
	if(first ||
	   lastGetMixResEnabled != DynamicParameters.instance().getMixResEnabled()) {
	    // Clears the old components before new ones are added, otherwise the old rows would stay
	    // in the grid beside the new ones.
	    removeAll();
	    revalidate();

	    rmpTotalText = new ArrayList();
	    rmpTotalLabel = new ArrayList();

	    GridBagConstraints cCenter = new GridBagConstraints();
	    GridBagConstraints cLeft   = new GridBagConstraints();
	    GridBagConstraints cRight  = new GridBagConstraints();

	    cCenter.insets = new Insets(2, 2, 2, 2);

	    cCenter.anchor = GridBagConstraints.CENTER;
	    cLeft.anchor = GridBagConstraints.EAST;
	    cRight.anchor = GridBagConstraints.WEST;

	    cLeft.insets = new Insets(2, 2, 2, 2);
	    cRight.insets = new Insets(2, 2, 2, 2);

	    // The weights give most of the spare width to the value column: 0.10 for labels against
	    // 0.90 for fields.
	    cLeft.weightx = 0.10;
	    cCenter.weightx = 1.0;
	    cRight.weightx = 0.90;


	    // Centred rows span four columns from column 0, while label/field rows put the label in
	    // column 0 and the field across columns 1 to 3. All three gridy counters are advanced
	    // together so the next row starts below whichever kind was used.
	    cLeft.gridx = 0; cCenter.gridx = 0; cRight.gridx = 1;
	    cLeft.gridwidth = 1; cCenter.gridwidth = 4; cRight.gridwidth = 3;
	    cLeft.gridy = 0; cRight.gridy = 0; cCenter.gridy = 0;

	    GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(2, 2, 2, 2);

	    setLayout(new GridBagLayout());
	    setBorder(BorderFactory.createEmptyBorder());

	    JLabel statsLabel = new JLabel("Cumulative statistics");
	    Font fnt = statsLabel.getFont();
	    Font newFnt = new Font(fnt.getName(), Font.BOLD, 16);
	    statsLabel.setFont(newFnt);

	    add(statsLabel, cCenter);
	    ++cRight.gridy; ++cLeft.gridy; ++cCenter.gridy;


	    /*** CPI panel ***/
	    JPanel tPanel = new JPanel();
	    int numContrib = JMainPanel.instance().numContrib();
	    // A count of -1 is treated as one contributor so that at least one RMP row is laid out.
	    numContrib = numContrib == -1 ? 1 : numContrib;

	    JLabel unconstrCPILabel = new JLabel("<html>Unconstrained CPI &#8804;&nbsp;</html>");

	    if(!DynamicParameters.instance().getMixResEnabled()) {
		// Only display "CPI" if mixture evidence not enabled
		unconstrCPILabel = new JLabel("<html>CPI &#8804;&nbsp;</html>");
	    }

	    add(unconstrCPILabel, cLeft);
	    unconstrCPIText = new JTextField(20);
	    add(unconstrCPIText, cRight);
	    unconstrCPIText.setEditable(false);
	    ++cRight.gridy; ++cLeft.gridy; ++cCenter.gridy;

	    /*** Constrained CPI ***/
	    if(DynamicParameters.instance().getMixResEnabled()) {
		JLabel ConstrCPILabel = new JLabel("<html>Constrained CPI &#8804;&nbsp;</html>");
		add(ConstrCPILabel, cLeft);
		constrCPIText = new JTextField(20);
		add(constrCPIText, cRight);
		constrCPIText.setEditable(false);
		++cRight.gridy; ++cLeft.gridy; ++cCenter.gridy;
	    }

	    /*** Inbreeding List ***/
	    String[] data =
	    { "Random match probability", "Siblings match probability",
	      "Parent/child match probability", "Half siblings match probability",
	      "Uncle/aunt match probability", "Nephew/niece match probability",
	      "First cousins match probability", "Second cousins match probability"};

	    // Finds the entry whose text equals Statistics.group plus " match probability"; for
	    // example a group of "Siblings" selects index 1.
	    int i=0;
	    for(i=0; i<data.length; i++) {
		String groupPlus = Statistics.group + " match probability";
		if(groupPlus.equals(data[i])) {
		    break;
		}
	    }

	    inbreedingList = new JComboBox(data);
	    inbreedingList.setSelectedIndex(i);
	    // The shared listener tells this combo box apart from other sources by the "Inbreeding
	    // List" command.
	    inbreedingList.addActionListener(MainActionListener.instance());
	    inbreedingList.setActionCommand("Inbreeding List");
	    tPanel.add(inbreedingList);
	    add(tPanel, cCenter);
	    ++cRight.gridy; ++cLeft.gridy; ++cCenter.gridy;

	    contribPanel = new JPanel();
	    contribPanel.setLayout(new GridBagLayout());
	    GridBagConstraints contribLeft = new GridBagConstraints();
	    GridBagConstraints contribRight = new GridBagConstraints();

	    contribLeft.anchor = GridBagConstraints.EAST;
	    contribRight.anchor = GridBagConstraints.WEST;

	    contribLeft.insets = new Insets(2, 2, 2, 2);
	    contribRight.insets = new Insets(2, 2, 2, 2);

	    contribLeft.weightx = 0.10;
	    contribRight.weightx = 0.90;

	    contribLeft.gridx = 0; contribRight.gridx = 1;
	    contribLeft.gridwidth = 1; contribRight.gridwidth = 1;
	    contribLeft.gridy = 0; contribRight.gridy = 0;

	    rmpTotalLabel = new ArrayList();

	    // With mixture evidence on, a count of 3 gives three RMP rows, each under a "Contributor
	    // n" heading; with it off, the break below stops after the first row.
	    for(int j=0; j < numContrib; j++) {

		// Headings appear only when there are several contributors to tell apart.
		if(numContrib != 1
		   && DynamicParameters.instance().getMixResEnabled()) {
		    JLabel contribLabel = new JLabel("Contributor " + (j+1));
		    newFnt = new Font(contribLabel.getFont().getName(), Font.BOLD, 12);
		    contribLabel.setFont(newFnt);
		    // Headings are left-aligned; the anchor is set back to EAST below for the RMP label
		    // cell.
		    contribLeft.anchor = GridBagConstraints.WEST;
		    contribPanel.add(contribLabel, contribLeft);
		    ++contribRight.gridy; ++contribLeft.gridy;
		}

		JPanel tmpPanel = new JPanel();
		JLabel rmp1Label = new JLabel(JMainPanel.getRMPPrefix());
		tmpPanel.add(rmp1Label);
		tmpPanel.add(new JLabel("<html>&#8804;</html>"));
		contribLeft.anchor = GridBagConstraints.EAST;
		contribPanel.add(tmpPanel, contribLeft);

		JTextField rmpText = new JTextField(20);
		rmpText.setEditable(false);
		contribPanel.add(rmpText, contribRight);

		// The field and its label share index j in the two lists, which is what setRMP and
		// updateRMPLabels rely on.
		rmpTotalText.add(rmpText);
		rmpTotalLabel.add(rmp1Label);
		++contribRight.gridy; ++contribLeft.gridy;

		// Without mixture evidence only a single RMP row is shown
		if(!DynamicParameters.instance().getMixResEnabled()) {
		    break;
		}
	    }

	    JScrollPane contribScroll = new JScrollPane(contribPanel);
	    // Several contributor rows get a taller, bevelled scroll area (130 px); a single row fits
	    // in 50 px with no border.
	    if(numContrib != 1
	       && DynamicParameters.instance().getMixResEnabled()) {
		contribScroll.setPreferredSize(new Dimension(375, 130));
		contribScroll.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	    } else {
		contribScroll.setPreferredSize(new Dimension(375, 50));
		contribScroll.setBorder(BorderFactory.createEmptyBorder());
	    }

	    add(contribScroll, cCenter);
	    ++cRight.gridy; ++cLeft.gridy; ++cCenter.gridy;

	    /*** Mixture ratios ***/

	    ++cCenter.gridy;
	    cCenter.insets = new Insets(2, 2, 2, 2);
	    JLabel ratioMixLabel = new JLabel("Mixture ratio");
	    newFnt = new Font(fnt.getName(), Font.BOLD, 12);
	    ratioMixLabel.setFont(newFnt);
	    add(ratioMixLabel, cCenter);
	    ++cCenter.gridy;

	    cCenter.insets = new Insets(2, 2, 2, 2);
	    JLabel TIMRLabel = new JLabel("Total inferred ");
	    TIMRText = new JTextField(5);
	    TIMRText.setEditable(false);
	    tPanel = new JPanel();
	    tPanel.add(TIMRLabel);
	    tPanel.add(TIMRText);
	    add(tPanel, cCenter);


	    // The flag is stored only after the rebuild, so the next update compares against the
	    // layout that is actually shown.
	    lastGetMixResEnabled = DynamicParameters.instance().getMixResEnabled();
	}


        /** Calculate the stats **/

        JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();

        // updateTotalProbStats ignores its argument, so each pass recomputes the same totals. With
        // no locus panels, nothing is recomputed.
        for (int i=0; i<locusPanels.length; i++) {
            updateTotalProbStats(locusPanels[i].getLocusName());
        }

	// Runs on every update, not only on rebuilds, to pick up a changed prefix.
	updateRMPLabels();


	repaint();
	revalidate();
    }

    public void setConstrCPI(String txt) {
        constrCPIText.setText(txt);
    }

    public void setUnconstrCPI(String txt) {
        unconstrCPIText.setText(txt);
    }

    public void setRMP(int contribInx, String txt) {

	// calcTotalProbStats loops up to JMainPanel's contributor count, which can exceed the number
	// of fields. With mixture evidence off only one field exists, so higher indices are ignored
	// here.
	if(contribInx >= rmpTotalText.size()) {
	    return;
	}

        JTextField rmpText = (JTextField)rmpTotalText.get(contribInx);
        rmpText.setText(txt);
    }

    private void updateRMPLabels() {
	for(int i=0; i<rmpTotalLabel.size(); i++) {
	    JLabel rmpLabel = (JLabel)rmpTotalLabel.get(i);
	    rmpLabel.setText(JMainPanel.getRMPPrefix());
	}
    }

    public void setTotalMixtureRatio(String ratio) {
        TIMRText.setText(ratio);
    }

    /**
     * Update total probability stats
     */
    private void calcTotalProbStats() {

	/* Calculate total constrained CPI */
        BigDecimal constrCPI =
            Statistics.calcConstrainedCPI(DatabaseSelection.get());

	// The constrained value is written only when mixture evidence is on, because only then does
	// the layout hold a field for it.
	if(DynamicParameters.instance().getMixResEnabled()) {
	    if(constrCPI != null) {
		// Each total is shown as "1 in" plus the formatted value; a null result leaves the field
		// blank.
		setConstrCPI("1 in " + Statistics.notation(Statistics.format1In(constrCPI)));
	    } else {
		setConstrCPI("");
	    }
	}

	/* Calculate total unconstrained CPI */
        BigDecimal unconstrCPI =
            Statistics.calcUnconstrainedCPI(DatabaseSelection.get());

        if (unconstrCPI != null) {
            setUnconstrCPI("1 in " + Statistics.notation(Statistics.format1In(unconstrCPI)));
        } else {
            setUnconstrCPI("");
        }

	/* Calculate total RMP */
	for(int i=0; i<JMainPanel.instance().numContrib(); i++) {
	    BigDecimal rmp = Statistics.calcRMP(i, DatabaseSelection.get());
	    if(rmp != null) {
		setRMP(i, "1 in " + Statistics.notation(Statistics.format1In(rmp)));
	    } else {
		setRMP(i, "");
	    }
	}

	/* Calculate total mixture ratio */
	setTotalMixtureRatio(Statistics.calcMixtureRatio());

    }

    /**
     * Recalculate the total statistics over all loci
     */
    private void updateTotalProbStats(String locus) {

        // 'locus' is not used; the totals are always recalculated over all loci

        calcTotalProbStats();

    }

}
