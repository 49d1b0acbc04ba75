/*
 * Builds an HTML statistics report for the current sample from state held by the application's
 * singleton panels and the Statistics class, then places it in a JEditorPane. generateJEditorPane
 * picks one of two public builders according to whether mixture resolution is enabled. Each
 * builder may first run deconvolution, writes a header with user, sample, date and sample type,
 * and then joins the output of several section builders for RMP and CPI tables. Most sections walk
 * the locus panels in order, merge the on-ladder and off-ladder allele keys, and count the rows to
 * be shown so they can set rowspan values. Three fixed population databases are always reported,
 * and a fourth, user-loaded database adds a column group whenever JDatabasePanel reports one
 * loaded.
 */
package core;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.JTextField;

/**
 * Holds the population databases and the formatting settings that every section shares, all set
 * once in the constructor. The loaded state read at construction must still hold when a report is
 * generated: otherDB stays null when that state was false, and each later use only checks the same
 * flag again.
 */
public class GenerateReport
{
  /**
   * Fixed population databases, fetched by key in the constructor. Every section reads them
   * without a loaded-state check, unlike otherDB.
   */
  private Database caucasianDB  = null;
  private Database africanAmericanDB = null;
  private Database hispanicDB = null;
  /**
   * Optional user-loaded database; it stays null unless JDatabasePanel reported a loaded database
   * when this object was built.
   */
  private Database otherDB = null;
  /**
   * Shared formatter for per-allele frequencies: at least one integer digit and exactly three
   * decimals, so 0.12345 prints as 0.123 and 0.0004 prints as 0.000. It uses the default locale's
   * symbols, so the decimal separator follows that locale.
   */
  private DecimalFormat freqFormat = null;

  /**
   * Attribute strings spliced into each <td> tag. tdGray marks the locus cells that the legends at
   * the end of some sections explain.
   */
  private String tdWhite = null;
  private String tdGray  = null;

  /**
   * Looks up the three fixed databases by their selection keys and prepares the formatter and cell
   * attributes. The other database is looked up only when one is loaded.
   */
  public GenerateReport()
  {
    caucasianDB  = DatabaseSelection.getSpecDatabase( "cauDB");
    africanAmericanDB = DatabaseSelection.getSpecDatabase( "aaDB");
    hispanicDB = DatabaseSelection.getSpecDatabase( "hisDB");
  
    if(JDatabasePanel.instance().getDBLoaded())
      otherDB = DatabaseSelection.getSpecDatabase( "other");
    
    freqFormat = new DecimalFormat("#0.000");
    
    tdWhite = "bgcolor=\"#FFFFFF\" align=center";
    tdGray  = "bgcolor=\"#BBBBBB\" align=center";
  }

  /**
   * Assembles the report for the non-resolved view: header, the RMP section, an optional CPI
   * section and an undetected-allele note, closed by </html>. The returned string is HTML text
   * used directly as the content of the editor pane.
   */
  public String generateNonMixResHTML()
  {
    // Deconvolution runs only when the parameters flag it, and it runs before any section is
    // built, so it comes ahead of every locus and Statistics call below.
    if(DynamicParameters.instance().isDeconvolutionNeeded())
      JMainPanel.instance().runDeconvolution();

    StringBuffer res = new StringBuffer();
    res.append("<h2>GenoStat Mixture Statistics</h2>\n");
    res.append("User: ").append(JMainPanel.instance().getUserName()).append("<br>\n");
    res.append("Sample name: ").append(JMainPanel.instance().getSampleName()).append("<br>\n");

    // A new formatter is made on each call. The pattern gives a two-digit month, a two-digit day
    // and a four-digit year separated by slashes, using the default locale.
    SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy", Locale.getDefault());
    Date currentTime = new Date();
    String dateString = formatter.format(currentTime);
    res.append(dateString).append("<br><br>");
    
    // Sample type follows the main panel's contributor count: exactly one means single source, and
    // any other count, zero included, is labelled a mixture. A group of "Random" is shown as
    // Unrelated, and any other group name is printed as it stands. The single-source line ends
    // with two breaks, the mixture line with one.
    if(JMainPanel.instance().numContrib() == 1)
    {
      res.append("Sample type: Single Source; ");
      if(Statistics.group.equals("Random"))
        res.append("Unrelated").append("<br><br>");
      else
        res.append(Statistics.group).append("<br><br>");
    }
    else
    {
      res.append("Sample type: Mixture; ");      
      if(Statistics.group.equals("Random"))
        res.append("Unrelated").append("<br>");
      else
        res.append(Statistics.group).append("<br>");        
    }
    
    // The RMP section is always included. The CPI section is added only when the report-CPI option
    // is set.
    res.append(generateNonMixResRMPHTML());
    res.append("<br>\n");
    if(DynamicParameters.instance().getReportCPIbutton()){
      res.append(generateNonMixResCPIHTML());
    }
    // The note is plain text after all tables, with no table or colour of its own.
    if(JLociTabbedPane.instance().hasUndetectedAlleles())
    {
      res.append("<br>\n");
      res.append("Undetected alleles are present.\n");
    }
    
    res.append("</html>");
    return res.toString();
  }

