/*
 * String codes for service states, from LANZADO "0" up to FINALIZAR "5", one digit per state.
 */
package ralvorio.com.tdrver.Entitys;

public class StateService {
    /**
     * These are Strings, so compare them with equals rather than ==.
     */
    public static String FINALIZAR="5";
    public static String RECHAZADO="4";
    public static String CANCELADO="3";
    public static String TOMADO="2";
    public static String POSTULADO="1";
    public static String LANZADO="0";
}
