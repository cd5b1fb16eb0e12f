/*
 * Holds one process-wide operator id in a static field that starts empty.
 */
package ralvorio.com.tdrver.Utils;

public class OtherHistory {
    public static String IdOperador = "";
}
