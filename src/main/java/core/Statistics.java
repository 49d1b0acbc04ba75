/*
 * Combines per-locus results from the GUI's locus panels into overall probabilities and a mixture
 * ratio, and turns large numbers into rounded, comma-separated, scientific or English-word
 * strings. The three calc methods get the panels from the tabbed-pane singleton, skip loci the
 * database lacks and per-locus values of -1, and multiply the rest as BigDecimal, returning null
 * if nothing was multiplied. format1In turns a probability into the N of "1 in N", using roundUp,
 * which uses insertCommas. notation picks the wording from the dynamic parameters. setF keeps the
 * chosen relationship group and its F in shared static fields.
 */
package core;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

//
// Class: Statistics
//
// Purpose: Toolkit for performing various statistical calculations
//          of features provided by the GUI.
//
public class Statistics
{
  /**
   * Holds the value setF last chose for the group; it stays 0 until setF is called.
   */
  static double F       = 0;
  static double theta   = 0;

  static final String        RandomMP         = "Random";
  static final String        ParentChildMP    = "Parent/child";
  static final String        SiblingsMP       = "Siblings";
  static final String        HalfSiblingsMP   = "Half siblings";
  static final String        UncleAuntMP      = "Uncle/aunt";
  static final String        NephewNieceMP    = "Nephew/niece";
  static final String        FirstCousinsMP   = "First cousins";
  static final String        SecondCousinsMP  = "Second cousins";

  /**
   * Defaults to the random group so it matches the initial F of 0.
   */
  static String group = RandomMP;

  /**
   * Stores any string as the group, but F changes only for the eight known names, so an unknown
   * name leaves the previous F in place; siblings map to -1 rather than to a fraction.
   */
  static void setF(String _group)
  {
    group = _group;
    if (group.equals(RandomMP)) {
      F = 0;
    }
    else if (group.equals(ParentChildMP)) {
      F = 1/4.0;
    }
    else if (group.equals(SiblingsMP)) {
      F = -1;
    }
    else if (group.equals(HalfSiblingsMP) || group.equals(UncleAuntMP) ||
             group.equals(NephewNieceMP)) {
      F = 1/8.0;
    }
    else if (group.equals(FirstCousinsMP)) {
      F = 1/16.0;
    }
    else if (group.equals(SecondCousinsMP)) {
      F = 1/64.0;
    }
  }

  /**
   * Takes the product of each loaded locus's per-contributor value; a -1 from a panel skips that
   * locus, so a profile with two usable loci of 0.01 and 0.02 yields 0.0002.
   */
  public static BigDecimal calcRMP(int contribInx, Database db) {
    BigDecimal rmp = null;
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();

    for (int j = 0; j < locusPanels.length; j++) {
      JLocusPanel lPanel = locusPanels[j];
      if (db.hasLocus(lPanel.getLocusName())) {
        double rmpContrib = lPanel.calcRMP(contribInx, db);

        if (rmpContrib != -1) {
          if (rmp == null) {
            // The first usable value starts the product, so no separate starting value of one is
            // needed.
            rmp = new BigDecimal(rmpContrib);
          }
          else {
            rmp = rmp.multiply(new BigDecimal(rmpContrib));
          }
        }
      }
    }
    return rmp;
  }

  /**
   * Same product pattern as calcRMP, over each panel's constrained value.
   */
  public static BigDecimal calcConstrainedCPI(Database db) {
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    BigDecimal constrCPI = null;

    for (int i = 0; i < locusPanels.length; i++) {
      JLocusPanel lPanel = locusPanels[i];
      if (db.hasLocus(lPanel.getLocusName())) {
        double tmp = lPanel.calcConstrainedCPI(db);
        if (tmp != -1) {
          if (constrCPI == null) {
            constrCPI = new BigDecimal(tmp);
          }
          else {
            constrCPI = constrCPI.multiply(new BigDecimal(tmp));
          }
        }
      }
    }
    return constrCPI;
  }

  /**
   * Same product pattern again, over each panel's unconstrained value.
   */
  public static BigDecimal calcUnconstrainedCPI(Database db) {
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();
    BigDecimal unconstrCPI = null;

    for (int i = 0; i < locusPanels.length; i++) {
      JLocusPanel lPanel = locusPanels[i];
      if (db.hasLocus(lPanel.getLocusName())) {
        double tmp = lPanel.calcUnconstrainedCPI(db);
        if (tmp != -1) {
          if (unconstrCPI == null) {
            unconstrCPI = new BigDecimal(tmp);
          }
          else {
            unconstrCPI = unconstrCPI.multiply(new BigDecimal(tmp));
          }
        }
      }
    }
    return unconstrCPI;
  }

