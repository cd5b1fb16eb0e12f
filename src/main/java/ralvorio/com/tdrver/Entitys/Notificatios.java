/*
 * Data holder for a notification: id, name, integer type, content text and a creation Date, each
 * behind a plain getter and setter.
 */
package ralvorio.com.tdrver.Entitys;

import java.util.Date;

public class Notificatios {
    private String Id;
    private String Name;
    private int Type;
    private String Content;
    /**
     * The Date reference is stored and returned as given; neither accessor makes a copy, so
     * changes to that object show through.
     */
    private Date DateCreate;

    public Notificatios(){
    }

    public String getId(){
        return Id;
    }

    public void setId(String id){
        Id=id;
    }

    public String getName(){
        return Name;
    }

    public void setName(String Name){
        this.Name=Name;
    }

    public int getType(){
        return Type;
    }

    public void setType(int Type){
        this.Type=Type;
    }

    public String getContent(){
        return Content;
    }

    public void setContent(String Content){
        this.Content=Content;
    }

    public Date getDateCreate(){
        return DateCreate;
    }

    public void setDateCreate(Date DateCreate){
        this.DateCreate=DateCreate;
    }
}
