/*
 * Four public String fields with no accessors, each null until assigned.
 */
package ralvorio.com.tdrver.Entitys;

public class DataTarjetaControl {
    public String PassWS;
    public String IdEmpresa;
    public String NumeroTarjeta;
    public String UsuarioWS;
}
