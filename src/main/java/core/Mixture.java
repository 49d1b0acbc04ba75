package core;

import java.util.ArrayList;

/**
 * Holds the contributor genotypes at one locus as two-Peak arrays. A call of "MPHT" marks a
 * missing peak.
 */
public class Mixture
{
    private ArrayList contribs = new ArrayList();
    private boolean enabled = true;
    
    public Mixture()
    {
    }
    
    public void setEnabled(boolean enable)
    {
        enabled = enable;    
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    /**
     * The pair is stored in ascending numeric order of call, with "MPHT" sorting as -1 so it comes
     * first. For example, calls "12" and "9" are stored as {9, 12}, and equal calls keep peakb
     * first. Any other non-numeric call throws NumberFormatException.
     */
    public void addContrib(Peak peaka, Peak peakb)
    {
    	double call_a = -1;
    	double call_b = -1;
		if(!peaka.getCall().equals("MPHT"))
			call_a = Double.parseDouble(peaka.getCall());
		if(!peakb.getCall().equals("MPHT"))
			call_b = Double.parseDouble(peakb.getCall());
        if(call_a < call_b)
        {
            Peak[] contrib = {peaka, peakb};
            contribs.add(contrib);
        }
        else
        {
            Peak[] contrib = {peakb, peaka};
            contribs.add(contrib);
        }
    }
    
    public Peak[] getContrib(int inx)
    {
        return (Peak[])contribs.get(inx);
    }
    
    public int numContrib()
    {
        return contribs.size();
    }
    
    /**
     * Counts the "MPHT" peaks in one contributor's pair, from 0 to 2.
     */
    public int numMPHT(int contribInx)
    {
    	int num = 0;
    	Peak[] pks = (Peak[])contribs.get(contribInx);
        for(int i = 0; i < pks.length; ++i)
        	if(pks[i].getCall().equals("MPHT"))
        		++num;
    	return num;
    }
    
    /**
     * Returns -1 when contribInx has no contributor, or when undetected alleles are not assumed
     * and either peak is "MPHT". Each pair is read as exactly two peaks.
     */
    public double calcRMP(int contribInx, String locus, Database db)
    {
    	// check to make sure that the contributor exists
        if(contribInx+1 > contribs.size())
            return -1;
        // get the contributors array of Peak objects
        Peak[] pks = (Peak[])contribs.get(contribInx);

        // This is the dropout probability, it will be set later on and
        // used in place of the missing allele's frequency if the assume
        // undetected alleles option is on and there are missing peak(s)
        double dropout = 1.0;
    	
        // If we are *not* assuming undetected alleles, then we ignore the
        // locus if any of the peaks are missing.
        // An MPHT is a missing peak and is represented in the Peak's 
        // call string as "MPHT".
        if(!DynamicParameters.instance().getAssumeUndetectedAlleles())
        {
        	if(pks[0].getCall().equals("MPHT") || pks[1].getCall().equals("MPHT")) 
            		return -1;
		}
		
		// this is the section where we are assuming undetected alleles.
		// We need to determine what the dropout probability is.
		else
		{
			if(pks[0].getCall().equals("MPHT") || pks[1].getCall().equals("MPHT")) 
            		{
                		// make a list of all the alleles in this mixture's contributors
                		ArrayList allCalls = new ArrayList();
                		// go through all the contributors
                		for(int c = 0; c < contribs.size(); ++c)
                		{
                    			// get the contributors returned Peak array (should be size 2)
                    			Peak[] cPks = (Peak[])contribs.get(c);
                    
	                    		// check the first peak for an MPHT
                    			String call = cPks[0].getCall();
                    			if(!call.equals("MPHT") && !allCalls.contains(call))
                        		    allCalls.add(call);
                    
                    			// check the second peak for an MPHT
                    			call = cPks[1].getCall();
                    			if(!call.equals("MPHT") && !allCalls.contains(call))
                        		    allCalls.add(call);
                		}
		
                		// now we find the sum of the frequencies
                		double sumFreq = 0.0;
                		for(int c = 0; c < allCalls.size(); ++c)
		                {
                    			sumFreq += db.getFreq(locus, (String)allCalls.get(c));
                		}
		
                		// finally we set the dropout to 1.0 - sumFreq
                		dropout = 1.0 - sumFreq;
            		}
		}

        // Now that we only have cases of there being a complete genotype 
        // and cases where there is an MPHT, we will have to treat them differently.
	    
        // here we check the two potential MPHT's homozygous, heterozygous, or MPHT and no MPHT.
        double pi = db.getFreq(locus, pks[0].getCall());
        double pj = db.getFreq(locus, pks[1].getCall());

        if(DynamicParameters.instance().getAssumeUndetectedAlleles())
        {
            if(pks[0].getCall().equals("MPHT") && !pks[1].getCall().equals("MPHT"))  // MPHT and no MPHT case
            {
                pi = dropout;
            }
            else if(pks[1].getCall().equals("MPHT") && !pks[0].getCall().equals("MPHT")) //ditto
            {
                pj = dropout;
            }
            else if(pks[1].getCall().equals("MPHT") && pks[0].getCall().equals("MPHT"))  // two MPHTs
            {
                // When both peaks are missing, the result is 2*d*d. For example, d = 0.7 gives
                // 0.98.
                return (2*(dropout*dropout));
            }
        }

        // now calculate the match probability
        double result = -1;
        // Homozygous 
        if(pks[0].getCall().equals(pks[1].getCall()))
        {
            // "Siblings" and "Random" pick their formulas, and any other group uses F. For
            // example, Random with pi = 0.1 and theta = 0.01 gives 0.01 + 0.1*0.9*0.01 = 0.0109.
            if(Statistics.group.equals("Siblings"))
                result = (1 + 2*pi + pi*pi) / 4;
            else if(Statistics.group.equals("Random"))
                result = pi*pi + pi*(1 - pi)*Statistics.theta;
            else
                result = (pi*pi) + (4*pi*(1-pi)*Statistics.F);
        }
        // Heterozygous
        else
        {
            if(Statistics.group.equals("Siblings"))
                result = (1 + pi + pj + 2*pi*pj) / 4;
            else if(Statistics.group.equals("Random"))
            {
                // For example, pi = 0.1 and pj = 0.2 give 2*0.1*0.2 = 0.04 when theta is applied
                // to homozygotes only.
                if(DynamicParameters.instance().getThetaHomoButton()) // theta is not applied to heterozygotes
                    result = 2*pi*pj;
                else // theta IS applied to heterozygotes
                    result = 2*pi*pj*(1 - Statistics.theta);
            }
            else
                result = 2*pi*pj + 2*(pi + pj - 4*pi*pj)*Statistics.F;
        }
        
        return result;
    }

    // calculates the contributor heights for a two person mixture
    // note that we return doubles and not a string.
    // we do this in order to use the values for other calculations.
    // for displaying purposes we can use the calcMixtureRatio(double, double) method,
    // which takes the two heights and converts them to the appropriate
    // ratioized string.
    // returns null unless there are exactly two contributors.
    public double[] calcMixtureRatio()
    {
        if(contribs.size() != 2)
            return null;
        double[] one_one = {1.0, 1.0};
        Peak[] pks1 = (Peak[])contribs.get(0);
        String call1_1 = pks1[0].getCall();
        String call1_2 = pks1[1].getCall();
        Peak[] pks2 = (Peak[])contribs.get(1);
        // An allele shared across positions, as in 10/12 with 12/14, is moved to the same
        // position in the second pair, so the sharing branches below find it.
        if(pks1[1].getCall().equals(pks2[0].getCall()) || pks1[0].getCall().equals(pks2[1].getCall()))
            pks2 = new Peak[]{pks2[1], pks2[0]};
        String call2_1 = pks2[0].getCall();
        String call2_2 = pks2[1].getCall();
       
        double height1 = 0;
        double height2 = 0;
        // both contributors are homozygotes of the same allele
        if(call1_1.equals(call1_2) &&
            call1_2.equals(call2_1) &&
            call2_1.equals(call2_2))
        {
            return one_one;
        }
        // the first contributor is a homozygote sharing one allele
        // with the second contributor
        else if(call1_1.equals(call1_2) &&
            ((call1_1.equals(call2_1) && !call1_2.equals(call2_2)) ||
             (call1_2.equals(call2_2) && !call1_1.equals(call2_1))))
        {
            // The second contributor's height is twice its unshared peak, and the first's is the
            // shared peak minus that. For example, 10/10 at 1500 with 10/12 whose 12 is 500 gives
            // 1000 and 1000.
            if(call1_1.equals(call2_1))
            {
                height2 = pks2[1].getHeight() + pks2[1].getHeight();
                height1 = pks1[0].getHeight() - pks2[1].getHeight();
            }
            else
            {
                height2 = pks2[0].getHeight() + pks2[0].getHeight();
                height1 = pks1[0].getHeight() - pks2[0].getHeight();
            }
        }
        // the second contributor is a homozygote sharing one allele
        // with the first contributor
        else if(call2_1.equals(call2_2) &&
            ((call1_1.equals(call2_1) && !call1_2.equals(call2_2)) ||
             (call1_2.equals(call2_2) && !call1_1.equals(call2_1))))
        {
            if(call1_1.equals(call2_1))
            {
                height1 = pks1[1].getHeight() + pks1[1].getHeight();
                height2 = pks2[0].getHeight() - pks1[1].getHeight();
            }
            else
            {
                height1 = pks1[0].getHeight() + pks1[0].getHeight();
                height2 = pks2[0].getHeight() - pks1[0].getHeight();
            }
        }
        // we have trivial cases 1:1 if the first contributor is a heterozygote
        // and both contributors have the same genotype
        else if(!call1_1.equals(call1_2) &&
            ((call1_1.equals(call2_1) && call1_2.equals(call2_2)) ||
             (call1_1.equals(call2_2) && call1_2.equals(call2_1))))
        {
            return one_one;
        }
        // two heterozygotes sharing their first allele
        else if(call1_1.equals(call2_1) && !call1_1.equals(call1_2) && !call2_1.equals(call2_2))
        {
            // The contributor whose unshared peak is smaller gets twice that peak, and the other
            // gets twice the shared peak minus it. The result can be zero or negative.
            if(pks1[1].getHeight() < pks2[1].getHeight())
            {
                height1 = 2*pks1[1].getHeight();
                height2 = 2*(pks2[0].getHeight() - pks1[1].getHeight());
            }
            else
            {
                height2 = 2*pks2[1].getHeight();
                height1 = 2*(pks1[0].getHeight() - pks2[1].getHeight());
            }
        }
        // two heterozygotes sharing their second allele
        else if(call1_2.equals(call2_2) && !call1_1.equals(call1_2) && !call2_1.equals(call2_2))
        {
            if(pks1[0].getHeight() < pks2[0].getHeight())
            {
                height1 = 2*pks1[0].getHeight();
                height2 = 2*(pks2[1].getHeight() - pks1[0].getHeight());

            }
            else
            {
                height2 = 2*pks2[0].getHeight();
                height1 = 2*(pks1[1].getHeight() - pks2[0].getHeight());
            }
        }
        // the first contributor is a homozygote sharing no allele
        // with the heterozygous second contributor
        else if(call1_1.equals(call1_2) && !call1_1.equals(call2_1) &&
           !call1_1.equals(call2_2) && !call2_1.equals(call2_2))
        {
            height1 = pks1[0].getHeight();
            height2 = pks2[0].getHeight() + pks2[1].getHeight();
        }
        // mirror of the case above
        else if(call2_1.equals(call2_2) && !call2_1.equals(call1_1) &&
                !call2_1.equals(call1_2) && !call1_1.equals(call1_2))
        {
            height2 = pks2[0].getHeight();
            height1 = pks1[0].getHeight() + pks1[1].getHeight();
        }
        // finally if the previous cases are false this is the default case
        else
        {
            height1 = pks1[0].getHeight() + pks1[1].getHeight();
            height2 = pks2[0].getHeight() + pks2[1].getHeight();
        }
        double[] res = {height1, height2};
        return res;
    }
    
    // calculates the ratio for a two person mixture but in a ratioized string format
    public static String calcMixtureRatio(double height1, double height2)
    {
        if(height2 > height1)
        {
            double tmp = height2/height1;
            return "1:" + Math.round(tmp);
        }
        else
        {
            double tmp = height1/height2;
            return Math.round(tmp) + ":1";
        }
    }
}
