/*
 * String constants for driver states; the OCUPADO value keeps its surrounding spaces.
 */
package ralvorio.com.tdrver.Utils;

public class EnumState {
    public static final String AUTOMATICO = "AUTOMATICO";
    public static final String DISPONIBLE = "DISPONIBLE";
    public static final String OCUPADO = "  OCUPADO  ";
}
