package core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Document;

/**
 * Title:Locus Panel
 * Description: Each locus has one of these.
 */
public class JLocusPanel extends JPanel implements Subject {
  private HashMap heightValues = new HashMap(); // all the registered heightValue JTextField components as values, and their label_text as keys
  private HashMap heightCBs = new HashMap();
  private int numOffLadder = 4;
  private JTextField[] offLadderCalls = null;
  private JTextField[] offLadderPeaks = null;
  private JTextField[] nonMixResOffLadderCalls = null;
  private JCheckBox[] nonMixResOffLadderCBs = null;
  private JPanel mixResOffLadderPanel = null;
  private JPanel nonMixResOffLadderPanel = null;
  private JPanel offLadderPanel = null;
  private JCheckBox undetectedAlleleCB = null;

  private Locus loc = null;
  private UpdateStatsButton deconButton = null;
  private JLivePanel livePanel = null;
  private String locus = null;
  private JCheckBox rmpTotalCB = null;
  private JCheckBox cpiTotalCB = null;

  private JButton offLadderButton = null;

  public static final int modulus = 8;
  private String errorMessage = null;

  private JPanel mixResPanel = null;
  private JPanel nonMixResPanel = null;
  private JPanel refPanel = null;

  // attributes for storing observers
  private ArrayList observers = new ArrayList();

  // attach Observers of this panel
  public void attach(Observer _o) {
    observers.add( _o );
  }  // end attach()

  // detach Observers from this panel
  public void detach(Observer _o) {
    observers.remove( _o );
  }  // end detach()

  // notify Observers of this panel
  public void notifyObservers() {
    for ( int i = 0; i < observers.size(); i++ ) {
      Observer o = ( Observer ) observers.get(i);
      o.update();
    } // end for()
  }  // end notifyObservers()

  /**
   * Constructor for the locus panel.  Only invokes code that doesn't require client input.
   */
  public JLocusPanel(String _locus) {
    locus = _locus;
    loc = new Locus(locus);

    // The arrays are sized once here, so changing numOffLadder later does not resize them.
    offLadderCalls = new JTextField[numOffLadder];
    offLadderPeaks = new JTextField[numOffLadder];
    nonMixResOffLadderCalls = new JTextField[numOffLadder];
    nonMixResOffLadderCBs = new JCheckBox[numOffLadder];
    for(int i = 0; i < numOffLadder; i++) {
      offLadderCalls[i] = new JTextField(5);
      offLadderPeaks[i] = new JTextField(5);
      nonMixResOffLadderCalls[i] = new JTextField(5);
      nonMixResOffLadderCBs[i] = new JCheckBox();
    }
  }  // end JLocusPanel()

  public JCheckBox getRMPTotalCB() {
    return rmpTotalCB;
  }

  public JCheckBox getCPITotalCB () {
    return cpiTotalCB;
  }

  /**
   * removed CB selection & frequency values for this locus
   */
  public void clearAll() {
    // clear the text fields and checkboxes
    String[] keys = (String[])heightValues.keySet().toArray(new String[0]);
    JTextField[] values = (JTextField[])heightValues.values().toArray(new JTextField[0]);
    JCheckBox[] CBs = (JCheckBox[])heightCBs.values().toArray(new JCheckBox[0]);

    for(int i = 0; i < keys.length; i++) {
      values[i].setText("");
      CBs[i].setSelected(false);
    }

    for(int j = 0; j < numOffLadder; j++) {
      nonMixResOffLadderCBs[j].setSelected(false);
      nonMixResOffLadderCalls[j].setText("");
      offLadderCalls[j].setText("");
      offLadderPeaks[j].setText("");
    }

    offLadderButton.setText("Off ladder alleles");

    // clear the property fields and make unused fields NOT active
    rmpTotalCB.setEnabled(false);
    rmpTotalCB.setSelected(false);
    cpiTotalCB.setEnabled(false);
    cpiTotalCB.setSelected(false);
    if ( undetectedAlleleCB != null )
      undetectedAlleleCB.setSelected(false);

    // After clearing, no Locus exists until runDeconvolution builds a new one. findContributor
    // returns -1 in that state.
    loc = null;
  } // end clearAll()

  //
  // return the name of this locus
  //
  public String getLocusName() {
    return locus;
  } // end getLocusName()

  public void suppressMixture(int mixInx) {
    loc.suppressMixture(mixInx);
    // RMP applies only when exactly one mixture is still enabled, so the RMP checkbox is disabled
    // otherwise.
    if ( loc.numEnabledMixtures() == 1 )
      rmpTotalCB.setEnabled(true);
    else
      rmpTotalCB.setEnabled(false);
  }

  public void enableMixture(int mixInx) {
    loc.enableMixture(mixInx);
    if ( loc.numEnabledMixtures() == 1 )
      rmpTotalCB.setEnabled(true);
    else
      rmpTotalCB.setEnabled(false);
  }

