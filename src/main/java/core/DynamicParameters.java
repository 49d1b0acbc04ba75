package core;

import java.util.ArrayList;

/**
 * Keeps track of the dynamic parameters employed in the UI that might change during an analysis session.
 */
public class DynamicParameters implements Subject {

	/**
	 * Eager singleton, created when the class loads.
	 */
	private static DynamicParameters dp = new DynamicParameters();
	private boolean isDeconNeeded = false; // decon not needed
	private boolean mixResEnabled = false; // single source
	private boolean assumeUndetectedAlleles = false; // all alleles determined
	private boolean reportCPI = true; // report as CPI
	private boolean thetaHomoOnly = true; //by default using theta-hom only
	private boolean magnitudePHR = false;
	private String notation = "English";
	
	private DynamicParameters(){}
	public static DynamicParameters instance(){
		return dp;
	}
	
	/**
	 * Observers are notified in attach order. One attached twice is notified twice, and detach
	 * removes only the first entry.
	 */
	private ArrayList observers = new ArrayList();
	public void attach(Observer _o){
		observers.add(_o);
	}
	public void detach(Observer _o){
		observers.remove(_o);
	}
	public void notifyObservers(){
		// size() is re-read each pass, so an observer attached during update() is also notified in
		// this pass. Detaching during update() can skip the next observer.
		for(int i=0; i<observers.size(); ++i){
			Observer o = (Observer) observers.get(i);
			o.update();
		}
	}
	
	/**
	 * @return the isDeconNeeded
	 */
	public boolean isDeconvolutionNeeded() {
		return isDeconNeeded;
	}
	/**
	 * @param val the isDeconNeeded to set
	 */
	public void setDeconvolutionNeeded(boolean val) {
		// This setter and the other unnotifying ones below do not call notifyObservers; observers
		// see the new value only on the next notification.
		isDeconNeeded = val;
	}
	/**
	 * @param val the mixResEnabled to set
	 */
	public void setMixResEnabled(boolean val) {
		// Notifies only on an actual change.
		if(mixResEnabled != val){
			mixResEnabled = val;
			notifyObservers();
			// Observers run before this reset, so during update() they still see the old
			// magnitudePHR; the reset itself sends no notification.
			if(!mixResEnabled) //reset magnitude analysis button if previously set
				magnitudePHR = false;
		}
	}
	
	/**
	 * @return the mixResEnabled
	 */
	public boolean getMixResEnabled() {
		return mixResEnabled;
	}
	/**
	 * @param val the assumeUndetectedAlleles to set
	 */
	public void setAssumeUndetectedAlleles(boolean val) {
		this.assumeUndetectedAlleles = val;
	}
	/**
	 * @return the assumeUndetectedAlleles
	 */
	public boolean getAssumeUndetectedAlleles() {
		return this.assumeUndetectedAlleles;
	}
	
	/**
	 * @param not notation
	 */
	public void setNotation(String not){
		// Notifies only when the notation actually changes.
		if(!not.equals(this.notation)){
			this.notation = not;
			notifyObservers();
		}
	}
	
	/**
	 * 
	 * @return notation
	 */
	public String getNotation(){
		return this.notation;
	}
	
	/**
	 * @param val
	 */
	public void setMagnitudePHRbutton(boolean val){
		if(val != this.magnitudePHR){
			this.magnitudePHR = val;
			notifyObservers();
		}
	}
	
	/**
	 * 
	 * @return boolean for the specific setting, false by default
	 */
	public boolean getMagnitudePHRbutton(){
		return this.magnitudePHR;
	}
	
	/**
	 * @param val
	 */
	public void setThetaHomoButton(boolean val){
		this.thetaHomoOnly = val;
	}
	
	/**
	 * 
	 * @return boolean for the specific setting, true by default
	 */
	public boolean getThetaHomoButton(){
		return this.thetaHomoOnly;
	}

	/**
	 * @param val
	 */
	public void setReportCPIbutton(boolean val){
		this.reportCPI = val;
	}
	
	/**
	 * 
	 * @return boolean for the specific setting, true by default
	 */
	public boolean getReportCPIbutton(){
		return this.reportCPI;
	}

}
