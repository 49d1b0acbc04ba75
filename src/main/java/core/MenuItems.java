/*
 * Builds the application's menu bar and keeps menu state in step with program settings. makeMenus
 * creates every item, sends all their actions to MainActionListener, and stores the
 * mixture-resolution radio items and the kit items in fields so that later calls can change their
 * selection. setMixResEnabled selects the matching radio item and then runs enableMixRes or
 * disableMixRes. Those two methods switch each locus panel's display, update DynamicParameters and
 * the main panel's contributor count, and notify the panels' observers. setKit selects the named
 * kit item and refreshes the loci tabs and panels for it. makeMenus must run before
 * setMixResEnabled, which reads the radio item fields it fills.
 */
package core;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class MenuItems
{
    /**
     * Created eagerly when the class loads; the private constructor leaves instance() as the only
     * way to reach it.
     */
    private static MenuItems ins = new MenuItems();
    /**
     * Stays null until makeMenus runs; setMixResEnabled dereferences both radio items, so calling
     * it earlier throws NullPointerException.
     */
    private JRadioButtonMenuItem enableItem = null;
    private JRadioButtonMenuItem disableItem = null;
    
    /**
     * Holds the kit radio items in menu order, filled by makeMenus; setKit scans it to match a kit
     * by its "name" client property. Each makeMenus call appends five more items.
     */
    private ArrayList kits = new ArrayList();
    
    private MenuItems()
    {
    }
    
    public static MenuItems instance()
    {
        return ins;
    }
    
    /**
     * Both items are set explicitly so the radio group shows the requested state even when the
     * change comes from code rather than a click. The enable or disable call afterwards returns at
     * once if DynamicParameters already holds that state.
     */
    public void setMixResEnabled(boolean v)
    {
        enableItem.setSelected(v);
        disableItem.setSelected(!v);
        if(v)
        	enableMixRes();
        else
        	disableMixRes();    	
    }
    
    public void enableMixRes()
    {
        // This early return makes repeated calls harmless: panels are not redisplayed and
        // observers are not notified a second time.
        if(DynamicParameters.instance().getMixResEnabled())
            return;
        JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
        for(int i = 0; i < locusPanels.length; ++i)
        {
            locusPanels[i].displayMixResPanel();
        }
        // The contributor count is forced to 2 here, whatever it was before.
        JMainPanel.instance().setNumContrib(2);
        DynamicParameters.instance().setMixResEnabled(true);
        DynamicParameters.instance().setDeconvolutionNeeded(true);
        // Observers are notified only after both flags are set, so any that read DynamicParameters
        // during the update see mixture resolution turned on.
        for(int i = 0; i < locusPanels.length; ++i)
        {
            locusPanels[i].notifyObservers();
        }
    }
    
    public void disableMixRes()
    {
        if(!DynamicParameters.instance().getMixResEnabled())
            return;
        JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
        for(int i = 0; i < locusPanels.length; ++i)
        {
            locusPanels[i].displayNonMixResPanel();
        }
        DynamicParameters.instance().setMixResEnabled(false);
        for(int i = 0; i < locusPanels.length; ++i)
        {
            locusPanels[i].notifyObservers();
        }
        System.out.println(JLociTabbedPane.instance().hasUndetectedAlleles());
        // One contributor is chosen only when numMaxPeaks is at most 2 and no undetected alleles
        // are reported. For example, numMaxPeaks 2 with no undetected alleles gives 1, while
        // numMaxPeaks 3, or any undetected allele, gives 2.
        if(JLociTabbedPane.instance().numMaxPeaks() <= 2 && 
           !JLociTabbedPane.instance().hasUndetectedAlleles())
            JMainPanel.instance().setNumContrib(1);
        else
            JMainPanel.instance().setNumContrib(2);
    }
    
    public void setKit(String name)
    {
        // "Default" is mapped to the first kit's plain name for menu selection. If no item's name
        // matches, the current menu selection stays as it was.
        String name_tmp = name;
        if(name.equals("Default"))
            name_tmp = "Profiler Plus and COfiler";
        for(int i = 0; i < kits.size(); ++i)
        {
            JRadioButtonMenuItem kitItem = (JRadioButtonMenuItem)kits.get(i);
            String nm = (String)kitItem.getClientProperty("name");
            if(nm.equals(name_tmp))
                kitItem.setSelected(true);
        }
        // This call receives the name as passed in, not the mapped one, and runs ahead of the main
        // panel refreshes and the locus panel lookup below.
        JLociTabbedPane.instance(name);
        JMainPanel.instance().updateTabbedPane();
        JMainPanel.instance().updateChkBoxesPanel();
        JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
        // Switching kits leaves the mixture-resolution flag unchanged, so the kit's panels are set
        // to whichever display the current flag calls for.
        if(DynamicParameters.instance().getMixResEnabled())
        {
	        for(int i = 0; i < locusPanels.length; ++i)
	        {
	            locusPanels[i].displayMixResPanel();
	        }
        }
        else
        {
            for(int i = 0; i < locusPanels.length; ++i)
	        {
	            locusPanels[i].displayNonMixResPanel();
	        }
        	
        }
        DynamicParameters.instance().notifyObservers();
        // Repacking resizes the frame to fit the replaced tabs and panels.
        MainFrame.frame().pack();
    }
    
    /**
     * Every menu and item reports to the same MainActionListener, which tells items apart by
     * action command. That command defaults to the item's label unless it is set explicitly, as it
     * is for the HTML-labelled and descriptive items below.
     */
    public JMenuBar makeMenus()
    {
        JMenu fileMenu = new JMenu("File");
        fileMenu.addActionListener(MainActionListener.instance());
        fileMenu.setMnemonic(KeyEvent.VK_F);

        JMenuItem openItem = new JMenuItem("Open");
        openItem.addActionListener(MainActionListener.instance());
        openItem.setMnemonic(KeyEvent.VK_O);
        fileMenu.add(openItem);

        JMenuItem saveItem = new JMenuItem("Save");
        saveItem.addActionListener(MainActionListener.instance());
        fileMenu.add(saveItem);
        saveItem.setMnemonic(KeyEvent.VK_S);

        JMenuItem mi1 = new JMenuItem("View Report");
        mi1.setMnemonic(KeyEvent.VK_P);
        mi1.addActionListener(MainActionListener.instance());
        fileMenu.add(mi1);

        JMenuItem mi = new JMenuItem("<html>Import Genophiler &reg; results</html>");
        // The label is HTML, so a plain action command is set for the listener to match on.
        mi.setActionCommand("Open Genophiler file");
        mi.addActionListener(MainActionListener.instance());
        mi.setMnemonic(KeyEvent.VK_G);
        fileMenu.add(mi);

        JMenuItem quitItem = new JMenuItem("Quit");
        quitItem.addActionListener(MainActionListener.instance());
        quitItem.setMnemonic(KeyEvent.VK_Q);
        fileMenu.add(quitItem);

        JMenuBar bar = new JMenuBar();
        bar.add(fileMenu);

        // options menu start
        JMenu optionsMenu = new JMenu("Options");
        bar.add(optionsMenu);
        
        optionsMenu.addActionListener(MainActionListener.instance());
        optionsMenu.setMnemonic(KeyEvent.VK_T);
		
        JMenu mixRes = new JMenu("Mixture Resolution");
		
        mixRes.addActionListener(MainActionListener.instance());
		
        enableItem = new JRadioButtonMenuItem("Enable");
        
        disableItem= new JRadioButtonMenuItem("Disable");
        
        // create button group and add the menus
        ButtonGroup mixResGroup = new ButtonGroup();
        mixResGroup.add(enableItem);
        mixResGroup.add(disableItem);
        
        enableItem.addActionListener(MainActionListener.instance());
        // Disable is the starting selection for mixture resolution.
        disableItem.setSelected(true);
        mixRes.add(enableItem);

        disableItem.addActionListener(MainActionListener.instance());
        mixRes.add(disableItem);
		
        optionsMenu.add(mixRes);
		
        JMenu notation = new JMenu("Notation");
        notation.addActionListener(MainActionListener.instance());
        		
        JRadioButtonMenuItem englishItem = new JRadioButtonMenuItem("English (e.g. 21 thousand)");
        
        // Short commands replace the descriptive labels, so the listener matches a single word
        // instead of the example text.
        englishItem.setActionCommand("English");
        JRadioButtonMenuItem scientificItem = new JRadioButtonMenuItem("Scientific (e.g. 2.1E4)");
        scientificItem.setActionCommand("Scientific");
        
        JRadioButtonMenuItem traditionalItem = new JRadioButtonMenuItem("Traditional (e.g. 21,000)");
        traditionalItem.setActionCommand("Traditional");
        ButtonGroup notationGroup = new ButtonGroup();
        
        notationGroup.add(englishItem);
        notationGroup.add(scientificItem);
        notationGroup.add(traditionalItem);

        englishItem.addActionListener(MainActionListener.instance());
        // English notation starts selected.
        englishItem.setSelected(true);
        notation.add(englishItem);

        scientificItem.addActionListener(MainActionListener.instance());
        notation.add(scientificItem);

        traditionalItem.addActionListener(MainActionListener.instance());
        notation.add(traditionalItem);

        optionsMenu.add(notation);

        JMenu kit = new JMenu("Testing kit");
        kit.addActionListener(MainActionListener.instance());
        
        JRadioButtonMenuItem kit1Item = 
            new JRadioButtonMenuItem("<html>Profiler Plus and COfiler <font size=-1>&reg;</font></html>");
        // All five kit items share one action command. The plain kit name is kept in the "name"
        // client property, which setKit reads back, because the labels carry HTML markup.
        kit1Item.setActionCommand("Testing kit");
        kit1Item.putClientProperty("name", "Profiler Plus and COfiler");
        
        JRadioButtonMenuItem kit2Item = 
            new JRadioButtonMenuItem("<html>Identifiler <font size=-1>&reg;</font></html>");
        kit2Item.setActionCommand("Testing kit");
        kit2Item.putClientProperty("name", "Identifiler");
        
        JRadioButtonMenuItem kit3Item = 
            new JRadioButtonMenuItem("<html>PowerPlex16 <font size=-1>&reg;</font></html>");
        kit3Item.setActionCommand("Testing kit");
        kit3Item.putClientProperty("name", "PowerPlex16");
        
        JRadioButtonMenuItem kit4Item = 
            new JRadioButtonMenuItem("<html>Profiler Plus <font size=-1>&reg;</font></html>");
        kit4Item.setActionCommand("Testing kit");
        kit4Item.putClientProperty("name", "Profiler Plus");
        
        JRadioButtonMenuItem kit5Item = 
            new JRadioButtonMenuItem("<html>SGM+ <font size=-1>&reg;</font></html>");
        kit5Item.setActionCommand("Testing kit");
        kit5Item.putClientProperty("name", "SGM+");
        
        // The group makes the kit choices exclusive. kit1Item, whose name is the one "Default"
        // maps to in setKit, starts selected.
        ButtonGroup kitGroup = new ButtonGroup();
        kits.add(kit1Item);
        kits.add(kit2Item);
        kits.add(kit3Item);
        kits.add(kit4Item);
        kits.add(kit5Item);
        kitGroup.add(kit1Item);
        kitGroup.add(kit2Item);
        kitGroup.add(kit3Item);
        kitGroup.add(kit4Item);
        kitGroup.add(kit5Item);
        kit1Item.setSelected(true);

        kit1Item.addActionListener(MainActionListener.instance());
        kit2Item.addActionListener(MainActionListener.instance());
        kit3Item.addActionListener(MainActionListener.instance());
        kit4Item.addActionListener(MainActionListener.instance());
        kit5Item.addActionListener(MainActionListener.instance());

        kit.add(kit1Item);
        kit.add(kit2Item);
        kit.add(kit3Item);
        kit.add(kit4Item);
        kit.add(kit5Item);

        optionsMenu.add(kit);
        
        // add the assume undetected alleles button
        JRadioButtonMenuItem assumeUndetectedAlleles = new JRadioButtonMenuItem("Assume undetected alleles");
        // This item and the two below are in no ButtonGroup, so each toggles on and off on its
        // own. This one starts unselected; the other two start selected.
        assumeUndetectedAlleles.addActionListener(MainActionListener.instance());
        optionsMenu.add(assumeUndetectedAlleles);
        
        // add the apply theta to homozygotes or both button
        // default is homozygotes
        JRadioButtonMenuItem thetaHomozygoteButton = new JRadioButtonMenuItem("Apply theta to homozygotes only", true);
        thetaHomozygoteButton.addActionListener(MainActionListener.instance());
        optionsMenu.add(thetaHomozygoteButton);
       
        // add the include CPI in report button
        JRadioButtonMenuItem reportCPIbutton = new JRadioButtonMenuItem("Include CPI in report", true);
        reportCPIbutton.addActionListener(MainActionListener.instance());
        optionsMenu.add(reportCPIbutton);

        
        // options menu end
        
        JMenu helpMenu = new JMenu("Help");
        helpMenu.addActionListener(MainActionListener.instance());

        JMenuItem contentsItem = new JMenuItem("Contents");
        contentsItem.addActionListener(MainActionListener.instance());
        contentsItem.setMnemonic(KeyEvent.VK_H);
        helpMenu.add(contentsItem);

        JMenuItem licenseItem = new JMenuItem("License");
        
        licenseItem.setMnemonic(KeyEvent.VK_L);
        licenseItem.addActionListener(MainActionListener.instance());
        helpMenu.add(licenseItem);

        JMenuItem aboutItem = new JMenuItem("About");
        
        aboutItem.addActionListener(MainActionListener.instance());
        aboutItem.setMnemonic(KeyEvent.VK_A);
        helpMenu.add(aboutItem);

        // Help takes mnemonic E; H is already set on the Contents item.
        helpMenu.setMnemonic(KeyEvent.VK_E);

        bar.add(helpMenu);

        return bar;
    }
}
