package core;

/**
 * This class contains all the databases used in genostat.  It can be used both for
 * single source profile interpretation or for mixed profile interpretation.
 */
public class DatabaseSelection {

	/**
	 * The three built-in databases are loaded only once, on the first use of this class.
	 */
	private static Database aaDB = null;
	private static Database cauDB = null;
	private static Database hisDB = null;
	private static Database current = null;
	private static Database otherDB = null;

	private DatabaseSelection(){}

	/**
	 * Used to load the database information to memory.
	 * Assumes:
	 * a) database is represented by a hash
	 * b) when freq is requested, first search for allele hash, if not found, search <.
	 */
	private static void loadDatabases(){

		if(aaDB != null)
			return;
		//load the databases
		aaDB = new Database(Parameters.africanAmericanDB);
		cauDB = new Database(Parameters.caucasianDB);
		hisDB = new Database(Parameters.hispanicDB);

	} //end function

	/**
	 * Return the current database associated with this run.  On first use the databases
	 * are loaded and the African American database is selected.
	 */
	public static Database get(){

		loadDatabases();
		if(current == null)
			current = aaDB;
		return current;
	}
	
	/**
	 * Get a specific database provided the selection
	 * @param dbSel
	 */
	public static Database getSpecDatabase(String dbSel){
		// An unknown name, or "other" before setOtherDB, yields null.
		loadDatabases();
		if(dbSel.equals("aaDB"))
			return aaDB;
		else if(dbSel.equals("cauDB"))
			return cauDB;
		else if(dbSel.equals("hisDB"))
			return hisDB;
		else if(dbSel.equals("other") && otherDB != null)
			return otherDB;
		else
			return null;
	}

	/**
	 * Allow the database selection to be made.
	 * <br>
	 * @param dbSel database selection.  Valid include aaDB, cauDB, hisDB, other
	 */
	public static void setDBSelection(String dbSel){

		// An unknown name, or "other" with no custom database, leaves the selection unchanged.
		loadDatabases();
		if(dbSel.equals("aaDB"))
			current = aaDB;
		else if(dbSel.equals("cauDB"))
			current = cauDB;
		else if(dbSel.equals("hisDB") )
			current = hisDB;
		else if(dbSel.equals("other") && otherDB != null)
			current = otherDB;
	}
	
	/**
	 * Allow for a custom database to be used
	 * @param db
	 */
	public static void setOtherDB(Database db){
		// Passing null disables the "other" choice, but does not change current if it already
		// points at the old custom database.
		otherDB = db;
	}

}