  /**
   * Builds the per-locus RMP table, followed by a summary table of the whole-profile match
   * probability for each database. Each locus gets one row per shown allele. The locus-name cell
   * and the per-database RMP cells span all of those rows.
   */
  private String generateNonMixResRMPHTML()
  {
    StringBuffer res = new StringBuffer();
    res.append("<h3>RMP</h3>\n");
    // The data table sits inside a one-cell outer table. The outer table's background shows
    // through the spacing between inner cells, which set their own background through tdWhite or
    // tdGray.
    res.append("<html><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    // Two header rows follow. The first names each database over a two-column span, for frequency
    // and the one-in value. The second labels those columns. The two leading columns hold the
    // locus and the allele.
    res.append("<tr><td ").append(tdWhite).append("></td><td bgcolor=\"#FFFFFF\">");
    res.append("</td><td ").append(tdWhite).append(" colspan=2>African American</td>");
    res.append("<td ").append(tdWhite).append(" colspan=2>Caucasian</td>");
    res.append("<td ").append(tdWhite).append(" colspan=2>Hispanic</td>\n");
    // The extra database column group is added to the header only when a database is loaded. Each
    // data row repeats the same check, so the column counts line up.
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(" colspan=2>").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("<tr><td ").append(tdWhite).append("></td><td ").append(tdWhite).append(">Allele</td>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    res.append("<td ").append(tdWhite).append(">Freq</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    
    if(JDatabasePanel.instance().getDBLoaded())
    {
      res.append("<td ").append(tdWhite).append(">Freq</td>\n");
      res.append("<td ").append(tdWhite).append(">1 in</td>");
    }
    res.append("</tr>\n");

    // Panels are visited in the tabbed pane's order, which sets the locus order in the table.
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    for(int i = 0; i < locusPanels.length; ++i)
    {
      // determine number of calls
      Locus loc = locusPanels[i].getLocus();
      // Both maps are keyed by call strings and map to the panel's height text fields. Counting
      // reads only the on-ladder map; display reads whichever map a key belongs to.
      HashMap heightValues = locusPanels[i].getHeightValues();
      HashMap offLadderHeightValues = locusPanels[i].getOffLadderHeightValues();
      String[] calls = (String[])null;
      int numEnabledMixtures = loc.numEnabledMixtures();
      // On-ladder and off-ladder keys are merged and sorted as strings, so the order is
      // lexicographic, not numeric. Keys 8_text, 14_text and OL 9.3_text sort as 14_text, 8_text,
      // OL 9.3_text, because '1' sorts before '8' and digits sort before 'O'.
      ArrayList keys = new ArrayList(heightValues.keySet());
      ArrayList offLadderKeys = new ArrayList(offLadderHeightValues.keySet());
      keys.addAll(offLadderKeys);
      
      Collections.sort(keys);
      calls = (String[])keys.toArray(new String[0]);

      // determine number of valid calls
      int num = 0;
      // Counts the rows this locus will take; the count becomes the rowspan of the locus-name and
      // RMP cells. Keys starting with OL are counted without looking at their text. Other keys
      // count only when their height field is not blank after trimming. Example: 12_text filled,
      // 14_text blank and one OL key give num = 2.
      for(int j = 0; j < calls.length; ++j)
      {
        if(calls[j].startsWith("OL"))
        {
          ++num;
          continue;
        }
        
        // Non-OL keys are looked up only in heightValues, and the result is used without a null
        // check, so every such key must map to a text field there.
        JTextField value = (JTextField)heightValues.get(calls[j]);
        if(!value.getText().trim().equals(""))
          ++num;
      }
      
      if(num > 0) // only display locus if it has values
      {
        //First row, the one that displays which loci
        if(numEnabledMixtures == 1) // a single enabled mixture is shown white, otherwise gray
          res.append("<tr><td ").append(tdWhite).append(" rowspan=").append(num).append(">");
        else
        	res.append("<tr><td ").append(tdGray).append(" rowspan=").append(num).append(">");

        //This displays the locus name
        res.append(locusPanels[i].getLocusName()).append("</td>\n");

        // n counts the rows already written for this locus. Row 0 continues the <tr> opened with
        // the locus cell, later rows open their own <tr>, and only row 0 writes the spanning RMP
        // cells.
        int n = 0;
        for(int j = 0; j < calls.length; ++j)
        {
          JTextField value = null;
          // The text field comes from whichever map the key belongs to, chosen by the OL prefix.
          if(calls[j].startsWith("OL"))
          {
            value  = (JTextField)offLadderHeightValues.get(calls[j]);
          }
          else
          {
            value = (JTextField)heightValues.get(calls[j]);
          }
          // A blank field produces no row and does not advance n.
          if(!value.getText().trim().equals(""))
          {
            if(n != 0)
              res.append("<tr>");

            // Stripping _text gives the shown call that frequency lookups use: 12_text becomes 12
            // and OL 9.3_text becomes OL 9.3, keeping the prefix for getFreq. The OL prefix is
            // dropped only for findContributor. This table always passes -1 as its second
            // argument, while the resolved RMP table passes the previous result there.
            String call = calls[j].replaceAll("_text","");
            //Get Contributor
            int contribInx = locusPanels[i].findContributor(call.replaceAll("OL ",""),-1);

            //Displays the allele number
            res.append("<td ").append(tdWhite).append(">").append(call).append("</td>\n");
            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(africanAmericanDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
            //Displays the local RMP i.e. the locus RMP
            if(n == 0){
              // The RMP for each database uses the contributor index found for the first shown
              // allele and spans all num rows.
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcRMP(contribInx, africanAmericanDB))).append("</td>");
            }
            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(caucasianDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
            //Displays the local RMP i.e. the locus RMP
            if(n == 0){
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcRMP(contribInx, caucasianDB))).append("</td>");
            }
            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(hispanicDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
            //Displays the local RMP i.e. the locus RMP
            if(n == 0){
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcRMP(contribInx, hispanicDB))).append("</td>");
            }
            if(JDatabasePanel.instance().getDBLoaded())
            {
              //Displays the local frequency
              if(otherDB.hasLocus(loc.getName()))
                res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(otherDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
              else
                res.append("<td ").append(tdWhite).append("></td>");

              //Displays the local RMP i.e. the locus RMP
              if(n == 0){
                res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcRMP(contribInx, otherDB))).append("</td>");
              }
            }
            res.append("</tr>\n");
            ++n;
          }
        }
      }
    }
    res.append("</table></td></tr></table>\n");
    // &#920; renders as the Greek capital theta and labels Statistics.theta. The summary below is
    // for contributor index 0.
    res.append("<br>").append(Statistics.group).append(" match probability (&#920;=").append(Statistics.theta).append(")");
    // Summary table: a header row of database names, then a 1 in row and a Freq row. Each cell
    // calls Statistics.calcRMP for its database, so every value is computed once per row.
    res.append("<br><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    res.append("<tr><td ").append(tdWhite).append("></td>");
    res.append("<td ").append(tdWhite).append(">African American</td>");
    res.append("<td ").append(tdWhite).append(">Caucasian</td>");
    res.append("<td ").append(tdWhite).append(">Hispanic</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("</tr><tr>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    // The 1 in row passes the formatted value through Statistics.notation. The Freq row below
    // formats the raw probability with scientificNotation instead.
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(0,africanAmericanDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(0,caucasianDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(0,hispanicDB)))).append("</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(0,otherDB)))).append("</td>");
    res.append("</tr><tr>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(0,africanAmericanDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(0,caucasianDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(0,hispanicDB))).append("</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(0,otherDB))).append("</td>");
    
    res.append("</tr>\n");
    res.append("</table></td></tr></table>");

    return res.toString();
  }

  /**
   * Builds the unconstrained CPI table per locus and a whole-profile summary. The layout matches
   * the RMP table, except that the locus cell is always tdWhite and each per-database value comes
   * from the locus panel's calcUnconstrainedCPI, with no contributor index.
   */
  private String generateNonMixResCPIHTML()
  {
    StringBuffer res = new StringBuffer();
    res.append("<h3>CPI</h3>\n");
    res.append("<html><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    
    //*************************************************************************    
    //HEADER ROW (COLUMN DESCRIPTORS) - WRITES TEXT TO INSTRUCT HOW TO READ DATA
    //*************************************************************************
    res.append("<tr><td ").append(tdWhite).append("></td><td bgcolor=\"#FFFFFF\">");
    res.append("</td><td ").append(tdWhite).append(" colspan=2>African American</td>");
    res.append("<td ").append(tdWhite).append(" colspan=2>Caucasian</td>");
    res.append("<td ").append(tdWhite).append(" colspan=2>Hispanic</td>\n");
    // The optional database column group is added under the same condition as in the data rows, so
    // every row keeps the same width.
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(" colspan=2>").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("<tr><td ").append(tdWhite).append("></td><td ").append(tdWhite).append(">Allele</td>\n");

    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");

    res.append("<td ").append(tdWhite).append(">Freq</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>\n");

    if(JDatabasePanel.instance().getDBLoaded())
    {
      res.append("<td ").append(tdWhite).append(">Freq</td>\n");
      res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    }
    res.append("</tr>");

    //**************************************************************
    //LOCUS ROW (ROW DISPLAYING THE LOCUS, FREQUENCIES FOR EACH COLUMN COMBO
    //**************************************************************
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    // Rows are counted by the same rule as in the RMP section, so both tables give a locus the
    // same number of rows for the same height fields.
    for(int i = 0; i < locusPanels.length; ++i)
    {
      // determine number of calls
      HashMap heightValues = locusPanels[i].getHeightValues();
      HashMap offLadderHeightValues =locusPanels[i].getOffLadderHeightValues();
      ArrayList keys = new ArrayList(heightValues.keySet());
      ArrayList offLadderKeys = new ArrayList(offLadderHeightValues.keySet());
      keys.addAll(offLadderKeys);
      
      Collections.sort(keys);
      String[] calls = (String[])keys.toArray(new String[0]);

      // determine number of valid calls
      int num = 0;
      for(int j = 0; j < calls.length; ++j)
      {
        if(calls[j].startsWith("OL"))
        {
          ++num;
          continue;
        }
        JTextField value = (JTextField)heightValues.get(calls[j]);
        if(!value.getText().trim().equals(""))
          ++num;
      }
      
      if(num > 0) 
      { // only display locus if it has values
        //First row, the one that displays which loci
        res.append("<tr><td ").append(tdWhite).append(" rowspan=").append(num).append(">");

        //This displays the locus name
        res.append(locusPanels[i].getLocusName()).append("</td>\n");

        // CPIDisplayed does the job that n == 0 does in the RMP table: it turns true after the
        // first shown row, so each per-database CPI cell is written once with rowspan=num. With
        // num = 3 and no other database, the first row writes 7 cells after the locus name and the
        // next two write 4 each. The spanned CPI cells fill the rest.
        boolean CPIDisplayed = false;
        int n = 0;
        for(int j = 0; j < calls.length; ++j)
        {
          JTextField value = null;
          if(calls[j].startsWith("OL"))
          {
            value  = (JTextField)offLadderHeightValues.get(calls[j]);
          }
          else
          {
            value = (JTextField)heightValues.get(calls[j]);
          }
          if(!value.getText().trim().equals(""))
          {
            if(n != 0)
              res.append("<tr>");

            // As in the RMP table, only the _text suffix is removed. The OL prefix stays in the
            // shown call and in the frequency lookups.
            String call = calls[j].replaceAll("_text","");

            res.append("<td ").append(tdWhite).append(">").append(call).append("</td>\n");

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(africanAmericanDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");

            //Displays the African American CPI
            if(!CPIDisplayed)
            {
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcUnconstrainedCPI(africanAmericanDB))).append("</td>");
            }

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(caucasianDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");

            //Displays the Caucasian CPI
            if(!CPIDisplayed)
            {
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcUnconstrainedCPI(caucasianDB))).append("</td>");
            }

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(hispanicDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");

            //Displays the Hispanic CPI
            if(!CPIDisplayed)
            {
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcUnconstrainedCPI(hispanicDB))).append("</td>");
            }

            // Unlike the RMP table, the other database's CPI cell is also left empty when that
            // database lacks the locus, so no CPI is computed from it. The empty cell still spans
            // num rows to keep the grid aligned.
            if(JDatabasePanel.instance().getDBLoaded())
            {
              //Displays other local frequency
              if(otherDB.hasLocus(locusPanels[i].getLocusName()))
                res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(otherDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
              else
                res.append("<td ").append(tdWhite).append("></td>");

              //Displays other CPI
              if(!CPIDisplayed)
              {
                if(otherDB.hasLocus(locusPanels[i].getLocusName()))
                  res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcUnconstrainedCPI(otherDB))).append("</td>");
                else
                  res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append("></td>");
              }
            }

            res.append("</tr>\n");
            
            //Denote that the CPI value has been displayed already
            CPIDisplayed = true; 
            ++n;
          }
        }
      }
    }
    res.append("</table></td></tr></table>\n");
    // Summary values come from Statistics.calcUnconstrainedCPI for each database, called
    // separately for the 1 in row and the Freq row.
    res.append("<br>Combined probability of inclusion (&#920;=").append(Statistics.theta).append(")");
    res.append("<br><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    res.append("<tr><td ").append(tdWhite).append("></td>");
    res.append("<td ").append(tdWhite).append(">African American</td>");
    res.append("<td ").append(tdWhite).append(">Caucasian</td>");
    res.append("<td ").append(tdWhite).append(">Hispanic</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("</tr><tr>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcUnconstrainedCPI(africanAmericanDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcUnconstrainedCPI(caucasianDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcUnconstrainedCPI(hispanicDB)))).append("</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcUnconstrainedCPI(otherDB)))).append("</td>");
    res.append("</tr><tr>\n");

    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcUnconstrainedCPI(africanAmericanDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcUnconstrainedCPI(caucasianDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcUnconstrainedCPI(hispanicDB))).append("</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcUnconstrainedCPI(otherDB))).append("</td>");
    res.append("</tr>\n");
    
    res.append("</table></td></tr></table>");

    //Legend for loci with three or more alleles
    if(JMainPanel.instance().numContrib() != 1)
    {
      // The legend swatch is a tdGray cell filled with non-breaking spaces. It appears only when
      // the contributor count is not one, which includes a count of zero.
      res.append("<br><table border=0 cellspacing=2 cellpadding=0><tr><td ").append(tdGray);
      res.append(">&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</td>");
      res.append("<td>Locus contains a mixture of three or more alleles.</td></tr>\n</table>");
    }
    return res.toString();
  }

  /**
   * Report for the resolved view. It uses the same header as the non-resolved report, then the
   * Resolved RMP, unconstrained CPI and constrained CPI sections in that order. All three are
   * always included, whatever the report-CPI option says.
   */
  public String generateMixResHTML()
  {
    // Triggered before the first section, so it comes ahead of every locus, mixture and Statistics
    // call made while the sections are built.
    if(DynamicParameters.instance().isDeconvolutionNeeded())
      JMainPanel.instance().runDeconvolution();

    StringBuffer res = new StringBuffer();
    res.append("<h2>GenoStat Resolved Mixture Statistics</h2>\n");
    res.append("User: ").append(JMainPanel.instance().getUserName()).append("<br>\n");
    res.append("Sample name: ").append(JMainPanel.instance().getSampleName()).append("<br>\n");

    SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy", Locale.getDefault());
    Date currentTime = new Date();
    String dateString = formatter.format(currentTime);
    res.append(dateString).append("<br><br>");
    
    // Sample type wording and break counts follow the same rules as in generateNonMixResHTML.
    if(JMainPanel.instance().numContrib() == 1)
    {
      res.append("Sample type: Single Source; ");
      if(Statistics.group.equals("Random"))
        res.append("Unrelated").append("<br><br>");
      else
        res.append(Statistics.group).append("<br><br>");
    }
    else
    {
      res.append("Sample type: Mixture; ");
      if(Statistics.group.equals("Random"))
        res.append("Unrelated").append("<br>");
      else
        res.append(Statistics.group).append("<br>");
    }

    res.append(generateMixResRMPHTML());
    res.append("<br>\n");
    res.append(generateMixResCPIHTML());
    res.append("<br>\n");
    res.append(generateMixResConstrainedCPIHTML());
    if(JLociTabbedPane.instance().hasUndetectedAlleles())
    {
      res.append("<br>\n");
      res.append("Undetected alleles are present.\n");
    }
    
    res.append("</html>");
    return res.toString();
  }

  /**
   * Builds the resolved RMP table, where each contributor's pair of alleles gets its own RMP
   * cells. It then writes the inferred mixture ratio and separate summary rows for contributor 0
   * and contributor 1, labelled major and minor.
   */
  private String generateMixResRMPHTML()
  {
    StringBuffer res = new StringBuffer();
    res.append("<h3>Resolved RMP</h3>\n");
    res.append("<html><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    // The header adds an RFU column and a spanning Contributor Combinations label, so each data
    // row has one more cell than in the non-resolved RMP table.
    res.append("<tr><td ").append(tdWhite).append("></td><td rowspan=\"2\" ").append(tdWhite).append(">Contributor<br>Combinations</td>");
    res.append("<td ").append(tdWhite).append("></td>");
    res.append("</td><td ").append(tdWhite).append(" colspan=2>African American</td>");
    res.append("<td ").append(tdWhite).append(" colspan=2>Caucasian</td>");
    res.append("<td ").append(tdWhite).append(" colspan=2>Hispanic</td>\n");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(" colspan=2>").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("<tr><td ").append(tdWhite).append("></td>");
    res.append("<td ").append(tdWhite).append(">RFU</td>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    res.append("<td ").append(tdWhite).append(">Freq</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    
    if(JDatabasePanel.instance().getDBLoaded())
    {
      res.append("<td ").append(tdWhite).append(">Freq</td>\n");
      res.append("<td ").append(tdWhite).append(">1 in</td>");
    }
    res.append("</tr>\n");

    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    for(int i = 0; i < locusPanels.length; ++i)
    {
      // determine number of calls
      Locus loc = locusPanels[i].getLocus();
      HashMap heightValues = locusPanels[i].getHeightValues();
      HashMap offLadderHeightValues = locusPanels[i].getOffLadderHeightValues();
      String[] calls = (String[])null;

      // The call list depends on how many mixtures are enabled at the locus. With exactly one, the
      // calls come from the peaks that mixture 0 assigns to each contributor, in contributor
      // order. With any other count, all entered keys are listed as in the other tables, and the
      // locus cell is tdGray.
      int numEnabledMixtures = loc.numEnabledMixtures();
      if(numEnabledMixtures == 1)
      { // dealing with only one set of peaks
        // Two slots per contributor: slot 2z holds contributor z's first peak and slot 2z+1 its
        // second.
        calls = new String[2*loc.numContrib()];
        // Only mixture 0 is read. Each contributor's peak array is indexed at 0 and 1, so it must
        // hold at least two peaks.
        Mixture mix = loc.getMixture(0);
        for(int z = 0; z < loc.numContrib(); ++z)
        {
          Peak[] pks = mix.getContrib(z);
          // Keys are rebuilt in the same form as the map keys: an OL prefix for off-ladder peaks
          // and a _text suffix. Contributor 0 with peaks 15 and 17 and contributor 1 with 16 and
          // an off-ladder 9.3 give 15_text, 17_text, 16_text, OL 9.3_text, in that order and
          // unsorted.
          if(pks[0].isOffLadder())
          {
            calls[2*z + 0] = "OL " + pks[0].getCall() + "_text";
          }
          else
          {
            calls[2*z + 0] = pks[0].getCall() + "_text";
          }
          if(pks[1].isOffLadder())
          {
            calls[2*z + 1] = "OL " + pks[1].getCall() + "_text";
          }
          else
          {
            calls[2*z + 1] = pks[1].getCall() + "_text";
          }
        }
      }
      else
      { // dealing with the whole set of peaks
        // For zero or several enabled mixtures, all keys are merged and sorted as strings.
        // Contributors are then looked up from the calls themselves while rows are written.
        ArrayList keys = new ArrayList(heightValues.keySet());
        ArrayList offLadderKeys = new ArrayList(offLadderHeightValues.keySet());
        keys.addAll(offLadderKeys);
        
        Collections.sort(keys);
        calls = (String[])keys.toArray(new String[0]);
      }
      // determine number of valid calls
      int num = 0;
      // Same row-count rule as the other tables. In the single-mixture case, each built non-OL key
      // is looked up in heightValues and used directly, so the map must contain it. A call held by
      // two slots, such as a contributor with peaks 15 and 15, is counted and shown twice, once
      // per slot.
      for(int j = 0; j < calls.length; ++j)
      {
        if(calls[j].startsWith("OL"))
        {
          ++num;
          continue;
        }
        
        JTextField value = (JTextField)heightValues.get(calls[j]);
        if(!value.getText().trim().equals(""))
          ++num;
      }

      if(num > 0)
      {
        if(numEnabledMixtures == 1) // a single enabled mixture is shown white, otherwise gray
          res.append("<tr><td ").append(tdWhite).append(" rowspan=").append(num).append(">");
        else
        	res.append("<tr><td ").append(tdGray).append(" rowspan=").append(num).append(">");
        res.append(locusPanels[i].getLocusName()).append("</td>\n");

        // num_t counts written rows and decides whether a new <tr> is opened. n counts shown calls
        // starting from -1, so the first shown call has n = 0 and each pair starts at an even n.
        int num_t = 0;
        // One flag per contributor, sized by the main panel's contributor count. Each flag records
        // whether that contributor's two-row RMP cells have been written.
        boolean[] contribRMPDisplayed = new boolean[JMainPanel.instance().numContrib()];
        for(int z = 0; z < contribRMPDisplayed.length; ++z) 
          contribRMPDisplayed[z] = false;
        
        // contribInx carries over between rows: the odd row of a pair reuses the index found on
        // the even row before it, and each new lookup receives the previous index.
        int contribInx = -1;
        int n = -1;
        for(int j = 0; j < calls.length; ++j)
        {
          JTextField value = null;
          if(calls[j].startsWith("OL"))
          {
            value  = (JTextField)offLadderHeightValues.get(calls[j]);
          }
          else
          {
            value = (JTextField)heightValues.get(calls[j]);
          }
          if(!value.getText().trim().equals(""))
          {
            if(num_t != 0)
              res.append("<tr>");

            // n advances only for shown rows, so a blank field shifts the pairing. With calls A,
            // B, C, D and B blank, A and C form a pair at n = 0 and 1, and D starts a new lookup
            // at n = 2.
            ++n;
            String call = calls[j].replaceAll("_text","");
            // each contributor owns a pair of calls; look it up on the first of each pair
            if(n%2 == 0)
              contribInx = locusPanels[i].findContributor(call.replaceAll("OL ",""),contribInx);

            // With a single enabled mixture, calls belonging to contributor 0 are shown in bold.
            if(numEnabledMixtures == 1 && contribInx == 0)
              res.append("<td ").append(tdWhite).append("><b>").append(call).append("</b></td>\n");
            else
              res.append("<td ").append(tdWhite).append(">").append(call).append("</td>\n");

            // The RFU cell echoes the raw, untrimmed text of the height field. In the database
            // cells that follow, each RMP cell spans two rows and is written only on a
            // contributor's first shown row, as tracked by contribRMPDisplayed. When no
            // contributor is found (-1), a plain empty cell is written on every row instead.
            res.append("<td ").append(tdWhite).append(">").append(value.getText()).append("</td>\n");

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(africanAmericanDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
            //Displays the local RMP i.e. the locus RMP
            if(contribInx != -1 && !contribRMPDisplayed[contribInx])
              res.append("<td ").append(tdWhite).append(" rowspan=2>").append(Statistics.format1In(locusPanels[i].calcRMP(contribInx, africanAmericanDB))).append("</td>");
            else if(contribInx == -1)
              res.append("<td ").append(tdWhite).append("></td>");

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(caucasianDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
            //Displays the local RMP i.e. the locus RMP
            if(contribInx != -1 && !contribRMPDisplayed[contribInx])
              res.append("<td ").append(tdWhite).append(" rowspan=2>").append(Statistics.format1In(locusPanels[i].calcRMP(contribInx, caucasianDB))).append("</td>");
            else if(contribInx == -1)
              res.append("<td ").append(tdWhite).append("></td>");

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(hispanicDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
            //Displays the local RMP i.e. the locus RMP
            if(contribInx != -1 && !contribRMPDisplayed[contribInx])
              res.append("<td ").append(tdWhite).append(" rowspan=2>").append(Statistics.format1In(locusPanels[i].calcRMP(contribInx, hispanicDB))).append("</td>");
            else if(contribInx == -1)
              res.append("<td ").append(tdWhite).append("></td>");

            // For the other database, the two-row cell is written even when that database lacks
            // the locus; it is left empty in that case, so the two-row layout matches the fixed
            // databases.
            if(JDatabasePanel.instance().getDBLoaded())
            {
              //Displays the local frequency
              if(otherDB.hasLocus(loc.getName()))
                res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(otherDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
              else
                res.append("<td ").append(tdWhite).append("></td>");

              //Displays the local RMP i.e. the locus RMP
              if(contribInx != -1 && !contribRMPDisplayed[contribInx])
              {
                if(otherDB.hasLocus(loc.getName()))
                  res.append("<td ").append(tdWhite).append(" rowspan=2>").append(Statistics.format1In(locusPanels[i].calcRMP(contribInx, otherDB))).append("</td>");
                else
                  res.append("<td ").append(tdWhite).append(" rowspan=2></td>");
              }
              else if(contribInx == -1)
                res.append("<td ").append(tdWhite).append("></td>");
            }

            res.append("</tr>\n");
            ++num_t;
            // The flag is set only after the row is closed, so every database cell on a
            // contributor's first row is written before the second row of the pair reads the flag
            // and skips the cells already spanned.
            if(contribInx != -1)
              contribRMPDisplayed[contribInx] = true;
            else
              contribRMPDisplayed[0] = true;
          }
        }
      }
    }
    res.append("</table></td></tr></table>\n");
    // The ratio from Statistics is appended through plain string conversion, with no number
    // formatting.
    res.append("<br>Inferred mixture ratio: ").append(Statistics.calcMixtureRatio()).append("<br>");
    res.append("<br>").append(Statistics.group).append(" match probability (&#920;=").append(Statistics.theta).append(")");
    res.append("<br><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    res.append("<tr><td ").append(tdWhite).append("></td>");
    res.append("<td ").append(tdWhite).append("></td>\n");
    res.append("<td ").append(tdWhite).append(">African American</td>");
    res.append("<td ").append(tdWhite).append(">Caucasian</td>");
    res.append("<td ").append(tdWhite).append(">Hispanic</td>");
    
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("</tr><tr>\n");
    // Major contributor rows use index 0 and minor rows index 1, and each label spans its 1 in and
    // Freq rows. The indices are fixed, so only the first two contributors get summary rows.
    res.append("<td rowspan=\"2\" ").append(tdWhite).append(">Major contributor</td>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(0,africanAmericanDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(0,caucasianDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(0,hispanicDB)))).append("</td>");

    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(0,otherDB)))).append("</td>");
    res.append("</tr><tr>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(0,africanAmericanDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(0,caucasianDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(0,hispanicDB))).append("</td>");

    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(0,otherDB))).append("</td>");
    res.append("</tr>\n");
    res.append("<tr><td rowspan=\"2\" ").append(tdWhite).append(">Minor contributor</td>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(1,africanAmericanDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(1,caucasianDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(1,hispanicDB)))).append("</td>");

    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcRMP(1,otherDB)))).append("</td>");
    res.append("</tr><tr>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(1,africanAmericanDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(1,caucasianDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(1,hispanicDB))).append("</td>");

    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcRMP(1,otherDB))).append("</td>");
    res.append("</tr>\n");

    res.append("</table></td></tr></table>");

    //Legend for loci that cannot be resolved
    res.append("<br><table border=0 cellspacing=2 cellpadding=0><tr><td ").append(tdGray);
    // This legend is always appended. It explains the tdGray locus cells written when a locus does
    // not have exactly one enabled mixture.
    res.append(">&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</td>");
    res.append("<td>Locus cannot be resolved, therefore, the random match probability cannot be computed.</td></tr>\n</table>");

    return res.toString();
  }

  /**
   * Builds the unconstrained CPI table for the resolved report, with the same row counting,
   * spanning cells and summary as generateNonMixResCPIHTML but without the grey-cell legend, since
   * every locus cell here is tdWhite.
   */
  private String generateMixResCPIHTML()
  {
    StringBuffer res = new StringBuffer();
    res.append("<h3>CPI</h3>\n");
    res.append("<html><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    
    //*************************************************************************    
    //HEADER ROW (COLUMN DESCRIPTORS) - WRITES TEXT TO INSTRUCT HOW TO READ DATA
    //*************************************************************************
    res.append("<tr><td ").append(tdWhite).append("></td><td bgcolor=\"#FFFFFF\">");
    res.append("</td><td ").append(tdWhite).append(" colspan=2>African American</td>");
    res.append("<td ").append(tdWhite).append(" colspan=2>Caucasian</td>");
    res.append("<td ").append(tdWhite).append(" colspan=2>Hispanic</td>\n");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(" colspan=2>").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("<tr><td ").append(tdWhite).append("></td><td ").append(tdWhite).append(">Allele</td>\n");

    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");

    res.append("<td ").append(tdWhite).append(">Freq</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>\n");

    if(JDatabasePanel.instance().getDBLoaded())
    {
      res.append("<td ").append(tdWhite).append(">Freq</td>\n");
      res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    }
    res.append("</tr>");

    //**************************************************************
    //LOCUS ROW (ROW DISPLAYING THE LOCUS, FREQUENCIES FOR EACH COLUMN COMBO
    //**************************************************************
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    for(int i = 0; i < locusPanels.length; ++i)
    {
      // determine number of calls
      HashMap heightValues = locusPanels[i].getHeightValues();
      HashMap offLadderHeightValues =locusPanels[i].getOffLadderHeightValues();
      ArrayList keys = new ArrayList(heightValues.keySet());
      ArrayList offLadderKeys = new ArrayList(offLadderHeightValues.keySet());
      keys.addAll(offLadderKeys);
      
      Collections.sort(keys);
      String[] calls = (String[])keys.toArray(new String[0]);

      // determine number of valid calls
      int num = 0;
      for(int j = 0; j < calls.length; ++j)
      {
        if(calls[j].startsWith("OL"))
        {
          ++num;
          continue;
        }
        JTextField value = (JTextField)heightValues.get(calls[j]);
        if(!value.getText().trim().equals(""))
        {
          ++num;
        }
      }

      if(num > 0) // only display locus if it has values
      {
        //First row, the one that displays which loci
        res.append("<tr><td ").append(tdWhite).append(" rowspan=").append(num).append(">");

        //This displays the locus name
        res.append(locusPanels[i].getLocusName()).append("</td>\n");

        // num_t and CPIDisplayed both change after each shown row. num_t only decides whether a
        // new <tr> is opened, and CPIDisplayed stops the spanning CPI cells from being written
        // again.
        int num_t = 0;
        boolean CPIDisplayed = false;
        for(int j = 0; j < calls.length; ++j)
        {
          JTextField value = null;
          if(calls[j].startsWith("OL"))
          {
            value  = (JTextField)offLadderHeightValues.get(calls[j]);
          }
          else
          {
            value = (JTextField)heightValues.get(calls[j]);
          }
          if(!value.getText().trim().equals(""))
          {
            if(num_t != 0)
              res.append("<tr>");

            String call = calls[j].replaceAll("_text","");

            res.append("<td ").append(tdWhite).append(">").append(call).append("</td>\n");

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(africanAmericanDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");

            //Displays the African American CPI
            if(!CPIDisplayed)
            {
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcUnconstrainedCPI(africanAmericanDB))).append("</td>");
            }

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(caucasianDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");

            //Displays the Caucasian CPI
            if(!CPIDisplayed)
            {
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcUnconstrainedCPI(caucasianDB))).append("</td>");
            }

            //Displays the local frequency
            res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(hispanicDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");

            //Displays the Hispanic CPI
            if(!CPIDisplayed)
            {
              res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcUnconstrainedCPI(hispanicDB))).append("</td>");
            }

            if(JDatabasePanel.instance().getDBLoaded())
            {
              //Displays other local frequency
              if(otherDB.hasLocus(locusPanels[i].getLocusName()))
                res.append("<td ").append(tdWhite).append(">").append(freqFormat.format(otherDB.getFreq(locusPanels[i].getLocusName(),call))).append("</td>");
              else
                res.append("<td ").append(tdWhite).append("></td>");

              //Displays other CPI
              if(!CPIDisplayed)
              {
                if(otherDB.hasLocus(locusPanels[i].getLocusName()))
                  res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append(">").append(Statistics.format1In(locusPanels[i].calcUnconstrainedCPI(otherDB))).append("</td>");
                else
                  res.append("<td ").append(tdWhite).append(" rowspan=").append(num).append("></td>");
              }
            }

            res.append("</tr>\n");

            //Denote that the CPI value has been displayed already
            ++num_t;
            CPIDisplayed = true;
          }
        }
      }
    }
    res.append("</table></td></tr></table>\n");
    // Summary values come from Statistics.calcUnconstrainedCPI, called once per database for the 1
    // in row and again for the Freq row.
    res.append("<br>Combined probability of inclusion (&#920;=").append(Statistics.theta).append(")");
    res.append("<br><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    res.append("<tr><td ").append(tdWhite).append("></td>");
    res.append("<td ").append(tdWhite).append(">African American</td>");
    res.append("<td ").append(tdWhite).append(">Caucasian</td>");
    res.append("<td ").append(tdWhite).append(">Hispanic</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("</tr><tr>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcUnconstrainedCPI(africanAmericanDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcUnconstrainedCPI(caucasianDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcUnconstrainedCPI(hispanicDB)))).append("</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcUnconstrainedCPI(otherDB)))).append("</td>");
    res.append("</tr><tr>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcUnconstrainedCPI(africanAmericanDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcUnconstrainedCPI(caucasianDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcUnconstrainedCPI(hispanicDB))).append("</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcUnconstrainedCPI(otherDB))).append("</td>");
    res.append("</tr>\n");
    
    res.append("</table></td></tr></table>");

    return res.toString();
  }

  /**
   * Builds the constrained CPI table, with one row per contributor combination of each locus
   * rather than per allele and a single per-database value spanning those rows. A whole-profile
   * summary and a legend for grey locus cells follow.
   */
  private String generateMixResConstrainedCPIHTML()
  {
    StringBuffer res = new StringBuffer();
    res.append("<h3>Constrained CPI</h3>\n");
    res.append("<html><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    
    //*************************************************************************    
    //HEADER ROW (COLUMN DESCRIPTORS) - WRITES TEXT TO INSTRUCT HOW TO READ DATA
    //*************************************************************************
    res.append("<tr>");
    // This header has no frequency columns, only one 1 in column per database, so each database
    // takes a single column here instead of two.
    res.append("<td ").append(tdWhite).append("></td><td rowspan=\"2\" ").append(tdWhite).append(">Contributor<br>Combinations</td>");
    res.append("</td><td ").append(tdWhite).append(">African American</td>");
    res.append("<td ").append(tdWhite).append(">Caucasian</td>");
    res.append("<td ").append(tdWhite).append(">Hispanic</td>\n");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(JDatabasePanel.instance().getOtherDB()).append("</td>\n");
    res.append("<tr>");
    res.append("<td ").append(tdWhite).append("></td>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">1 in</td>\n");
    res.append("</tr>");

    //**************************************************************
    //LOCUS ROW (ROW DISPLAYING THE LOCUS, FREQUENCIES FOR EACH COLUMN COMBO
    //**************************************************************
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    for(int i = 0; i < locusPanels.length; ++i)
    {
      // get locus combinations
      Locus loc = locusPanels[i].getLocus();
      // The locus produces the combinations, and their count, not the allele count, sets the
      // rowspan in this table.
      String[] combinations = loc.generateCombinations();

      // determine number of calls
      HashMap heightValues = locusPanels[i].getHeightValues();
      HashMap offLadderHeightValues = locusPanels[i].getOffLadderHeightValues();
      ArrayList keys = new ArrayList(heightValues.keySet());
      ArrayList offLadderKeys = new ArrayList(offLadderHeightValues.keySet());
      keys.addAll(offLadderKeys);
      
      Collections.sort(keys);
      String[] calls = (String[])keys.toArray(new String[0]);

      // determine number of valid calls
      int num = 0;
      // Allele rows are still counted, but only as a gate: a locus is shown when at least one
      // entry counts and it has at least one combination.
      for(int j = 0; j < calls.length; ++j)
      {
        if(calls[j].startsWith("OL"))
        {
          ++num;
          continue;
        }
        JTextField value = (JTextField)heightValues.get(calls[j]);
        if(!value.getText().trim().equals(""))
        {
          ++num;
        }
      }

      if(num > 0 && combinations.length > 0) // only display locus if it has values
      {
        //First row, the one that displays which loci
        loc.numEnabledMixtures();
        // The locus cell is tdWhite when the locus reports that the constrained CPI should be
        // calculated and tdGray otherwise, which is what the legend at the end of this section
        // describes.
        if(loc.shouldCalcConstrainedCPI())
        {
          res.append("<tr><td ").append(tdWhite).append(" rowspan=").append(combinations.length).append(">");
        }
        else
        {
          res.append("<tr><td ").append(tdGray).append(" rowspan=").append(combinations.length).append(">");
        }

        //This displays the locus name
        res.append(locusPanels[i].getLocusName()).append("</td>\n");

        boolean CPIDisplayed = false;
        int num_t = 0;
        for(int j = 0; j < combinations.length; ++j)
        {
          if(num_t != 0)
            res.append("<tr>");

          // Slashes in a combination are shown as commas, so 12/14 appears as 12,14. The slash is
          // not a regex metacharacter, so replaceAll treats it literally.
          res.append("<td ").append(tdWhite).append(">").append(combinations[j].replaceAll("/",",")).append("</td>\n");
          //Displays the African American CPI value
          if(!CPIDisplayed)
          {
            // Per-database cells are written only on the first combination row and span every
            // combination row. With three combinations and no other database, the first row holds
            // the combination and three value cells, and the next two rows hold only the
            // combination.
            res.append("<td ").append(tdWhite).append(" rowspan=").append(combinations.length).append(">");
            res.append(Statistics.format1In(locusPanels[i].calcConstrainedCPI(africanAmericanDB))).append("</td>");
          }

          //Displays the Caucasian CPI value
          if(!CPIDisplayed)
          {
            res.append("<td ").append(tdWhite).append(" rowspan=").append(combinations.length).append(">");
            res.append(Statistics.format1In(locusPanels[i].calcConstrainedCPI(caucasianDB))).append("</td>");
          }

          //Displays the Hispanic CPI value
          if(!CPIDisplayed)
          {
            res.append("<td ").append(tdWhite).append(" rowspan=").append(combinations.length).append(">");
            res.append(Statistics.format1In(locusPanels[i].calcConstrainedCPI(hispanicDB))).append("</td>");
          }

          // The other database's cell follows the same first-row rule. It is left empty, still
          // spanning all rows, when that database lacks the locus.
          if(JDatabasePanel.instance().getDBLoaded() && !CPIDisplayed)
          {
            //Displays other CPI value
            if(otherDB.hasLocus(locusPanels[i].getLocusName()))
            {
              res.append("<td ").append(tdWhite).append(" rowspan=").append(combinations.length).append(">");
              res.append(Statistics.format1In(locusPanels[i].calcConstrainedCPI(otherDB))).append("</td>");
            }
            else
            {
              res.append("<td ").append(tdWhite).append(" rowspan=").append(combinations.length).append("></td>");
            }
          }

          res.append("</tr>\n");
          ++num_t;
          CPIDisplayed = true;
        }
      }
    }
    res.append("</table></td></tr></table>\n");
    res.append("<br>Constrained Combined Probability of Inclusion (&#920;=").append(Statistics.theta).append(")");

    res.append("<br><table width=\"100%\" border=1 cellspacing=1 cellpadding=1 bgcolor=\"#000000\"><tr><td>\n");
    res.append("<table width=\"100%\" border=0>\n");
    res.append("<tr><td ").append(tdWhite).append("></td>");
    res.append("<td ").append(tdWhite).append(">African American</td>");
    res.append("<td ").append(tdWhite).append(">Caucasian</td>");
    res.append("<td ").append(tdWhite).append(">Hispanic</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(JDatabasePanel.instance().getOtherDB()).append("</td>");
    res.append("</tr>");
    res.append("<tr>");
    res.append("<td ").append(tdWhite).append(">1 in</td>");
    // Whole-profile constrained values come from Statistics.calcConstrainedCPI, called separately
    // for the 1 in row and the Freq row of each database.
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcConstrainedCPI(africanAmericanDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcConstrainedCPI(caucasianDB)))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcConstrainedCPI(hispanicDB)))).append("</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.notation(Statistics.format1In(Statistics.calcConstrainedCPI(otherDB)))).append("</td>");
    res.append("</tr><tr>\n");
    res.append("<td ").append(tdWhite).append(">Freq</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcConstrainedCPI(africanAmericanDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcConstrainedCPI(caucasianDB))).append("</td>");
    res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcConstrainedCPI(hispanicDB))).append("</td>");
    if(JDatabasePanel.instance().getDBLoaded())
      res.append("<td ").append(tdWhite).append(">").append(Statistics.scientificNotation(Statistics.calcConstrainedCPI(otherDB))).append("</td>");
    res.append("</tr>\n");
  
    res.append("</table></td></tr></table>");

    //Legend for loci where the unconstrained formula was used
    res.append("<br><table border=0 cellspacing=2 cellpadding=0><tr><td ").append(tdGray);
    // The legend is appended whether or not any locus cell in this section was grey.
    res.append(">&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</td>");
    res.append("<td>Unconstrained CPI formula was reported.</td></tr>\n</table>");
    return res.toString();
  }

  /**
   * Chooses the resolved or the non-resolved report from the mixture-resolution setting and loads
   * the resulting HTML into a new JEditorPane with the text/html content type.
   */
  public JEditorPane generateJEditorPane()
  {
    JEditorPane jep = null;
    if(DynamicParameters.instance().getMixResEnabled())
      jep = new JEditorPane("text/html", generateMixResHTML());
    else
      jep = new JEditorPane("text/html", generateNonMixResHTML());

    // Moves the caret to the start of the document, so a scroll pane showing this editor follows
    // the caret to the top of the report.
    jep.setCaretPosition(0);
    return jep;
  }

}
