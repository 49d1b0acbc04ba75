/*
 * Check box that is enabled only while mixture evidence is on and is cleared and disabled
 * otherwise.
 */
package core;

import javax.swing.JCheckBox;

public class MPHJCheckBox extends JCheckBox implements Observer {
    public void update() {
	if(DynamicParameters.instance().getMixResEnabled()) {
	    setEnabled(true);
	} else {
	    setSelected(false);
	    setEnabled(false);
	}
    }
}
