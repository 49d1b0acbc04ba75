import core.JMainPanel;
import core.MainFrame;
import core.MenuItems;
import core.Parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.CodeSource;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * This is the main class from which the Java machine is launched.
 */

//SWING: this class needs to be public in order to be executed
public class GenoStat {

	//look and feel selector.  Currently available options include
	// Metal, System, Motif, GTK+, Liquid, Substance, looks
	final static String LOOKANDFEEL = "Liquid";

	/**
	 * Static so the anonymous Runnable in main can reach the single instance.
	 */
	private static GenoStat mn = null;

	
	/**
	 * Load location of installation directory
	 */
	public void loadInstallDir(){
		// The code source is the jar, or the classes directory when run unpacked; going through a
		// URI turns escapes such as %20 back into plain characters.
		CodeSource codeSource = getClass().getProtectionDomain().getCodeSource();
		File jarFile = null;
		// File(URI) rejects URIs that are not plain file URIs with IllegalArgumentException; that
		// leaves jarFile null, so the working directory is used.
		try { jarFile = new File(new URI(codeSource.getLocation().toString()));
		} catch (URISyntaxException | IllegalArgumentException e) { }
		// Only a trailing "GenoStat.jar" is stripped, e.g. /opt/gs/GenoStat.jar becomes /opt/gs/.
		// A classes directory or a renamed jar keeps its full path, with no trailing separator.
		if(jarFile == null)
			Parameters.installDir = "./"; //fall back
		else
			Parameters.installDir = jarFile.getAbsolutePath().replaceAll("GenoStat.jar$", ""); 
	}
	
	/**
	 * Load configuration file from jar
	 */
	public void loadConfig(String configStr) throws Exception {
		// configStr is a classpath resource name, not a file path; a leading "/" resolves from the
		// classpath root.
		InputStream inStream = getClass().getResourceAsStream(configStr);
		BufferedReader INPUT = new BufferedReader(new InputStreamReader(inStream));
		String line = null;
		while((line=INPUT.readLine()) != null){
			// Each line is key:value and only the first two fields are read, so a value is cut at
			// its first ':'. Unknown keys are ignored, and a repeated key overwrites the earlier
			// value.
			String[] fields = line.split(":");
			if(fields[0].equals("africanAmericanDB")){
				Parameters.africanAmericanDB = fields[1];
				continue;
			}
			if(fields[0].equals("caucasianDB")){
				Parameters.caucasianDB = fields[1];
				continue;
			}
			if(fields[0].equals("hispanicDB")){
				Parameters.hispanicDB = fields[1];
				continue;
			}
			if(fields[0].equals("helpFile")){
				Parameters.helpFile = fields[1];
				continue;
			}
			if(fields[0].equals("licenseFile")){
				Parameters.licenseFile = fields[1];
				continue;
			}
			if(fields[0].equals("extra_databases_dir")){
				Parameters.extra_databases_dir = fields[1];
			}
		}
		INPUT.close();
	}
		
	/**
	 * This method is used to setup the look and feel of the application
	 * using the LOOKANDFEEL selector of this class
	 */
	private static void initLookAndFeel() {
		String lookAndFeel = null;

		if (LOOKANDFEEL != null) {
			if (LOOKANDFEEL.equals("Metal")) {
				lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
			}

			else if (LOOKANDFEEL.equals("System")) {
				lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			}

			else if (LOOKANDFEEL.equals("Motif")) {
				lookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
			}

			else if (LOOKANDFEEL.equals("GTK+")) {
				lookAndFeel = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
			}
			
			else if (LOOKANDFEEL.equals("Liquid")) {
				// Third-party looks must be on the classpath; otherwise the generic catch below
				// reports it and the current look and feel stays.
				lookAndFeel = "com.birosoft.liquid.LiquidLookAndFeel";
			}
			
			else if (LOOKANDFEEL.equals("Substance")) {
				lookAndFeel = "org.jvnet.substance.SubstanceLookAndFeel";
			}
			else if (LOOKANDFEEL.equals("looks")) {
				lookAndFeel = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
			}

			else {
				System.err
						.println("Unexpected value of LOOKANDFEEL specified: "
								+ LOOKANDFEEL);
				lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
			}

			try {
				UIManager.setLookAndFeel(lookAndFeel);
			} catch (UnsupportedLookAndFeelException e) {
				System.err.println("Can't use the specified look and feel ("
						+ lookAndFeel + ") on this platform.");
				System.err.println("Using the default look and feel.");
			} catch (Exception e) {
				System.err.println("Couldn't get specified look and feel ("
						+ lookAndFeel + "), for some reason.");
				System.err.println("Using the default look and feel.");
				e.printStackTrace();
			}
		}
	}

	/**
	 * This sets up the jpanel frame
	 */
	private void createAndShowGUI() {

		// Set before the panel and menus are built so they pick it up; the frame may already
		// exist, hence the tree refresh that follows.
		initLookAndFeel();

		// Create and set up the window.
		SwingUtilities.updateComponentTreeUI(MainFrame.frame());
		MainFrame.frame().setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

		
		JScrollPane mainPanelScroll = new JScrollPane(JMainPanel.instance());

		// Failing to build the main panel ends the process with status 1 instead of showing an
		// empty window.
		try {
			JMainPanel.instance().create();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		MainFrame.frame().getContentPane().add(mainPanelScroll,
				java.awt.BorderLayout.CENTER);

		// Create the menu bar.
		MainFrame.frame().setJMenuBar(MenuItems.instance().makeMenus());

		// Display the window.
		MainFrame.frame().pack();
		MainFrame.frame().setVisible(true);
	}

	/**
	 * main method
	 */
	public static void main(String[] args) throws Exception {
		// Config and install dir are set on the main thread before any GUI work, because the
		// database paths in Parameters are read lazily later. Config errors propagate out of main.
		mn = new GenoStat();
		// Exactly one argument names another config resource; any other count uses the default.
		if(args.length == 1)
			mn.loadConfig(args[0]);
		else
			mn.loadConfig("/config.dat"); //default configuration file
		mn.loadInstallDir();
		// The GUI is built on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mn.createAndShowGUI();
			}
		});
	} // End Main Method

}
