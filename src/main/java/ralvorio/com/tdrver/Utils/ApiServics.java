/*
 * Collects backend endpoint names and two helpers that turn a host, a service path and JSON
 * parameters into request URLs. Most constants are relative paths such as "Drivers/LoginDriver",
 * which GetUrl and PostUrl place after the host and "api/". A few hold complete URLs, and the last
 * group starts with "/". Several fields are static but not final, so any caller can reassign them.
 */
package ralvorio.com.tdrver.Utils;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServics {
    /**
     * GetLoginDriver and LoginDriver hold the same path.
     */
    public final static String GetLoginDriver = "Drivers/LoginDriver";
    public final static String LoginDriver = "Drivers/LoginDriver";
    /**
     * A complete URL, not a path to pass to GetUrl or PostUrl.
     */
    public final static String PositionByPlace ="https://maps.googleapis.com/maps/api/place/details/json" ;

    /**
     * Same query format as ApiHttpAsync.getParameter, with the same unencoded keys; an empty JSON
     * object gives no parameters.
     */
    public static String GetUrl(String Host, String Servic, JSONObject Paremeters) {
        // For example, GetUrl("H/", "Drivers/ValidaDriver", {"id":7}) gives
        // "H/api/Drivers/ValidaDriver?id=7". With no parameters the URL still ends in "?", and a
        // null Paremeters throws NullPointerException in getParameter.
        return Host + "api/" + Servic + "?" + getParameter(Paremeters);

    }


    /**
     * Same join without a query string, for requests whose parameters travel in the body.
     */
    public static String PostUrl(String Host, String Servic) {
        return Host + "api/" + Servic;

    }

    /**
     * Differs from ApiHttpAsync.getParameter only in reporting a JSONException to Crashlytics; the
     * pairs built before the failure are still returned.
     */
    public static String getParameter(JSONObject JSon) {
        StringBuilder result = new StringBuilder();

        try {
            for (int i = 0; i < JSon.length(); i++) {
                if (i != 0)
                    result.append("&");
                result.append(JSon.names().getString(i));
                result.append("=");
                // For example, "Bogotá" is sent as "Bogot%C3%A1", and a nested object or array is
                // encoded as its JSON text.
                result.append(android.net.Uri.encode(JSon.get(JSon.names().getString(i)).toString(), "utf-8"));

            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return result.toString();
    }

    public final static String SetCurrentDriverCity = "Devices/SetCurrentDriverCity";
    public final static String SetDeviceLocationsNew ="Devices/SetDeviceLocations" ;
    public final static String SetGCMDevicesDriver="Devices/SetGCMDevicesDriverNew" ;
    public final static String SetPTaximetros="Devices/SetPTaximetros" ;
    public final static String SetCurrentZona="Devices/SetCurrentZona" ;

//Nodeserver
    public final static String SetDeviceLocationsNode="http://203.0.113.10:8080/SetDeviceLocations" ;
    //Tablet Taximetro
    public static String GetTarjetaControl="ConsultaTablet/GetTarjetaControlByNitAll";

    public final static String GetMessagesChat="Chat/GetMessagesChat";
    public final static String RegisterChatDriver="Chat/RegisterChatDriver"  ;
    public final static String SetServicesDriver="Drivers/SetServicesDriverNew";
    public final static String SendNotificationsTDriverRutes="TaximetroB/ChangeStateTDriveRutesByDriver";
    public final static String GetHistoryServicsDriversNew="Drivers/GetHistoryServicsDriversNew";
    public final static String SetRegisterOrUpdateDriver="Drivers/RegisterOrUpdateDriverNew"  ;
    public final static String SetRecoverPwd="Drivers/SetRecoverPwd"  ;
    public final static String GetValidaDriver="Drivers/ValidaDriver"  ;
    public final static String SetProximityAlert="Drivers/SetProximityAlert"  ;
    public final static String GetCuentasDrivers="Drivers/GetCuentasDrivers"  ;
    /**
     * Ends in "/", so a path segment can be appended directly.
     */
    public final static String GetValidaLicancia="https://www.runt.com.co/consultamovil/publico/personas/";
    public final static String PositionbyAddress="https://maps.googleapis.com/maps/api/geocode/json" ;
    /**
     * This one and the neighbouring TaximetroB paths, except GetRecargos, are not final.
     */
    public static String PostPublicServices="TaximetroB/SolicitarServicio" ;
    public static String FinalizarServico="TaximetroB/FinalizarServicio";
    public static String InterrumpirServico="TaximetroB/InterrumpirServicio";
    public final static String GetRecargos="TaximetroB/ConsultarRecargos";
    public static String SetCantidadPasajerosTB="TaximetroB/GetCountPassenger";

    public final static String SetCancelarServics="Drivers/CancelarServics"  ;

    public final static String GetAllBillDriversById="Drivers/GetAllBillDriversById"  ;
    public final static String GetAllValesDriverById="Drivers/GetAllValesDriverById"  ;
    public final static String GetAllPaymentDriversById="Drivers/GetAllPaymentDriversById"  ;
    public final static String GetAllDriverInvoicesById="Drivers/GetAllDriverInvoicesById"  ;

    public final static String SetStateDriverId="Drivers/SetStateDriverId"  ;
    public final static String GetAllZonaByLocality="Drivers/GetAllZonaByLocality"  ;



    // Taximetro
    public final static String GetTokenTB="/loginUsuario";
    /**
     * These begin with "/" and carry no "api/" prefix, so they do not fit the GetUrl and PostUrl
     * form.
     */
    public final static String AceptarCarreraTB="/aceptarCarrera";
    public final static String FinalizarServicoTB="/finalizarCarrera";
    public final static String InterrumpirServicoTB="/interrumpirCarrera";
    public final static String CalcularCarreraTB="/calcularCarrera";
}
