// Stand-in for the Google Maps web services the app calls (geocode, place autocomplete, place details,
// directions, distance matrix under /maps/api/) and for the other reverse geocoders that
// ServiceGeolocalizacion tries for the zone name (Nominatim and Photon /reverse, HERE
// /6.2/reversegeocode.json, Mapbox /geocoding/v5/mapbox.places/<lng>,<lat>.json), answered in each
// provider's own JSON shape from the table of places in data.json.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubs.server.Server.need;
import static stubs.server.Server.needDouble;

/**
 * Answers each supported map-service path with JSON built from the shared Store's place and city
 * tables, so answers depend only on that data and not on real streets. handle picks the handler by
 * path. Text is matched to places by shared words, points are matched to the nearest place by
 * Store.metres, and routes are made-up L-shaped paths timed at one fixed speed. Unknown paths give
 * null, and a Server.Bad becomes an INVALID_REQUEST body carrying that exception's status.
 */
class Google {
    private static final double ROAD_SPEED = 22 / 3.6; // metres per second in city traffic

    private final Store s;

    Google(Store s) {
        this.s = s;
    }

    Server.Res handle(String path, JSONObject p) {
        try {
            switch (path) {
                case "/maps/api/geocode/json": return geocode(p);
                case "/maps/api/place/autocomplete/json": return autocomplete(p);
                case "/maps/api/place/details/json": return details(p);
                case "/maps/api/directions/json": return directions(p);
                case "/maps/api/distancematrix/json": return matrix(p);
                // One /reverse path serves both Nominatim and Photon here: a format parameter
                // selects the Nominatim shape, and its absence selects the Photon one.
                case "/reverse": return p.has("format") ? nominatim(p) : photon(p);
                case "/6.2/reversegeocode.json": return here(p);
            }
            if (path.startsWith("/geocoding/v5/mapbox.places/") && path.endsWith(".json"))
                return mapbox(path.substring("/geocoding/v5/mapbox.places/".length(), path.length() - 5));
            return null;
        } catch (Server.Bad e) {
            return Server.Res.json(e.status, new JSONObject().put("status", "INVALID_REQUEST").put("error_message", e.getMessage()));
        }
    }

    private static Server.Res ok(JSONObject body) {
        return Server.Res.json(200, body);
    }

    // --- the table of places ---

    private String formatted(JSONObject pl) {
        return pl.getString("Address") + ", " + s.city.getString("City") + ", " + s.city.getString("Country");
    }

