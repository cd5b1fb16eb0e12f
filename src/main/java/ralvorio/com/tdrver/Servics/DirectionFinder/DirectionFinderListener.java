package ralvorio.com.tdrver.Servics.DirectionFinder;

import java.util.List;

/**
 * Called by DirectionFinder on the main thread: once when the request starts and once with the
 * routes when the answer arrives.
 */
public interface DirectionFinderListener {
    void onDirectionFinderStart();

    /**
     * route is never null. A failed lookup gives an empty list.
     */
    void onDirectionFinderSuccess(List<Route> route);
}