  public HashMap getHeightValues() {
    return heightValues;
  }

  public HashMap getOffLadderHeightValues() {
    HashMap offLadderHeightValues = new HashMap();
    for(int i = 0; i < numOffLadder; i++) {
      // Only slots with both a call and a height are included. The key copies the height key
      // format, so call "9.3" gives "OL 9.3_text", mapped to the peak field itself.
      if(!offLadderCalls[i].getText().equals("") && !offLadderPeaks[i].getText().equals("")) {
        offLadderHeightValues.put("OL " + offLadderCalls[i].getText() + "_text", offLadderPeaks[i]);
      }
    }

    return offLadderHeightValues;
  }

  public void addOffLadder(String call, String value) {
    for(int i = 0; i < numOffLadder; i++) {
      // Fills the first slot whose call is empty. When all numOffLadder slots are used, the allele
      // is dropped without notice.
      if( offLadderCalls[i].getText().equals("") ) {
        offLadderCalls[i].setText(call);
        offLadderPeaks[i].setText(value);
        // The call is mirrored into the non-mixture field and its checkbox is selected, so both
        // panels show the new allele.
        nonMixResOffLadderCalls[i].setText(call);
        nonMixResOffLadderCBs[i].setSelected(true);
        return;
      }
    }
  }

  public void setOffLadderPeak(int inx, String value) {
    // inx must be in 0..numOffLadder-1.
    offLadderPeaks[inx].setText(value);
  }

  public JTextField[] getOffLadderPeaks() {
    return offLadderPeaks;
  }

  public JTextField[] getOffLadderCalls() {
    return offLadderCalls;
  }

  public String getPeakHeight(String call) {
    // Returns null when no height field is registered for this call.
    JTextField valueField = (JTextField) heightValues.get(call + "_text");
    if(valueField == null) {
      return null;
    }
    String value = valueField.getText();
    int preLen = value.length();
    String preStr = new String(value);
    value = value.replaceAll("\\D","");
    if(preLen != value.length()) {
      // The cleaned text is written back, so the field and the returned value agree. Rewriting the
      // field also runs updateCB through the height listener.
      JOptionPane.showMessageDialog(MainFrame.frame(), "Peak height values should be positive integers.\nReplaced \""+preStr+"\" with \""+value+"\"");
      valueField.setText(value);
    }
    return value;
  }

  public boolean setPeakHeight(String call, String value) {
    // "MPHT" has no height field. It stands for the undetected allele, so it drives the undetected
    // allele checkbox instead. That checkbox exists only after createNonMixResPanel has run.
    if( ! call.equals("MPHT") ) {
      JTextField valueField = (JTextField) heightValues.get(call + "_text");
      if(valueField == null) {
        // False means no height field is registered for this call.
        return false;
      }
      valueField.setText(value);
    }
    else {
      if( ! value.equals("") )
        undetectedAlleleCB.setSelected(true); // perhaps we should enable it and check, need to test
      else
        undetectedAlleleCB.setSelected(false); // perhaps we should disable it and not check, need to test

      // The checkbox changes without any text edit, so the recalculation that a text edit would
      // trigger through updateCB is requested here.
      DynamicParameters.instance().setDeconvolutionNeeded(true);
      UpdateStatsButtonSet.instance().update();
      updateCB();
    }

    return true;
  }

  /**
   *<PRE> check the following conditions:
   * <LI>If the locus contains three or four peaks and the number of contributors is 1, the number of contributors is incorrect.
   * <LI>If the locus contains more than four peaks, there are too many peaks.
   *</PRE>
   * @return an error message, or null if the locus passes the checks.
   */
  public String checkLocus() {
    // get the keys & values
    String[] keys = (String[])heightValues.keySet().toArray(new String[0]);
    JTextField[] values = (JTextField[])heightValues.values().toArray(new JTextField[0]);
    int peakCnt = 0;
    String ret = null;

    // count each peak
    for(int j = 0; j < keys.length; j++) {

      // get the text of the peak field
      String value = values[j].getText();

      // Only the ladder height fields are counted here. Off ladder alleles are not included,
      // unlike numPeaks.
      if ( ! value.trim().equals("") )
        peakCnt++;
    }

    // three or four peaks cannot come from a single contributor
    if ( peakCnt > 2 && peakCnt < 5 && JMainPanel.instance().numContrib() == 1 )
        ret = "Incorrect number of contributors";
    else if ( peakCnt > 4 )
        ret = "Too many peaks";

    return ret;
  } // end checkLocus()

  /**
   * Create the LocusTab from specialized JTextField components.
   */
  public void create(String[] label_keys, String[] text_keys, String[] labels, JCheckBox _rmpTotalCB, JCheckBox _cpiTotalCB) throws Exception {
    // The checkboxes must be stored before createLocusObjects, which adds listeners and client
    // properties to them.
    rmpTotalCB = _rmpTotalCB;
    cpiTotalCB = _cpiTotalCB;
    HashMap hash = createLocusObjects(label_keys, text_keys, labels);
    createTabPanel( hash, label_keys, text_keys );
  }  // end create()

