/*
 * Implements a Swing window that finds a Genophiler disc or folder, lists the platform subfolders
 * on it, reads that platform's analysis and nicknames files into a list of sample maps, and loads
 * one chosen sample's peaks into the locus panels. Control flows from show, which builds the
 * window and searches for a disc, to updatePlatform, whose list selection calls setPlatform and
 * then updateSample. updateSample calls loadAnalysis before loadNicknames, because loadAnalysis
 * replaces samples and loadNicknames needs it non-empty. Pressing Select runs loadCurrentSample,
 * which reads the shared samples list and selectCBs checkboxes built from it.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportGenophiler
{
  /**
   * Read-only field holding the disc or directory path; null until show has run, which is how
   * updatePlatform and updateSample detect that the window has not been built.
   */
  private JTextField CD_path = null;
  /**
   * Folder name under the disc path (Lab, PC, Mac, Case or a raw label), set by setPlatform from
   * the list label.
   */
  private String platform    = null;
  /**
   * One HashMap per sample with keys name, run, kit, pos, and optionally nickname and type. It
   * also has one key per locus, each mapping to an ArrayList of peak maps.
   */
  private ArrayList samples  = null;
  private ArrayList victimSample   = null;
  private ArrayList defendantSample = null;
  private JPanel samplePanel = null;
  private JPanel platformPanel = null;
  /**
   * Parallel to samples: checkbox i stands for samples.get(i), so loadCurrentSample can map a
   * ticked box straight to a sample index.
   */
  private JCheckBox[] selectCBs = null;
  private JFrame mainJFrame = null;
  private ImportGenophilerListener igl = null;
  /**
   * Set by loadAnalysis when any kept peak lies at locus D16; updateSample uses it to choose
   * between the two Profiler Plus kit names.
   */
  boolean hasD16 = false;
  
  private class ImportGenophilerListSelectionListener implements ListSelectionListener
  {
    /**
     * Fires both when the user clicks a platform and when updatePlatform selects index 0, so a
     * fresh list loads the first platform's samples at once.
     */
    public void valueChanged(ListSelectionEvent e)
    {
      JList list = (JList)e.getSource();
      setPlatform((String)list.getSelectedValue());
      updateSample();
    }
  }

  private class ImportGenophilerListener implements ActionListener
  {
    public static final String SAMPLE_SELECTED = "Select sample";
    public static final String SELECT_CD = "Select cdrom";

    /**
     * One instance is shared by the Browse button and each Select button that updateSample builds,
     * and the action command decides which method runs.
     */
    public void actionPerformed(ActionEvent e)
    {
      String cmd = e.getActionCommand();
      
      if(cmd.equals(SELECT_CD))
        { selectCD(); }
      else if(cmd.equals(SAMPLE_SELECTED))
        { loadCurrentSample(); }
    }
  }
  
  public ImportGenophiler()
  {
  }
  
  /**
   * The window is built only on the first call; later calls rebuild the platform list, which
   * reselects the first platform and so reloads the samples.
   */
  public void show()
  {
    if(mainJFrame == null)
    {
      JPanel main = new JPanel();
      // The listener must exist before updateSample runs, because the Select button it builds is
      // wired to igl.
      igl = new ImportGenophilerListener();

      main.setPreferredSize(new Dimension(700, 450));
      main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));

      JPanel CDPanel = new JPanel();
      CDPanel.add(new JLabel("Genophiler cdrom drive or directory: "));
      CD_path = new JTextField(20);
      CD_path.setEditable(false);
      CDPanel.add(CD_path);
      JButton CDButton = new JButton("Browse");
      CDButton.addActionListener(igl);
      CDButton.setActionCommand(ImportGenophilerListener.SELECT_CD);
      CDPanel.add(CDButton);
      main.add(CDPanel);

      platformPanel = new JPanel();
      // CD_path is still empty here, so findPlatforms gets no listing and an empty platform list
      // is shown without the warning dialog.
      updatePlatform();
      main.add(platformPanel);

      samplePanel = new JPanel();
      updateSample();
      main.add(samplePanel);
  
      String OSName = System.getProperty("os.name");
      String path = null;      
      
      // The OS-specific search returns the first location holding at least one platform folder, or
      // null so the field stays empty.
      if(OSName.startsWith("Windows"))
        { path = findWindowsCD(); }
      else if(OSName.startsWith("Mac"))
        { path = findMacCD(); }
      else
        { path = findLinuxCD(); }
    
      if(path != null)
      {
        CD_path.setText(path);
        updatePlatform();
      }
 
      mainJFrame = new JFrame();
    
      mainJFrame.getContentPane().add(new JScrollPane(main), BorderLayout.CENTER);    
      mainJFrame.pack();
      mainJFrame.setVisible(true);
    }
    else
    {
      updatePlatform();
      mainJFrame.setVisible(true);
    }
  }
  
  /**
   * Checks only the direct subfolders of /VOLUMES and returns the absolute path of the first one
   * whose own children include a platform folder.
   */
  public String findMacCD()
  {
    String[] directories = {"/VOLUMES"};
    
    for(int i = 0; i < directories.length; i++)
    {
      File dir = new File(directories[i]);
      File[] mounts = dir.listFiles();

      for(int j = 0; mounts != null && j < mounts.length; j++)
      {
        if(mounts[j].isDirectory())
        {
          ArrayList platforms = findPlatforms(mounts[j]);
          if(platforms != null && platforms.size() > 0)
            { return(mounts[j].getAbsolutePath()); }
        }
      }
    }

    return(null);
  }

  /**
   * Scans /mnt and then /media, one level deep, so a disc is found only if its mount folder is a
   * direct child of one of them.
   */
  public String findLinuxCD()
  {
    String[] directories = {"/mnt", "/media"};
        
    for(int i = 0; i < directories.length; i++)
    {
      File dir = new File(directories[i]);
      File[] mounts = dir.listFiles();

      for(int j = 0; mounts != null && j < mounts.length; j++)
      {
        if(mounts[j].isDirectory())
        {
          ArrayList platforms = findPlatforms(mounts[j]);
          if(platforms != null && platforms.size() > 0)
            { return(mounts[j].getAbsolutePath()); }
        }
      }
    }

    return(null);
  }

  /**
   * Tries drives D: to G: in order and returns the drive string itself, for example "E:", rather
   * than an absolute path.
   */
  public String findWindowsCD()
  {
    String[] drives = {"D:", "E:", "F:", "G:"};
        
    for(int i = 0; i < drives.length; i++)
    {
      File drive = new File(drives[i]);

      if(drive.isDirectory())
      {
        ArrayList platforms = findPlatforms(drive);
        if(platforms != null && platforms.size() > 0)
          { return(drives[i]); }
      }
    }

    return(null);
  }

  
  /**
   * Returns null when dir cannot be listed (not a directory or not readable), otherwise a possibly
   * empty list of display labels. Each label stands for a child named Lab, PC, Mac or Case, in the
   * order listFiles gives.
   */
  public ArrayList findPlatforms(File dir)
  {   
    File[] files = dir.listFiles();

    if(files == null)
      { return(null); }
     
    ArrayList platformsAList = new ArrayList();
 
    for(int i = 0; files != null && i < files.length; i++)
    {
      if(files[i].getName().equals("Lab"))
        { platformsAList.add("Testing Lab Analysis"); }
      else if(files[i].getName().equals("PC"))
        { platformsAList.add("FBS Windows Analysis"); }
      else if(files[i].getName().equals("Mac"))
        { platformsAList.add("FBS Macintosh Analysis"); }
      else if(files[i].getName().equals("Case"))
        { platformsAList.add("Case"); }
    }
    
    return(platformsAList);
  }
  
  public void selectCD()
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle("Select Genophiler CD");
    // Starts browsing at the process working directory.
    chooser.setCurrentDirectory(new File("."));
    int returnVal = chooser.showDialog(mainJFrame, "Select");

    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      CD_path.setText(chooser.getSelectedFile().getAbsolutePath());
    }

    // Runs even when the dialog is cancelled, so the platform list is rebuilt from whatever path
    // the field already holds.
    updatePlatform();
  }
  
  public void updatePlatform()
  {
    // Clears the old list first so a failed lookup leaves the panel empty rather than showing
    // stale platforms.
    platformPanel.removeAll();
    platformPanel.repaint();
    platformPanel.revalidate();
    
    if(CD_path == null)
      { return; }
    
    File CD = new File(CD_path.getText());
    ArrayList platformsAList = findPlatforms(CD);

    // An empty list means the folder was readable but had no platform subfolder, so the user is
    // warned; a null list (unreadable path) instead falls through to an empty JList.
    if(platformsAList != null && platformsAList.size() == 0)
    {
      JOptionPane.showMessageDialog(MainFrame.frame(), "Cannot find any platforms at " + CD_path.getText() + ".\nPlease select a valid Genophiler CD.");
    }
    else
    { 
      String[] platforms = new String[0];
      if(platformsAList != null)
        { platforms = (String[])platformsAList.toArray(new String[0]); }
      
      JList platformList = new JList(platforms);
      platformList.addListSelectionListener(new ImportGenophilerListSelectionListener());
      JLabel lbl = new JLabel("Select platform");
      lbl.setAlignmentY(JLabel.CENTER_ALIGNMENT);
      JPanel casePanel = new JPanel();
      casePanel.add(lbl);
      platformList.setAlignmentY(JList.CENTER_ALIGNMENT);
      // Selecting index 0 triggers the listener and loads that platform's samples; on an empty
      // list the call selects nothing.
      platformList.setSelectedIndex(0);
      casePanel.add(platformList);
      // Three rows, so the label and list stack vertically; the maximum size is then pinned to the
      // preferred size so the vertical BoxLayout does not stretch this panel.
      casePanel.setLayout(new GridLayout(3, 0));
      casePanel.setMaximumSize(casePanel.getPreferredSize());
      platformPanel.add(casePanel);
    }

    platformPanel.repaint();
    platformPanel.revalidate();
  }
  
  /**
   * Maps a display label back to its folder name by substring, for example "FBS Windows Analysis"
   * becomes "PC" and "Testing Lab Analysis" becomes "Lab"; any other label is used unchanged.
   */
  public void setPlatform(String _platform)
  {
    if(_platform.contains("Lab"))
      { platform = "Lab"; }
    else if(_platform.contains("Mac"))
      { platform = "Mac"; }
    else if(_platform.contains("Windows"))
      { platform = "PC"; }
    else if(_platform.contains("Case"))
      { platform = "Case"; }
    else
      { platform = _platform; }
  }
  
  public void updateSample()
  {
    samplePanel.removeAll();
    samplePanel.repaint();
    samplePanel.revalidate();

    // Reset so that with no platform or path the table below is built from an empty list.
    samples = new ArrayList();
    String[] analysisFiles = {"AnalysisOutput.txt", "Identifiler_Output.txt", "PPlex16_Output.txt", "SGM_Output.txt"};
    String analysisFile = null;

    if(platform != null && CD_path != null)
    {
      // Only the first analysis file found, in this order, is loaded; its name later decides the
      // kit.
      for(int i=0; i < analysisFiles.length; i++)
      {
        String temp = CD_path.getText() + "/" + platform + "/Analysis/" + analysisFiles[i];
        File test = new File(temp);
        if(test.isFile())
        {
          loadAnalysis(temp);
          analysisFile = analysisFiles[i];
          break;
        }
      }
      
      // Runs whether or not an analysis file was found, and must follow loadAnalysis because it
      // edits the samples list that call just rebuilt.
      loadNicknames(CD_path.getText() + "/" + platform + "/Analysis/nicknames.txt");
    }

    // With no analysis file the panel stays empty and the kit is left as it was.
    if(analysisFile == null)
      { return; }

    JPanel tablePane = new JPanel();
    tablePane.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // Putting every checkbox in one ButtonGroup lets at most one sample be ticked, which
    // loadCurrentSample relies on.
    ButtonGroup selectGroup = new ButtonGroup();

    c.insets   = new Insets(1, 5, 5, 1);

    // Row 0 holds the column headers in columns 1 to 3, and sample i goes in row i + 1 with its
    // checkbox in column 0.
    c.gridy = 0;
    c.gridx = 1;

    if(samples.size() > 0)
    {
      tablePane.add(new JLabel("<html><b>Run</b></html>"), c);
      c.gridx = 2;
      tablePane.add(new JLabel("<html><b>Name</b></html>"), c);
      c.gridx = 3;
      tablePane.add(new JLabel("<html><b>Nickname</b></html>"), c);
    }
    
    selectCBs = new JCheckBox[samples.size()];
    for(int i = 0; i < samples.size(); i++)
    {
      HashMap sample = (HashMap)samples.get(i);
      String run = (String)sample.get("run");
      String name = (String)sample.get("name");
      // Samples without a nicknames entry have no nickname key, so the label gets null and shows
      // blank.
      String nickname = (String)sample.get("nickname");
      c.gridy = i + 1;
      c.gridx = 0;
      JCheckBox cb = new JCheckBox();
      selectCBs[i] = cb;
      selectGroup.add(cb);
      tablePane.add(cb, c);
      c.gridx = 1;
      tablePane.add(new JLabel(run), c);
      c.gridx = 2;
      tablePane.add(new JLabel(name), c);
      c.gridx = 3;
      tablePane.add(new JLabel(nickname), c);
    }

    JLabel lbl = new JLabel("Select sample");
    lbl.setAlignmentX(JLabel.CENTER_ALIGNMENT);
    samplePanel.add(lbl);
    JScrollPane jsp = new JScrollPane(tablePane);
    jsp.setPreferredSize(new Dimension(650, 300));
    samplePanel.add(jsp);
    JPanel temp = new JPanel();
    JButton selectButton = new JButton("Select");
    selectButton.setActionCommand(ImportGenophilerListener.SAMPLE_SELECTED);
    selectButton.addActionListener(igl);
    temp.add(selectButton);
    samplePanel.add(temp);
    samplePanel.setLayout(new BoxLayout(samplePanel, BoxLayout.Y_AXIS));
    samplePanel.setMaximumSize(samplePanel.getPreferredSize());    
    samplePanel.repaint();
    samplePanel.revalidate();

    String name = null;

    // The kit name depends on which analysis file was found. For AnalysisOutput.txt it also
    // depends on whether any peak was at locus D16.
    if(analysisFile.equals("AnalysisOutput.txt") && hasD16 == true)
      { name = "Profiler Plus and COfiler"; }
    else if(analysisFile.equals("AnalysisOutput.txt") && hasD16 == false)
      { name = "Profiler Plus"; }
    else if(analysisFile.equals("Identifiler_Output.txt"))
      { name = "Identifiler"; }
    else if(analysisFile.equals("PPlex16_Output.txt"))
      { name = "PowerPlex16"; }
    else if(analysisFile.equals("SGM_Output.txt"))
      { name = "SGM+"; }

    if(name != null)
    {
      // The kit name is passed on, and then the main panel's tabs and checkbox panel are
      // refreshed, observers are notified and the main frame is repacked.
      JLociTabbedPane.instance(name);
      JMainPanel.instance().updateTabbedPane();
      JMainPanel.instance().updateChkBoxesPanel();
      DynamicParameters.instance().notifyObservers();
      MainFrame.frame().pack();
    }
  }  
  
  // Load peaks
  public void loadCurrentSample()
  {
    // Hides the window first, so it closes even when no sample is ticked and nothing is loaded.
    mainJFrame.setVisible(false);
    
    // Get sample
    int inx = -1;
    
    if(selectCBs == null)
      { return; }
    
    for(int i = 0; i < selectCBs.length; i++)
    {
      if(selectCBs[i].isSelected())
      {
        inx = i;
        break;
      }
    }
    
    if(inx == -1)
      { return; }
    
    HashMap sample = (HashMap)samples.get(inx);
    String[] all_loci = JLociTabbedPane.all_loci;
    // Clears the main panel before any peak is set.
    JMainPanel.instance().clearAll();
    
    for(int i=0; i < all_loci.length; i++)
    {
      String locus = all_loci[i];
      String key = locus;
      String key2 = null;
      // The analysis files may spell this locus with a letter O, so both keys are tried, the
      // canonical one first.
      if(key.equals("TH01")) key2 = "THO1";

      if(sample.containsKey(key) || (key2 != null && sample.containsKey(key2)))
      {
        JLocusPanel locusPanel = JLociTabbedPane.instance().getJLocusPanel(locus);
        ArrayList locus_list = (ArrayList)sample.get(key);
        if(locus_list == null) locus_list = (ArrayList)sample.get(key2);
        
        for(int j=0; j < locus_list.size(); j++)
        {
          HashMap locus_hash = (HashMap)locus_list.get(j);
          String call = (String)locus_hash.get("call");
          String ph = (String)locus_hash.get("ph");
          // A call the locus panel does not accept as a ladder allele (setPeakHeight returns
          // false) is added as an off-ladder peak with its height.
          boolean set = locusPanel.setPeakHeight(call, ph);
          if ( set == false )
          {
            locusPanel.addOffLadder(call, ph);
          }
          
          locusPanel.updateOffLadderAlleleButtonText();
        }
      }
    }
    
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();

    // After every peak is placed, each locus panel refreshes its non-mixture panel, and then
    // deconvolution runs on the loaded sample.
    for(int i = 0; i < locusPanels.length; i++)
    {
      locusPanels[i].updateNonMixResPanel();
    }    

    JMainPanel.instance().runDeconvolution();
    
  }
    
  // Load intra-locus peak heights
  public void loadAnalysis(String analysis)
  {  
    BufferedReader analysisFile = null;
    try
    { analysisFile = new BufferedReader(new FileReader(analysis)); }
    catch(Exception e)
    { 
      JOptionPane.showMessageDialog(MainFrame.frame(), "Cannot open analysis file " + analysis);
      return;
    }

    try
    {
      // Replaces samples and clears hasD16 on each load, so data from an earlier platform never
      // carries over.
      samples = new ArrayList();                  
      hasD16 = false;
      int curr = 0;
      boolean firstRecord = true;
      String line = null;
      int line_num = 0;
      
      while ((line = analysisFile.readLine()) != null)
      {
        line = line.trim();
        line_num++;
        
        if(line.equals("") || line.startsWith("#"))
          { continue; }
        
        // Fields are colon-separated: 0 run, 1 kit, 3 sample name, 4 dye, 7 size, 8 peak height, 9
        // peak area, 11 locus, 12 call.
        String[] splitInfo = line.split(":");
        Pattern p1 = Pattern.compile("OL", Pattern.CASE_INSENSITIVE );
        // Only lines with a call column that is not off-ladder are used.
        if (splitInfo.length < 13 || p1.matcher(splitInfo[12]).find())
          continue;
        
        // Lines with an empty peak height are reported on the console, without a newline, and
        // skipped.
        if(splitInfo.length >= 9 && !splitInfo[8].equals(""))
        {
          Pattern p2 = Pattern.compile("OL Allele", Pattern.CASE_INSENSITIVE );
          if (splitInfo.length >= 13 && p2.matcher(splitInfo[12]).find())
            continue;
          
          HashMap curr_sample = null;          
          
          // Consecutive lines with the same name form one sample, and a change of name starts a
          // new one. For example, names A, A, B, A give three samples A, B, A.
          if(firstRecord)
          {
            curr_sample = new HashMap();            
            curr_sample.put("name", splitInfo[3]);
            curr_sample.put("run", splitInfo[0]);
            curr_sample.put("kit", splitInfo[1]);
            curr_sample.put("pos", "z");
            samples.add(curr_sample);
            firstRecord = false;
          }
          else
          {
            curr_sample = (HashMap)samples.get(curr);
          }
          
          if(!splitInfo[3].equals((String)curr_sample.get("name")) )
          {
            curr++;    
            curr_sample = new HashMap();
            curr_sample.put("name", splitInfo[3]); 
            curr_sample.put("run", splitInfo[0]);  
            curr_sample.put("kit", splitInfo[1]); 
            curr_sample.put("pos", "z");
            samples.add(curr_sample);
          }
          
          String locus = splitInfo[11];

          // Mark off-ladder calls.
          if (splitInfo.length >= 13 && p1.matcher(splitInfo[12]).find())
            {
            splitInfo[12] = "OL";
          }

          ArrayList locus_list = null;
          
          // Peaks are grouped per locus under the locus name as key, in file order.
          if(!curr_sample.containsKey(locus))
          {
            locus_list = new ArrayList();
            curr_sample.put(locus, locus_list);
          }
          else
          {
            locus_list = (ArrayList)curr_sample.get(locus);
          }
          
          HashMap locus_hash = new HashMap();
          locus_hash.put("ph", splitInfo[8]);
          locus_hash.put("size", splitInfo[7]);
          locus_hash.put("dye", splitInfo[4]);
          locus_hash.put("parea", splitInfo[9]);
          // Each peak map starts with stutter 0, and noise is 0 except for Amel peaks called
          // "none".
          locus_hash.put("stutter", new Integer(0));
          if(splitInfo.length >= 13)
          {
            locus_hash.put("call", splitInfo[12]);
            if(locus.equals("D16"))
            { hasD16 = true; }
          }
          else
            { locus_hash.put("call", ""); }
          
          // Set Amel peaks called "none" to noise.
          if(locus.equals("Amel") && ((String)locus_hash.get("call")).equals("none"))
            { locus_hash.put("noise", new Integer(1)); }
          else
            { locus_hash.put("noise", new Integer(0)); }
          
          locus_list.add(locus_hash);
        }
        else
        {
          System.out.print("Error: PH not found in analysis file. Line#: " + line_num);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    try
    { analysisFile.close(); }
    catch(Exception e)
    { e.printStackTrace(); }

  }

  // Load sample nicknames and hidden samples
  public void loadNicknames(String nicknames)
  {  
    BufferedReader nicknamesFile = null;
    try
    { nicknamesFile = new BufferedReader(new FileReader(nicknames)); }
    catch(Exception e)
    { 
      JOptionPane.showMessageDialog(MainFrame.frame(), "Cannot open nicknames file " + nicknames);
      return;
    }

    try
    {
      // Thrown here so the catch below reports it and returns without reading the file.
      if(samples.size() < 1)
      { throw new Exception("Sample array size < 1"); }
      victimSample = new ArrayList();
      defendantSample = new ArrayList();
      int i = -1;
      int line_num = 0;
      int hidePos = -1;
      String line = null;
      int currVic = 0;
      int currDef = 0;
      String[] splitInfo = null;
      HashMap curr_sample = null;
      
      while ((line = nicknamesFile.readLine()) != null)
      {
        line = line.trim();
        line_num++;
        
        if(line.equals("") || line.startsWith("#"))
        { continue; }

        splitInfo = line.split(":");

        // Searches samples for the first entry whose name and run both equal fields 1 and 0. The
        // search also stops at a sample with a missing or empty name, or at the end of the list.
        if(splitInfo[3].equals("hide"))
        {
          i = 0;
          do
          { curr_sample = (HashMap)samples.get(i); i++;}
          while(i < samples.size() && curr_sample.containsKey("name") && !curr_sample.get("name").equals("") && (!curr_sample.get("name").equals(splitInfo[1]) || (curr_sample.get("name").equals(splitInfo[1]) && !curr_sample.get("run").equals(splitInfo[0]))));
          
          if(curr_sample.containsKey("name") && curr_sample.get("name").equals(splitInfo[1]) && curr_sample.get("run").equals(splitInfo[0]))
          {
            // i was advanced past the matching sample
            hidePos = i - 1;
            // samples is rebuilt without the hidden entry, which keeps later indices contiguous
            // for the checkbox table built afterwards.
            ArrayList temp = new ArrayList(samples);
            samples = new ArrayList();
            
            for(i = 0; i < temp.size(); i++)
            {
              if(i != hidePos)
              { samples.add((HashMap)temp.get(i)); }
            }  
          }
          else
          { System.out.print("HIDE ERROR: Nickname file doesn't contain proper filename: " + splitInfo[1] + "\n"); } 
          
          continue;
        }
        
        // Each role line adds the nickname when one is given and is not "none", otherwise the
        // sample name, to the victim or defendant list.
        if(splitInfo.length >= 6 && splitInfo[5].equals("victim")) 
        {
          if(!splitInfo[2].equals("") && !splitInfo[2].equals("none"))
          {
            victimSample.add(splitInfo[2]);
            currVic++;
          }
          else
          {
            victimSample.add(splitInfo[1]);
            currVic++;
          }
        }
                  
        if(splitInfo.length >= 6 && splitInfo[5].equals("defendant")) 
        { 
          if(!splitInfo[2].equals("") && !splitInfo[2].equals("none"))
          { 
            defendantSample.add(splitInfo[2]);
            currDef++;
          }
          else
          { 
            defendantSample.add(splitInfo[1]);
            currDef++;
          }
        }

        // Lines without a real nickname stop here, after any role list entry, and never reach a
        // sample map.
        if(splitInfo[2].equals("") || splitInfo[2].equals("none")) 
        { continue; }

        i = 0;
        
        do
        { curr_sample = (HashMap)samples.get(i); i++;}
        while(i < samples.size() && curr_sample.containsKey("name") && !curr_sample.get("name").equals("") && (!curr_sample.get("name").equals(splitInfo[1]) || (curr_sample.get("name").equals(splitInfo[1]) && !curr_sample.get("run").equals(splitInfo[0]))));
        
        // Steps back to the index of the sample the search ended on, which is used only in the
        // error message.
        i--;
        
        // Only the name is checked here, and only the first nickname line for a sample is applied;
        // a later one for the same sample is reported as an error.
        if(curr_sample.get("name").equals(splitInfo[1])  && !curr_sample.containsKey("nickname"))
        {                
          if(!curr_sample.containsKey("nickname"))
          {
            if(splitInfo.length >= 6 && splitInfo[5].equals("defendant"))
            { curr_sample.put("type", "def"); }
            else if(splitInfo.length >= 6 && splitInfo[5].equals("victim"))
            { curr_sample.put("type", "vic"); }
              
            curr_sample.put("nickname", splitInfo[2]);
            
            // An empty position field falls back to "z", the same default loadAnalysis gives every
            // sample.
            if(splitInfo[4].equals(""))
            { curr_sample.put("pos", "z"); }
            else
            { curr_sample.put("pos", splitInfo[4]); }
          }
        }
        else
        { System.out.print("ERROR: Nickname file \"" + splitInfo[1] + "\" doesn't contain proper filename i=" + i + "\n"); }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    try
    { nicknamesFile.close(); }
    catch(Exception e)
    { e.printStackTrace(); }
  }

}
