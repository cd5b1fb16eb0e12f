/*
 * Holds a driver's profile and position as a Serializable bean with a getter and setter for each
 * field. Ranking, Latitud and Longitud are primitives, so they read 0 until set, unlike the boxed
 * coordinates in BasePublicServices. No serialVersionUID is declared, so the default one changes
 * with the field list, and previously serialized instances then stop deserializing.
 */
package ralvorio.com.tdrver.Entitys;

import java.io.Serializable;

public class DriverApp implements Serializable {
    private String Id;
    /**
     * Ids is a separate field from Id with its own accessors; neither is derived from the other.
     */
    private String Ids;
    private String Name;
    private String Nit;
    private String Email;
    private String Mobil;
    private String Phone;
    private String Address;
    private String Placa;
    private String Urlimg;
    private int Ranking;
    /**
     * An unset coordinate reads 0.0, which the code cannot tell apart from a real position at
     * latitude or longitude 0.
     */
    private double Latitud;
    private double Longitud;


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getIds() {
        return Ids;
    }

    public void setIds(String ids) {
        Ids = ids;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNit() {
        return Nit;
    }

    public void setNit(String nit) {
        Nit = nit;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getMobil() {
        return Mobil;
    }

    public void setMobil(String mobil) {
        Mobil = mobil;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPlaca() {
        return Placa;
    }

    public void setPlaca(String placa) {
        Placa = placa;
    }

    public String getUrlimg() {
        return Urlimg;
    }

    public void setUrlimg(String urlimg) {
        Urlimg = urlimg;
    }

    public int getRanking() {
        return Ranking;
    }

    public void setRanking(int ranking) {
        Ranking = ranking;
    }

    public double getLatitud() {
        return Latitud;
    }

    public void setLatitud(double latitud) {
        Latitud = latitud;
    }

    public double getLongitud() {
        return Longitud;
    }

    public void setLongitud(double longitud) {
        Longitud = longitud;
    }
}
