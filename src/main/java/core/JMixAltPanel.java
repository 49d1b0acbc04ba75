/*
 * Shows, for one locus panel, either that panel's pending error message or a table of its
 * alternative mixture hypotheses, with each contributor's allele pair and an Include checkbox.
 * update() rebuilds only while deconvolution is flagged as needed and mixture resolution is
 * enabled, so it refreshes during the first pass of runDeconvolution and keeps its content
 * otherwise.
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

public class JMixAltPanel extends JPanel implements Observer
{
	private JLocusPanel locusPanel = null;
	
	public JMixAltPanel(JLocusPanel lPanel)
	{
		locusPanel = lPanel;
		setLayout(new GridBagLayout());
	}
	
	public void update()
	{
		// Leaving early keeps the last built table in place instead of clearing it.
		if (!DynamicParameters.instance().isDeconvolutionNeeded() || !DynamicParameters.instance().getMixResEnabled()){
			return;
		}
		
		removeAll(); repaint(); revalidate();
		
		GridBagConstraints cHyp = new GridBagConstraints();
		GridBagConstraints cContrib = new GridBagConstraints();
		GridBagConstraints cInclude = new GridBagConstraints();
		cHyp.anchor = GridBagConstraints.NORTHWEST;
		cContrib.anchor = GridBagConstraints.NORTHEAST;
		cInclude.anchor = GridBagConstraints.NORTHEAST;
		cHyp.insets = new Insets(2,2,2,2);
		cContrib.insets = new Insets(2,2,2,2);
		cInclude.insets = new Insets(2,2,2,2);
		cHyp.weightx = 0.5;
		cContrib.weightx = 0.25;
		cInclude.weightx = 0.1;
		// Column 0 holds the hypothesis labels, then there is one column per contributor from
		// column 1, with Include just after the last contributor; with two contributors, Include
		// sits at column 3. All rows start at 0, so the headers share the top row.
		cHyp.gridx = 0; cContrib.gridx = 1; cHyp.gridy = 0; cContrib.gridy = 0; cInclude.gridy = 0;
	
		if (locusPanel.getErrorMessage() != null && !locusPanel.getErrorMessage().equals(""))
		{
			cHyp.weighty = 1; cHyp.gridwidth = 2; cHyp.anchor = GridBagConstraints.NORTH;
			add(new JLabel("<html><b>" + locusPanel.getErrorMessage() + "</b></html>"),cHyp);
			// Clearing the message after showing it means the next rebuild draws the hypothesis
			// table instead.
			locusPanel.setErrorMessage("");
		}else{
			Locus loc = locusPanel.getLocus();
			String locus = locusPanel.getLocusName();
			if (loc != null && DynamicParameters.instance().getMixResEnabled() && loc.numMixtures() > 0)
			{
				JLabel header1 = new JLabel("Mixture hypotheses");
				Font fnt = header1.getFont();
				Font newFnt = new Font(fnt.getName(), Font.BOLD, 12);
				header1.setFont(newFnt);
				add(header1,cHyp);
				cHyp.gridy++;
				for(int z = 0; z < loc.numContrib(); z++)
				{
					JLabel header2 = new JLabel("Contributor " + (z+1));
					header2.setFont(newFnt);
					add(header2,cContrib); cContrib.gridx++;
				}
				
				cContrib.gridy++;
				// Read after the header loop, so it equals 1 plus the locus's contributor count.
				cInclude.gridx = cContrib.gridx;
				JLabel header3 = new JLabel("Include");
				header3.setFont(newFnt);
				add(header3,cInclude); cInclude.gridy++;
				for(int i = 0; i < loc.numMixtures(); i++)
				{
					// Giving only the last row vertical weight packs all rows toward the top.
					if (i == loc.numMixtures()-1){
						cHyp.weighty=1;
					}
					add(new JLabel("Alternative hypothesis " + (i+1)),cHyp); cHyp.gridy++;
					Mixture mixture = loc.getMixture(i);
					cContrib.gridx = 1;
					boolean hasMPHT = false;
					for(int j = 0; j < mixture.numContrib(); j++)
					{
						Peak[] pks = mixture.getContrib(j);
						
						// Each contributor is read as a pair of peaks at indexes 0 and 1 and shown
						// as "call,call".
						if (pks[0].getCall().equals("MPHT") || pks[1].getCall().equals("MPHT")){
							hasMPHT = true;
						}
						JTextField temp = new JTextField(pks[0].getCall() + "," + pks[1].getCall());
						temp.setEditable(false);
						add(temp,cContrib);
						cContrib.gridx++;
					}
					cContrib.gridy++;
					// Hypotheses with an allele below MPHT can only be included when undetected alleles are assumed
					if (!hasMPHT || DynamicParameters.instance().getAssumeUndetectedAlleles()){
						JCheckBox includeCB = new JCheckBox();
						includeCB.setSelected(true);
						includeCB.setActionCommand("Include");
						add(includeCB,cInclude);
						includeCB.putClientProperty("locus", locus);
						// Stored so the listener can tell which locus and hypothesis the toggle
						// belongs to; the box always starts checked.
						includeCB.putClientProperty("mixInx", new Integer(i));
						includeCB.addActionListener(MainActionListener.instance());
					}else{
						mixture.setEnabled(false);
					}
					// Advanced even when no checkbox is added, which keeps each Include cell level
					// with its hypothesis row.
					cInclude.gridy++;
				}
			}
		}
		
		repaint();
		revalidate();
	}
}