  /**
   * Averages the two heights over loci that return a ratio, e.g. pairs (300,100) and (500,300)
   * give 400 and 200 for Mixture.
   */
  public static String calcMixtureRatio()
  {
    JLocusPanel[] locusPanels = JLociTabbedPane.instance().getJLocusPanels();

    double height1 = 0, height2 = 0;
    int    numDeconvolved = 0;

    for(int i = 0; i < locusPanels.length; i++) {
      JLocusPanel locusPanel = locusPanels[i];
      Locus loc = locusPanel.getLocus();
      if (loc != null) {
        double[] tmp = loc.calcMixtureRatio();
        if (tmp != null) {
          numDeconvolved++;
          height1 += tmp[0];
          height2 += tmp[1];
        }
      }
    }

    // Both sums being nonzero means at least one locus was counted, so the divisions below never
    // divide by zero.
    if (height1 != 0 && height2 != 0) {
      height1 = height1 / numDeconvolved;
      height2 = height2 / numDeconvolved;
      return Mixture.calcMixtureRatio(height1, height2);
    }
    else {
      return "";
    }
  }

  /**
   * Keeps the first sigDig characters as an integer and pads zeros up to the decimal point,
   * truncating rather than rounding: "123456.7" with 2 gives "120000", then "120,000"; those first
   * characters must be digits for parseInt.
   */
  public static String setSigDig(String num, int sigDig)
  {
    StringBuffer res = new StringBuffer(num.length());

    if (sigDig > num.length()) {
      sigDig = num.length();
    }

    int sigPart = Integer.parseInt(num.subSequence(0, sigDig).toString());
    res.append(sigPart);

    for (int i = sigDig; i < num.length(); i++) {
      if (num.charAt(i) == '.') {
        break;
      }
      res.append("0");
    }
    return insertCommas(res.toString());
  }

  /**
   * Drops any fraction, keeps sigDig leading digits, adds one if any dropped digit is nonzero,
   * then pads zeros: "123456" with 2 gives 13 and "0000", so "130,000"; "99500" carries to 100 and
   * yields "100,000".
   */
  public static String roundUp(String num, int sigDig)
  {
    String numInt = null;

    if (num.indexOf(".") >= 0) {
      numInt = num.substring(0, num.indexOf("."));
    }
    else {
      numInt = num;
    }

    StringBuffer res = new StringBuffer(numInt.length());

    int numDigits = numInt.length();

    if (sigDig < numDigits) {
      int sigPart =
        Integer.parseInt(numInt.subSequence(0, sigDig).toString());
      CharSequence rest = numInt.subSequence(sigDig, numInt.length());
      boolean addOne = false;

      for (int i = 0; i < rest.length(); i++) {
        if (rest.charAt(i) != '0') {
          addOne = true;
          break;
        }
      }

      if (addOne) { res.append(sigPart + 1); }
      else { res.append(sigPart); }
    }
    else {
      // With no digits to drop, the whole integer part is kept and the padding loop below adds
      // nothing.
      sigDig = numInt.length();
      int sigPart =
        Integer.parseInt(numInt.subSequence(0, sigDig).toString());
      res.append(sigPart);
    }

    for (int i = sigDig; i < numInt.length(); i++) {
      res.append("0");
    }
    return insertCommas(res.toString());
  }

  /**
   * numDec counts the fraction including its point, so only the integer part is grouped and the
   * fraction is added back unchanged.
   */
  public static String insertCommas(String num)
  {
    int numDec = 0;
    if (num.indexOf(".") >= 0) {
      numDec = num.subSequence(num.indexOf("."),num.length()).length();
    }

    StringBuffer res = new StringBuffer(num.length() +
                                        num.length() / 3);

    int i;
    // Continuing only while four or more digits remain leaves a leading group of one to three
    // digits with no comma before it: "11000.05" has i=5, takes "000" to reach i=2, then adds "11"
    // and ".05" to give "11,000.05".
    for(i = num.length() - numDec; i - 4 >= 0; i-=3) {
      res.insert(0, num.substring(i-3, i));
      res.insert(0, ",");
    }

    if (i > 0) {
      res.insert(0, num.substring(0, i));
    }
    if (numDec > 0) {
      res.append(num.substring(num.length() - numDec, num.length()));
    }
    return res.toString();
  }

