/*
 * Serializable record of numeric parameters keyed by Id and IdCity: int values such as
 * ValorUnidad, NMetros, Banderazo and NSegundos, and the int fields Rcm, Rnt, Rar, Rtt, Rpp and
 * Rfv. It also holds an active flag, a creation date string and three Double values. Every field
 * is only stored and returned; nothing in the class computes with them.
 */
package ralvorio.com.tdrver.Entitys;

import java.io.Serializable;

/**
 * Every field type here (String, int, boolean, Double) is serializable, so default serialization
 * carries all of them.
 */
public class PTaximetros implements Serializable {
    private String Id;
    private String IdCity;
    private int ValorUnidad;
    private int NMetros;
    private int Banderazo;
    /**
     * ValorUnidads is a separate field from ValorUnidad with its own accessors; setting one never
     * changes the other.
     */
    private int ValorUnidads;
    private int NSegundos;
    private int Rcm;
    private int Rnt;
    private int Rar;
    private int Rtt;
    private int Rpp;
    /**
     * Read through getIsActivo, not the isX form, so bean-style tools do not see it as a standard
     * boolean property.
     */
    private boolean IsActivo;

    private int Rfv;
    /**
     * The creation date is held as an unparsed String.
     */
    private String CreatDate;

    /**
     * These boxed Doubles start as null, unlike the int fields that start at 0. Unboxing a getter
     * result into a double before its setter has run throws NullPointerException.
     */
    private Double ConstantK;
    private Double ConstantW;
    private Double VelocidadCambio;

    public String getId(){
        return Id;
    }

    public void setId(String id){
        Id=id;
    }

    public String getIdCity(){
        return IdCity;
    }

    public void setIdCity(String idCity){
        IdCity=idCity;
    }

    public int getValorUnidad(){
        return ValorUnidad;
    }

    public void setValorUnidad(int valorUnidad){
        ValorUnidad=valorUnidad;
    }

    public int getNMetros(){
        return NMetros;
    }

    public void setNMetros(int metros){
        NMetros=metros;
    }

    public int getBanderazo(){
        return Banderazo;
    }

    public void setBanderazo(int banderazo){
        Banderazo=banderazo;
    }

    public int getValorUnidads(){
        return ValorUnidads;
    }

    public void setValorUnidads(int valorUnidads){
        ValorUnidads=valorUnidads;
    }

    public int getNSegundos(){
        return NSegundos;
    }

    public void setNSegundos(int NSegundos){
        this.NSegundos=NSegundos;
    }

    public int getRcm(){
        return Rcm;
    }

    public void setRcm(int Rcm){
        this.Rcm=Rcm;
    }

    public int getRnt(){
        return Rnt;
    }

    public void setRnt(int Rnt){
        this.Rnt=Rnt;
    }

    public int getRar(){
        return Rar;
    }

    public void setRar(int Rar){
        this.Rar=Rar;
    }

    public int getRtt(){
        return Rtt;
    }

    public void setRtt(int Rtt){
        this.Rtt=Rtt;
    }

    public int getRpp(){
        return Rpp;
    }

    public void setRpp(int Rpp){
        this.Rpp=Rpp;
    }

    public boolean getIsActivo(){
        return IsActivo;
    }

    public void setIsActivo(boolean active){
        IsActivo=active;
    }

    public int getRfv(){
        return Rfv;
    }

    public void setRfv(int Rfv){
        this.Rfv=Rfv;
    }

    public Double getConstantK(){
        return ConstantK;
    }

    public void setConstantK(Double constantK){
        ConstantK=constantK;
    }

    public Double getConstantW(){
        return ConstantW;
    }

    public void setConstantW(Double ConstantW){
        this.ConstantW=ConstantW;
    }

    public String getCreatDate(){
        return CreatDate;
    }

    public void setCreatDate(String creatDate){
        CreatDate=creatDate;
    }

    public Double getVelocidadCambio(){
        return VelocidadCambio;
    }

    public void setVelocidadCambio(Double VelocidadCambio){
        this.VelocidadCambio=VelocidadCambio;
    }
}
