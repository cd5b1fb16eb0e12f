/*
 * Single callback receiving a distance and a time, each as text and as an integer value.
 */
package ralvorio.com.tdrver.Interface;

public interface IEventDistanceMatrix {
    void OnResult(String distancia,int distanciaValor,String tiempo,int tiempoValor);
}
