/*
 * Data holder for a user: device id, name, email, address, reference text and coordinates. Each
 * field has a plain getter and setter with no validation of email or coordinates.
 */
package ralvorio.com.tdrver.Entitys;

public class Users {
    private String DeviceId;
    private String Name;
    private String Email;
    private String Address;
    private String Referen;
    /**
     * Latitud and Longitud are primitive doubles, so an unset user reads as 0.0, 0.0.
     */
    private double Latitud;
    private double Longitud;

    public Users(){
    }

    public String getDeviceId(){
        return DeviceId;
    }

    public void setDeviceId(String deviceId){
        this.DeviceId=deviceId;
    }

    public String getName(){
        return Name;
    }

    public void setName(String name){
        this.Name=name;
    }

    public String getEmail(){
        return Email;
    }

    public void setEmail(String email){
        this.Email=email;
    }

    public String getAddress(){
        return Address;
    }

    public void setAddress(String address){
        this.Address=address;
    }

    public String getReferen(){
        return Referen;
    }

    public void setReferen(String referen){
        this.Referen=referen;
    }

    public double getLatitud(){
        return Latitud;
    }

    public void setLatitud(double latitud){
        Latitud=latitud;
    }

    public double getLongitud(){
        return Longitud;
    }

    public void setLongitud(double longitud){
        Longitud=longitud;
    }
}
