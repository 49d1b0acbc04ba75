package core;

/**
 * Peak height ratio (PHR) field of the main panel. It behaves as the MPHT field does: usable only
 * while mixture resolution is enabled, and any edit asks for a new deconvolution.
 */
public class CJTextField extends MPHTJTextField {

    public CJTextField(int columns) {
        super(columns);
    }
}
