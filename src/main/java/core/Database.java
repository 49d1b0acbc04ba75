package core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * This class retains the information related to a population database.  This includes
 * the database name, and the relative frequencies associated with each allele's in
 * each locus.
 * This definition will work both for single source and mixed profile interpretation.
 */
public class Database {

	/**
	 * Maps locus to a map from allele call to Double frequency.
	 */
	private HashMap loci = new HashMap();
	private String name = null;
	
	/**
	 * file is a classpath resource; on failure the error is printed and the database stays empty
	 * with a null name.
	 */
	public Database(String file){
		try{
			InputStreamReader inSR = new InputStreamReader(getClass().getResourceAsStream(file));
			load(inSR);
			inSR.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void load(InputStreamReader inSR){
		try{
			BufferedReader reader = new BufferedReader(inSR);
			String line = null;
			while((line=reader.readLine())!=null){
				if(line.startsWith("$name")){
					String[] fields = line.split(":"); //$name:string
					name = fields[1];
					continue;
				}
				// Other lines need three colon-separated fields. A malformed line throws, and the
				// catch ends loading, so later lines are dropped. A repeated call overwrites the
				// earlier frequency.
				String[] fields = line.split(":"); //<locus>:<allele_call>:<frequency>
				String locus = fields[0];
				String call = fields[1];
				HashMap locusHM = new HashMap();
				if(loci.containsKey(locus)){
					locusHM = (HashMap)loci.get(locus);
				}else{
					loci.put(locus, locusHM);
				}
				// A "<" call stores the fallback frequency for alleles not listed.
				Double freq = new Double(fields[2]); //frequency
				locusHM.put(call, freq);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getName(){
		return name;
	}
	
	public Database(InputStreamReader inSR){
		load(inSR);
	}
	
	public boolean hasLocus(String locus){
		return loci.containsKey(locus);
	}
	
	/**
	 * Return the <= (all alleles not found in the database and null alleles) for the specified locus
	 * in the currently defined database.  Providing the keyword <, will cause this routine
	 * to return the frequency < for this locus.  If the specified locus is not found,
	 * then -1 is returned.  Providing an allele not found will return the < value for this
	 * locus.
	 *
	 * @param locus
	 * @param call
	 */
	public double getFreq(String locus, String call){
		// if locus is not found, then return -1
		if(!loci.containsKey(locus))
			return -1;

		// load the frequency information related to this locus
		HashMap locusHM =  (HashMap)loci.get(locus);

		// MPHT and any call starting with "OL" use the locus's "<" frequency, even if listed.
		if(call.equals("MPHT") || call.startsWith("OL"))
			return( (Double)locusHM.get("<"));

		// Determine if allele not found
		if(! locusHM.containsKey(call))
			return ( (Double)locusHM.get("<") );

		// otherwise return the frequency of this allele
		else
			return ((Double)locusHM.get(call)).doubleValue();
	}

}