  /**
   * The sentinel -1 gives an empty string; dividing one at scale 0 rounds the reciprocal up to a
   * whole number, so 0.0003 gives 3334 and then "3,400", while 0 throws ArithmeticException.
   */
  public static String format1In(double val)
  {
    if (val == -1) { return ""; }
    BigDecimal one = new BigDecimal(1);
    BigInteger int_val = one.divide(new BigDecimal(val), BigDecimal.ROUND_UP).
      toBigInteger();
    return Statistics.roundUp(int_val.toString(), 2);
  }

  public static String format1In(BigDecimal bd)
  {
    if (bd != null) {
      BigDecimal one = new BigDecimal(1);
      BigInteger bd_int = one.divide(bd, BigDecimal.ROUND_UP).toBigInteger();
      return Statistics.roundUp(bd_int.toString(), 2);
    }
    else {
      return "";
    }
  }

  /**
   * Expects a comma-grouped integer; the exponent divided by three picks the word, so "3,400,000"
   * gives 3.4E6, index 2, "3.4 million", and "340,000" gives "340 thousand".
   */
  public static String simpleEnglish(String num)
  {
    if (num.length() == 0) {
      return "";
    }

    String english[] =
    {"",          "thousand",    "million", "billion", "trillion",
     "quadrillion", "quintillion", "sextillion", "septillion",
     "octillion",   "nonillion"};

    String sci = scientificNotation(num);
    String[] fields = sci.split("E");
    int inx = Integer.parseInt(fields[1]) / 3;

    int comma_inx = num.indexOf(",");

    String val = null;

    // A single leading digit borrows the first digit after the comma as one decimal place.
    if (comma_inx == 1) {
      val = num.charAt(0) + "." + num.charAt(2);
    }
    else if (comma_inx > 1) {
      val = num.substring(0, comma_inx);
    }
    else {
      val = num.substring(0, num.length());
    }

    return val + " " + english[inx];
  }

  public static String scientificNotation(BigDecimal bd)
  {
    if (bd != null) {
      // The pattern keeps one integer digit and at most two fraction digits before the exponent.
      DecimalFormat df = new DecimalFormat("0.##E0");
      return df.format(bd); 
    }
    else {
      return "";
    }
  }

  /**
   * Expects an integer with optional commas: the exponent is the digit count less one and the
   * mantissa is the first digit plus the rest with trailing zeros removed, so "3,400" gives
   * "3.4E3" and "7" gives "7.0E0".
   */
  public static String scientificNotation(String num)
  {
    if (num.length() == 0) {
      return "";
    }

    String num_no_commas = num.replaceAll(",","");

    String res = String.valueOf(num_no_commas.charAt(0));

    if (num_no_commas.length() > 1) {
      int zero = -1;
      // Stopping at index 2 always keeps one fraction digit, so "3000" gives "3.0E3"; with no
      // trailing zero only one digit follows the point, so "3,450,001" gives "3.4E6".
      for (int i = num_no_commas.length() - 1; i >= 2; i--) {
        if (num_no_commas.charAt(i) == '0') {
          zero = i;
        }
        else {
          break;
        }
      }

      if (zero == -1) {
        res = res + "." + num_no_commas.charAt(1);
      }
      else {
        res = res + "." + num_no_commas.substring(1, zero);
      }
    }
    else {
      res = res + ".0";
    }

    int inx = num_no_commas.length() - 1;
    res = res + "E" + inx;

    return res;
  }

  public static String notation(String num)
  {
    // Any mode other than the two named ones returns the number unchanged.
    String not = DynamicParameters.instance().getNotation();
    if (not.equals("Scientific")) {
      return scientificNotation(num);
    }
    else if (not.equals("English")) {
      return simpleEnglish(num);
    }
    else {
      return num;
    }
  }

  public static void main(String[] args)
  {
    // Sample amounts whose comma-grouped forms are printed to the console.
    String[] test_cases2 = {
      "1.01",
      "11.02",
      "111.03",
      "111.14",
      "11000.05",
      "11000.01",
      "110000.11",
      "111000.23",
    };

    for (int i = 0; i < test_cases2.length; i++) {
      System.out.println(test_cases2[i] + ":\t" + insertCommas(test_cases2[i]));
    }
  }
}
