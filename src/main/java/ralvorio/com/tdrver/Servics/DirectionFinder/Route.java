package ralvorio.com.tdrver.Servics.DirectionFinder;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One route of the Directions answer: distance in metres, duration in seconds and the path
 * decoded from overview_polyline.
 */
public class Route {
    public Distance distance;
    public Duration duration;
    /**
     * Absolute coordinates, in the order the polyline gives them.
     */
    public List<LatLng> points;

    public static class Distance {
        /**
         * Metres, summed over every leg of the route.
         */
        public int value;

        public Distance(int value) {
            this.value = value;
        }
    }

    public static class Duration {
        /**
         * Seconds, summed over every leg of the route.
         */
        public int value;

        public Duration(int value) {
            this.value = value;
        }
    }
}
