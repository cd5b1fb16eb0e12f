/*
 * Carries the data of one service record as a mutable bean of String, Double and int fields, with
 * a getter and setter for each. It implements Serializable so instances can be written as a whole.
 * No serialVersionUID is declared, so the default one follows the class shape, and adding or
 * removing a field makes previously serialized instances fail to deserialize. No field is
 * validated or converted: every value comes back exactly as it was set.
 */
package ralvorio.com.tdrver.Entitys;

import java.io.Serializable;

public class BasePublicServices implements Serializable {
    private String Id;
    private String IdUserApp;
    private String IdDriver;
    private String Numero;
    private String Codigo;
    /**
     * Tiempo and Distance are Strings, like Tarifa, so any arithmetic needs the caller to parse
     * them first.
     */
    private String Tiempo;
    private String Distance;
    private String Name;
    private String Address;
    private String Tip;
    private String Referen;
    /**
     * The four coordinates are boxed Double, so they are null until set, and unboxing one from a
     * getter into a double throws NullPointerException.
     */
    private Double EndLatitud;
    private Double EndLongitud;
    private Double Latitud;
    private Double Longitud;
    private String Zona;
    /**
     * DateCreate is a String here, unlike the long in BaseMessage, and is never parsed.
     */
    private String DateCreate;
    private String Symbol;
    private String UrlImg;
    private String Tarifa;
    /**
     * State and the other int fields start at 0, so an unset value reads the same as a 0 that was
     * set.
     */
    private int State;
    private int Tct;
    /**
     * Lower-case unlike the other fields, and reached as this.typ through setTyp and getTyp.
     */
    private int typ;
    private int Ranking;
    private String EndAddress;
    private  String IdCarrera;
    private String Msg;
    /**
     * IsAsignado is an int, not a boolean; getIsAsignado returns 0 until set.
     */
    private int IsAsignado;
    private int Tys;
    private String IdOperator;
    private String NameOperator;
    private String Detail;



    /**
     * Id and IdCarrera are separate fields with separate accessors; setting one does not touch the
     * other.
     */
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getIdUserApp() {
        return IdUserApp;
    }

    public void setIdUserApp(String idUserApp) {
        IdUserApp = idUserApp;
    }

    public String getIdDriver() {
        return IdDriver;
    }

    public void setIdDriver(String idDriver) {
        IdDriver = idDriver;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getTip() {
        return Tip;
    }

    public void setTip(String tip) {
        Tip = tip;
    }

    public String getReferen() {
        return Referen;
    }

    public void setReferen(String referen) {
        Referen = referen;
    }

    /**
     * The getters return the boxed Double itself, so comparing two results with == compares
     * references, not numbers.
     */
    public Double getLatitud() {
        return Latitud;
    }

    public void setLatitud(Double latitud) {
        Latitud = latitud;
    }

    public Double getLongitud() {
        return Longitud;
    }

    public void setLongitud(Double longitud) {
        Longitud = longitud;
    }

    public String getZona() {
        return Zona;
    }

    public void setZona(String zona) {
        Zona = zona;
    }

    public String getDateCreate() {
        return DateCreate;
    }

    public void setDateCreate(String dateCreate) {
        DateCreate = dateCreate;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public String getUrlImg() {
        return UrlImg;
    }

    public void setUrlImg(String urlImg) {
        UrlImg = urlImg;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public int getTct() {
        return Tct;
    }

    public void setTct(int tct) {
        Tct = tct;
    }

    public void setTyp(int typ) {
        this.typ = typ;
    }

    public int getTyp() {
        return typ;
    }

    public String getNumero() {
        return Numero;
    }

    public void setNumero(String numero) {
        Numero = numero;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public int getRanking() {
        return Ranking;
    }

    public void setRanking(int ranking) {
        Ranking = ranking;
    }

    public String getEndAddress() {
        return EndAddress;
    }

    public void setEndAddress(String endAddress) {
        EndAddress = endAddress;
    }

    public String getTiempo() {
        return Tiempo;
    }

    public void setTiempo(String tiempo) {
        Tiempo = tiempo;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getTarifa() {
        return Tarifa;
    }

    public void setTarifa(String tarifa) {
        Tarifa = tarifa;
    }

    /**
     * The end coordinates are independent of Latitud and Longitud; setting the start point leaves
     * them null.
     */
    public Double getEndLatitud() {
        return EndLatitud;
    }

    public void setEndLatitud(Double endLatitud) {
        EndLatitud = endLatitud;
    }

    public Double getEndLongitud() {
        return EndLongitud;
    }

    public void setEndLongitud(Double endLongitud) {
        EndLongitud = endLongitud;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getIdCarrera() {
        return IdCarrera ;
    }

    public void setIdCarrera(String idCarrera  ) {
        this.IdCarrera = idCarrera ;
    }

    public int getIsAsignado() {
        return IsAsignado;
    }

    public void setIsAsignado(int isAsignado) {
        IsAsignado = isAsignado;
    }

    public int getTys() {
        return Tys;
    }

    public void setTys(int tys) {
        Tys = tys;
    }

    public String getIdOperator() {
        return IdOperator;
    }

    public void setIdOperator(String idOperator) {
        IdOperator = idOperator;
    }

    public String getNameOperator() {
        return NameOperator;
    }

    public void setNameOperator(String nameOperator) {
        NameOperator = nameOperator;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }
}
