/*
 * Holds global, mutable string settings: slash-prefixed paths for three population databases and
 * for the help, license and about pages, an extra-databases directory name, and the install
 * directory, which defaults to the current directory.
 */
package core;

public class Parameters
{
    public static String africanAmericanDB = "/standard_databases/africanAmerican.sts";
    public static String caucasianDB       = "/standard_databases/caucasian.sts";
    public static String hispanicDB        = "/standard_databases/hispanic.sts";
    public static String helpFile          = "/help.html";
    public static String licenseFile       = "/license.html";
    public static String aboutFile         = "/about.html";
    public static String extra_databases_dir = "extra_databases_dir";
    
    // this is the directory the application was installed to
    public static String installDir = "./";

}
