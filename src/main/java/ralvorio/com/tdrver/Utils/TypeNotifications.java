/*
 * Defines unique int codes for kinds of notifications and messages, grouped as 1 to 22 and 100 to
 * 102. Each value is distinct, so a switch on a received code can tell every kind apart.
 */
package ralvorio.com.tdrver.Utils;

public class TypeNotifications {
    public static final int TestServices=101;
    public static final int ClearDatos=100;
    public static final int Notification=1;
    public static final int AlertServices=2;
    public static final int Ssd=3;
    public static final int Zona=4;
    public static final int ClearZona=102;
    public static final int TypeAlert=6;
    public static final int ControlRemoto=8;
    public static final int OnGeneraVale=9;
    public static final int CancelServices=22;
    public static final int TrackerPost=15;

    public static final int InvoiceNotification=12;
    public static final int Post=14;

    public static final int AudioNotification=13;
    public static final int TimerPost=11;
    public static final int OnMessajeToDriver=16;
    public static final int OnChat=17;

    /**
     * The three taximetro codes are consecutive, 18 to 20.
     */
    public static final int OnTaximetroBServices=18;
    public static final int OnTaximetroBFinalizar=19;
    public static final int OnTaximetroBInterrumpir=20;


}
