// Stand-in for the app's own backend: Post() + "api/<Controller>/<Action>" (GET with a query, POST
// with a JSON body). Answers from the seed and the state in Store, in the shapes the app parses.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static stubs.server.Server.need;
import static stubs.server.Server.needDouble;

class Backend {
    private final Store s;

    Backend(Store s) {
        this.s = s;
    }

    Server.Res handle(String action, JSONObject p) {
        switch (action) {
            case "Drivers/LoginDriver": return login(p);
            case "Drivers/RegisterOrUpdateDriverNew": return register(p);
            case "Drivers/ValidaDriver": return text(s.driverByNit(need(p, "nit").trim()) != null ? "true" : "false");
            case "Drivers/SetRecoverPwd": return recover(p);
            case "Devices/SetGCMDevicesDriverNew": return gcm(p);
            case "ConsultaTablet/GetTarjetaControlByNitAll": return card(p);
            case "TaximetroB/ConsultarRecargos": return recargos();
            case "Devices/SetDeviceLocations": return locations(p);
            case "Devices/SetCurrentZona": return currentZona(p);
            case "Drivers/GetAllZonaByLocality": return zonas(p);
            case "Drivers/SetStateDriverId": return state(p);
            case "Drivers/SetServicesDriverNew": return apply(p);
            case "Drivers/CancelarServics": return cancel(p);
            case "Drivers/ServicsPositive": return positive(p);
            case "Users/SetAlertaToUser": return alert(p);
            case "Drivers/GetAllBillDriversById": return bills(p);
            case "Drivers/GetAllValesDriverById": return vales(p);
            case "Drivers/GetCuentasDrivers": return cuentas(p);
            case "Drivers/GetHistoryServicsDriversNew": return history(p);
            case "TaximetroB/GetCountPassenger": return passengers(p);
            case "TaximetroB/SolicitarServicio": return solicitar(p);
            case "TaximetroB/FinalizarServicio": return endCarrera(p, "FINALIZADO");
            case "TaximetroB/InterrumpirServicio": return endCarrera(p, "INTERRUMPIDO");
            case "TaximetroB/ChangeStateTDriveRutesByDriver": return route(p);
            case "Chat/RegisterChatDriver": return chatRegister(p);
            case "Chat/GetMessagesChat": return chatGet(p);
            case "Drivers/SetProximityAlert": return proximity(p);
            default: return Server.Res.text(404, "Unknown action " + action);
        }
    }

    private static Server.Res text(String body) {
        return Server.Res.text(200, body);
    }

    private static Server.Res json(Object body) {
        return Server.Res.json(200, body);
    }

