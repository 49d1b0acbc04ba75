/*
 * Holds the application's main window content as one shared panel: a locus tab area on the left, a
 * central column of statistics, database and threshold controls, and a right column of RMP and CPI
 * locus checkboxes with a clear button. The instance exists from class load, but its widgets exist
 * only after create() runs, so the field-based accessors and setNumContrib depend on that call.
 * The threshold getters check the text fields and reset them to Locus defaults on bad input.
 * runDeconvolution drives the locus panels through deconvolution and observer notification, then
 * checkLoci reports failed loci in warning dialogs.
 */
package core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JMainPanel extends JPanel
{
	/**
	 * Created eagerly through the private constructor; instance() hands out this one object, whose
	 * child widgets stay null until create() is called.
	 */
	private static JMainPanel mainPanel = new JMainPanel();
	private MPHTJTextField MPHTText = null;
	private CJTextField CText = null;
	private JComboBox ThetaList = null;
	private JLabel sourceText = null;
	/**
	 * Indexed by contributor count minus one; setNumContrib maps counts above two onto the last
	 * entry.
	 */
	private String contribList[] = {"Single-source sample","Two-person mixture"};
	/**
	 * Starts at 1, so create() first labels the sample with the first entry of contribList.
	 */
	private int numContrib = 1;
	private JPanel tabbedPaneHolder = null;
	/**
	 * Built with the object, so getStatsPanel and clearAll can reach it even before create();
	 * create() registers it with DynamicParameters.
	 */
	private JTotalStatsPanel statsPanel = new JTotalStatsPanel();
	/**
	 * Replaced by a fresh panel inside create() and filled by updateChkBoxesPanel.
	 */
	private JPanel chkBoxesPanel = new JPanel();
	private JButton clearAllButton = null;
	private JTextField userNameText = null;
	private JTextField sampleNameText = null;
	
	/**
	 * Cached label text, overwritten by every getRMPPrefix call.
	 */
	private static String RMPPrefix = "<html>Random match<br>probability</html>";

	
	//Constructs the main panel//////////////////////////////////////////
    private JMainPanel()
    {
    	// The 620 px height matches the height used for the centre and right columns built in
    	// create() and updateChkBoxesPanel.
    	setPreferredSize(new Dimension(1000,620));
    }
    
    public static JMainPanel instance()
    {
    	return mainPanel;
    }
    
    /**
     * Rebuilds the HTML label each call from the current Statistics group and theta. For example,
     * group "Random" with theta 0.01 gives "Random match<br>probability (&#920;=0.01)". A theta of
     * exactly 0.0 is written as "=0" rather than "=0.0". Groups other than "Random" get no theta
     * suffix.
     */
    public static String getRMPPrefix()
    {
    	if (Statistics.group.equals("Random"))
    	{
    		if (Statistics.theta == 0.0)
    		{
    			RMPPrefix = "<html>" + Statistics.group + " match<br>probability (&#920;=0)</html>";
    		}else{
    			RMPPrefix = "<html>" + Statistics.group + " match<br>probability (&#920;=" + Statistics.theta + ")</html>";
    		}
    	}else{
    		RMPPrefix = "<html>" + Statistics.group + " match<br>probability</html>";
    	}
    	return RMPPrefix;
    }
    
    /**
     * Parses the minimum peak height as a whole number. Zero, negatives and non-numeric text all
     * take the catch path, which shows a dialog, writes Locus.defaultMPHT back into the field and
     * returns that default. For example, "150" returns 150, while "-5" or "12.5" returns the
     * default. The field only exists after create().
     */
    public int getMPHT()
    {
    	int testVal = 0;
    	try{
    		testVal = Integer.parseInt(MPHTText.getText());
    		if (testVal <= 0){
    			// Sends non-positive values into the same reset path as unparseable text.
    			throw new NumberFormatException();
    		}
    	return testVal;
    	}catch(NumberFormatException ex)
    	{
    		JOptionPane.showMessageDialog(MainFrame.frame(), "Invalid minimum peak height.\nResetting to default value.");
    		MPHTText.setText(String.valueOf(Locus.defaultMPHT));
    		return Locus.defaultMPHT;
    	}
    }
    
    /**
     * Reads the peak height ratio as a whole percentage and converts it to a fraction, so "60"
     * gives 0.6. Values outside (0, 1], such as "0" or "150", and decimal text such as "60.5"
     * cause a dialog, reset the field and return Locus.defaultC.
     */
    public double getC()
    {
    	double testVal = 0;
    	try{
    		String CStr = CText.getText();
    		// Dividing by 100.00 forces floating-point division; integer division would turn 60
    		// into 0.
    		testVal = Integer.parseInt(CStr)/100.00;
    		if ((testVal > 0) && (testVal <=1)){
    			return testVal;
    		}else{
    			throw new NumberFormatException();
    		}
    	}catch(NumberFormatException ex)
    	{
    		JOptionPane.showMessageDialog(MainFrame.frame(), "Invalid C.\nResetting to default value.");
    		// The field holds a percentage, so the default fraction is scaled and rounded back: a
    		// default of 0.5 would be shown as 50.
    		int per = (int) Math.round((100.0 * Locus.defaultC));
    		CText.setText(String.valueOf(per));
    		return Locus.defaultC;
    	}
    }
    
    public MPHTJTextField getMPHTJTextField()
    {
    	return MPHTText;
    }
    
    public CJTextField getCJTextField()
    {
    	return CText;
    }
    
    /**
     * Clears every locus panel the tabbed pane currently holds, then blanks the total mixture
     * ratio in the stats panel.
     */
    public void clearAll()
    {
    	JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    	for (int i = 0; i < locusPanels.length; i++)
    	{
    		locusPanels[i].clearAll();
    	}
    	statsPanel.setTotalMixtureRatio("");
    }
    
    /**
     * Sorts loci by the message their checkLocus returns. Loci answering "Too many peaks" go into
     * the first warning, and loci answering "Incorrect number of contributors" go into the second;
     * other non-null messages are ignored. Both warnings appear only while mixture resolution is
     * enabled, so with it off the checks still run but nothing is reported.
     */
    public void checkLoci()
    {
    	JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    	ArrayList<String> invalidLoci = new ArrayList<String>();
    	ArrayList<String> tooManyPeaks = new ArrayList<String>();
    	for (int i = 0; i < locusPanels.length; i++)
    	{
    		JLocusPanel locusPanel = locusPanels[i];
    		String ret = locusPanel.checkLocus();
    		String locus = locusPanel.getLocusName();
    		if(ret != null)
    		{
    			if(ret.equals("Incorrect number of contributors")){
    				tooManyPeaks.add(locus);
    			}else if (ret.equals("Too many peaks")){
    				invalidLoci.add(locus);
    			}
    		}
    	}
    	if(DynamicParameters.instance().getMixResEnabled() == true)
    	{
        	if(invalidLoci.size() > 0)
        	{
        		String msg = "Too many peaks in the following loci: ";
        		// Joins the names with ", " and puts no separator after the last one, so two loci
        		// A and B give "A, B".
        		for(int i = 0; i < invalidLoci.size(); i++)
        		{
        			String locus = invalidLoci.get(i);
        			if (i != (invalidLoci.size()-1))
        			{
        				msg = msg + locus + ", ";
        			}else{
        				msg = msg + locus;
        			}
        		}
        		msg = msg + "\nThis version of GenoStat only resolves two-person mixtures.";
        		JOptionPane.showMessageDialog(MainFrame.frame(), msg, "Warning", JOptionPane.WARNING_MESSAGE);
        	}
        	if(tooManyPeaks.size() > 0)
        	{
        		String msg = "Too many peaks for a single-source sample\nin the following loci: ";
        		for(int i = 0; i < tooManyPeaks.size(); i++)
        		{
        			String locus = tooManyPeaks.get(i);
        			if (i != (tooManyPeaks.size()-1))
        			{
        				msg = msg + locus + ", ";
        			}else{
        				msg = msg + locus;
        			}
        		}
        		JOptionPane.showMessageDialog(MainFrame.frame(), msg, "Warning", JOptionPane.WARNING_MESSAGE);
        	}
    	}
    }
    
    /**
     * Swaps in whatever JLociTabbedPane.instance() currently returns; the revalidate and repaint
     * after both the removal and the add make the holder lay out and redraw the new content.
     */
    public void updateTabbedPane()
    {
    	tabbedPaneHolder.removeAll(); tabbedPaneHolder.revalidate(); tabbedPaneHolder.repaint();
    	tabbedPaneHolder.add(JLociTabbedPane.instance()); tabbedPaneHolder.revalidate(); tabbedPaneHolder.repaint();
    }
    
    public JTotalStatsPanel getStatsPanel()
    {
    	return statsPanel;
    }
    
    //Builds the panel's components////////////////////////////////////////////
    public void create() throws Exception
    {	        
        setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2,2,2,2);

        //Initializes the text boxes
        sourceText = new JLabel(contribList[numContrib()-1]);
        MPHTText = new MPHTJTextField(5);
        CText = new CJTextField(4);

        //Creates the tabbed pane of loci
        tabbedPaneHolder = new JPanel();
    	// The holder takes the tabbed pane's shared dimensions, so the left column keeps the same
    	// footprint when updateTabbedPane swaps its content.
    	tabbedPaneHolder.setPreferredSize(JLociTabbedPane.dimensions);
    	// create() fetches the tabbed pane through instance("Default"); the other methods here use
    	// the no-argument instance().
    	tabbedPaneHolder.add(JLociTabbedPane.instance("Default"));
    	tabbedPaneHolder.setBorder(BorderFactory.createEmptyBorder());
    	tabbedPaneHolder.setAlignmentY(Component.TOP_ALIGNMENT);
        tabbedPaneHolder.setLayout(new BoxLayout(tabbedPaneHolder,BoxLayout.Y_AXIS));
        
        //Used for adding items to the leftPanel
        GridBagConstraints cCenter = new GridBagConstraints();
    	GridBagConstraints cLeft = new GridBagConstraints();
    	GridBagConstraints cRight = new GridBagConstraints();
    	cCenter.insets = new Insets(2,2,2,2);
    	cCenter.anchor = GridBagConstraints.CENTER;
        cLeft.anchor = GridBagConstraints.EAST; cRight.anchor = GridBagConstraints.WEST; cLeft.insets = new Insets(2,2,2,2);
    	cRight.insets = new Insets(2,2,2,2); cLeft.weightx = 0.1; cCenter.weightx = 1; cRight.weightx = 0.9;
    	
    	cLeft.gridx = 0; cCenter.gridx = 0; cRight.gridx = 1;
    	cLeft.gridwidth = 1; cCenter.gridwidth = 4; cRight.gridwidth = 3;
    	cLeft.gridy = 1; cRight.gridy = 1; cCenter.gridy = 0;
        
        //Initializes the leftPanel
        JPanel defaultStatsPanel = new JPanel();
        defaultStatsPanel.setLayout(new GridBagLayout());
        defaultStatsPanel.setBorder(BorderFactory.createEmptyBorder());
        
        // Registering the stats panel as an observer lets parameter changes refresh it; the
        // explicit update() fills it now instead of waiting for the first notification.
        DynamicParameters.instance().attach(statsPanel);
        statsPanel.setBorder(BorderFactory.createEmptyBorder());
        statsPanel.update();
        
        // cCenter.gridy starts at 0 and is raised before each add, so the centre column's rows run
        // from 1 to 6, top to bottom.
        cCenter.gridy++; defaultStatsPanel.add(statsPanel,cCenter);
        
        GridBagConstraints cTempX = new GridBagConstraints();
        cTempX.insets = new Insets(2,2,2,2);
        cTempX.anchor = GridBagConstraints.EAST; cTempX.gridx = 0; cTempX.gridy=0;
        
        JPanel temp = new JPanel();
        JDatabasePanel.instance().updatePanel();
        temp.add(JDatabasePanel.instance(),cTempX);
        cTempX.anchor = GridBagConstraints.WEST;
        cTempX.gridx = 1;
        
        GridBagConstraints cTemp = new GridBagConstraints();
        cTemp.insets = new Insets(2,2,2,2);
        cTemp.anchor = GridBagConstraints.EAST; cTemp.gridx = 0; cTemp.gridy=0;
        
        JPanel temp4 = new JPanel();
        temp4.setLayout(new GridBagLayout());

        // The MPHT field, the PHR field and the MD-PHR checkbox are attached to DynamicParameters
        // and start disabled; nothing in this file enables them again.
        DynamicParameters.instance().attach(MPHTText);
        MPHTText.setEnabled(false);
        MPHTText.setText(String.valueOf(Locus.defaultMPHT));
        MPHTText.setToolTipText("<html>Set the minimum peak<br>height threshold.</html>");
        JLabel MPHTLabel = new JLabel("<html>MPHT</html>"); temp4.add(MPHTLabel,cTemp);
        
        cTemp.gridx = 1; cTemp.anchor = GridBagConstraints.WEST; temp4.add(MPHTText,cTemp); cTemp.gridx = 0;  cTemp.anchor = GridBagConstraints.EAST; cTemp.gridy++; cTemp.insets = new Insets(10,2,2,2);
        
        JLabel ThetaLabel = new JLabel("<html>Theta (&#920;)</html>"); temp4.add(ThetaLabel,cTemp);
        String[] data2 = {"0","0.01","0.03", "Other"};
        // The theta choices are plain text; picking one, including "Other", sends the "Theta
        // Changed" command to the shared MainActionListener.
        ThetaList = new JComboBox<String>(data2);
        ThetaList.addActionListener(MainActionListener.instance());
        ThetaList.setActionCommand("Theta Changed");
        cTemp.anchor = GridBagConstraints.WEST; cTemp.gridx = 1; temp4.add(ThetaList,cTemp);
        
        
        cTemp.anchor = GridBagConstraints.EAST; cTemp.gridx = 0; cTemp.gridy++;
        JLabel CLabel = new JLabel("<html>PHR</html>"); temp4.add(CLabel,cTemp);
        cTemp.anchor = GridBagConstraints.WEST; cTemp.gridx = 1; DynamicParameters.instance().attach(CText);
        // Same percentage conversion as the reset path in getC, so the field opens on the default
        // ratio.
        int per = (int) Math.round((100.0 * Locus.defaultC));
        CText.setText(String.valueOf(per));
        CText.setEnabled(false);
        CText.setToolTipText("<html>Set the peak height ratio threshold<br>to use when determining whether<br>peaks are in balance.</html>");
        temp4.add(CText,cTemp);
        cTemp.gridx++;
        
        JLabel percLabel = new JLabel("<html>%</html>"); temp4.add(percLabel,cTemp); cTemp.gridx = 0; cTemp.gridy++; cTemp.anchor = GridBagConstraints.EAST;
        JLabel MDTLabel = new JLabel("<html>Use MD-PHR</html>"); temp4.add(MDTLabel,cTemp); cTemp.gridx = 1;
        // The checkbox starts unchecked and disabled; toggling it sends its long action command to
        // MainActionListener.
        cTemp.anchor = GridBagConstraints.WEST; MPHJCheckBox MPHCheck = new MPHJCheckBox(); DynamicParameters.instance().attach(MPHCheck); MPHCheck.setSelected(false); MPHCheck.setEnabled(false); MPHCheck.setToolTipText("<html>Toggle use of magnitude-<br>dependant peak height ratios.</html>"); MPHCheck.addActionListener(MainActionListener.instance()); MPHCheck.setActionCommand("Enable magnitude-specific peak height ratio");
        temp4.add(MPHCheck,cTemp);
        
        temp.add(temp4,cTempX); 
        
        cCenter.gridy++; cCenter.insets = new Insets(5,2,2,2);
        defaultStatsPanel.add(temp,cCenter);

        cCenter.gridy++;
        cCenter.insets = new Insets(2,2,2,2);
        JLabel contribLabel = new JLabel("Sample Type:");
        Font fnt = contribLabel.getFont();
        Font newFnt = new Font(fnt.getName(), Font.BOLD, 12);
        contribLabel.setFont(newFnt);
        defaultStatsPanel.add(contribLabel,cCenter);
        
        cCenter.gridy++; cCenter.insets = new Insets(2,2,2,2);
        defaultStatsPanel.add(sourceText,cCenter);
        
        userNameText = new JTextField(10);
        sampleNameText = new JTextField(10);
        JPanel tempPanel2 = new JPanel();
        GridBagConstraints cTemp2 = new GridBagConstraints();
        cTemp2.insets = new Insets(2,2,2,2);
        tempPanel2.setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder());
        cTemp2.anchor = GridBagConstraints.EAST;
        cTemp2.gridx = 0; cTemp2.gridy = 0; tempPanel2.add(new JLabel("User: "),cTemp2);
        cTemp2.gridx=1; cTemp2.anchor = GridBagConstraints.WEST; tempPanel2.add(userNameText,cTemp2);
        cTemp2.gridx = 0; cTemp2.anchor = GridBagConstraints.EAST; cTemp2.gridy=1; tempPanel2.add(new JLabel("Sample name: "),cTemp2);
        cTemp2.gridx = 1; cTemp2.anchor = GridBagConstraints.WEST; tempPanel2.add(sampleNameText,cTemp2);
        
        // Giving the last two rows vertical weight with SOUTH anchoring puts the extra height into
        // those rows, so the user and sample fields and the notice sit at the bottom of the
        // column.
        cCenter.gridy++; cCenter.anchor = GridBagConstraints.SOUTH; cCenter.weighty=1;
        defaultStatsPanel.add(tempPanel2,cCenter);
        
        cCenter.gridy++;
        cCenter.weighty=1; cCenter.anchor = GridBagConstraints.SOUTH; 
        defaultStatsPanel.add(new JLabel("<html><center><b>www.vendor.example</b><br>Please visit our website for the latest version of GenoStat <br>as well as other resources.</center></html>"),cCenter);
        // At least 400 px wide, and as wide as its widest row, so no row falls back to its minimum size.
        defaultStatsPanel.setPreferredSize(new Dimension(Math.max(400, defaultStatsPanel.getPreferredSize().width),620));
        
        
        chkBoxesPanel = new JPanel();
        chkBoxesPanel.setLayout(new BoxLayout(chkBoxesPanel,BoxLayout.Y_AXIS));
        chkBoxesPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        chkBoxesPanel.setBorder(BorderFactory.createEmptyBorder());
        // Fills the right column now; the public updateChkBoxesPanel can rebuild it later.
        updateChkBoxesPanel();

        JPanel tempPanel = new JPanel();
        tempPanel.setBorder(BorderFactory.createEmptyBorder());
        tempPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        tempPanel.add(defaultStatsPanel); 
        
        add(tabbedPaneHolder);
        add(tempPanel);
        add(chkBoxesPanel);
        
        runDeconvolution();
    }
    
    /**
     * Empties and rebuilds the right column: side-by-side RMP and CPI checkbox columns taken from
     * the current tabbed pane, then a Clear all button and a logo image. Every checkbox is
     * disabled here. A new button is made on each call, so listeners never pile up on one button,
     * and its action command defaults to its text, "Clear all".
     */
    public void updateChkBoxesPanel()
    {
    	chkBoxesPanel.removeAll(); chkBoxesPanel.revalidate(); chkBoxesPanel.repaint();
    	
    	JPanel temp = new JPanel();
    	temp.setMaximumSize(new Dimension(120,620));
    	
    	JPanel rmpLociPanel = new JPanel(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints();
    	// Only the heading row gets the 30 px top inset; the insets are zeroed before the
    	// checkboxes so they stack tightly.
    	c.insets = new Insets(30,2,2,2);
    	c.anchor=GridBagConstraints.WEST;
    	c.gridx = 0; c.gridy=0;
    	
    	rmpLociPanel.add(new JLabel("RMP"),c);
    	c.gridy++;
    	
    	JCheckBox[] CBs = JLociTabbedPane.instance().getRMPJCheckBoxes();
    	c.insets = new Insets(0,0,0,0);
    	for(int i =0; i < CBs.length; i++)
    	{
    		JCheckBox CB = CBs[i];
    		CB.setEnabled(false);
    		rmpLociPanel.add(CB,c);
    		c.gridy++;
    	}
    	rmpLociPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
    	temp.add(rmpLociPanel);
    	
    	JPanel cpiLociPanel = new JPanel(new GridBagLayout());
    	c = new GridBagConstraints();
    	c.anchor=GridBagConstraints.WEST;
    	c.gridx = 0; c.gridy=0; c.insets = new Insets(30,2,2,2);
    	
    	cpiLociPanel.add(new JLabel("CPI"),c);
    	c.gridy++;
    	
    	CBs = JLociTabbedPane.instance().getCPIJCheckBoxes();
    	c.insets = new Insets(0,0,0,0);
    	for(int i =0; i < CBs.length; i++)
    	{
    		JCheckBox CB = CBs[i];
    		CB.setEnabled(false);
    		cpiLociPanel.add(CB,c);
    		c.gridy++;
    	}
    	cpiLociPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
    	temp.add(cpiLociPanel);
    	
    	temp.setAlignmentX(Component.CENTER_ALIGNMENT); temp.setAlignmentY(Component.CENTER_ALIGNMENT);
    	chkBoxesPanel.add(temp);
		
    	// The logo is looked up at the classpath root, so the image has to be packaged with the
    	// resources.
    	URL fileURL = this.getClass().getResource("/FBS_Logo-cropped.gif");
    	ImageIcon fbsicon = new ImageIcon(fileURL);
    	JLabel fbslabel = new JLabel(fbsicon);
    	fbslabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    	
    	clearAllButton = new JButton("Clear all");
		clearAllButton.addActionListener(MainActionListener.instance());
		clearAllButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		JPanel panelTmp = new JPanel();
		panelTmp.add(clearAllButton);
    	chkBoxesPanel.add(panelTmp);
    	chkBoxesPanel.add(fbslabel);
    	
    	chkBoxesPanel.revalidate(); chkBoxesPanel.repaint();
    }
    
    public int numContrib()
    {
    	return numContrib;
    }
    
    /**
     * Only a changed count touches the label. A count of 1 picks "Single-source sample", and 2 or
     * any higher count picks "Two-person mixture". sourceText is built in create(), so a changing
     * call before that would reach a null label.
     */
    public void setNumContrib(int n)
    {
    	if (n != numContrib){
    		numContrib = n;
    		if (numContrib <= 2){
    			setSourceText(numContrib-1);
    		}else{
    			setSourceText(1);
    		}
    	}
    }
    
    private void setSourceText(int contribInx)
    {
    	sourceText.setText(contribList[contribInx]);
    }
    
    /**
     * Runs two notification passes. In the first, the deconvolution-needed flag is on, so
     * JMixAltPanel and any other observer that checks the flag rebuild from the new results; each
     * locus is deconvolved with DatabaseSelection.get() just before its observers are notified.
     * The flag is then cleared and every panel is notified again, a pass in which JMixAltPanel
     * returns early and keeps what it built. checkLoci runs last, so its warnings reflect the new
     * results.
     */
    public void runDeconvolution()
    {
    	DynamicParameters.instance().setDeconvolutionNeeded(true);
    	JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    	
    	for(int i = 0; i < locusPanels.length; i++){
    		JLocusPanel locusPanel = locusPanels[i];
    		locusPanel.runDeconvolution(DatabaseSelection.get());
    		locusPanel.notifyObservers();
    	}
    	DynamicParameters.instance().setDeconvolutionNeeded(false);
    	
    	for(int i = 0; i < locusPanels.length; i++)
    	{
    		JLocusPanel locusPanel = locusPanels[i];
			locusPanel.notifyObservers();
    	}
    	
    	checkLoci();
    }
    
    /**
     * Looks up the locus panel by name and forwards the hypothesis index; these match the "locus"
     * and "mixInx" client properties that JMixAltPanel stores on each Include checkbox.
     */
    public void suppressMixture(String locus, int mixInx)
    {
    	JLocusPanel locusPanel = JLociTabbedPane.instance().getJLocusPanel(locus);
    	locusPanel.suppressMixture(mixInx);
    }
    
    public void enableMixture(String locus, int mixInx)
    {
    	JLocusPanel locusPanel = JLociTabbedPane.instance().getJLocusPanel(locus);
    	locusPanel.enableMixture(mixInx);
    }
    
	/**
	 * Before create() the field is null and an empty string is returned, whereas getSampleName
	 * returns null in that case, so callers must handle both.
	 */
	public String getUserName()
	{
		if (userNameText == null)
		{
			return "";
		}else{
			return userNameText.getText();
		}
	}

	/**
	 * Calls made before create() are silently dropped.
	 */
	public void setUserName(String txt)
	{
		if(userNameText == null)
		{
			return;
		}else{
			userNameText.setText(txt);
		}
	}
	
	public String getSampleName()
	{
		if (sampleNameText == null){
			return null;
		}else{
			return sampleNameText.getText();
		}
	}

	public void setSampleName(String txt)
	{
		if(sampleNameText == null){
			return;
		}else{
			sampleNameText.setText(txt);
		}
	}
}