  /**
   * For descriptive purposes only, we have a label key, a text key, and a
   * text field label that describes what the text key value is.  For example:
   * <PRE>
   * label key    text key               text field label
   * ------------------------------------------------
   * C           C_text                 Component
   * V2,1        V2,1_text              Variant 2,1
   * I2.2,24      I2.2,24_text            Intermediate Form 2.2,24
   * </PRE>
   * This method creates the hash of the labels, text fields and the
   * off ladder alleles button.
   */
  private HashMap createLocusObjects(String[] label_keys, String[] text_keys, String[] labels) throws Exception {
    // error check
    if ( label_keys.length != text_keys.length || label_keys.length != labels.length )
      throw new Exception( "createLocusObjects error: " + label_keys.length + " " + text_keys.length + " " + labels.length );

    rmpTotalCB.addActionListener(MainActionListener.instance());
    rmpTotalCB.setActionCommand("RMP Main Checkbox");
    rmpTotalCB.putClientProperty("locus", locus);

    cpiTotalCB.addActionListener(MainActionListener.instance());
    cpiTotalCB.setActionCommand("CPI Main Checkbox");
    cpiTotalCB.putClientProperty("locus", locus);

    // create the hash
    HashMap hash = new HashMap( label_keys.length + text_keys.length );

    PeakHeightListener docListener = new PeakHeightListener();

    //
    // Create the label-value combinations
    //
    for ( int i = 0; i < labels.length; i++ ) {
      JLabel label = new JLabel(labels[i]);
      JTextField text = new JTextField( 5 );
      // One listener is shared by all height fields. Any edit reruns updateCB for this locus.
      text.getDocument().addDocumentListener(docListener); // Listen for changes in the text
      hash.put( label_keys[i], label );

      hash.put( text_keys[i], text );

      heightValues.put(text_keys[i], text);
    }

    //
    // create offLadder text fields
    //
    JPopupMenu offLadder = new JPopupMenu("Enter off ladder alleles");
    offLadderPanel = new JPanel();
    createOffLadderPanels();
    // The off ladder popup starts with the panel for the mode set at creation time. The display
    // methods swap it afterwards.
    if(DynamicParameters.instance().getMixResEnabled()) {
      offLadderPanel.add(mixResOffLadderPanel);
    }
    else {
      offLadderPanel.add(nonMixResOffLadderPanel);
    }
    offLadder.add(offLadderPanel);
    offLadderButton = new JButton("Off ladder alleles");
    offLadder.addPopupMenuListener(new OffLadderPopupListener());
    offLadderButton.addMouseListener(new OffLadderAlleleListener(offLadder, offLadderButton));

    // This key shares the map with the label and text keys, so no allele key may be "OffLadder".
    hash.put("OffLadder", offLadderButton);

    return hash;
  } // end createLocusObjects()

  public void createOffLadderPanels() {
    mixResOffLadderPanel = new JPanel();
    nonMixResOffLadderPanel = new JPanel();
    // The extra row holds the column headers, so four slots give a grid of 5 rows by 2 columns.
    mixResOffLadderPanel.setLayout(new GridLayout(numOffLadder+1, 2));
    nonMixResOffLadderPanel.setLayout(new GridLayout(numOffLadder+1, 2));

    JLabel label = new JLabel("Allele #");
    label.setHorizontalAlignment(SwingConstants.CENTER);
    JLabel label2 = new JLabel("Value");
    label2.setHorizontalAlignment(SwingConstants.CENTER);

    JLabel label3 = new JLabel("Allele #");
    label3.setHorizontalAlignment(SwingConstants.CENTER);
    JLabel label4 = new JLabel("Enable");
    label4.setHorizontalAlignment(SwingConstants.CENTER);

    mixResOffLadderPanel.add(label);
    mixResOffLadderPanel.add(label2);
    nonMixResOffLadderPanel.add(label3);
    nonMixResOffLadderPanel.add(label4);

    for(int i = 0; i < numOffLadder; i++) {
      OffLadderCallListener docListener = new OffLadderCallListener(i, true);
      OffLadderCallListener nonMixResDocListener = new OffLadderCallListener(i, false);
      offLadderCalls[i].getDocument().addDocumentListener(docListener);
      nonMixResOffLadderCalls[i].getDocument().addDocumentListener(nonMixResDocListener);
      nonMixResOffLadderCBs[i].setSelected(false);
      // The enable checkbox stays disabled until a call is typed in the matching field, as handled
      // in OffLadderCallListener.
      nonMixResOffLadderCBs[i].setEnabled(false);
      nonMixResOffLadderCBs[i].setHorizontalAlignment(SwingConstants.CENTER);

      nonMixResOffLadderCBs[i].addActionListener(MainActionListener.instance());
      nonMixResOffLadderCBs[i].setActionCommand("Off ladder CB");
      nonMixResOffLadderCBs[i].putClientProperty("locus", locus);
      nonMixResOffLadderCBs[i].putClientProperty("inx", new Integer(i));

      mixResOffLadderPanel.add(offLadderCalls[i]);
      mixResOffLadderPanel.add(offLadderPeaks[i]);
      nonMixResOffLadderPanel.add(nonMixResOffLadderCalls[i]);
      nonMixResOffLadderPanel.add(nonMixResOffLadderCBs[i]);
    }
  }

