/*
 * Mutable pair of two public String fields with no accessors.
 */
package ralvorio.com.tdrver.Entitys;

public class KeyValue {
    public String Key;
    public String Value;
}