    // Values the app URL-encodes itself before the query encoding (Msg, Alert) need a second decoding.
    private static String decodeAgain(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private Server.Res login(JSONObject p) {
        String user = need(p, "user").trim(), pwd = need(p, "pwd");
        JSONObject d = s.driverByNit(user);
        if (d == null)
            return json(new JSONObject().put("Nit", "NoRegister").put("Nam", "NoRegister"));
        if (!d.getString("Pwd").equals(pwd))
            return json(new JSONObject().put("Nit", "null").put("Nam", "null"));
        return json(d);
    }

    // Stores the driver under its Id (or the Id already kept for its Nit) with the types the app reads
    // back: strings, ints, and IsA as a boolean (the app sends 1).
    private Server.Res register(JSONObject p) {
        String nit = need(p, "Nit").trim();
        JSONObject old = s.driver(need(p, "Id"));
        if (old == null)
            old = s.driverByNit(nit);
        JSONObject d = new JSONObject(p.toString());
        d.put("Id", old != null ? old.getString("Id") : p.getString("Id"));
        d.put("Nit", nit);
        for (String k : new String[]{"Nam", "Ema", "Mob", "Pwd", "Pla"})
            d.put(k, need(p, k));
        d.put("Lat", p.opt("Lat") == null ? "0" : p.get("Lat").toString());
        d.put("Log", p.opt("Log") == null ? "0" : p.get("Log").toString());
        d.put("Umg", p.optString("Umg", "http://127.0.0.1:8090/drivers/" + nit + ".jpg"));
        d.put("Cod", p.has("Cod") ? p.getInt("Cod") : nit.hashCode());
        d.put("Gcm", p.optString("Gcm", nit));
        d.put("Stt", p.optInt("Stt", 0));
        String isA = p.opt("IsA") == null ? "1" : p.get("IsA").toString();
        d.put("IsA", isA.equals("1") || isA.equalsIgnoreCase("true"));
        d.put("Ttt", p.optInt("Ttt", 0));
        d.put("Tct", p.optInt("Tct", 0));
        if (old != null)
            s.drivers.remove(indexOf(s.drivers, old));
        s.drivers.put(d);
        return json(d);
    }

    private static int indexOf(JSONArray a, Object o) {
        for (int i = 0; i < a.length(); i++)
            if (a.get(i) == o)
                return i;
        return -1;
    }

    private Server.Res recover(JSONObject p) {
        String email = need(p, "email").trim();
        for (int i = 0; i < s.drivers.length(); i++)
            if (s.drivers.getJSONObject(i).getString("Ema").equalsIgnoreCase(email)) {
                s.log("recover", new JSONObject().put("email", email).put("Id", s.drivers.getJSONObject(i).getString("Id")));
                return text("Se envio la contraseña al correo " + email);
            }
        return text("El correo " + email + " no esta registrado");
    }

    private Server.Res gcm(JSONObject p) {
        String id = s.needDriver(need(p, "DeviceId")).getString("Id");
        s.state.getJSONObject("devices").put(id, new JSONObject().put("idgcm", p.optString("idgcm", "")).put("Date", Store.date(System.currentTimeMillis())));
        return text("true");
    }

    private Server.Res card(JSONObject p) {
        JSONObject c = Store.find(s.cards, "Nit", need(p, "nit").trim());
        if (c == null)
            throw new Server.Bad(404, "No control card for nit " + p.get("nit"));
        JSONObject out = new JSONObject(c.toString());
        out.remove("Nit");
        return json(out);
    }

    private Server.Res recargos() {
        JSONArray fest = new JSONArray();
        for (int i = 0; i < s.festivos.length(); i++) {
            JSONObject f = new JSONObject(s.festivos.getJSONObject(i).toString());
            fest.put(f.put("FechaFestivo", f.getString("FechaFestivo") + "T00:00:00"));
        }
        return json(new JSONObject().put("ParametriaRecargos", s.tarifas).put("ParametriaFestivos", fest));
    }

    private Server.Res locations(JSONObject p) {
        String id = s.needDriver(need(p, "Id")).getString("Id");
        needDouble(p, "Latitud");
        needDouble(p, "Longitud");
        return json(new JSONObject().put("Value", String.valueOf(s.location(id, p))));
    }

    private Server.Res currentZona(JSONObject p) {
        String id = s.needDriver(need(p, "Id")).getString("Id");
        String zone = need(p, "idZona");
        if (Store.find(s.zones, "Id", zone) == null)
            throw new Server.Bad(404, "Unknown zone " + zone);
        s.enterZone(id, zone);
        return json(new JSONObject().put("Value", String.valueOf(s.queuePlace(id))));
    }

    private Server.Res zonas(JSONObject p) {
        String name = Store.norm(need(p, "name"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < s.zones.length(); i++) {
            JSONObject z = s.zones.getJSONObject(i);
            String c = Store.norm(z.getString("City"));
            if (c.startsWith(name) || name.startsWith(c))
                out.put(new JSONObject().put("Id", z.get("Id")).put("Name", z.get("Name")).put("Latitud", z.get("Latitud"))
                        .put("Longitud", z.get("Longitud")).put("Diametro", z.get("Diametro")));
        }
        return json(out);
    }

    // The app accepts a state change only on a body of exactly 1.
    private Server.Res state(JSONObject p) {
        JSONObject d = s.driver(need(p, "Id"));
        int st;
        try {
            st = Integer.parseInt(need(p, "state"));
        } catch (NumberFormatException e) {
            st = -1;
        }
        if (d == null || st < 0 || st > 2)
            return text("0");
        d.put("Stt", st);
        return text("1");
    }

    private Server.Res apply(JSONObject p) {
        String id = s.needDriver(need(p, "IdD")).getString("Id");
        String ids = need(p, "Ids").toUpperCase();
        s.log("applications", new JSONObject().put("IdD", id).put("Ids", ids));
        int n = 0;
        JSONArray a = s.state.getJSONArray("applications");
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).getString("Ids").equals(ids))
                n++;
        return json(new JSONObject().put("Ids", ids).put("IdD", id).put("Postulados", n));
    }

