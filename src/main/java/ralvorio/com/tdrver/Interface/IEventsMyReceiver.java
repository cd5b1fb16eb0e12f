/*
 * Callback pair passing a Location, one for the connection and one for location changes.
 */
package ralvorio.com.tdrver.Interface;

import android.location.Location;

public interface IEventsMyReceiver {
    void onLocationChanged(Location ubicacion);
    void onConnected(Location ubicacion);
}