  /**
   * Create the panel for mixture resolution.  It consists of allele labels in one column,
   * and input text fields in the second.
   */
  private void createMixResPanel(HashMap hash, String[] label_keys, String[] text_keys) {
    mixResPanel = new JPanel();
    mixResPanel.setLayout( new GridBagLayout() );
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(10, 2, 2, 2);
    int offset = 0;
    c.weighty = 0;
    int xoffset = 0;

    for( int i = 0; i < label_keys.length; i++ ) {

      // start a new row once the current one is full
      if ( xoffset % modulus == 0 && xoffset != 0 ) {
        offset++;
        c.weighty = 0;
      }

      c.weightx = 1.0;
      c.gridx = xoffset % modulus;
      c.gridy = offset;
      c.anchor = GridBagConstraints.NORTHEAST;
      c.gridwidth = 1;
      mixResPanel.add((Component) hash.get(label_keys[i]), c);

      xoffset++;

      // the text field goes in the next column
      c.weightx = 1.0;
      c.gridx = xoffset % modulus;
      c.gridy = offset;
      c.anchor = GridBagConstraints.NORTHWEST;

      mixResPanel.add((Component) hash.get(text_keys[i]), c);
      xoffset++;
    } // end-for()
  }

  /**
   * Create the panel used without mixture resolution.  It consists of allele labels in one column,
   * and checkboxes in the second, followed by the undetected allele checkbox.
   */
  private void createNonMixResPanel(HashMap hash, String[] label_keys, String[] text_keys) {
    nonMixResPanel = new JPanel();
    nonMixResPanel.setLayout( new GridBagLayout() );
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(10, 2, 2, 2);
    int offset = 0;
    c.weighty = 0;
    int xoffset = 0;

    for( int i = 0; i < label_keys.length; i++ ) {

      // start a new row once the current one is full
      if (xoffset % modulus == 0 && xoffset != 0) {
        offset++;
        c.weighty = 0;
      }

      c.weightx = 1.0;
      c.gridx = xoffset % modulus;
      c.gridy = offset;
      c.anchor = GridBagConstraints.NORTHEAST;
      c.gridwidth = 1;
      JLabel label = (JLabel) hash.get(label_keys[i]);
      // A fresh label is made because a Swing component can have only one parent, and the label
      // from the hash is already placed in mixResPanel.
      nonMixResPanel.add(new JLabel(label.getText()), c);

      xoffset++;

      // the checkbox goes in the next column
      c.weightx = 1.0;
      c.gridx = xoffset % modulus;
      c.gridy = offset;
      c.anchor = GridBagConstraints.NORTHWEST;

      JCheckBox CB = new JCheckBox();
      CB.addActionListener(MainActionListener.instance());
      CB.setActionCommand("Call CB");
      CB.setSelected(false);
      CB.putClientProperty("locus", locus);
      // The call sent with the action drops ": " from the label text, so a label "12: " gives the
      // call "12".
      CB.putClientProperty("call", label.getText().replaceAll(": ",""));
      // This is keyed by the same text key as heightValues, so updateNonMixResPanel can find the
      // checkbox for each height field with the same key.
      heightCBs.put(text_keys[i], CB);

      nonMixResPanel.add(CB, c);
      xoffset++;
    } // end-for()

    c.insets = new Insets(2, 2, 2, 2);
    c.weightx = 1.0;
    c.gridx = 0;
    // gridy still holds the last allele row, so the undetected allele checkbox goes on the row
    // below it and spans all modulus columns.
    c.gridy++;
    c.gridwidth = modulus;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.HORIZONTAL;
    undetectedAlleleCB = new JCheckBox("Undetected allele");
    undetectedAlleleCB.putClientProperty("locus", locus);
    undetectedAlleleCB.putClientProperty("call", "MPHT");
    undetectedAlleleCB.addActionListener(MainActionListener.instance());
    undetectedAlleleCB.setActionCommand("Call CB");
    // The checkbox can be checked only when undetected alleles are assumed. runDeconvolution also
    // tests that setting before using it.
    if ( ! DynamicParameters.instance().getAssumeUndetectedAlleles() )
        setUndetectedAlleleCBEnabled(false);
    JPanel t = new JPanel();
    t.add(undetectedAlleleCB);
    nonMixResPanel.add(t, c);
  }

