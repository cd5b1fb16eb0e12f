/*
 * Holds one billing record: ids of operator, driver, payment and service, a code, a creation date
 * as a String and a double amount, each behind a getter and setter. NameOperador and
 * CodigoServicio are public fields with no accessors and are read and written directly.
 */
package ralvorio.com.tdrver.Entitys;

public class BillDrivers {
    private String Id;
    private String IdOperador;
    public String NameOperador;
    private String IdDriver;
    private String IdPayment;
    private String IdService;
    private String Codigo;
    private String DateCreate;
    /**
     * Valor is a primitive double, 0.0 until set; as binary floating point, sums of amounts can
     * carry rounding error.
     */
    private double  Valor;
    public  String CodigoServicio;
    public  String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getIdOperador() {
        return IdOperador;
    }

    public void setIdOperador(String idOperador) {
        IdOperador = idOperador;
    }

    public String getIdDriver() {
        return IdDriver;
    }

    public void setIdDriver(String idDriver) {
        IdDriver = idDriver;
    }

    public String getIdPayment() {
        return IdPayment;
    }

    public void setIdPayment(String idPayment) {
        IdPayment = idPayment;
    }

    public String getIdService() {
        return IdService;
    }

    public void setIdService(String idService) {
        IdService = idService;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public double getValor() {
        return Valor;
    }

    public void setValor(double valor) {
        Valor = valor;
    }

    public String getDateCreate() {
        return DateCreate;
    }

    public void setDateCreate(String dateCreate) {
        DateCreate = dateCreate;
    }
}