    private List<JSONObject> nearest(double lat, double lng) {
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < s.places.length(); i++)
            all.add(s.places.getJSONObject(i));
        all.sort((a, b) -> Double.compare(Store.metres(lat, lng, a.getDouble("Latitud"), a.getDouble("Longitud")),
                Store.metres(lat, lng, b.getDouble("Latitud"), b.getDouble("Longitud"))));
        return all;
    }

    // The place whose name, address or neighbourhood shares most words with the text (city, department
    // and country words do not count); null when none shares any.
    private JSONObject search(String text) {
        String skip = " " + Store.norm(s.city.getString("City") + " " + s.city.getString("Departamento") + " " + s.city.getString("Country"))
                .replaceAll("[^a-z0-9 ]", " ") + " ";
        JSONObject best = null;
        int bestScore = 0;
        for (int i = 0; i < s.places.length(); i++) {
            JSONObject pl = s.places.getJSONObject(i);
            String words = " " + Store.norm(pl.getString("Name") + " " + pl.getString("Address") + " " + pl.getString("Suburb"))
                    .replaceAll("[^a-z0-9 ]", " ") + " ";
            int score = 0;
            for (String w : Store.norm(text).replaceAll("[^a-z0-9 ]", " ").split("\\s+"))
                if (!w.isEmpty() && !skip.contains(" " + w + " ") && words.contains(" " + w + " "))
                    score++;
            if (score > bestScore) {
                best = pl;
                bestScore = score;
            }
        }
        return best;
    }

    private static JSONObject latLng(double lat, double lng) {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    private static JSONObject component(String name, String shortName, String... types) {
        return new JSONObject().put("long_name", name).put("short_name", shortName).put("types", new JSONArray(types));
    }

    private JSONObject result(JSONObject pl) {
        JSONArray comps = new JSONArray()
                .put(component(pl.getString("Road"), pl.getString("Road"), "route"))
                .put(component(pl.getString("Suburb"), pl.getString("Suburb"), "neighborhood", "political"))
                .put(component(s.city.getString("City"), s.city.getString("City"), "locality", "political"))
                .put(component(s.city.getString("Departamento"), s.city.getString("Departamento"), "administrative_area_level_1", "political"))
                .put(component(s.city.getString("Country"), s.city.getString("CountryCode"), "country", "political"));
        return new JSONObject().put("place_id", pl.getString("Id")).put("name", pl.getString("Name"))
                .put("formatted_address", formatted(pl)).put("types", new JSONArray().put("street_address"))
                .put("address_components", comps)
                .put("geometry", new JSONObject().put("location", latLng(pl.getDouble("Latitud"), pl.getDouble("Longitud")))
                        .put("location_type", "ROOFTOP"));
    }

    // --- Google ---

    private Server.Res geocode(JSONObject p) {
        JSONArray results = new JSONArray();
        if (p.has("latlng")) {
            double[] at = point(need(p, "latlng"));
            if (at == null)
                throw new Server.Bad(400, "latlng must be LAT,LNG");
            List<JSONObject> near = nearest(at[0], at[1]);
            // Reverse geocoding returns the three nearest places of the table however far away
            // they are, unlike Google, which describes the point itself.
            for (int i = 0; i < Math.min(3, near.size()); i++)
                results.put(result(near.get(i)));
        } else {
            // Forward geocoding gives at most one result, the best word match, where Google may
            // return several candidates.
            JSONObject pl = search(need(p, "address"));
            if (pl != null)
                results.put(result(pl));
        }
        return ok(new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS"));
    }

    private Server.Res autocomplete(JSONObject p) {
        String[] typed = Store.norm(need(p, "input")).replaceAll("[^a-z0-9 ]", " ").trim().split("\\s+");
        double[] at = p.has("location") ? point(p.getString("location")) : null;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject pl : at != null ? nearest(at[0], at[1]) : nearest(4.65, -74.08)) {
            String words = " " + Store.norm(pl.getString("Name") + " " + pl.getString("Address") + " " + pl.getString("Suburb"))
                    .replaceAll("[^a-z0-9 ]", " ");
            boolean all = true;
            for (String w : typed)
                all &= words.contains(" " + w);
            if (all && found.size() < 5)
                found.add(pl);
        }
        JSONArray preds = new JSONArray();
        for (JSONObject pl : found)
            preds.put(new JSONObject().put("place_id", pl.getString("Id")).put("description", pl.getString("Name") + ", " + formatted(pl))
                    .put("types", new JSONArray().put("establishment")));
        return ok(new JSONObject().put("predictions", preds).put("status", preds.length() > 0 ? "OK" : "ZERO_RESULTS"));
    }

    private Server.Res details(JSONObject p) {
        String id = p.has("placeid") ? need(p, "placeid") : need(p, "place_id");
        JSONObject pl = Store.find(s.places, "Id", id);
        if (pl == null)
            return ok(new JSONObject().put("status", "NOT_FOUND"));
        return ok(new JSONObject().put("result", result(pl)).put("status", "OK"));
    }

    // "LAT,LNG" as numbers, or else a place found by its words (null when neither).
    private double[] point(String text) {
        String[] parts = text.split(",");
        try {
            if (parts.length >= 2)
                return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            // not coordinates
        }
        JSONObject pl = search(text);
        return pl == null ? null : new double[]{pl.getDouble("Latitud"), pl.getDouble("Longitud")};
    }

    // The way between two ends: along the latitude first, then along the longitude, as a city grid is
    // driven; a point every 250 m at most. Its length is the distance, at ROAD_SPEED the duration.
    private static List<double[]> way(double[] a, double[] b) {
        List<double[]> pts = new ArrayList<>();
        double[][] corners = {a, {b[0], a[1]}, b};
        pts.add(a);
        for (int c = 1; c < corners.length; c++) {
            double[] from = corners[c - 1], to = corners[c];
            int n = (int) Math.ceil(Store.metres(from[0], from[1], to[0], to[1]) / 250);
            for (int i = 1; i <= n; i++)
                pts.add(new double[]{from[0] + (to[0] - from[0]) * i / n, from[1] + (to[1] - from[1]) * i / n});
        }
        return pts;
    }

    private static int length(List<double[]> pts) {
        double m = 0;
        for (int i = 1; i < pts.size(); i++)
            m += Store.metres(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
        return (int) Math.round(m);
    }

    static String polyline(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] pt : pts) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            encode(lat - plat, sb);
            encode(lng - plng, sb);
            plat = lat;
            plng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static JSONObject distance(int metres) {
        return new JSONObject().put("text", metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0)).put("value", metres);
    }

    private static JSONObject duration(int metres) {
        // Duration is the distance at one fixed speed, with no traffic or road type as Google
        // would use; for example, 1000 m gives round(1000 / 6.11) = 164 s, shown as "3 mins".
        int secs = (int) Math.round(metres / ROAD_SPEED), mins = Math.max(1, Math.round(secs / 60f));
        return new JSONObject().put("text", mins + (mins == 1 ? " min" : " mins")).put("value", secs);
    }

    private Server.Res directions(JSONObject p) {
        double[] a = point(need(p, "origin")), b = point(need(p, "destination"));
        if (a == null || b == null)
            return ok(new JSONObject().put("routes", new JSONArray()).put("status", "NOT_FOUND"));
        List<double[]> pts = way(a, b);
        double[] corner = {b[0], a[1]};
        JSONArray steps = new JSONArray();
        for (double[][] st : new double[][][]{{a, corner}, {corner, b}}) {
            List<double[]> sp = way(st[0], st[1]);
            int m = length(sp);
            steps.put(new JSONObject().put("distance", distance(m)).put("duration", duration(m)).put("travel_mode", "DRIVING")
                    .put("start_location", latLng(st[0][0], st[0][1])).put("end_location", latLng(st[1][0], st[1][1]))
                    .put("polyline", new JSONObject().put("points", polyline(sp))).put("html_instructions", "Continue"));
        }
        int m = length(pts);
        JSONObject leg = new JSONObject().put("distance", distance(m)).put("duration", duration(m))
                .put("start_address", formatted(nearest(a[0], a[1]).get(0))).put("end_address", formatted(nearest(b[0], b[1]).get(0)))
                .put("start_location", latLng(a[0], a[1])).put("end_location", latLng(b[0], b[1])).put("steps", steps);
        JSONObject bounds = new JSONObject().put("northeast", latLng(Math.max(a[0], b[0]), Math.max(a[1], b[1])))
                .put("southwest", latLng(Math.min(a[0], b[0]), Math.min(a[1], b[1])));
        JSONObject route = new JSONObject().put("summary", nearest(a[0], a[1]).get(0).getString("Road")).put("bounds", bounds)
                .put("legs", new JSONArray().put(leg)).put("overview_polyline", new JSONObject().put("points", polyline(pts)))
                .put("warnings", new JSONArray()).put("waypoint_order", new JSONArray());
        return ok(new JSONObject().put("routes", new JSONArray().put(route)).put("status", "OK"));
    }

    private Server.Res matrix(JSONObject p) {
        String[] origins = need(p, "origins").split("\\|"), dests = need(p, "destinations").split("\\|");
        JSONArray rows = new JSONArray(), oa = new JSONArray(), da = new JSONArray();
        for (String d : dests) {
            double[] b = point(d);
            da.put(b == null ? "" : formatted(nearest(b[0], b[1]).get(0)));
        }
        for (String o : origins) {
            double[] a = point(o);
            oa.put(a == null ? "" : formatted(nearest(a[0], a[1]).get(0)));
            JSONArray els = new JSONArray();
            for (String d : dests) {
                double[] b = point(d);
                if (a == null || b == null) {
                    els.put(new JSONObject().put("status", "NOT_FOUND"));
                    continue;
                }
                int m = length(way(a, b));
                els.put(new JSONObject().put("distance", distance(m)).put("duration", duration(m)).put("status", "OK"));
            }
            rows.put(new JSONObject().put("elements", els));
        }
        return ok(new JSONObject().put("origin_addresses", oa).put("destination_addresses", da).put("rows", rows).put("status", "OK"));
    }

    // --- the other reverse geocoders ---

    // They know no address farther than this from every place of the table (outside the city).
    private static final double KNOWN_AREA = 5000;

    private JSONObject placeAt(double lat, double lng) {
        JSONObject pl = nearest(lat, lng).get(0);
        return Store.metres(lat, lng, pl.getDouble("Latitud"), pl.getDouble("Longitud")) <= KNOWN_AREA ? pl : null;
    }

    private Server.Res nominatim(JSONObject p) {
        JSONObject pl = placeAt(needDouble(p, "lat"), needDouble(p, "lon"));
        if (pl == null)
            return ok(new JSONObject().put("error", "Unable to geocode"));
        JSONObject address = new JSONObject().put("road", pl.getString("Road")).put("suburb", pl.getString("Suburb"))
                .put("city", s.city.getString("City")).put("state", s.city.getString("Departamento"))
                .put("country", s.city.getString("Country")).put("country_code", s.city.getString("CountryCode").toLowerCase());
        return ok(new JSONObject().put("place_id", pl.getString("Id")).put("lat", String.valueOf(pl.getDouble("Latitud")))
                .put("lon", String.valueOf(pl.getDouble("Longitud"))).put("display_name", pl.getString("Name") + ", " + formatted(pl))
                .put("address", address));
    }

    private static JSONObject feature(JSONObject pl, JSONObject properties) {
        return new JSONObject().put("type", "Feature").put("properties", properties)
                .put("geometry", new JSONObject().put("type", "Point")
                        .put("coordinates", new JSONArray().put(pl.getDouble("Longitud")).put(pl.getDouble("Latitud"))));
    }

    private Server.Res photon(JSONObject p) {
        JSONObject pl = placeAt(needDouble(p, "lat"), needDouble(p, "lon"));
        if (pl == null)
            return ok(new JSONObject().put("type", "FeatureCollection").put("features", new JSONArray()));
        JSONObject props = new JSONObject().put("name", pl.getString("Name")).put("street", pl.getString("Road"))
                .put("district", pl.getString("Suburb")).put("city", s.city.getString("City"))
                .put("state", s.city.getString("Departamento")).put("country", s.city.getString("Country"));
        return ok(new JSONObject().put("type", "FeatureCollection").put("features", new JSONArray().put(feature(pl, props))));
    }

    private Server.Res here(JSONObject p) {
        String[] prox = need(p, "prox").split(",");
        double[] at;
        try {
            // Only latitude and longitude are read; a radius after them in prox is ignored.
            at = new double[]{Double.parseDouble(prox[0]), Double.parseDouble(prox[1])};
        } catch (RuntimeException e) {
            throw new Server.Bad(400, "prox must be LAT,LNG[,RADIUS]");
        }
        JSONObject pl = placeAt(at[0], at[1]);
        if (pl == null)
            return ok(new JSONObject().put("Response", new JSONObject().put("View", new JSONArray())));
        // Country is always the fixed code COL, unlike HERE, which reports the point's own
        // country, while State and City come from the city table.
        JSONObject address = new JSONObject().put("Label", formatted(pl)).put("Country", "COL")
                .put("State", s.city.getString("Departamento")).put("City", s.city.getString("City"))
                .put("District", pl.getString("Suburb")).put("Street", pl.getString("Road"));
        JSONObject location = new JSONObject().put("LocationId", pl.getString("Id")).put("LocationType", "point")
                .put("DisplayPosition", new JSONObject().put("Latitude", pl.getDouble("Latitud")).put("Longitude", pl.getDouble("Longitud")))
                .put("Address", address);
        JSONObject view = new JSONObject().put("_type", "SearchResultsViewType").put("ViewId", 0)
                .put("Result", new JSONArray().put(new JSONObject().put("Relevance", 1.0).put("MatchLevel", "street").put("Location", location)));
        return ok(new JSONObject().put("Response", new JSONObject().put("View", new JSONArray().put(view))));
    }

    private Server.Res mapbox(String lngLat) {
        String[] parts = lngLat.split(",");
        double[] at;
        try {
            at = new double[]{Double.parseDouble(parts[1]), Double.parseDouble(parts[0])};
        } catch (RuntimeException e) {
            throw new Server.Bad(400, "Expected <lng>,<lat>.json");
        }
        JSONObject pl = placeAt(at[0], at[1]);
        if (pl == null)
            return ok(new JSONObject().put("type", "FeatureCollection").put("query", new JSONArray().put(at[1]).put(at[0]))
                    .put("features", new JSONArray()));
        JSONObject f = feature(pl, new JSONObject().put("address", pl.getString("Address")).put("category", pl.getString("Suburb")))
                .put("id", "address." + pl.getString("Id")).put("text", pl.getString("Road")).put("place_name", formatted(pl))
                .put("center", new JSONArray().put(pl.getDouble("Longitud")).put(pl.getDouble("Latitud")));
        return ok(new JSONObject().put("type", "FeatureCollection").put("query", new JSONArray().put(at[1]).put(at[0]))
                .put("features", new JSONArray().put(f)));
    }
}
