/*
 * Singleton Swing panel that offers radio buttons for three built-in databases, plus one for a
 * loaded database, and maps the selected button to a database key string. The private constructor
 * creates the buttons once and wires each to the shared MainActionListener with the "Database
 * selection" command. updatePanel rebuilds the visible layout, resets the choice to the first
 * button, passes the resulting key to DatabaseSelection and notifies DynamicParameters observers.
 * The extra button appears only if setDBLoaded(true) and setOtherDB with a non-null name were both
 * called before updatePanel runs.
 */
package core;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JDatabasePanel extends JPanel {

    private JRadioButton afroJRadio = null;
    private JRadioButton caucJRadio = null;
    private JRadioButton hispJRadio = null;
    private JRadioButton otherJRadio = null;

    // Name of an additionally loaded database
    private String otherDB = null;

    private boolean dbloaded = false;

    /**
     * Created on the first call to instance() and shared by every caller after that.
     */
    private static JDatabasePanel ins = null;

    /**
     * The buttons are only created and grouped here, not added to the panel, so nothing is shown
     * until updatePanel runs; otherJRadio stays null until then.
     */
    private JDatabasePanel() {
        afroJRadio = new JRadioButton("<html>African American</html>");
        afroJRadio.setSelected(true);
        afroJRadio.addActionListener(MainActionListener.instance());
        afroJRadio.setActionCommand("Database selection");

        caucJRadio = new JRadioButton("<html>Caucasian</html>");
        caucJRadio.addActionListener(MainActionListener.instance());
        caucJRadio.setActionCommand("Database selection");

        hispJRadio = new JRadioButton("<html>Hispanic</html>");
        hispJRadio.addActionListener(MainActionListener.instance());
        hispJRadio.setActionCommand("Database selection");

        ButtonGroup group = new ButtonGroup();
        group.add(afroJRadio);
        group.add(caucJRadio);
        group.add(hispJRadio);
    }

    public static JDatabasePanel instance() {
        if (ins == null) {
            ins = new JDatabasePanel();
        }
        return ins;
    }

    /**
     * Buttons are checked in a fixed order, and the first selected one gives the key. The null
     * checks cover otherJRadio before updatePanel has created it; null is returned if no button is
     * selected.
     */
    public String getDBSelection() {
        if (afroJRadio != null && afroJRadio.isSelected()) {
            return "aaDB";
        }
        if (caucJRadio != null && caucJRadio.isSelected()) {
            return "cauDB";
        }
        if (hispJRadio != null && hispJRadio.isSelected()) {
            return "hisDB";
        }
        if (otherJRadio != null && otherJRadio.isSelected()) {
            return "other";
        }

        return null;
    }

    public void setDBLoaded(boolean v) {
        dbloaded = v;
    }

    public boolean getDBLoaded() {
        return dbloaded;
    }

    public void setOtherDB(String oDB) {
        otherDB = oDB;
    }

    public String getOtherDB() {
        return otherDB;
    }

    /**
     * Clears and rebuilds the whole layout in a single GridBag column: heading at row 0, the radio
     * buttons stacked vertically at row 1, and the load button at row 2.
     */
    public void updatePanel() {
        this.removeAll();
        this.repaint();
        this.revalidate();

        GridBagConstraints cTemp = new GridBagConstraints();
        cTemp.insets = new Insets(2, 2, 2, 2);
        cTemp.anchor = GridBagConstraints.CENTER;
        cTemp.gridx = 0;
        cTemp.gridy = 0;
        this.setLayout(new GridBagLayout());
        JLabel dbLabel = new JLabel("Databases");
        Font fnt = dbLabel.getFont();
        Font newFnt = new Font(fnt.getName(), Font.BOLD, 12);
        dbLabel.setFont(newFnt);
        this.add(dbLabel, cTemp);

        JPanel tPanel = new JPanel();
        tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.PAGE_AXIS));

        // Every rebuild resets the choice to the first database. The selection is then pushed to
        // DatabaseSelection and observers are notified, so dependent views recompute with the
        // reset choice.
        afroJRadio.setSelected(true);
        DatabaseSelection.setDBSelection(JDatabasePanel.instance().
                                         getDBSelection());
        DynamicParameters.instance().notifyObservers();
        tPanel.add(afroJRadio);
        tPanel.add(caucJRadio);
        tPanel.add(hispJRadio);

        // Both conditions are needed: a loaded flag without a name, or a name without the flag,
        // adds no extra button.
        if (dbloaded && otherDB != null) {
            otherJRadio = new JRadioButton(formatOtherDB());
            otherJRadio.addActionListener(MainActionListener.instance());
            otherJRadio.setActionCommand("Database selection");

            // A new group that holds all four buttons, so selecting the loaded database clears the
            // built-in ones and the reverse.
            ButtonGroup group = new ButtonGroup();
            group.add(afroJRadio);
            group.add(caucJRadio);
            group.add(hispJRadio);
            group.add(otherJRadio);

            tPanel.add(otherJRadio);
        }

        cTemp.gridy++;
        this.add(tPanel, cTemp);

        cTemp.gridy++;
        JButton loadDatabase = new JButton("Load database");
        loadDatabase.addActionListener(MainActionListener.instance());
        loadDatabase.setActionCommand("Load database");
        this.add(loadDatabase, cTemp);

        this.repaint();
        this.revalidate();
    }

    // Wraps the database name into lines of at most maxChars characters
    private String formatOtherDB() {

        // Splits the name into slices of maxChars. For a 50-character name, 50/23 = 2, so the loop
        // runs i = 0, 1, 2: slices 0-23 and 23-46 succeed, slice 46-69 throws, and the catch takes
        // 46-50, giving three lines joined by <br>.
        int maxChars = 23;
        String ret = "<html>";

        for (int i = 0; i <= otherDB.length() / maxChars; i++) {
            if (i > 0) {
                ret += "<br>";
            }
            try {
                // For the last slice, substring throws when the end index passes the length; the
                // catch then takes the remainder up to the end of the string.
                ret += otherDB.substring(i * maxChars, (i + 1) * maxChars);
            } catch (IndexOutOfBoundsException e) {
                ret += otherDB.substring(i * maxChars, otherDB.length());
            }
        }

        ret += "</html>";
        return ret;
    }

}
