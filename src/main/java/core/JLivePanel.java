/*
 * Panel for one locus that shows a resolved-mixture view (only while mixture resolution is
 * enabled) and a locus statistics view, each in a bordered scroll pane, and passes its own updates
 * on to both. The constructor creates the two sub-panels from the same JLocusPanel, attaches them
 * as observers and calls update once. Each update clears and rebuilds this panel's layout, then
 * calls notifyObservers so the sub-panels refill their contents inside the new scroll panes.
 */
package core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// Implements Subject and Observer so that the locus sub-panels are updated
//  on model changes
public class JLivePanel extends JPanel implements Observer, Subject {
    private JMixAltPanel mixAltPanel = null;
    private JLocusStatsPanel locusStatsPanel = null;
    private JLocusPanel locusPanel = null;
    /**
     * Raw list of Observer objects, notified in attach order: locus statistics first, then the
     * mixture view. An observer attached twice is updated twice.
     */
    private ArrayList observers = new ArrayList();

    public void attach(Observer _o) {
        observers.add(_o);
    }

    public void detach(Observer _o) {
        observers.remove(_o);
    }

    // Updates all observers to model changes by calling their update method
    public void notifyObservers() {
        for (int i = 0; i < observers.size(); i++) {
            Observer o = (Observer) observers.get(i);
            o.update();
        }
    }

    public JLivePanel(JLocusPanel lPanel) {
        locusPanel = lPanel;

        this.setLayout(new GridBagLayout());

        locusStatsPanel = new JLocusStatsPanel(lPanel);
        attach(locusStatsPanel);

        mixAltPanel = new JMixAltPanel(lPanel);
        attach(mixAltPanel);

        // Builds the initial layout and fills both sub-panels.
        update();
    }

    /**
     * The row counter c.gridy starts at 0. With mixture resolution on, the label and scroll pane
     * take rows 0 and 1 and the statistics take rows 2 and 3; with it off, the statistics label
     * lands at row 1.
     */
    public void update() {
        this.removeAll();
        this.revalidate();
        this.repaint();

        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.insets = new Insets(2, 2, 2, 2);
        if (DynamicParameters.instance().getMixResEnabled()) {
            JLabel mixAltLabel = new JLabel("Resolved mixtures (" +
                                            locusPanel.getLocusName() + ")");
            Font fnt = mixAltLabel.getFont();
            Font newFnt = new Font(fnt.getName(), Font.BOLD, 14);
            mixAltLabel.setFont(newFnt);
            this.add(mixAltLabel, c);

            c.gridx = 0;
            c.gridy++;
            c.insets = new Insets(2, 2, 2, 2);
            c.weightx = 1.0;
            // A new scroll pane wraps the same mixAltPanel on each rebuild; the previous one was
            // dropped by removeAll.
            JScrollPane scrollPaneArea = new JScrollPane(mixAltPanel);
            scrollPaneArea.setPreferredSize(new Dimension(450, 110));
            scrollPaneArea.setBorder(BorderFactory.createLineBorder(Color.black));
            this.add(scrollPaneArea, c);
        }

        c.insets = new Insets(5, 2, 2, 2);
        c.gridx = 0;
        c.gridy++;
        // The statistics rows span 8 grid columns. Together with weighty 1.0 and fill BOTH below,
        // this lets the statistics scroll pane take the remaining space while the mixture pane
        // keeps its fixed preferred size.
        c.gridwidth = 8;
        JLabel locusStatsLabel = new JLabel("Locus statistics (" +
                                            locusPanel.getLocusName() + ")");
        Font fnt = locusStatsLabel.getFont();
        Font newFnt = new Font(fnt.getName(), Font.BOLD, 14);
        locusStatsLabel.setFont(newFnt);
        this.add(locusStatsLabel, c);

        JScrollPane scrollPane = new JScrollPane(locusStatsPanel);
        scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
        // A minimum width of 450 stops GridBagLayout from collapsing the pane when space is tight;
        // the height of 1 leaves vertical size to the layout.
        scrollPane.setMinimumSize(new Dimension(450, 1));
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 8;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        this.add(scrollPane, c);

        // Runs after the scroll panes are added, so the sub-panels lay out their contents inside
        // the new containers.
        notifyObservers();

        this.revalidate();
        this.repaint();
    }
}
