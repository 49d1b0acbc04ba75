/*
 * Starts disabled; each update enables it and colors it blue only when deconvolution is needed,
 * with label text chosen by that flag and whether mixture resolution is on.
 */
package core;

import java.awt.Color;

import javax.swing.JButton;

public class UpdateStatsButton extends JButton implements Observer {
  public UpdateStatsButton(String text) {
    super(text);
    setEnabled(false);
  }

  public void update() {
    boolean enable = DynamicParameters.instance().isDeconvolutionNeeded();
    setEnabled(enable);
    if (enable == false) {
      setForeground(Color.black);
      if (DynamicParameters.instance().getMixResEnabled()) {
        setText("Mixture resolved");
      }
      else {
        setText("Update statistics");
      }
    }
    else {
      setForeground(new Color(20,75,200));
      if (DynamicParameters.instance().getMixResEnabled()) {
        setText("Click here to resolve mixture");
      }
      else {
        setText("Update statistics");
      }
    }
  }
}
