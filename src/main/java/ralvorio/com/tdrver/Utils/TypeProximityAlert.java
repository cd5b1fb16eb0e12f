/*
 * Holds two int codes, 0 and 1, naming proximity alert kinds.
 */
package ralvorio.com.tdrver.Utils;

public class TypeProximityAlert {
    public static final int LlegasteStart=0;
    public static final int LlegasteEnd=1;
}
