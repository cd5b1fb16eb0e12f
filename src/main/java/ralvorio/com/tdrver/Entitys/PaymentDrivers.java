/*
 * Data holder for a driver payment entry: id, start text, integer state, name, amount, day count,
 * a by-services flag, creation date and a code. Each field is exposed through a plain getter and
 * setter.
 */
package ralvorio.com.tdrver.Entitys;

public class PaymentDrivers {
    private String Id;
    /**
     * Start and DateCreate are Strings stored without parsing, so their format is whatever the
     * caller supplies.
     */
    private String Start;
    private int State;
    private String Name;
    /**
     * Payment is a double and accepts any value, zero or negative included.
     */
    private double Payment;
    private int NDays;
    /**
     * Its accessors use the JavaBeans boolean form isByServices/setByServices, so bean-style
     * mappers see a property named byServices.
     */
    private boolean IsByServices;
    private String DateCreate;
    private String Codigo;

    public PaymentDrivers(){
    }

    public String getId(){
        return Id;
    }

    public void setId(String id){
        Id=id;
    }

    public String getStart(){
        return Start;
    }

    public void setStart(String start){
        Start=start;
    }

    public int getState(){
        return State;
    }

    public void setState(int state){
        this.State=state;
    }

    public String getName(){
        return Name;
    }

    public void setName(String name){
        this.Name=name;
    }

    public double getPayment(){
        return Payment;
    }

    public void setPayment(double payment){
        this.Payment=payment;
    }

    public int getNDays(){
        return NDays;
    }

    public void setNDays(int NDays){
        this.NDays=NDays;
    }

    public boolean isByServices(){
        return IsByServices;
    }

    public void setByServices(boolean byServices){
        this.IsByServices=byServices;
    }

    public String getDateCreate(){
        return DateCreate;
    }

    public void setDateCreate(String DateCreate){
        this.DateCreate=DateCreate;
    }

    public String getCodigo(){
        return Codigo;
    }

    public void setCodigo(String codigo){
        Codigo=codigo;
    }
}
