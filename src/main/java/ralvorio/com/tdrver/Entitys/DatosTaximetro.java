/*
 * Holds taximeter figures as eight fields with getters and setters: seven doubles, all 0.0 until
 * set, and the String Codigo. It computes nothing, so keeping Distance, DistanceRecorrida,
 * Kilometros, Speed, ValorInit and ValorFin consistent with each other is up to the callers that
 * set them.
 */
package ralvorio.com.tdrver.Entitys;

public class DatosTaximetro {
    /**
     * Timer is a plain double field with no relation to java.util.Timer, which this file does not
     * import.
     */
    private double Timer;
    private double Distance;
    private double DistanceRecorrida;
    private double ValorInit;
    private double ValorFin;
    private double Kilometros;
    private double Speed;
    private String Codigo;

    public double getSpeed() {
        return Speed;
    }

    public void setSpeed(double speed) {
        Speed = speed;
    }

    public double getTimer() {
        return Timer;
    }

    public void setTimer(double timer) {
        Timer = timer;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public double getValorInit() {
        return ValorInit;
    }

    public void setValorInit(double valorInit) {
        ValorInit = valorInit;
    }

    public double getValorFin() {
        return ValorFin;
    }

    public void setValorFin(double valorFin) {
        ValorFin = valorFin;
    }

    public double getKilometros() {
        return Kilometros;
    }

    public void setKilometros(double kilometros) {
        Kilometros = kilometros;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    public double getDistanceRecorrida() {
        return DistanceRecorrida;
    }

    public void setDistanceRecorrida(double distanceRecorrida) {
        DistanceRecorrida = distanceRecorrida;
    }
}
