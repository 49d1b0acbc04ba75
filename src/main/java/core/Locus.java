/*
 * Holds the peaks seen at one locus and a list of candidate mixtures, where each Mixture pairs
 * peaks into contributor genotypes. After setNumContrib and addPeak calls, deconvolve() clears the
 * list and, by peak count, tests peak-height ratios against a threshold, appending one Mixture for
 * each genotype arrangement that passes. Callers then enable or suppress mixtures, and the
 * statistics methods (calcMixtureRatio, calcRMP, calcConstrainedCPI) read only the enabled ones.
 * Alleles that were not detected are shown by peaks with call "MPHT" and height MPHT. The
 * thresholds C, C1, C2 and the MPHT height are static, so every Locus shares them.
 */
package core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Describes a single locus.  Maintains a list of peaks, and has routines
 * to calculate CPIs and used dynamic parameters to determine to resolve a
 * locus into contributors.
 * Dependency: Peak, Mixture, Database, DynamicParameters, Statistics
 */

public class Locus {

    /**
     * Default peak-height-ratio threshold; each deconvolve routine starts from C, and C1 and C2
     * are working copies that the routines overwrite on every call and with the magnitude formula.
     */
    static double defaultC = 0.7;
    static double C = defaultC;
    static double C1 = defaultC;
    static double C2 = defaultC;
    /**
     * Height given to every peak created with call "MPHT", and the height assumed for an
     * undetected allele in the ratio tests.
     */
    static int defaultMPHT = 50;
    static int MPHT = defaultMPHT;

    /**
     * The peaks list stays null until the first addPeak, which is why several methods test it for
     * null; mixtures starts empty and deconvolve() replaces it with a new list.
     */
    private String name      = null;   // locus name as "FBI", "D3", "VWA" ...
    private ArrayList peaks  = null;   // array of peaks
    private ArrayList mixtures = new ArrayList(); // array of mixtures
    private int     numContrib = 0;    // number of contributors

    /**
     * Stores its own String copy of the locus name, which later keys every frequency lookup in the
     * Database.
     */
    public Locus( String _name ) {
        name = new String( _name );
    }

    /* --------------------------------------------------------------------------
     * findContributor()
     */
    public int findContributor( String call, int lastInx ) {
        //only searched when exactly one mixture is enabled
        if ( (numEnabledMixtures() == 0) || (numEnabledMixtures() > 1) ) return -1;
        else {
            // Works only when exactly one mixture is enabled and returns the index of the first
            // contributor after lastInx that has call as either allele, or -1; passing -1 starts
            // at contributor 0, and passing the previous result finds the next match.
            for ( int i=0; i<numMixtures(); i++ ) {
                Mixture mix = getMixture(i);
                if ( mix.isEnabled() ) {
                    //search the contributors following lastInx for the call
                    for ( int j=lastInx+1; j<mix.numContrib(); j++ ) {
                        Peak[] pks = mix.getContrib(j);
                        if ( pks[0].getCall().equals(call) || pks[1].getCall().equals(call) ) return j;
                    }
                }
            }
        }
        return -1;
    }

    /* --------------------------------------------------------------------------
     * suppressMixture()
     */
    public void suppressMixture( int mixInx ) {
        // Marks the mixture as disabled without removing it, so indices stay stable; an index out
        // of range makes ArrayList.get throw IndexOutOfBoundsException.
        Mixture mix = (Mixture) mixtures.get( mixInx );
        mix.setEnabled( false );
    }

    /* --------------------------------------------------------------------------
     * enableMixture()
     */
    public void enableMixture( int mixInx ) {
        Mixture mix = (Mixture) mixtures.get( mixInx );
        mix.setEnabled( true );
    }

    /* --------------------------------------------------------------------------
     * numPeaks()
     */
    public int numPeaks() {
        // Before any addPeak the list is null, which counts as zero peaks.
        if ( peaks == null ) return 0;
        return peaks.size();
    }

    /* --------------------------------------------------------------------------
     * getPeak()
     */
    public Peak getPeak( int inx ) {
        // An index at or past the end gives null instead of an exception.
        if ( inx >= peaks.size() ) return null;
        return (Peak) peaks.get( inx );
    }

    /* --------------------------------------------------------------------------
     * numEnabledMixtures()
     */
    public int numEnabledMixtures() {
        // Counts the enabled mixtures; findContributor needs exactly one, and calcMixtureRatio and
        // calcRMP accept at most one.
        int num = 0;
        for ( int i=0; i<mixtures.size(); i++ ) {
            Mixture mix = (Mixture) mixtures.get( i );
            if (mix.isEnabled()) num++;
        }
        return num;
    }

    /* --------------------------------------------------------------------------
     * calcMixtureRatio()
     */
    public double[] calcMixtureRatio() {
        // Returns null before any peak is added, and also when two or more mixtures are enabled,
        // when none is enabled, or when the list is empty; otherwise the single enabled mixture
        // computes the ratio.
        if (peaks == null) return null;

		if ( mixtures != null ) {
			if ( (numEnabledMixtures() <= 1) && (mixtures.size() != 0) ) {
				for ( int i=0; i<mixtures.size(); i++ ) {
					Mixture mix = (Mixture) mixtures.get( i );
					if ( mix.isEnabled() ) {
						return mix.calcMixtureRatio();
					}
				}
			}
		}
		else {
			return null;
		}
        return null;
    }

