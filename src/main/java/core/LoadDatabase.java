/*
 * Lets the user choose one of the extra databases stored as .sts files in the install's
 * extra-databases directory. show() collects those files sorted by path and reads each one's first
 * line to get a display name. It lists the names with Select and Cancel buttons whose commands go
 * to the shared MainActionListener. The getters map the list selection back to the name or the
 * full path through the shared index, so they need show() to have run first. hide() closes the
 * window.
 */
package core;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LoadDatabase {
    private JFrame mainJFrame = null;
    private JList list = null;
    private String[] fileNames = null;
    private String[] names = null;

    public void show() {
        // The directory path is built by plain concatenation, so the two parameters must join into
        // a valid path on their own.
        File extra_dir = new File(Parameters.installDir + Parameters.extra_databases_dir);
        if (extra_dir.isDirectory()) {
            JPanel main = new JPanel();
            main.setLayout(new BoxLayout(main, BoxLayout.PAGE_AXIS));
            FileFilter databaseFileFilter = new FileFilter() {
                    public boolean accept(File f) {
                        return f.getName().endsWith(".sts");
                    }
                };
            File files[] = extra_dir.listFiles(databaseFileFilter);
            fileNames = new String[files.length];
            names = new String[files.length];
            for (int i = 0; i<files.length; i++) {
                fileNames[i] = files[i].getAbsolutePath();
            }
            // Sorting happens before names are read, so names[i] always belongs to fileNames[i].
            Arrays.sort(fileNames);
            for (int i = 0; i<fileNames.length; i++) {
                try (BufferedReader br = new BufferedReader(new FileReader(fileNames[i]))) {
                    // The first line is expected as "$name:<display name>"; for example
                    // "$name:Local" splits into "$name" and "Local", and "Local" is listed.
                    String[] fields = br.readLine().split(":");
                    if (fields[0].equals("$name")) {
                        names[i] = fields[1];
                    } else {
                        System.err.println("Incorrectly formatted name in " + fileNames[i]);
                    }
                } catch (Exception e) {
                    // A file that cannot be read, or whose first line is missing, is reported and
                    // skipped; its names entry stays null but its row remains in the list.
                    System.out.println(fileNames[i]);
                    e.printStackTrace();
                }
            }
            list = new JList(names);
            // Preselects the first row so that a selection already exists when Select is pressed.
            list.setSelectedIndex(0);
            main.add(new JScrollPane(list));
            JPanel temp = new JPanel();
            JButton select = new JButton("Select");
            select.addActionListener(MainActionListener.instance());
            select.setActionCommand("Select database");
            temp.add(select);
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(MainActionListener.instance());
            cancel.setActionCommand("Cancel database");
            temp.add(cancel);
            main.add(temp);
            mainJFrame = new JFrame();
            mainJFrame.getContentPane().add(new JScrollPane(main), BorderLayout.CENTER);
            mainJFrame.pack();
            mainJFrame.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(MainFrame.frame(), "No extra databases are available.");
        }
    }

    public void hide() {
        // Returning when no window is open makes repeated calls, or a call before show(), do
        // nothing.
        if (mainJFrame == null) {
            return;
        }
        mainJFrame.dispose();
        mainJFrame = null;
    }

    public String getNameSelection() {
        int inx = list.getSelectedIndex();
        // Returns null when nothing is selected, since the selected index is then -1.
        if ((inx >= 0) && (inx < names.length)) {
            return names[inx];
        }
        return null;
    }

    public String getFileNameSelection() {
        int inx = list.getSelectedIndex();
        if ((inx >= 0) && (inx < fileNames.length)) {
            return fileNames[inx];
        }
        return null;
    }

}
