/*
 * A non-final static, so any code can replace the address at run time.
 */
package ralveno.trainlivestatus.TokanData;

public class Glob {
    /**
     * The railway news page that NewsActivity shows.
     */
    public static String news = "https://indianrailways.gov.in/";
}