    /* --------------------------------------------------------------------------
     * calcRMP()
     */
    public double calcRMP( int contribInx, Database db ) {
        // Uses -1 to mean no result, in the same cases where calcMixtureRatio returns null; the
        // locus name is passed so the Mixture can look up allele frequencies in db for the chosen
        // contributor.
        if (peaks == null) return -1;

		if ( mixtures != null ) {
			if ( (numEnabledMixtures() <= 1) && (mixtures.size() != 0) ) {
				for ( int i=0; i<mixtures.size(); i++ ) {
					Mixture mix = (Mixture) mixtures.get( i );
					if ( mix.isEnabled() ) {
						return mix.calcRMP( contribInx, name, db );
					}
				}
			}
		}
		else{
			return -1;
		}
        return -1;
    }

    /* --------------------------------------------------------------------------
     * calcUnconstrainedCPI()
     */
    public double calcUnconstrainedCPI(Database db) {
        // An enabled mixture with an undetected allele, together with the
        // assume-undetected-alleles setting, makes every person included, so the result is 1.0.
        if (peaks == null) return -1;
        if ( hasMPHT() ) {
            if ( DynamicParameters.instance().getAssumeUndetectedAlleles() ) {
                return 1.0;
            }
        }

        // -1 marks that no frequency has been added yet, so a locus whose peak list is empty
        // returns -1.
        double unconstrCPI = -1;
        // The HashMap keeps each distinct call once, so two peaks with the same call add their
        // frequency only once to the sum p.
        HashMap calls = new HashMap();
        for (int j=0; j<peaks.size(); j++) {
                Peak peak = (Peak)peaks.get(j);
                calls.put(peak.getCall(),"");
        }
        Object[] keys = calls.keySet().toArray();
        for (int i=0; i<keys.length; i++) {
                if (unconstrCPI == -1) {
                        unconstrCPI = db.getFreq(name,(String)keys[i]);
                }
                else {
                        unconstrCPI += db.getFreq(name,(String)keys[i]);
                }
        }
        if (unconstrCPI == -1) {
                return -1;
        }
        // Returns p^2 + p(1-p)theta; for example frequencies 0.1 and 0.2 give p = 0.3, and with
        // theta 0.01 the result is 0.09 + 0.7*0.3*0.01 = 0.0921.
        return (unconstrCPI*unconstrCPI) + (1-unconstrCPI) * unconstrCPI * Statistics.theta;
    }

