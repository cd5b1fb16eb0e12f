/*
 * Holds one chat message read from a JSON object. The constructor reads the keys in a fixed order
 * and catches any exception, logging it under TAG. A missing or mistyped key therefore leaves that
 * field and every later one at null or 0 instead of failing the construction.
 */
package ralvorio.com.tdrver.Entitys;

import android.util.Log;

import org.json.JSONObject;

public class BaseMessage {
    private static String TAG="BaseMessage";
    private String Id;       //Identificador del mensaje
    private String IdOrigen; //Identificador del Origen
    private String IdDestino;//Identificador del Destino
    private String TypeMessage;//Tipo de mensaje text, audio
    private String Message;   //Contenido del mensaje
    private long   DateCreate;//Fecha de creación del mensaje
    private int    Visto;//Marca si el mensaje fue visto
    private String TypeDestino;
    private String TypeOrigen;
    private String NickName;

    /**
     * Example: JSON lacking "TypeDestino" sets Id through DateCreate, then throws; TypeDestino,
     * TypeOrigen, NickName and Visto stay null, null, null and 0. A null ChatJson is caught the
     * same way and leaves all fields empty.
     */
    public BaseMessage(JSONObject ChatJson) {
        try
        {
            setId(ChatJson.getString("Id"));
            setIdOrigen(ChatJson.getString("IdOrigen"));
            setIdDestino(ChatJson.getString("IdDestino"));
            setTypeMessage(ChatJson.getString("TypeMessage"));
            setMessage(ChatJson.getString("Message"));
            // DateCreate is kept as a long here, while BasePublicServices stores its DateCreate as
            // a String.
            setDateCreate(ChatJson.getLong("DateCreate"));
            setTypeDestino(ChatJson.getString("TypeDestino"));
            setTypeOrigen(ChatJson.getString("TypeOrigen"));
            // NickName is the one optional key; its absence skips only this setter, and parsing
            // goes on to Visto.
            if(ChatJson.has("NickName"))
            {
                setNickName(ChatJson.getString("NickName"));
            }
            // Visto is read as an int here, while Chats keeps it as a boolean.
            setVisto(ChatJson.getInt("Visto"));
        }
        catch (Exception ex)
        {
            Log.e(TAG,ex.getMessage());
        }

    }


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

    public String getIdDestino() {
        return IdDestino;
    }

    public void setIdDestino(String idDestino) {
        IdDestino = idDestino;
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

    public int getVisto() {
        return Visto;
    }

    public void setVisto(int visto) {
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

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }
}