  void setUndetectedAlleleCBEnabled(boolean v) {
    undetectedAlleleCB.setEnabled(v);
  }

  boolean hasUndetectedAlleles() { return undetectedAlleleCB.isSelected(); }

  /**
   * This is where the panel is built up from the pieces.
   */
  private void createTabPanel(HashMap hash, String[] label_keys, String[] text_keys) {
    this.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    createMixResPanel(hash, label_keys, text_keys);
    createNonMixResPanel(hash, label_keys, text_keys);

    //
    // create the reference panel which holds the currently displayed input panel
    //
    refPanel = new JPanel();
    // The non-mixture panel is shown first. The display methods later swap refPanel's content when
    // the mode changes.
    refPanel.add(nonMixResPanel);

    int offset = 0;
    c.weightx = 1.0;
    c.gridwidth = 2;
    c.gridx = 0;
    c.gridy = offset;
    this.add(refPanel, c);

    offset++;
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = offset;
    c.insets = new Insets(10, 2, 2, 2);
    c.anchor = GridBagConstraints.NORTH;
    c.weightx = .5;
    c.gridwidth = 1;
    JButton temp = (JButton) hash.get("OffLadder");
    temp.setActionCommand("Off ladder alleles");
    temp.addActionListener(MainActionListener.instance());
    this.add(temp, c);

    offset++;
    // gridy is left at the off ladder button's row, so Clear locus sits beside it in column 1. The
    // skipped row index leaves no empty row, because GridBagLayout collapses rows that have no
    // components.
    c.gridx = 1;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.NORTH;
    JButton clearLocus = new JButton("Clear locus");
    clearLocus.putClientProperty("JLocusPanel", this);
    clearLocus.addActionListener(MainActionListener.instance());
    this.add(clearLocus, c);

    offset++;
    c.gridx = 0;
    c.gridy = offset;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.NORTH;
    c.insets = new Insets(10, 2, 2, 2);
    deconButton = new UpdateStatsButton("Update statistics");
    UpdateStatsButtonSet usbSet = UpdateStatsButtonSet.instance();
    usbSet.addButton( deconButton );
    deconButton.addActionListener(MainActionListener.instance());
    deconButton.setActionCommand("Calculate statistics");
    // Observers are notified in order of attachment, so the statistics button set is updated
    // before the live panel.
    this.attach(usbSet);
    // MPHT and Unknown Contributor Count Text Fields within Main Panel
    JMainPanel.instance().getMPHTJTextField().attach(usbSet);
    JMainPanel.instance().getCJTextField().attach(usbSet);
    Font fnt = deconButton.getFont();
    Font newFnt = new Font( fnt.getName(), Font.BOLD, 14 );
    deconButton.setFont( newFnt );
    this.add(deconButton, c);

    c.insets = new Insets(2, 2, 2, 2);
    // The live panel observes both the global parameters and this panel, so it refreshes on either
    // change.
    livePanel = new JLivePanel(this);
    DynamicParameters.instance().attach(livePanel);
    // Observers of this return value
    this.attach(livePanel);

    // add the results table on last row
    c.gridx = 0;
    // The results table goes one row below the statistics button and takes all the extra vertical
    // space.
    c.gridy++;
    c.anchor = GridBagConstraints.NORTH;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    this.add(livePanel, c);

    // border this JLocusPanel
    this.setBorder(BorderFactory.createLineBorder(Color.black));
  } // end createTabPanel()

  public void displayMixResPanel() {
    // show the mixture resolution panel
    refPanel.removeAll();
    refPanel.revalidate();
    refPanel.repaint();
    refPanel.add(mixResPanel);
    refPanel.revalidate();
    refPanel.repaint();
    offLadderPanel.removeAll();
    offLadderPanel.revalidate();
    offLadderPanel.repaint();
    offLadderPanel.add(mixResOffLadderPanel);
    offLadderPanel.revalidate();
    offLadderPanel.repaint();
  }

  public void updateNonMixResPanel() {
    String[] keys = (String[])heightValues.keySet().toArray(new String[0]);
    JTextField[] values = (JTextField[])heightValues.values().toArray(new JTextField[0]);

    for(int i = 0; i < keys.length; i++) {
      // Every key in heightValues has a checkbox under the same key, added in
      // createNonMixResPanel.
      JCheckBox CB = (JCheckBox) heightCBs.get(keys[i]);
      if ( ! values[i].getText().trim().equals("") ) {
        CB.setSelected(true);
      }
      else {
        CB.setSelected(false);
      }
    }
  }

  public void updateNonMixResOffLadderPanel() {
    for(int j = 0; j < numOffLadder; j++) {
      String call = offLadderCalls[j].getText();
      String value = offLadderPeaks[j].getText();
      if( ! value.trim().equals("") && ! call.trim().equals("") ) {
        nonMixResOffLadderCBs[j].setSelected(true);
      }
      else {
        nonMixResOffLadderCBs[j].setSelected(false);
      }
    }
  }

