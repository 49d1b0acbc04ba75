package core;

import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Minimum peak height threshold field of the main panel. It is usable only while mixture
 * resolution is enabled, and any edit asks for a new deconvolution.
 */
public class MPHTJTextField extends JTextField implements Observer, Subject {

    private ArrayList observers = new ArrayList();

    public MPHTJTextField(int columns) {
        super(columns);
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { edited(); }
            public void removeUpdate(DocumentEvent e) { edited(); }
            public void changedUpdate(DocumentEvent e) { edited(); }
        });
    }

    private void edited() {
        DynamicParameters.instance().setDeconvolutionNeeded(true);
        notifyObservers();
    }

    public void attach(Observer _o) {
        observers.add(_o);
    }

    public void detach(Observer _o) {
        observers.remove(_o);
    }

    public void notifyObservers() {
        for (int i = 0; i < observers.size(); i++) {
            ((Observer) observers.get(i)).update();
        }
    }

    public void update() {
        setEnabled(DynamicParameters.instance().getMixResEnabled());
    }
}
