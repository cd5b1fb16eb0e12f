/*
 * Data holder for a named zone: id, name, an int Diametro, a centre latitude and longitude, and a
 * Distance value. Each field has a plain getter and setter.
 */
package ralvorio.com.tdrver.Entitys;

public class ZonaProximity {
    private String Id;
    private String Name;
    /**
     * Diametro is an int, while the coordinates and Distance are doubles.
     */
    private int Diametro;
    private double Latitud;
    private double Longitud;
    /**
     * Distance is only stored; nothing in this class computes it from Latitud and Longitud, so it
     * holds whatever was last set.
     */
    private double Distance;

    public ZonaProximity(){
    }

    public String getId(){
        return Id;
    }

    public void setId(String id){
        Id=id;
    }

    public String getName(){
        return Name;
    }

    public void setName(String name){
        Name=name;
    }

    public double getLatitud(){
        return Latitud;
    }

    public void setLatitud(double Latitud){
        this.Latitud=Latitud;
    }

    public double getLongitud(){
        return Longitud;
    }

    public void setLongitud(double Longitud){
        this.Longitud=Longitud;
    }

    public int getDiametro(){
        return Diametro;
    }

    public void setDiametro(int Diametro){
        this.Diametro=Diametro;
    }

    public double getDistance(){
        return Distance;
    }

    public void setDistance(double Distance){
        this.Distance=Distance;
    }
}
