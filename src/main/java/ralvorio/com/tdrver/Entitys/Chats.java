/*
 * Holds one chat message as a bean filled only through its setters, with no JSON parsing of its
 * own. Unlike BaseMessage, Visto is a boolean, and the destination field is IdDestin, reached
 * through getIdDestin and setIdDestin.
 */
package ralvorio.com.tdrver.Entitys;

public class Chats {
    private String Id;       //Identificador del mensaje
    private String IdOrigen; //Identificador del Origen
    private String IdDestin;//Identificador del Destino
    private String TypeMessage;//Tipo de mensaje text, audio
    private String Message;   //Contenido del mensaje
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long   DateCreate;//Fecha de creación del mensaje
    /**
     * isVisto returns false until setVisto(true) is called; a primitive boolean has no unset
     * state.
     */
    private boolean  Visto;//Marca si el mensaje fue visto
    private String TypeDestino;
    private String TypeOrigen;

    /**
     * No equals or hashCode is defined, so two Chats with the same Id count as different objects
     * in collections.
     */
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getIdOrigen() {
        return IdOrigen;
    }

    public void setIdOrigen(String idOrigen) {
        IdOrigen = idOrigen;
    }

    public String getIdDestin() {
        return IdDestin;
    }

    public void setIdDestin(String idDestin) {
        IdDestin = idDestin;
    }

    public String getTypeMessage() {
        return TypeMessage;
    }

    public void setTypeMessage(String typeMessage) {
        TypeMessage = typeMessage;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public long getDateCreate() {
        return DateCreate;
    }

    public void setDateCreate(long dateCreate) {
        DateCreate = dateCreate;
    }

    public boolean isVisto() {
        return Visto;
    }

    public void setVisto(boolean visto) {
        Visto = visto;
    }

    public String getTypeDestino() {
        return TypeDestino;
    }

    public void setTypeDestino(String typeDestino) {
        TypeDestino = typeDestino;
    }

    public String getTypeOrigen() {
        return TypeOrigen;
    }

    public void setTypeOrigen(String typeOrigen) {
        TypeOrigen = typeOrigen;
    }
}
