/*
 * Mutable trip record with public fields: the route as LatLng points, time and distance, fee
 * amounts with their on/off flags, origin and destination addresses and coordinates. It also
 * carries a state, a date, QR text and current and previous trip ids.
 */
package ralvorio.com.tdrver.Entitys;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ServiceRutes {
    /**
     * Starts as an empty ArrayList so points can be appended without a null check; being public,
     * the list can also be replaced.
     */
    public List<LatLng> recorrido = new ArrayList<>();
    public double Tiempo;
    public double Distancia;
    public double Banderazo;
    /**
     * Only AplicaBanderazo starts true; the other boolean flags, recPuerta included, start false.
     */
    public boolean AplicaBanderazo=true;
    public boolean AplicaRecargoNocturno=false;
    public boolean AplicaRecargoAereopuerto=false;
    public double RecargoNocturno;
    public double RecargoAerepuerto;
    public double FactorCalidad;
    public double Tarifa;
    public String DireccionOrigen;
    public String DireccionDestino;
    public String Estado;
    public String FechaServicio;
    public double LatitudOrigen;
    public double LongitudOrigen;
    public double LatitudDestino;
    public double LongitudDestino;
    public String QR;
    public String IdCarrera;
    public String IdCarreraAnterior;
    public double PuertaPuerta;
    public boolean recPuerta=false;

}
