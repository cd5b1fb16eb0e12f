/*
 * Serializable holder for a name, an address and a reference text. Every field is a String, so
 * default serialization covers the whole object.
 */
package ralvorio.com.tdrver.Entitys;

import java.io.Serializable;

public class ItemAddress implements Serializable {
    private String Name;
    private String Address;
    private String Referen;

    public String getName(){
        return Name;
    }

    public void setName(String name){
        Name=name;
    }

    public String getAddress(){
        return Address;
    }

    public void setAddress(String address){
        Address=address;
    }

    public String getReferen(){
        return Referen;
    }

    public void setReferen(String referen){
        Referen=referen;
    }
}
