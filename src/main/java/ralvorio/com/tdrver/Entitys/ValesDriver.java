/*
 * Data holder for a voucher record: ids, voucher code, operator and business names, cost centre,
 * user name, and route start and end text. It also holds units, several amounts, an integer state
 * and a creation date string. All values are simply stored and returned through getters and
 * setters.
 */
package ralvorio.com.tdrver.Entitys;

public class ValesDriver {
    private String Id;
    /**
     * The field and its accessors are spelled IdSericio, and callers must use that spelling.
     */
    private String IdSericio;
    private String CodigoVale;
    private String OperadorName;
    private String CentroCosto;
    private String NameBusiness;
    private String UserName;
    /**
     * RutaEnd and RutaStart are plain Strings, not coordinates.
     */
    private String RutaEnd;
    private String RutaStart;
    private int Unidades;
    private double Festivo;
    private double AeroPTE;
    /**
     * IsState is an int, not a boolean, and is read with getIsState.
     */
    private int IsState;

    /**
     * ValueTotal, ValueUnit and Recargos are stored independently. Nothing here derives the total
     * from the unit value, Unidades or the surcharges, so callers must keep them consistent.
     */
    private double ValueTotal;
    private double ValueUnit;
    private double Recargos;
    /**
     * The creation date is an unparsed String.
     */
    private String DateCreate;

    public String getId(){
        return Id;
    }

    public void setId(String id){
        Id=id;
    }

    public String getIdSericio(){
        return IdSericio;
    }

    public void setIdSericio(String idSericio){
        IdSericio=idSericio;
    }

    public String getCodigoVale(){
        return CodigoVale;
    }

    public void setCodigoVale(String codigoVale){
        CodigoVale=codigoVale;
    }

    public String getOperadorName(){
        return OperadorName;
    }

    public void setOperadorName(String operadorName){
        OperadorName=operadorName;
    }

    public String getCentroCosto(){
        return CentroCosto;
    }

    public void setCentroCosto(String centroCosto){
        CentroCosto=centroCosto;
    }

    public String getNameBusiness(){
        return NameBusiness;
    }

    public void setNameBusiness(String nameBusiness){
        NameBusiness=nameBusiness;
    }

    public String getUserName(){
        return UserName;
    }

    public void setUserName(String userName){
        UserName=userName;
    }

    public String getRutaEnd(){
        return RutaEnd;
    }

    public void setRutaEnd(String rutaEnd){
        RutaEnd=rutaEnd;
    }

    public String getRutaStart(){
        return RutaStart;
    }

    public void setRutaStart(String rutaStart){
        RutaStart=rutaStart;
    }

    public String getDateCreate(){
        return DateCreate;
    }

    public void setDateCreate(String dateCreate){
        DateCreate=dateCreate;
    }

    public int getUnidades(){
        return Unidades;
    }

    public void setUnidades(int unidades){
        Unidades=unidades;
    }

    public double getFestivo(){
        return Festivo;
    }

    public void setFestivo(double festivo){
        Festivo=festivo;
    }

    public int getIsState(){
        return IsState;
    }

    public void setIsState(int isState){
        IsState=isState;
    }

    public double getAeroPTE(){
        return AeroPTE;
    }

    public void setAeroPTE(double aeroPTE){
        AeroPTE=aeroPTE;
    }

    public double getValueTotal(){
        return ValueTotal;
    }

    public void setValueTotal(double valueTotal){
        ValueTotal=valueTotal;
    }

    public double getValueUnit(){
        return ValueUnit;
    }

    public void setValueUnit(double valueUnit){
        ValueUnit=valueUnit;
    }

    public double getRecargos(){
        return Recargos;
    }

    public void setRecargos(double recargos){
        Recargos=recargos;
    }
}
