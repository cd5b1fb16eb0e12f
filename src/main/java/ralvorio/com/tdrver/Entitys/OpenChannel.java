/*
 * Data holder describing a channel: name, participant count, URL, state text, logo and group URL.
 * Each value is stored exactly as passed to its setter.
 */
package ralvorio.com.tdrver.Entitys;

public class OpenChannel {
    private String Name;
    /**
     * A plain int with no bounds check, so any value, negative included, is stored as set.
     */
    private int ParticipantCount;
    private String Url;
    /**
     * Estado is free text rather than a code, so comparisons must use the exact string the
     * producer used.
     */
    private String Estado;
    private String Logo;
    private String UrlGrupo;

    public String getName(){
        return Name;
    }

    public void setName(String name){
        Name=name;
    }

    public int getParticipantCount(){
        return ParticipantCount;
    }

    public void setParticipantCount(int participantCount){
        ParticipantCount=participantCount;
    }

    public String getUrl(){
        return Url;
    }

    public void setUrl(String url){
        Url=url;
    }

    public String getEstado(){
        return Estado;
    }

    public void setEstado(String estado){
        Estado=estado;
    }

    public String getLogo(){
        return Logo;
    }

    public void setLogo(String logo){
        Logo=logo;
    }

    public String getUrlGrupo(){
        return UrlGrupo;
    }

    public void setUrlGrupo(String urlGrupo){
        UrlGrupo=urlGrupo;
    }
}