  public void displayNonMixResPanel() {
    // show the panel used without mixture resolution
    refPanel.removeAll();
    refPanel.revalidate();
    refPanel.repaint();
    // The checkboxes are synced from the current heights before the panel is shown, so heights
    // entered in the other mode show as checked calls.
    updateNonMixResPanel();
    refPanel.add(nonMixResPanel);
    refPanel.revalidate();
    refPanel.repaint();
    offLadderPanel.removeAll();
    offLadderPanel.revalidate();
    offLadderPanel.repaint();
    // Off ladder checkboxes are synced the same way: checked only where both a call and a height
    // are filled.
    updateNonMixResOffLadderPanel();
    offLadderPanel.add(nonMixResOffLadderPanel);
    offLadderPanel.revalidate();
    offLadderPanel.repaint();
  }

  /**Calculates the random match probability.
   * @param contribInx the contributor you want the RMP for.
   * @param db the population database
   */
  public double calcRMP(int contribInx, Database db) {
    // Returns -1 when the RMP total is unchecked or disabled. Before create has run the checkbox
    // is null, and the check is skipped.
    if ( rmpTotalCB != null && ( ! rmpTotalCB.isSelected() || ! rmpTotalCB.isEnabled() ) )
      return -1;

    return loc.calcRMP( contribInx, db );
  }

  /**Calculates the unconstrained combined probability of inclusion.
   * @param db the population database
   */
  public double calcUnconstrainedCPI(Database db) {
    // Same -1 rule as calcRMP, applied to the CPI total checkbox.
    if ( cpiTotalCB != null && ( ! cpiTotalCB.isSelected() || ! cpiTotalCB.isEnabled() ) )
      return -1;

    return loc.calcUnconstrainedCPI(db);
  }

  /**Calculates the constrained combined probability of inclusion.
   * @param db the population database
   */
  public double calcConstrainedCPI(Database db) {
    if ( cpiTotalCB != null && ( ! cpiTotalCB.isSelected() || ! cpiTotalCB.isEnabled() ) )
      return -1;

    return loc.calcConstrainedCPI(db);
  }

  private boolean noInput() {
    String[] keys = (String[])heightValues.keySet().toArray(new String[0]);
    JTextField[] values = (JTextField[])heightValues.values().toArray(new JTextField[0]);

    for(int j = 0; j < keys.length; j++) {
      String value = values[j].getText();
      if ( ! value.trim().equals("") )
        return false;
    }

    for(int j = 0; j < numOffLadder; j++) {
      String call = offLadderCalls[j].getText();
      String value = offLadderPeaks[j].getText();
      // An off ladder slot counts as input only when both its call and its height are filled.
      if( ! value.trim().equals("") && ! call.trim().equals("") ) {
        return false;
      }
    }
    return true;
  }

