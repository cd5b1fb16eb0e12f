/*
 * Holds a driver record with abbreviated field names and a getter and setter for each field;
 * unlike DriverApp, it is not Serializable. Lat and Log are Strings, so any numeric use needs the
 * caller to parse them. The boolean IsA is read through isA() and written through setIsA.
 */
package ralvorio.com.tdrver.Entitys;

public class Drivers {
    private String Id;
    private String Gcm;
    /**
     * Cod, Ttt, Tct and Stt are ints and read 0 until set, the same as a 0 that was set.
     */
    private int Cod;
    private String Nam;
    private String Nit;
    private String Ema;
    private String Mob;
    private String Pla;
    private String Umg;
    private String Lat;
    private String Log;
    private int Ttt;
    private String Cty;
    private int Tct;
    /**
     * A primitive boolean, so it reads false until setIsA(true) is called.
     */
    private boolean IsA;
    private int Stt;
    /**
     * Pwd is held as an ordinary String field and handed out unchanged by getPwd.
     */
    private String Pwd;

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        this.Lat = lat;
    }

    /**
     * The field named Log is a String here; this file does not import android.util.Log, so the
     * name does not clash.
     */
    public String getLog() {
        return Log;
    }

    public void setLog(String log) {
        Log = log;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNam() {
        return Nam;
    }

    public void setNam(String nam) {
        Nam = nam;
    }

    public String getNit() {
        return Nit;
    }

    public void setNit(String nit) {
        Nit = nit;
    }

    public String getEma() {
        return Ema;
    }

    public void setEma(String ema) {
        Ema = ema;
    }

    public String getMob() {
        return Mob;
    }

    public void setMob(String mob) {
        Mob = mob;
    }

    public String getPla() {
        return Pla;
    }

    public void setPla(String pla) {
        Pla = pla;
    }

    public String getUmg() {
        return Umg;
    }

    public void setUmg(String umg) {
        Umg = umg;
    }

    public int getCod() {
        return Cod;
    }

    public void setCod(int cod) {
        Cod = cod;
    }

    public String getGcm() {
        return Gcm;
    }

    public void setGcm(String gcm) {
        Gcm = gcm;
    }

    public int getStt() {
        return Stt;
    }

    public void setStt(int stt) {
        Stt = stt;
    }

    public boolean isA() {
        return IsA;
    }

    public void setIsA(boolean isA) {
        IsA = isA;
    }

    public int getTtt() {
        return Ttt;
    }

    public void setTtt(int ttt) {
        Ttt = ttt;
    }

    public int getTct() {
        return Tct;
    }

    public void setTct(int tct) {
        Tct = tct;
    }

    public String getCty() {
        return Cty;
    }

    public void setCty(String cty) {
        Cty = cty;
    }
}
