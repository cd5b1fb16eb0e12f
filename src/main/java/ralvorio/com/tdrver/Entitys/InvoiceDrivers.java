/*
 * Plain data holder for a driver invoice record: id, invoice number, service count, total,
 * creation date and an integer state. Each of these is read and written through a getter and
 * setter with no checks.
 */
package ralvorio.com.tdrver.Entitys;

public class InvoiceDrivers {
    private String Id;
    private String NFactura;
    private int NServicios;
    /**
     * Total is a double, so amounts are kept as binary floating-point values.
     */
    private double Total;
    /**
     * The creation date is kept as an unparsed String, with no format check.
     */
    private String CreateDate;
    private int State;

    public InvoiceDrivers(){
    }

    public String getId(){
        return Id;
    }

    public void setId(String id){
        Id=id;
    }


    public String getNFactura(){
        return NFactura;
    }

    public void setNFactura(String NFactura){
        this.NFactura=NFactura;
    }

    public int getNServicios(){
        return NServicios;
    }

    public void setNServicios(int NServicios){
        this.NServicios=NServicios;
    }

    public double getTotal(){
        return Total;
    }

    public void setTotal(double Total){
        this.Total=Total;
    }

    public String getCreateDate(){
        return CreateDate;
    }

    public void setCreateDate(String createDate){
        CreateDate=createDate;
    }

    public int getState(){
        return State;
    }

    public void setState(int state){
        this.State=state;
    }
    private boolean IsActivo;

}
