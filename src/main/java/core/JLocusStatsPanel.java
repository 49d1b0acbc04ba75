/*
 * Observer panel that rebuilds, on each update, a grid of read-only statistics for the locus held
 * by a JLocusPanel. If that panel carries a non-empty error message and mixture resolution is off,
 * only the message is shown, and it is then cleared so it appears just once. Otherwise, rows show
 * the average mixture ratio, unconstrained and constrained CPI, and the RMP of each contributor of
 * every enabled mixture, depending on two checkboxes that the locus panel owns. Each value is read
 * from the current DatabaseSelection and shown as "1 in N", or as "No statistics available" when
 * that database lacks the locus. The same pass enables or disables both checkboxes from the
 * locus's mixture and peak counts.
 */
package core;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JLocusStatsPanel extends JPanel implements Observer {

    private JLocusPanel locusPanel = null;

    public JLocusStatsPanel(JLocusPanel lPanel) {
        locusPanel = lPanel;
    }

    public void update() {

        // The locus may be null; the rows that need it are then skipped and only an empty grid is
        // added.
        Locus loc = locusPanel.getLocus();
        // First check if there was an error in calculating the mixture statistics
        if ((locusPanel.getErrorMessage() != null) &&
            (!locusPanel.getErrorMessage().equals("")) &&
            !DynamicParameters.instance().getMixResEnabled()) {
            this.removeAll();
            this.repaint();
            this.revalidate();

            JPanel temp = new JPanel();
            temp.setLayout(new GridBagLayout());

            GridBagConstraints cCenter = new GridBagConstraints();
            cCenter.insets = new Insets(2, 2, 2, 2);
            cCenter.anchor = GridBagConstraints.NORTH;
            cCenter.weightx = 1.0;
            cCenter.gridx = 0;
            cCenter.gridwidth = 10;
            cCenter.gridy = 0;

            temp.add(new JLabel("<html><b>" + locusPanel.getErrorMessage() +
                                "</b></html>"), cCenter);

            this.add(temp);

            // Clearing the message means the next update falls through to the statistics branch.
            locusPanel.setErrorMessage("");
        } else {
            this.removeAll();
            this.repaint();
            this.revalidate();

            // These checkboxes belong to the locus panel. This panel reads their selection to
            // choose rows and sets their enabled state further down.
            JCheckBox cpiTotalCB = locusPanel.getCPITotalCB();
            JCheckBox rmpTotalCB = locusPanel.getRMPTotalCB();

            JPanel temp = new JPanel();
            temp.setLayout(new GridBagLayout());
            GridBagConstraints cCenter = new GridBagConstraints();
            GridBagConstraints cLeft = new GridBagConstraints();
            GridBagConstraints cRight = new GridBagConstraints();
            // Grid of 10 columns: labels go in columns 0-3 aligned right, values in columns 4-9
            // aligned left, and headings span all 10. The three gridy counters are advanced
            // together so that every component starts a new row.
            cCenter.insets = new Insets(2, 2, 2, 2);
            cCenter.anchor = GridBagConstraints.NORTH;
            cLeft.anchor = GridBagConstraints.EAST;
            cRight.anchor = GridBagConstraints.WEST;
            cLeft.insets = new Insets(2, 2, 2, 2);
            cRight.insets = new Insets(2, 2, 2, 2);
            cLeft.weightx = .1;
            cCenter.weightx = 1.0;
            cRight.weightx = .9;
            cLeft.gridx = 0;
            cCenter.gridx = 0;
            cRight.gridx = 4;
            cLeft.gridwidth = 4;
            cCenter.gridwidth = 10;
            cRight.gridwidth = 6;

            cLeft.gridy = 1;
            cRight.gridy = 1;
            cCenter.gridy = 1;

            // Unconstrained Combined RMP & CPI overall statistics
            if (loc != null) {

                // Print out the mixture ratio
                if (DynamicParameters.instance().getMixResEnabled() &&
                    (loc.numMixtures() > 0)) {
                    JLabel mixRatioLabel = new JLabel(
                            "Average inferred mixture ratio: ");
                    JTextField mixRatioText = new JTextField(20);
                    // Only loci present in the selected database get a computed value; for any
                    // other locus the field shows a fixed notice.
                    if( DatabaseSelection.get().hasLocus( loc.getName() ) ) {
                        double[] ratioHeights = loc.calcMixtureRatio();
                        // A null result from calcMixtureRatio leaves the field empty. Otherwise
                        // the first two entries are passed to Mixture.calcMixtureRatio to build
                        // the displayed text.
                        if (ratioHeights != null) {
                            mixRatioText.setText(Mixture.calcMixtureRatio(ratioHeights[0],
                                ratioHeights[1]));
                        }
                    }
                    else {
                        mixRatioText.setText( "No statistics available" );
                    }
                    mixRatioText.setEditable(false);
                    temp.add(mixRatioLabel, cLeft);
                    temp.add(mixRatioText, cRight);
                    cRight.gridy++;
                    cLeft.gridy++;
                    cCenter.gridy++;
                }

                if (cpiTotalCB.isSelected()) {

                    JLabel CPILabel;
                    // The "Unconstrained" prefix is shown only with mixture resolution on, so that
                    // this row is told apart from the constrained row added below.
                    if (DynamicParameters.instance().getMixResEnabled()) {
                        CPILabel = new JLabel(
                                "<html>Unconstrained CPI&#8804;&nbsp;</html>");
                    } else {
                        CPILabel = new JLabel("<html>CPI&#8804;&nbsp;</html>");
                    }

                    JTextField CPIText = new JTextField();
                    CPIText.setEditable(false);
                    temp.add(CPILabel, cLeft);
                    temp.add(CPIText, cRight);

                    if( DatabaseSelection.get().hasLocus( loc.getName() ) ) {
                        CPIText.setText("1 in " +
                                    Statistics.format1In(loc.calcUnconstrainedCPI(DatabaseSelection.get())));
                    }
                    else {
                        CPIText.setText( "No statistics available" );
                    }

                    cRight.gridy++;
                    cLeft.gridy++;
                    cCenter.gridy++;
                }
            }

            // Constrained Combined RMP & CPI overall statistics
            // Only print it out if there is a valid locus
            //   and we have dynamic mixture resolution enabled
            if ((loc != null) && (loc.numMixtures() > 0) &&
                DynamicParameters.instance().getMixResEnabled() &&
                cpiTotalCB.isSelected()) {

                String lbl = "<html>Constrained CPI&#8804;&nbsp;</html>";
                // With exactly one enabled mixture the constrained value is labelled as solved.
                // With zero or several enabled mixtures the "Constrained" wording stays.
                if (loc.numEnabledMixtures() == 1) {
                    lbl = "<html>Solved CPI&#8804;&nbsp;</html>";
                }

                JLabel CPILabel = new JLabel(lbl);

                temp.add(CPILabel, cLeft);
                JTextField CPIText = new JTextField(20);
                CPIText.setEditable(false);
                temp.add(CPIText, cRight);

                if( DatabaseSelection.get().hasLocus( loc.getName() ) ) {
                    double cpi = loc.calcConstrainedCPI(DatabaseSelection.get());
                    // A result of -1.0 is treated as having no value, and the field is left blank.
                    if (cpi != -1.0) {
                        CPIText.setText("1 in " +
                                        Statistics.format1In(cpi));
                    }
                }
                else {
                    CPIText.setText( "No statistics available" );
                }

                // The counters move two rows instead of one, so the next component goes two grid
                // rows further down.
                cRight.gridy += 2;
                cLeft.gridy += 2;
                cCenter.gridy += 2;
            }

            // Individual Mixture RMP overall statistics
            Font fnt = null;
            // The loop condition also checks the locus and the RMP box, so it runs zero times if
            // the locus is null or the box is not ticked.
            for (int j = 0; (loc != null) && (rmpTotalCB.isSelected()) &&
                 (j < loc.numMixtures()); j++) {
                Mixture mix = loc.getMixture(j);

                // Disabled mixtures are skipped, but j still counts them, so headings follow the
                // mixture index. For example, if mixture 0 is disabled, the first heading shown
                // reads "Alternative hypothesis 2".
                if (mix.isEnabled()) {
                    if (DynamicParameters.instance().getMixResEnabled()) {
                        cCenter.anchor = GridBagConstraints.WEST;
                        JLabel statsLabel = new JLabel(
                                "Alternative hypothesis " + (j + 1));
                        fnt = statsLabel.getFont();
                        Font newFnt = new Font(fnt.getName(), Font.BOLD, 12);
                        statsLabel.setFont(newFnt);
                        temp.add(statsLabel, cCenter);
                        cRight.gridy++;
                        cLeft.gridy++;
                        cCenter.gridy++;
                    }

                    // The contributor count comes from the locus, so every enabled mixture gets
                    // the same number of RMP rows.
                    int numContrib = loc.
                                     numContrib();
                    for (int z = 0; z < numContrib; z++) {

                        // Heading for each contributor in the mixture
                        if (DynamicParameters.instance().getMixResEnabled()) {
                            JLabel contribLabel = new JLabel("Contributor " +
                                    (z + 1));
                            // fnt was set in the hypothesis heading above under the same
                            // mixture-resolution condition and in the same mixture iteration, so
                            // it holds a font whenever this line runs.
                            Font newFnt = new Font(fnt.getName(), Font.PLAIN,
                                    12);
                            contribLabel.setFont(newFnt);
                            temp.add(contribLabel, cCenter);
                            cRight.gridy++;
                            cLeft.gridy++;
                            cCenter.gridy++;
                        }

                        // Print out the mixture RMP for each contributor in the mixture
                        JPanel tmpPanel = new JPanel();
                        JLabel rmpLabel = new JLabel(JMainPanel.
                                getRMPPrefix());
                        tmpPanel.add(rmpLabel);
                        tmpPanel.
                                add(new JLabel("<html>&#8804;</html>"));
                        temp.add(tmpPanel, cLeft);

                        JTextField rmpText = new JTextField(20);
                        rmpText.setEditable(false);
                        temp.add(rmpText, cRight);
                        if( DatabaseSelection.get().hasLocus( loc.getName() ) ) {
                            // RMP is computed separately for contributor z of this mixture against
                            // the selected database. A result of -1.0 gives a blank field instead
                            // of a "1 in" value.
                            double rmp = mix.calcRMP(z, loc.getName(), DatabaseSelection.get());
                            if (rmp != -1.0) {
                                rmpText.setText("1 in " + Statistics.format1In(rmp));
                            } else {
                                rmpText.setText("");
                            }
                        }
                        else {
                            rmpText.setText( "No statistics available" );
                        }

                        cRight.gridy++;
                        cLeft.gridy++;
                        cCenter.gridy++;
                    }
                }
            }

            // Disable the rmpTotalCB checkbox according to the number of enabled mixtures
            if (loc != null) {

                // The RMP box can be used only when exactly one mixture is enabled. Disabling it
                // does not change whether it is ticked, so rows already chosen stay governed by
                // its selection.
                if (loc.numEnabledMixtures() == 1) {
                    rmpTotalCB.setEnabled(true);
                } else {
                    rmpTotalCB.setEnabled(false);
                }

                // Disable the cpiTotalCB checkbox according to whether there
                //   are any peaks
                if (loc.numPeaks() > 0) {
                    // With no peaks, the CPI box is disabled but keeps its ticked state.
                    cpiTotalCB.setEnabled(true);
                } else {
                    cpiTotalCB.setEnabled(false);
                }

            }

            this.add(temp);
        }
        // Repaint and revalidate after both branches, so the newly added components are laid out
        // and drawn.
        this.repaint();
        this.revalidate();
        this.repaint();
    }
}
