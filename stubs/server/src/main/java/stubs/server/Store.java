// Stand-in for the data behind the app's outside servers: the seed read from data.json (drivers,
// control cards, operators, accounts, bills, vouchers, service history, zones, tariffs, holidays,
// licences, places) and the state the app changes while the stand-in runs, kept in memory only.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

class Store {
    final JSONObject seed;
    final JSONArray drivers, cards, operators, accounts, bills, vales, history, zones, tarifas, festivos, licences, places;
    final JSONObject city;
    // This stand-in's own address, for the addresses of the seed that are given as a path ("/drivers/...").
    String base = "http://127.0.0.1:8090";
    // What the app changes: locations and zone queues by driver Id, devices, applications, cancellations,
    // confirmations, alerts, passenger counts, route commands, proximity alerts, chat messages, offers
    // handed on by the operator, and the rides (carreras) of the taximeter.
    final JSONObject state = new JSONObject();
    private long seq = 50000;

    Store(String path) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        drivers = seed.getJSONArray("drivers");
        cards = seed.getJSONArray("cards");
        operators = seed.getJSONArray("operators");
        accounts = seed.getJSONArray("accounts");
        bills = seed.getJSONArray("bills");
        vales = seed.getJSONArray("vales");
        history = seed.getJSONArray("history");
        zones = seed.getJSONArray("zones");
        tarifas = seed.getJSONArray("tarifas");
        festivos = seed.getJSONArray("festivos");
        licences = seed.getJSONArray("licences");
        places = seed.getJSONArray("places");
        city = seed.getJSONObject("city");
        // Dates of the seed are given as days before now, so "last N days" filters always show rows.
        for (JSONArray rows : new JSONArray[]{accounts, bills, vales, history})
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                long when = System.currentTimeMillis() - r.optLong("DaysAgo") * 86400000L - i * 60000L;
                r.put("Time", when).put("DateCreate", date(when)).remove("DaysAgo");
            }
        for (String k : new String[]{"locations", "zones", "devices", "chat", "offers", "carreras"})
            state.put(k, new JSONObject());
        for (String k : new String[]{"applications", "cancellations", "positives", "alerts", "passengers", "routes", "proximity", "recover"})
            state.put(k, new JSONArray());
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.length(); i++)
            if (value != null && value.equals(rows.getJSONObject(i).optString(key, null)))
                return rows.getJSONObject(i);
        return null;
    }

    JSONObject driver(String id) {
        return find(drivers, "Id", id);
    }

    JSONObject driverByNit(String nit) {
        return find(drivers, "Nit", nit);
    }

    JSONObject needDriver(String id) {
        JSONObject d = driver(id);
        if (d == null)
            throw new Server.Bad(404, "Unknown driver " + id);
        return d;
    }

    JSONObject operator(String id) {
        JSONObject o = find(operators, "Id", id);
        return o != null ? o : new JSONObject().put("Id", id).put("Name", "").put("Email", "");
    }

    void log(String list, JSONObject row) {
        state.getJSONArray(list).put(row.put("Date", date(System.currentTimeMillis())));
    }

    // Keeps the driver's last location and moves it to the queue of the zone it is in (the nearest zone
    // whose centre is within Diametro metres); answers its place in that queue, 0 when in none.
    int location(String id, JSONObject loc) {
        double lat = loc.getDouble("Latitud"), lng = loc.getDouble("Longitud");
        state.getJSONObject("locations").put(id, new JSONObject(loc.toString()).put("Date", date(System.currentTimeMillis())));
        JSONObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < zones.length(); i++) {
            JSONObject z = zones.getJSONObject(i);
            double d = metres(lat, lng, z.getDouble("Latitud"), z.getDouble("Longitud"));
            if (d <= z.getDouble("Diametro") && d < bestDist) {
                best = z;
                bestDist = d;
            }
        }
        if (best != null)
            enterZone(id, best.getString("Id"));
        else
            state.getJSONObject("zones").remove(id);
        return queuePlace(id);
    }

    void enterZone(String id, String zoneId) {
        JSONObject q = state.getJSONObject("zones");
        if (!q.has(id) || !q.getJSONObject(id).getString("IdZona").equals(zoneId))
            q.put(id, new JSONObject().put("IdZona", zoneId).put("Since", System.nanoTime()));
    }

    int queuePlace(String id) {
        JSONObject q = state.getJSONObject("zones");
        if (!q.has(id))
            return 0;
        JSONObject mine = q.getJSONObject(id);
        int place = 1;
        for (String other : q.keySet()) {
            JSONObject o = q.getJSONObject(other);
            if (!other.equals(id) && o.getString("IdZona").equals(mine.getString("IdZona")) && o.getLong("Since") < mine.getLong("Since"))
                place++;
        }
        return place;
    }

    JSONObject snapshot() {
        JSONObject s = new JSONObject(state.toString());
        JSONObject stt = new JSONObject();
        for (int i = 0; i < drivers.length(); i++)
            stt.put(drivers.getJSONObject(i).getString("Id"), drivers.getJSONObject(i).get("Stt"));
        return s.put("states", stt);
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Lower case without accents, for comparing names typed or spoken by people.
    static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }
}