    /* --------------------------------------------------------------------------
     * hasMPHT()
     * Returns true if an enabled mixture of the locus contains at least one MPHT peak.
     */
    public boolean hasMPHT() {
        // Only enabled mixtures are scanned, so suppressing a mixture can change this answer and
        // with it the choice between constrained and unconstrained CPI.
        for (int j=0; j<mixtures.size(); j++) {
            Mixture mix = (Mixture) mixtures.get( j );
            if (mix.isEnabled()) {
                for (int i=0; i<mix.numContrib(); i++) {
                    Peak[] pks = mix.getContrib(i);
                    if ( pks[0].getCall().equals("MPHT") ) {
                        return true;
                    }
                    if ( pks[1].getCall().equals("MPHT") ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides whether calcConstrainedCPI may use the genotypes: it needs at least one enabled
     * mixture, and an enabled undetected allele is allowed only when the assume-undetected-alleles
     * setting is on; it does not require exactly one enabled mixture, so genotypes from several
     * enabled mixtures are merged.
     */
    public boolean shouldCalcConstrainedCPI() {
        if ( mixtures.size()==0 ) return false;  // no mixtures
        if ( numEnabledMixtures()==0 ) return false;
        if ( hasMPHT() ) {
            if ( DynamicParameters.instance().getAssumeUndetectedAlleles() ) {
                return true;
            }
            return false;
        }
        return true;
    }


    /* --------------------------------------------------------------------------
     * calcConstrainedCPI()
     */
    public double calcConstrainedCPI(Database db) {
        // Sums the frequencies of every distinct genotype in the enabled mixtures, falling back to
        // the unconstrained CPI when shouldCalcConstrainedCPI refuses.
        if (peaks == null) return -1;
        if ( mixtures == null ) return -1;  // no mixtures
        if ( !shouldCalcConstrainedCPI() ) return calcUnconstrainedCPI( db );

        ArrayList MPHTAssociated = new ArrayList();
        ArrayList allCalls = new ArrayList();
        String acalls[];
        double sumFreq, temp, dropout;
        String debugStr = "";
        // Keys are distinct "a/b" genotype strings; when one allele is MPHT it always comes first,
        // and off-ladder calls carry an "OL " prefix into the frequency lookups.
        String keys[] = generateCombinations();
        int numDoubleMPHTMix = 0;
        // Stays 1.0 when no genotype holds an MPHT allele; dropout is only used in that case
        // anyway.
        dropout = 1.0; //initialize to one in case there are not MPHT mixtures

        //create a list of all calls in this locus
        for (int i=0; i<keys.length; i++) {
                acalls = keys[i].split("/");
                // Collects each detected allele once; MPHT is left out because it has no database
                // frequency.
                if ( (!allCalls.contains(acalls[0])) && (!acalls[0].equals("MPHT")) ) allCalls.add(acalls[0]);
                if ( (!allCalls.contains(acalls[1])) && (!acalls[1].equals("MPHT")) ) allCalls.add(acalls[1]);
        }

        for (int i=0; i<keys.length; i++) {
                acalls = keys[i].split("/");
                // Counts genotypes whose two alleles are both undetected, and records the detected
                // partner of each genotype that has one undetected allele.
                if ( acalls[0].equals("MPHT") && acalls[1].equals("MPHT") ) numDoubleMPHTMix ++;
                if ( acalls[0].equals("MPHT") ) {
                        MPHTAssociated.add(acalls[1]);
                } else if ( acalls[1].equals("MPHT") ) {
                        MPHTAssociated.add(acalls[0]);
                }
        }

        //if any genotype contains an MPHT placeholder
        if ( (MPHTAssociated.size()>0) || (numDoubleMPHTMix>0) ) {
                sumFreq = 0;
                //add the frequencies from each call in the locus
                for (int c=0; c<allCalls.size(); c++) {
                        sumFreq += db.getFreq( name, (String) allCalls.get(c) );
                }
                //dropout is 1 minus the sum of frequencies of known alleles
                //NOTE - dropout is not adjusted for NumMPHTMixtures in this context
                dropout = 1-sumFreq;
        }

        // -1 means nothing has been added yet; the first term replaces it, and later terms add to
        // it.
        temp = -1.0;
        for (int i=0; i<keys.length; i++) {
                acalls = keys[i].split("/");
                boolean skip = false;
                //skip calls that contain mphtmix's
                if (acalls[0].equals("MPHT") || acalls[1].equals("MPHT")) {
                        skip = true;
                }
                if (!skip) {
                        if (!debugStr.equals("")) debugStr += " + ";
                        else {
                                debugStr = this.name + " Constrained CPI = ";
                        }
                        // A homozygote adds p^2 and a heterozygote adds 2pq; for example 12/14
                        // with 0.1 and 0.2 adds 0.04, and 12/12 adds 0.01, giving 0.05.
                        if (acalls[0].equals(acalls[1])) {
                                //homozygous genotype
                                if (temp == -1.0) {
                                        temp = db.getFreq(name, acalls[0]) * db.getFreq(name, acalls[1]);
                                }
                                else {
                                        temp += db.getFreq(name, acalls[0]) * db.getFreq(name, acalls[1]);
                                }
                                debugStr += "P("+acalls[0]+")^2";
                        }else {
                                //hetero genotype
                                if (temp == -1.0) {
                                        temp = 2.0 * db.getFreq(name, acalls[0]) * db.getFreq(name, acalls[1]);
                                }
                                else {
                                        temp += 2.0 * db.getFreq(name, acalls[0]) * db.getFreq(name, acalls[1]);
                                }
                                debugStr += "2*P("+acalls[0]+")*P("+acalls[1]+")";
                        }
                }
        }
        //for each genotype with one allele replaced by MPHT
        String MPHTAssociatedCall;
        for (int k=0; k<MPHTAssociated.size(); k++) {
                MPHTAssociatedCall = (String) MPHTAssociated.get(k);
                // Turns the -1 marker into 0 so that the first dropout term is not reduced by one.
                if (temp == -1.0) temp = 0.0;
                // Each one-undetected genotype adds 2 * dropout * p; for example a dropout of 0.4
                // and p = 0.1 add 0.08.
                temp += 2.0*dropout*db.getFreq(name, MPHTAssociatedCall);
                if (!debugStr.equals("")) debugStr += " + ";
                debugStr += "2*P("+MPHTAssociatedCall+")*dropoutFormula";
        }
        //for each genotype with both alleles replaced by MPHT
        for (int k=0; k<numDoubleMPHTMix; k++) {
                if (temp == -1.0) temp = 0.0;
                // Each genotype with both alleles undetected adds 2 * dropout^2, so a dropout of
                // 0.4 adds 0.32.
                temp += 2.0*dropout*dropout;
                if (!debugStr.equals("")) debugStr += " + ";
                debugStr += "2*dropoutFormula*dropoutFormula";
        }
        // Returns -1 only if no genotype key was produced at all.
        return temp;
    }

    /* --------------------------------------------------------------------------
     * generateCombinations()
     */
    public String[] generateCombinations() {
        // Builds one key per contributor of every enabled mixture; the HashMap removes duplicates
        // across contributors and mixtures, and the returned array follows HashMap order, not
        // sorted order.
        HashMap calls = new HashMap();
        for (int j=0; j<mixtures.size(); j++) {
            Mixture mix = (Mixture) mixtures.get( j );
            if (mix.isEnabled()) {
                for (int i=0; i<mix.numContrib(); i++) {
                    Peak[] pks = mix.getContrib(i);
                    String pk0_call = pks[0].getCall();
                    // The "OL " prefix is added only to the key text; the ordering tests below
                    // still use the raw calls.
                    if (pks[0].isOffLadder()) {
                            pk0_call = "OL " + pk0_call;
                    }
                    String pk1_call = pks[1].getCall();
                    if (pks[1].isOffLadder()) {
                            pk1_call = "OL " + pk1_call;
                    }
                    // An MPHT allele goes first; otherwise the numerically smaller call goes
                    // first, so 14/12 and 12/14 both become "12/14", and 9.3 sorts before 10.
                    if ( pks[0].getCall().equals("MPHT") ) {
                        calls.put( pk0_call + "/" + pk1_call, "" );
                    } else if ( pks[1].getCall().equals("MPHT") ) {
                        calls.put( pk1_call + "/" + pk0_call, "" );
                    } else if ( Double.parseDouble( pks[0].getCall() ) <=
                        Double.parseDouble( pks[1].getCall() ) ) {
                        calls.put( pk0_call + "/" + pk1_call, "" );
                    } else {
                        calls.put( pk1_call + "/" + pk0_call, "" );
                    }
                }
            }
        }

        String[] keys = (String[]) calls.keySet().toArray( new String[0] );
        return keys;
    }

    /* --------------------------------------------------------------------------
     * setNumContrib()
     */
    public void setNumContrib( int num ) {
        // Must be set before deconvolve(): fewer than two contributors makes it return at once,
        // and the one- and two-peak routines produce candidates only for exactly two.
        numContrib = num;
    }

    /* --------------------------------------------------------------------------
     * numContrib()
     */
    public int numContrib() {
        return numContrib;
    }

    /* --------------------------------------------------------------------------
     * getName()
     */
    public String getName() {
        return name;
    }

    /* --------------------------------------------------------------------------
     * addPeak( p ) adds a Peak, p, to the locus
     */
    public void addPeak( Peak p ) {
        // Creates the list lazily, which ends the null state that numPeaks, calcUnconstrainedCPI
        // and deconvolve test for.
        if ( peaks == null ) peaks = new ArrayList();
        peaks.add( p );
    }

	/* --------------------------------------------------------------------------
     * addPeak( call, ph ) adds a Peak with fields "call" and "ph" to the locus
     */
    public void addPeak( String call, double ph ) {
        // The other addPeak overloads build a Peak from the call and height, set the off-ladder
        // flag when one is given, and add it through addPeak(Peak).
        this.addPeak( new Peak( call, ph ) );
    }

    /* --------------------------------------------------------------------------
     * addPeak( call, ph, offLadder ) adds a Peak with fields "call"
     * and "ph" to the locus
     */
    public void addPeak( String call, double ph, boolean offLadder ) {
        Peak p = new Peak( call, ph );
        p.setOffLadder( offLadder );
        this.addPeak( p );
    }

	/* --------------------------------------------------------------------------
     * addPeak( call, ph ) adds a Peak with fields "call" and "ph" to the locus
     */
    public void addPeak( String call, String ph ) {
        this.addPeak( new Peak( call, ph ) );
    }

    /* --------------------------------------------------------------------------
     * addPeak( call, ph, offLadder ) adds a Peak with fields "call"
     * and "ph" to the locus
     */
    public void addPeak( String call, String ph, boolean offLadder ) {
        Peak p = new Peak( call, ph );
        p.setOffLadder( offLadder );
        this.addPeak( p );
    }

    /* --------------------------------------------------------------------------
     * numMixtures()
     */
    public int numMixtures() {
        // Counts all mixtures, whether enabled or suppressed.
        return mixtures.size();
    }

    /* --------------------------------------------------------------------------
     * getMixture()
     */
    public Mixture getMixture( int mixInx ) {
        // preconditions
        if ( (mixtures == null) || (mixInx >= numMixtures()) ) {
            // Returns null for an index past the end instead of throwing; a negative index still
            // reaches ArrayList.get.
            return null;
        }

        // return mixture entry
        return (Mixture) mixtures.get( mixInx );
    }

    /* --------------------------------------------------------------------------
     * deconvolveFourPeaks()
     */
    private void deconvolveFourPeaks() {

        // Resets the working thresholds, because an earlier run or the magnitude formula may have
        // changed them.
        C1 = C;
        C2 = C;

        //find peak #1 (the highest peak)
        int ipeak3 = 0;
        // Picks the highest of the four peaks; the >= test means that a tie goes to the later
        // index.
        for (int j=0; j<4; j++) {
            Peak peak_j = (Peak) peaks.get(j);
            Peak peak3 = (Peak) peaks.get(ipeak3);
            double ph_j = peak_j.getHeight();
            double ph_peak3 = peak3.getHeight();
            if (ph_j >= ph_peak3) ipeak3 = j;
        }
        //find peak #2
        int ipeak2 = 0;
        // Seeds the search with the first index that is not the highest, then keeps the tallest of
        // the rest as the second highest.
        for (int j=0; j<4; j++) {
            if (j != ipeak3) {
                ipeak2 = j;
                break;
            }
        }
        for (int j=0; j<4; j++) {
            if (j != ipeak3) {
                Peak peak_j = (Peak) peaks.get(j);
                Peak peak2 = (Peak) peaks.get(ipeak2);
                double ph_j = peak_j.getHeight();
                double ph_peak2 = peak2.getHeight();
                if (ph_j >= ph_peak2) ipeak2 = j;
            }
        }
        //find peak #3
        int ipeak1 = 0;
        // Same selection again among the two indices that remain, giving the third highest.
        for (int j=0; j<4; j++) {
            if ((j!=ipeak3) && (j!=ipeak2)) {
                ipeak1 = j;
                break;
            }
        }
        for (int j=0; j<4; j++) {
            if ((j!=ipeak3) && (j!=ipeak2)) {
                Peak peak_j = (Peak) peaks.get(j);
                Peak peak1 = (Peak) peaks.get(ipeak1);
                double ph_j = peak_j.getHeight();
                double ph_peak1 = peak1.getHeight();
                if (ph_j >= ph_peak1) ipeak1 = j;
            }
        }
        //find peak #4 (the lowest peak)
        int ipeak0 = 0;
        // The one index not yet taken is the lowest peak.
        for (int j=0; j<4; j++) {
            if ((j!=ipeak3) && (j!=ipeak2) && (j!=ipeak1)) {
                ipeak0 = j;
                break;
            }
        }

        //get peaks
        Peak peak3 = (Peak) peaks.get(ipeak3);
        Peak peak2 = (Peak) peaks.get(ipeak2);
        Peak peak1 = (Peak) peaks.get(ipeak1);
        Peak peak0 = (Peak) peaks.get(ipeak0);
        double ph_peak3 = peak3.getHeight();
        double ph_peak2 = peak2.getHeight();
        double ph_peak1 = peak1.getHeight();
        double ph_peak0 = peak0.getHeight();

        // Writes the sorted heights and the current threshold to standard output on every run.
        String debugStr = "C1: "+C1+" Peak4: "+ph_peak3+" Peak3: "+ph_peak2+" Peak2: "+ph_peak1+" Peak1: "+ph_peak0+"\n";
        System.out.println(debugStr);

        debugStr = "Magnitude-Specific PHR: " + DynamicParameters.instance().getMagnitudePHRbutton();
        System.out.println(debugStr);

        // With magnitude-specific ratios, each threshold is 0.059 * ln(mean height of the pair) +
        // 0.36; heights 1000 and 800 give 0.059 * ln(900) + 0.36, about 0.761.
        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak3 + ph_peak2) / 2.0 ) + 0.36;
            C2 = 0.059 * Math.log( (ph_peak1 + ph_peak0) / 2.0 ) + 0.36;
        }

        //Case-1 (C/U,C/U) (ABCD)
        if ( (ph_peak2/ph_peak3 >= C1) && (ph_peak0/ph_peak1 >= C2) ) {
            // The first two peaks form contributor 0 and the last two contributor 1; every case
            // that passes appends its own candidate, so zero to three mixtures can result.
            addMixtureDecon(peak3,peak2,peak1,peak0);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak3 + ph_peak1) / 2.0 ) + 0.36;
            C2 = 0.059 * Math.log( (ph_peak2 + ph_peak0) / 2.0 ) + 0.36;
        }

        //Case-2 (C/U,C/U) (ACBD)
        if ( (ph_peak1/ph_peak3 >= C1) && (ph_peak0/ph_peak2 >= C2) ) {
            addMixtureDecon(peak3,peak1,peak2,peak0);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak3 + ph_peak0) / 2.0 ) + 0.36;
            C2 = 0.059 * Math.log( (ph_peak2 + ph_peak1) / 2.0 ) + 0.36;
        }

        //Case-3 (C/U,C/U) (ADBC)
        if ( (ph_peak0/ph_peak3 >= C1) && (ph_peak1/ph_peak2 >= C2) ) {
            addMixtureDecon(peak3,peak0,peak2,peak1);
        }
    }//deconvolveFourPeaks()

    /* --------------------------------------------------------------------------
     * deconvolveThreePeaks()
     */
    private void deconvolveThreePeaks() {

        // Peaks are ranked as in the four-peak routine: peak2 is the highest, then peak1, then
        // peak0, with ties going to the later index.
        C1 = C;
        C2 = C;

        //find peak #1 (the highest peak)
        int ipeak2 = 0;
        for (int j=0; j<3; j++) {
            Peak peak_j = (Peak) peaks.get(j);
            Peak peak2 = (Peak) peaks.get(ipeak2);
            double ph_j = peak_j.getHeight();
            double ph_peak2 = peak2.getHeight();
            if (ph_j >= ph_peak2) ipeak2 = j;
        }
        //find peak #2
        int ipeak1 = 0;
        for (int j=0; j<3; j++) {
            if (j != ipeak2) {
                ipeak1 = j;
                break;
            }
        }
        for (int j=0; j<3; j++) {
            if (j != ipeak2) {
                Peak peak_j = (Peak) peaks.get(j);
                Peak peak1 = (Peak) peaks.get(ipeak1);
                double ph_j = peak_j.getHeight();
                double ph_peak1 = peak1.getHeight();
                if (ph_j >= ph_peak1) ipeak1 = j;
            }
        }
        //find peak #3
        int ipeak0 = 0;
        for (int j=0; j<3; j++) {
            if ((j!=ipeak2) && (j!=ipeak1)) {
                ipeak0 = j;
                break;
            }
        }
        //get the peaks
        Peak peak2 = (Peak) peaks.get(ipeak2);
        Peak peak1 = (Peak) peaks.get(ipeak1);
        Peak peak0 = (Peak) peaks.get(ipeak0);
        double ph_peak2 = peak2.getHeight();
        double ph_peak1 = peak1.getHeight();
        double ph_peak0 = peak0.getHeight();

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak1 + ph_peak0) / 2.0 ) + 0.36;
        }

        //Case-1 (C,C)
        if (ph_peak0/ph_peak1 >= C1) {
            addMixtureDecon(peak2,peak2,peak1,peak0);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + ph_peak1 + ph_peak0) / 6.0 ) + 0.36;
        }

        //Case-2 (U,C) (ABC)
        if ( Math.min(ph_peak2,ph_peak1+ph_peak0) / Math.max(ph_peak2,ph_peak1+ph_peak0) >= C1) {
            addMixtureDecon(peak2,peak1,peak2,peak0);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + ph_peak1 + ph_peak0) / 6.0 ) + 0.36;
        }

        //Case-2 (U,C) (BAC)
        if ( Math.min(ph_peak1,ph_peak2+ph_peak0) / Math.max(ph_peak1,ph_peak2+ph_peak0) >= C1) {
            addMixtureDecon(peak2,peak1,peak1,peak0);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + ph_peak1) / 2.0 ) + 0.36;
        }

        //Case-3 (C,U) (ABB)
        if ( ph_peak1/ph_peak2 >= C1) {
            addMixtureDecon(peak2,peak1,peak0,peak0);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + ph_peak1) / 2.0 ) + 0.36;
            C2 = 0.059 * Math.log( (ph_peak0 + MPHT) / 2.0 ) + 0.36;
        }

        //Case-4 (C,C/O) (AAB)
        if ( (ph_peak1/ph_peak2 >= C1) && (MPHT/ph_peak0 >= C2) ) {
            // A null argument becomes a new MPHT peak inside addMixtureDecon.
            addMixtureDecon(peak2,peak1,peak0,null);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + ph_peak0) / 2.0 ) + 0.36;
            C2 = 0.059 * Math.log( (ph_peak1 + MPHT) / 2.0 ) + 0.36;
        }

        //Case-5 (C,C/O) (ACA)
        if ( (ph_peak0/ph_peak2 >= C1) && (MPHT/ph_peak1 >= C2) ) {
            addMixtureDecon(peak2,peak0,peak1,null);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + ph_peak0) / 2.0 ) + 0.36;
        }

        //Case-6 (U,C) (ACC)
        if ( ph_peak0/ph_peak2 >= C1) {
            addMixtureDecon(peak2,peak0,peak1,peak1);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + ph_peak1 + ph_peak0) / 6.0 ) + 0.36;
        }

        //Case-7 (U,C) (ACB)
        if ( Math.min(ph_peak0,ph_peak2+ph_peak1) / Math.max(ph_peak0,ph_peak2+ph_peak1) >= C1) {
            addMixtureDecon(peak2,peak0,peak1,peak0);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + ph_peak0) / 2.0 ) + 0.36;
            C2 = 0.059 * Math.log( (ph_peak1 + MPHT) / 2.0 ) + 0.36;
        }

        //Case-8 (C,C/O) (ACB)
        if ( (ph_peak0/ph_peak2 >= C1) && (MPHT/ph_peak1 >= C2) ) {
            addMixtureDecon(peak2,peak0,peak1,null);
        }

        if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
            C1 = 0.059 * Math.log( (ph_peak2 + MPHT) / 2.0 ) + 0.36;
            C2 = 0.059 * Math.log( (ph_peak1 + ph_peak0) / 2.0 ) + 0.36;
        }

        //Case-9 (C/O,C) (ABA)
        if ( (MPHT/ph_peak2 >= C1) && (ph_peak0/ph_peak1 >= C2) ) {
            // The highest peak here is paired with an undetected allele, so it must itself be no
            // taller than MPHT/C1.
            addMixtureDecon(peak2,null,peak1,peak0);
        }
    }//deconvolveThreePeaks()

    /* --------------------------------------------------------------------------
     * deconvolveTwoPeaks()
     */
    private void deconvolveTwoPeaks() throws Exception {

        C1 = C;
        C2 = C;

        //a. find H
        int ipeak1 = -1;
        int ipeak0 = -1;
        Peak peak0 = (Peak) peaks.get(0);
        Peak peak1 = (Peak) peaks.get(1);
        double ph_0 = peak0.getHeight();
        double ph_1 = peak1.getHeight();

        // Equal heights make index 1 the higher peak.
        if ( ph_0 > ph_1 )
        {
            ipeak1 = 0;
            ipeak0 = 1;
        }
        else
        {
            ipeak1 = 1;
            ipeak0 = 0;
        }

        peak1 = (Peak) peaks.get(ipeak1);
        peak0 = (Peak) peaks.get(ipeak0);
        double ph_peak1 = peak1.getHeight();
        double ph_peak0 = peak0.getHeight();

        // Only a two-contributor locus gets candidates here; with any other count the mixture list
        // stays empty.
        if ( numContrib() == 2 )
        {
           //Case-1 (C/U,C/U) (AA)
           addMixtureDecon(peak1,peak1,peak0,peak0);

           //Case-2 (C/U,C/U) (AAB)
           addMixtureDecon(peak1,peak1,peak1,peak0);

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak1 + ph_peak0 + MPHT) / 6.0 ) + 0.36;
           }

           //Case-3 (C/U,C/U) (ABB)
           if ( Math.min(ph_peak1,ph_peak0+MPHT) / Math.max(ph_peak1,ph_peak0+MPHT) >= C1) {
               // Checks the highest peak against the lower peak plus an undetected allele of
               // height MPHT, as min over max.
               addMixtureDecon(peak1,peak0,peak1,null);
           }

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak1 + MPHT) / 2.0 ) + 0.36;
               C2 = 0.059 * Math.log( (ph_peak0 + MPHT) / 2.0 ) + 0.36;
           }

           //Case-4 (C/O,C/O) (AB)
           if (  (MPHT/ph_peak1 >= C1) && (MPHT/ph_peak0 >= C2) ) {
               addMixtureDecon(peak1,null,peak0,null);
           }

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak1 + MPHT) / 2.0 ) + 0.36;
           }

           //Case-5 (C/O,C/O) (ABB)
           if ( MPHT/ph_peak1 >= C1) {
               addMixtureDecon(peak1,null,peak0,peak0);
           }

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak1 + ph_peak0) / 2.0 ) + 0.36;
           }

           //Case-6 (C,C) (AB)
           if ( ph_peak0/ph_peak1 >= C1 ) {
               addMixtureDecon( peak1, peak0, peak1, peak0 );
           }

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak0 + MPHT) / 2.0 ) + 0.36;
           }

           //Case-7 (C,C/O) (AA)
           if ( MPHT/ph_peak0 >= C1) {
               addMixtureDecon(peak1,peak1,peak0,null);
           }

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak0 + MPHT) / 2.0 ) + 0.36;
           }

           //Case-8 (C/O,C) (AB)
           if ( MPHT/ph_peak0 >= C1) {
               addMixtureDecon( peak1, peak0, peak0, null );
           }

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak1 + ph_peak0 + MPHT) / 6.0 ) + 0.36;
           }

           //Case-9 (U,C/O) (AAB)
           if ( ph_peak0/(ph_peak1+MPHT) >= C1) {
               addMixtureDecon( peak1, peak0, peak0, null );
           }

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak1 + ph_peak0) / 2.0 ) + 0.36;
           }

           //Case-10 (U,C)
           if ( ph_peak0/ph_peak1 >= C1) {
               addMixtureDecon(peak1,peak0,null,null);
           }
       }

    } //deconvolveTwoPeaks()

    /* --------------------------------------------------------------------------
     * deconvolveOnePeak()
     */
    private void deconvolveOnePeak() {

        // As with two peaks, candidates are produced only for exactly two contributors.
        C1 = C;
        C2 = C;

        //a. get H
        Peak peak0 = (Peak) peaks.get( 0 );
        double ph_peak0 = peak0.getHeight();

        // The first three arrangements are appended with no height test.
        if ( numContrib() == 2 )
        {
           //Case-1 (C,C)
           addMixtureDecon(peak0,peak0,peak0,peak0);

           //Case-2 (C,C/O)
           addMixtureDecon(peak0,peak0,null,null);

           //Case-3 (C,C)
           addMixtureDecon(peak0,peak0,peak0,null);

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak0 + MPHT) / 2.0 ) + 0.36;
           }

           //Case-4a (C/O,C)
           if ( (MPHT/ph_peak0 >= C1) ||
                (Math.min(MPHT,ph_peak0-MPHT)/Math.max(MPHT,ph_peak0-MPHT) >= C1) ) {
               addMixtureDecon(peak0,null,peak0,null);
           }

           if ( DynamicParameters.instance().getMagnitudePHRbutton() ) {
               C1 = 0.059 * Math.log( (ph_peak0 + MPHT) / 2.0 ) + 0.36;
           }

           //Case-5 (C/O,C/O)
           if ( MPHT/ph_peak0 >= C1) {
               addMixtureDecon(peak0,null,null,null);
           }
       }
    }// deconvolveOnePeak()

    /* --------------------------------------------------------------------------
     * addMixtureDecon()
     */
    private void addMixtureDecon( Peak peaka, Peak peakb, Peak peakc, Peak peakd ) {
        // Each null slot gets its own new MPHT peak; peaka with peakb form contributor 0 and peakc
        // with peakd form contributor 1, and the mixture is appended to the current list.
        Mixture mixture = new Mixture();
        if ( peaka == null ) peaka = new Peak("MPHT", Locus.MPHT);
        if ( peakb == null ) peakb = new Peak("MPHT", Locus.MPHT);
        if ( peakc == null ) peakc = new Peak("MPHT", Locus.MPHT);
        if ( peakd == null ) peakd = new Peak("MPHT", Locus.MPHT);
        mixture.addContrib(peaka, peakb);
        mixture.addContrib(peakc, peakd);
        mixtures.add( mixture );

    }// addMixtureDecon()

    /* --------------------------------------------------------------------------
     * addMixtureDecon()
     */
    private void addMixtureDecon(Peak peaka, Peak peakb) {
        // Builds a mixture that has only one contributor, made of the two given peaks.
        Mixture mixture = new Mixture();
        if ( peaka == null ) peaka = new Peak("MPHT", Locus.MPHT);
        if ( peakb == null ) peakb = new Peak("MPHT", Locus.MPHT);
        mixture.addContrib(peaka, peakb);
        mixtures.add( mixture );
    }// addMixtureDecon()

    /* --------------------------------------------------------------------------
     * updateMixtures()
     */
    public void updateMixtures() {
        // Appends a single-contributor mixture for one or two peaks without clearing the existing
        // list; with two peaks the lower goes first, and any other peak count adds nothing.
        int ipeak1 = -1;
        int ipeak0 = -1;
        // 2 peaks
        if(peaks.size() == 2){
            Peak peak0 = (Peak) peaks.get(0);
            Peak peak1 = (Peak) peaks.get(1);
         double ph_0 = peak0.getHeight();
         double ph_1 = peak1.getHeight();
         //  a. make peak1 the highest peak
            if ( ph_0 > ph_1 )
            {
                ipeak1 = 0;
                ipeak0 = 1;
            } else {
                ipeak1 = 1;
                ipeak0 = 0;
            }
         peak1 = (Peak) peaks.get(ipeak1);
         peak0 = (Peak) peaks.get(ipeak0);
            addMixtureDecon(peak0, peak1);
        } // if (numPeaks = 2)
        // 1 peak
        else if(peaks.size()==1){
            Peak peak0 = (Peak) peaks.get(0);
            // One peak is treated as a homozygote, the same peak being used for both alleles.
            addMixtureDecon(peak0, peak0);
        } // if (numPeaks = 1)
        return;
    }// updateMixtures()

    /* --------------------------------------------------------------------------
     * deconvolve()
     */
    public void deconvolve() throws Exception {
        // These early returns happen before the list is cleared, so earlier mixtures survive when
        // there are fewer than two contributors or no peaks.
        if(this.numContrib() < 2) return;
        if (peaks == null) return;
        // Replaces the list, so enable and suppress settings and indices from an earlier run no
        // longer apply.
        this.mixtures = new ArrayList();
        // Each contributor can show at most two alleles; for example five peaks with two
        // contributors throw here.
        if ( peaks.size() > 2*numContrib() ) throw new Exception("Too many peaks to resolve this locus into " +
            numContrib() + " contributor(s)");
        // Five or more peaks are possible only with three or more contributors and leave the new
        // list empty.
        if ( peaks.size() >= 5 ) return;
        if ( peaks.size() == 4 ) deconvolveFourPeaks();
        else if ( peaks.size() == 3 ) deconvolveThreePeaks();
        else if ( peaks.size() == 2 ) deconvolveTwoPeaks();
        else deconvolveOnePeak();
    }

    /* --------------------------------------------------------------------------
     * deconvolveDynamic()
     */
    public void deconvolveDynamic() {
        // Fills an array of twice the contributor count with peak indices, using -1 for slots past
        // the last peak.
        int maxPeaks = this.numContrib() * 2;
        int[] peakInxList = new int[maxPeaks];
        for ( int i=0; i<maxPeaks; i++ ) {
            if ( i < peaks.size() ) peakInxList[i] = i;
            else peakInxList[i] = -1;
        }

        // Compares the heights of the peaks at positions i and j, skipping -1 slots, and swaps the
        // slot entries when the later peak is taller.
        for ( int i=0; i<maxPeaks; i++ ) {
            if ( peakInxList[i] == -1 ) continue;
            for ( int j=i; j<maxPeaks; j++ ) {
                if ( peakInxList[j] == -1 ) continue;
                if ( ((Peak)peaks.get(i)).getHeight() < ((Peak)peaks.get(j)).getHeight() ) {
                    int temp = peakInxList[i];
                    peakInxList[i] = peakInxList[j];
                    peakInxList[j] = temp;
                }
            }
        }
    }

}  // Locus end