  public void setErrorMessage(String msg) {
    errorMessage = msg;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Counts filled height fields plus off ladder slots that have both a call and a height. For
   * example, two heights and one complete off ladder slot give 3.
   */
  public int numPeaks() {
    int nPeaks = 0;
    String[] keys = (String[])heightValues.keySet().toArray(new String[0]);
    JTextField[] values = (JTextField[])heightValues.values().toArray(new JTextField[0]);

    for(int j = 0; j < keys.length; j++) {
      String value = values[j].getText();
      if ( ! value.trim().equals("") ) {
        nPeaks++;
      }
    }

    for(int j = 0; j < numOffLadder; j++) {
      String call = offLadderCalls[j].getText();
      String value = offLadderPeaks[j].getText();
      if( ! value.trim().equals("") && ! call.trim().equals("") ) {
        nPeaks++;
      }
    }

    return nPeaks;
  }

  public void runDeconvolution(Database db) {

    // Each run starts from a new Locus, so peaks and mixtures from an earlier run never carry
    // over.
    loc = new Locus(locus);
    String[] keys = (String[])heightValues.keySet().toArray(new String[0]);
    JTextField[] values = (JTextField[])heightValues.values().toArray(new JTextField[0]);

    for(int j = 0; j < keys.length; j++) {
      String value = values[j].getText();
      int preLen = value.length();
      String preStr = new String(value);
      // Every non-digit is removed, so "12a3" becomes "123", "-5" becomes "5" and "1.5" becomes
      // "15". The dialog appears only when something was actually removed.
      value = value.replaceAll("\\D","");
      if(preLen != value.length()) {
        JOptionPane.showMessageDialog(MainFrame.frame(), "Peak height values should be positive integers.\nReplaced \""+preStr+"\" with \""+value+"\"");
        values[j].setText(value);
      }
      if ( ! value.trim().equals("") ) {
        // The call is the part of the text key before the first underscore, so "V2,1_text" gives
        // "V2,1". A call that itself contained "_" would be cut short.
        String[] temp = keys[j].split("_");
        String call = temp[0];
        loc.addPeak(call, value);
      }
    }

    for(int j = 0; j < numOffLadder; j++) {
      String call = offLadderCalls[j].getText();
      String value = offLadderPeaks[j].getText();
      if( ! value.trim().equals("") && ! call.trim().equals("") ) {
        loc.addPeak(call, value, true);
      }
    }

    if ( ! DynamicParameters.instance().getMixResEnabled() ) {
      // if there is only one call label peak plus perhaps an undected allele, treat it as a homozygote with a call below
      if ( loc.numPeaks() == 1 ) {
        Peak p = loc.getPeak(0);
        Peak addP = null;
        if ( DynamicParameters.instance().getAssumeUndetectedAlleles() && undetectedAlleleCB.isSelected() ) {
          // factor in the undetected allele even though the call panel is the only one with a value
          addP = new Peak( "MPHT", 1.0 );
        }
        else {
          addP = new Peak( p.getCall(), p.getHeight() );
        }
        loc.addPeak(addP);
      }
      else {
        // if there are multiple call label peaks plus perhaps an undected allele
        if ( DynamicParameters.instance().getAssumeUndetectedAlleles() && undetectedAlleleCB.isSelected() ) {
          // factor in the undetected allele with multiple call labels in the call panel
          loc.addPeak(new Peak("MPHT", 1.0));
        }
      }
    }


    // Two contributors with at most two peaks, counting any peak added above, are resolved as one
    // contributor.
    if ( ! DynamicParameters.instance().getMixResEnabled() && JMainPanel.instance().numContrib() == 2
        && loc.numPeaks() <= 2 ) {
      loc.setNumContrib(1);
    }
    else {
      // each locus should know the number of allowed contributors
      loc.setNumContrib(JMainPanel.instance().numContrib());
    }

    try {
      if ( DynamicParameters.instance().getMixResEnabled() ) {
        // try to compute the possible genotypes and deteremine peak height ratios
        loc.deconvolve();
      }
      else {
        // Without mixture resolution at least one contributor is required before the mixtures are
        // updated.
        if ( loc.numContrib() <= 0 )
          throw new Exception( "Number of contributors < 1" );
        // store the peak heights and resolve trivially
        loc.updateMixtures();
      }

      // if the locus has peaks *and* the "update statistics" was called without input
      //  ...report that there is input needed
      if ( loc.numPeaks() > 0 && noInput() )  {
        if ( DynamicParameters.instance().getMixResEnabled() )
          throw new Exception( "Not enough input to resolve locus" );
        else
          throw new Exception( "No input" );
      }

      // if this locus cannot be resolved into any mixture, alert the user
      else if ( loc.numPeaks() > 0 && loc.numMixtures() == 0 ) {
        throw new Exception( "This mixture cannot be resolved into " + loc.numContrib() + " genotypes." );
      }
    }
    catch(Exception ex) {
      // Failures are recorded as the error message rather than thrown, so callers must check
      // getErrorMessage after this runs.
      this.setErrorMessage(ex.getMessage());
    }

  } // end runDeconvolution()

  public Locus getLocus() {
    return loc;
  }

  public int findContributor(String call, int lastInx) {
    if ( loc == null )
      return -1;
    return loc.findContributor(call, lastInx);
  } // end findContributor(String)

  /**
   * Implementation of the DocumentListener class.
   * Keeps the off ladder call fields of both panels in sync and
   * enables the matching checkbox when a call is entered.
   */
  private class OffLadderCallListener implements DocumentListener {
    private int inx = -1;
    private boolean mixRes = false;

    public OffLadderCallListener(int _inx, boolean _mixRes) {
      inx = _inx;
      mixRes = _mixRes;
    }

    //_____________________________________________________________________DocumentListener
    public void insertUpdate( DocumentEvent e ) {
      update( e );
    }
    public void removeUpdate( DocumentEvent e ) {
      update( e );
    }
    public void changedUpdate( DocumentEvent e ) {
      update( e );
    }

    //
    // copy the call to the other panel's field and update the checkboxes
    //
    private void update(DocumentEvent e) {
      Document doc = e.getDocument();
      int len = doc.getLength();
      String value = null;
      // get the text field's contents
      try {
        value = doc.getText(0, len);
      }
      catch (Exception ex) {
        /* ignore */
        return;
      }

      // Only the listener whose panel matches the current mode copies the call across. The copy
      // fires the other field's listener, whose flag does not match, so the two fields do not keep
      // updating each other. Editing a different document also avoids Swing's ban on changing a
      // document from inside its own notification.
      if ( DynamicParameters.instance().getMixResEnabled() == mixRes ) {
        if(DynamicParameters.instance().getMixResEnabled()) {
          nonMixResOffLadderCalls[inx].setText(value);
        }
        else {
          offLadderCalls[inx].setText(value);
        }

        // enable the CB only if there is text in the JTextField
        if ( value.equals("") ) {
          nonMixResOffLadderCBs[inx].setEnabled(false);
          nonMixResOffLadderCBs[inx].setSelected(false);
          offLadderPeaks[inx].setText("");
        }
        else {
          nonMixResOffLadderCBs[inx].setEnabled(true);
        }
      }

      updateCB();
    }  // end update()
  }  // end OffLadderCallListener

  /**
   * Implementation of the DocumentListener class.
   */
  private class PeakHeightListener implements DocumentListener{
    public PeakHeightListener() {
    }

    //_____________________________________________________________________DocumentListener
    public void insertUpdate( DocumentEvent e ) {
      update( e );
    }
    public void removeUpdate( DocumentEvent e ) {
      update( e );
    }
    public void changedUpdate( DocumentEvent e ) {
      update( e );
    }

    private void update(DocumentEvent e) {
      updateCB();
    }  // end update()
  }  // end inner class PeakHeightListener

  /**
   * Returns the off ladder alleles button.
   */
  public JButton getOffLadderAllelButton() {
    return offLadderButton;
  }

  /**
   * Selects or deselects the statistical checkboxes.  CB's are deselected and disabled if
   * there is no input, and selected if there is input.  Without mixture resolution the
   * number of contributors is also set from the maximum number of peaks.
   */
  public void updateCB() {
    int numRFUs = numPeaks();
    // This branch only selects the totals. Enabling RMP is left to suppressMixture and
    // enableMixture.
    if (numRFUs > 0) {
      // turn RMP main checkbox on
      rmpTotalCB.setSelected(true);
      // turn CPI main checkbox on
      cpiTotalCB.setSelected(true);
    }
    else {
      rmpTotalCB.setSelected(false);
      cpiTotalCB.setSelected(false);
      // disable RMP main checkbox
      rmpTotalCB.setEnabled(false);
      // disable CPI main checkbox
      cpiTotalCB.setEnabled(false);
    }

    if ( ! DynamicParameters.instance().getMixResEnabled() ) {
      // Without mixture resolution the contributor count is set from the largest peak count across
      // all loci. More than 4 peaks gives 3, at most 2 with no undetected allele gives 1, and
      // anything else gives 2.
      if ( JLociTabbedPane.instance().numMaxPeaks() > 4 )
        JMainPanel.instance().setNumContrib(3);
      else if ( JLociTabbedPane.instance().numMaxPeaks() <= 2 && ! JLociTabbedPane.instance().hasUndetectedAlleles() ) {
        if ( JLociTabbedPane.instance().numMaxPeaks() <= 2 )
          JMainPanel.instance().setNumContrib(1);
      }
      else
        JMainPanel.instance().setNumContrib(2);
    }

    DynamicParameters.instance().setDeconvolutionNeeded(true);
    UpdateStatsButtonSet.instance().update();
  } // end updateCB()

  public void updateOffLadderAlleleButtonText() {
    JButton button = offLadderButton;
    int num = 0;
    for(int j = 0; j < numOffLadder; j++) {
      String call = offLadderCalls[j].getText();
      String value = offLadderPeaks[j].getText();
      if( ! value.trim().equals("") && ! call.trim().equals("") ) {
        num++;
      }
    }

    // With two complete slots the button reads "Off ladder alleles (2)".
    if (num != 0) {
      button.setText("Off ladder alleles (" + num + ")");
    }
    else {
      button.setText("Off ladder alleles");
    }
  }

  /**
   * Implementation of the PopupMenuListener class.
   * Updates the off ladder alleles button text when the popup closes.
   */
  private class OffLadderPopupListener implements PopupMenuListener {
    public OffLadderPopupListener() {
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      // The button count is refreshed only when the popup closes, not while calls are typed.
      JLocusPanel.this.updateOffLadderAlleleButtonText();
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
    }


  } // end class OffLadderPopupListener

  /**
   * Implementation of the MouseListener class.
   * Shows the off ladder popup when the button is clicked.
   */
  private class OffLadderAlleleListener implements MouseListener {
    private JPopupMenu popup = null;
    private JButton button = null;

    public OffLadderAlleleListener(JPopupMenu _popup, JButton _button) {
      button = _button;
      popup = _popup;
    }

    public void mouseClicked(MouseEvent evt) {
      // The popup opens at the click point, relative to the button.
      popup.show(button, evt.getX(), evt.getY());
    }

    public void mouseEntered(MouseEvent evt) {
    }
    public void mouseExited(MouseEvent evt) {

    }
    public void mousePressed(MouseEvent evt) {
    }
    public void mouseReleased(MouseEvent evt) {
      popup.setVisible(false);
    }
  } // end class OffLadderAlleleListener()
} // end class JLocusPanel
