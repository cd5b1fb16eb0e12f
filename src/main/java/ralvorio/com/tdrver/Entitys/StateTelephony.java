/*
 * Data holder for device and network details, plus a latitude and longitude. The details are a
 * device id, a version string, the SIM operator, the network operator name and the SIM serial
 * number. Each is set and read through a plain accessor, with no lookup or validation.
 */
package ralvorio.com.tdrver.Entitys;

public class StateTelephony {
    private String DeviceId;
    private String SVersion;
    private String SimOperator;
    private String NetworkOperatorName;
    private String SimSerialNumber;
    /**
     * Primitive doubles, so both coordinates read as 0.0 until their setters run.
     */
    private double Latitude;
    /**
     * The field and its accessors are spelled Logitude, so callers must use getLogitude and
     * setLogitude.
     */
    private double Logitude;

    public StateTelephony(){
    }

    public String getDeviceId(){
        return DeviceId;
    }

    public void setDeviceId(String deviceId){
        DeviceId=deviceId;
    }

    public String getSVersion(){
        return SVersion;
    }

    public void setSVersion(String SVersion){
        this.SVersion=SVersion;
    }

    public String getSimOperator(){
        return SimOperator;
    }

    public void setSimOperator(String SimOperator){
        this.SimOperator=SimOperator;
    }

    public String getNetworkOperatorName(){
        return NetworkOperatorName;
    }

    public void setNetworkOperatorName(String NetworkOperatorName){
        this.NetworkOperatorName=NetworkOperatorName;
    }

    public String getSimSerialNumber(){
        return SimSerialNumber;
    }

    public void setSimSerialNumber(String SimSerialNumber){
        this.SimSerialNumber=SimSerialNumber;
    }

    public double getLatitude(){
        return Latitude;
    }

    public void setLatitude(double Latitude){
        this.Latitude=Latitude;
    }

    public double getLogitude(){
        return Logitude;
    }

    public void setLogitude(double Logitude){
        this.Logitude=Logitude;
    }
}