    private Server.Res cancel(JSONObject p) {
        String id = s.needDriver(need(p, "Idd")).getString("Id");
        s.log("cancellations", new JSONObject().put("Idd", id).put("Ids", need(p, "Ids").toUpperCase())
                .put("Msg", decodeAgain(p.optString("Msg", ""))));
        return text("true");
    }

    // The driver typed the service code: the service goes into its history (driver from the offer or the
    // last application for it).
    private Server.Res positive(JSONObject p) {
        String ids = need(p, "Ids").toUpperCase();
        JSONObject offer = s.state.getJSONObject("offers").optJSONObject(ids);
        String driver = offer != null ? offer.optString("IdDriver", null) : null;
        JSONArray a = s.state.getJSONArray("applications");
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).getString("Ids").equals(ids))
                driver = a.getJSONObject(i).getString("IdD");
        if (offer == null && driver == null)
            throw new Server.Bad(404, "Unknown service " + ids);
        s.log("positives", new JSONObject().put("Ids", ids).put("IdD", driver == null ? "" : driver));
        if (offer != null && driver != null) {
            long now = System.currentTimeMillis();
            s.history.put(new JSONObject().put("IdDriver", driver).put("IdOperator", offer.optString("IdOperator", ""))
                    .put("Name", offer.optString("Name", "")).put("Codigo", offer.optString("Codigo", "0000"))
                    .put("Address", offer.optString("Address", "")).put("Referen", offer.optString("Referen", ""))
                    .put("Time", now).put("DateCreate", Store.date(now)));
        }
        return text("true");
    }

    private Server.Res alert(JSONObject p) {
        s.log("alerts", new JSONObject().put("Ids", need(p, "Ids")).put("IdUser", p.optString("IdUser", ""))
                .put("TypeAlert", need(p, "TypeAlert")).put("Alert", decodeAgain(need(p, "Alert"))));
        return text("true");
    }

    // The driver's rows, newest first.
    private List<JSONObject> rowsOf(JSONArray rows, String driverId) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("IdDriver").equals(driverId))
                out.add(rows.getJSONObject(i));
        out.sort((a, b) -> Long.compare(b.getLong("Time"), a.getLong("Time")));
        return out;
    }

    private Server.Res bills(JSONObject p) {
        JSONArray out = new JSONArray();
        for (JSONObject b : rowsOf(s.bills, s.needDriver(need(p, "Id")).getString("Id")))
            out.put(new JSONObject().put("Codigo", b.get("Codigo")).put("DateCreate", b.get("DateCreate")).put("Valor", b.get("Valor"))
                    .put("NameOperador", s.operator(b.getString("IdOperator")).getString("Name")).put("CodigoServicio", b.get("CodigoServicio")));
        return json(out);
    }

    private Server.Res vales(JSONObject p) {
        JSONArray out = new JSONArray();
        for (JSONObject o : rowsOf(s.vales, s.needDriver(need(p, "Id")).getString("Id"))) {
            JSONObject v = new JSONObject(o.toString());
            v.put("OperadorName", s.operator(v.getString("IdOperator")).getString("Name"));
            v.put("ValueTotal", v.getInt("Unidades") * v.getDouble("ValueUnit") + v.getDouble("AeroPTE") + v.getDouble("Festivo") + v.getDouble("Recargos"));
            v.remove("IdDriver");
            v.remove("Time");
            out.put(v);
        }
        return json(out);
    }

    private Server.Res cuentas(JSONObject p) {
        JSONArray out = new JSONArray();
        for (JSONObject a : rowsOf(s.accounts, s.needDriver(need(p, "Id")).getString("Id"))) {
            JSONObject op = s.operator(a.getString("IdOperator"));
            out.put(new JSONObject().put("Name", op.getString("Name")).put("Estado", a.get("Estado")).put("Saldo", a.get("Saldo"))
                    .put("CreateDate", a.get("DateCreate")).put("Email", op.getString("Email")).put("UrlImg", s.url(op.optString("UrlImg", "")))
                    .put("IdOperator", a.get("IdOperator")));
        }
        return json(out);
    }

    // Services of the driver from the start of the day `day` days ago, of one operator or (IdOperador
    // empty) of all.
    private Server.Res history(JSONObject p) {
        String id = s.needDriver(need(p, "Id")).getString("Id");
        int day;
        try {
            day = Integer.parseInt(p.optString("day", "0"));
        } catch (NumberFormatException e) {
            throw new Server.Bad(400, "Parameter day is not a number");
        }
        String op = p.optString("IdOperador", "");
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        from.add(Calendar.DAY_OF_MONTH, -day);
        JSONArray out = new JSONArray();
        for (JSONObject h : rowsOf(s.history, id))
            if (h.getLong("Time") >= from.getTimeInMillis() && (op.isEmpty() || op.equals(h.getString("IdOperator"))))
                out.put(new JSONObject().put("Name", h.get("Name")).put("Codigo", h.get("Codigo")).put("Address", h.get("Address"))
                        .put("Referen", h.get("Referen")).put("DateCreate", h.get("DateCreate")).put("IdOperator", h.get("IdOperator")));
        return json(out);
    }

    private Server.Res passengers(JSONObject p) {
        String id = s.needDriver(need(p, "idd")).getString("Id");
        s.log("passengers", new JSONObject().put("idd", id).put("count", p.optString("count", "")));
        return text("true");
    }

    // A trip segment of the in-app taximeter: gets a ride Id (IdCarrera) and a service date; the app
    // reads Std > 0 as accepted, otherwise shows Msg.
    private Server.Res solicitar(JSONObject p) {
        for (String k : new String[]{"IdDriver", "Latitud", "Longitud", "EndLatitud", "EndLongitud", "Distance", "Tiempo", "Tarifa"})
            if (!p.has(k) || p.get(k).toString().isEmpty())
                return json(new JSONObject().put("Std", 0).put("Msg", "Falta el dato " + k));
        if (s.driver(p.get("IdDriver").toString()) == null)
            return json(new JSONObject().put("Std", 0).put("Msg", "El conductor no esta registrado"));
        String id = s.nextId();
        String fecha = new java.text.SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new java.util.Date());
        JSONObject c = new JSONObject(p.toString()).put("IdCarrera", id).put("FechaServicio", fecha).put("Estado", "SOLICITADO");
        s.state.getJSONObject("carreras").put(id, c);
        return json(new JSONObject().put("Std", 1).put("IdCarrera", id).put("FechaServicio", fecha).put("Msg", "Servicio registrado"));
    }

    private Server.Res endCarrera(JSONObject p, String estado) {
        String id = need(p, "IdCarrera");
        JSONObject c = s.state.getJSONObject("carreras").optJSONObject(id);
        if (c == null)
            throw new Server.Bad(404, "Unknown IdCarrera " + id);
        for (String k : p.keySet())
            c.put(k, p.get(k));
        c.put("Estado", estado);
        return json(new JSONObject().put("Std", 1).put("IdCarrera", id).put("Estado", estado).put("Msg", "Servicio " + estado.toLowerCase()));
    }

    private Server.Res route(JSONObject p) {
        String id = s.needDriver(need(p, "IdDriver")).getString("Id");
        JSONObject r = new JSONObject(p.toString()).put("IdDriver", id);
        s.log("routes", r);
        return json(new JSONObject().put("Std", 1).put("IdDriver", id).put("Type", p.optString("Type", "")));
    }

    // A chat message from the driver: kept with an Id, date and Visto 0, and answered as stored.
    private Server.Res chatRegister(JSONObject p) {
        need(p, "IdOrigen");
        need(p, "Message");
        JSONObject m = new JSONObject(p.toString());
        if (!m.has("Id"))
            m.put("Id", UUID.randomUUID().toString().toUpperCase());
        m.put("DateCreate", Store.date(System.currentTimeMillis())).put("Visto", 0);
        s.state.getJSONObject("chat").put(m.getString("Id"), m);
        return json(m);
    }

    private Server.Res chatGet(JSONObject p) {
        JSONObject m = s.state.getJSONObject("chat").optJSONObject(need(p, "Id"));
        if (m == null)
            throw new Server.Bad(404, "No message " + p.get("Id"));
        m.put("Visto", 1);
        return json(m);
    }

    private Server.Res proximity(JSONObject p) {
        need(p, "Type");
        s.log("proximity", new JSONObject(p.toString()));
        return text("true");
    }
}
