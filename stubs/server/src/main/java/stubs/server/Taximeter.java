// Stand-in for the taximeter service at PostSDM() ("/taxisApi"): /loginUsuario gives a token for a
// control card's user and password; /calcularCarrera, /aceptarCarrera, /finalizarCarrera and
// /interrumpirCarrera need it as "Authorization: Bearer <token>".
package stubs.server;

import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static stubs.server.Server.need;

class Taximeter {
    private final Store s;
    private final Map<String, String> tokens = new HashMap<>();

    Taximeter(Store s) {
        this.s = s;
    }

    Server.Res handle(String path, JSONObject p, String auth) throws Exception {
        if (path.equals("/loginUsuario"))
            return login(p);
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        if (token == null || !tokens.containsKey(token))
            return Server.Res.json(401, new JSONObject().put("error", "Token invalido o ausente"));
        switch (path) {
            case "/calcularCarrera": return calcular(p, tokens.get(token));
            case "/aceptarCarrera": return aceptar(p);
            case "/finalizarCarrera": return end(p, "FINALIZADA");
            case "/interrumpirCarrera": return end(p, "INTERRUMPIDA");
            default: return Server.Res.text(404, "No such path /taxisApi" + path);
        }
    }

    private Server.Res login(JSONObject p) {
        String user = need(p, "usuario"), pwd = need(p, "password");
        for (int i = 0; i < s.cards.length(); i++) {
            JSONObject c = s.cards.getJSONObject(i);
            if (user.equals(c.optString("UsuarioWS")) && pwd.equals(c.optString("ContraseñaWS"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                return Server.Res.json(200, new JSONObject().put("token", token));
            }
        }
        return Server.Res.json(401, new JSONObject().put("error", "Usuario o contraseña invalidos"));
    }

    private JSONObject carrera(String id) {
        JSONObject all = s.state.getJSONObject("carreras");
        if (!all.has(id))
            all.put(id, new JSONObject().put("IdCarrera", id));
        return all.getJSONObject(id);
    }

    // Checks the trip and answers its validation image: a PNG, Base64, whose black and white cells are
    // the SHA-256 of the trip's card, plate, ends, distance, time, value and date.
    private Server.Res calcular(JSONObject p, String user) throws Exception {
        String trip = "";
        for (String k : new String[]{"idCarrera", "numeroTC", "placa", "posicionOrigen", "posicionDestino",
                "distanciaCalculada", "tiempoCalculado", "valorCalculado", "fechaHora"})
            trip += need(p, k) + "|";
        JSONObject c = carrera(p.get("idCarrera").toString());
        for (String k : p.keySet())
            c.put(k, p.get(k));
        String qr = Base64.getEncoder().encodeToString(png(MessageDigest.getInstance("SHA-256").digest(trip.getBytes(StandardCharsets.UTF_8))));
        c.put("Estado", "CALCULADA").put("usuario", user).put("qrValidacion", qr);
        return Server.Res.json(200, new JSONObject().put("idCarrera", c.get("IdCarrera")).put("qrValidacion", qr));
    }

    private Server.Res aceptar(JSONObject p) {
        String id = need(p, "idCarrera");
        JSONObject c = s.state.getJSONObject("carreras").optJSONObject(id);
        if (c == null || !c.has("qrValidacion"))
            return Server.Res.json(404, new JSONObject().put("error", "Carrera no calculada " + id));
        String estado = p.optBoolean("acepta", true) ? "ACEPTADA" : "RECHAZADA";
        c.put("Estado", estado).put("fechaAceptacion", p.optString("fechaHora", ""));
        return Server.Res.json(200, new JSONObject().put("idCarrera", id).put("estado", estado));
    }

    private Server.Res end(JSONObject p, String estado) {
        String id = need(p, "idCarrera");
        need(p, "posicionOrigen");
        need(p, "posicionDestino");
        JSONObject c = carrera(id);
        for (String k : p.keySet())
            c.put(k, p.get(k));
        c.put("Estado", estado);
        return Server.Res.json(200, new JSONObject().put("idCarrera", id).put("estado", estado));
    }

    private static byte[] png(byte[] bits) throws Exception {
        int cells = 16, scale = 8, margin = 2;
        BufferedImage img = new BufferedImage((cells + 2 * margin) * scale, (cells + 2 * margin) * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int cx = x / scale - margin, cy = y / scale - margin;
                int bit = cy * cells + cx;
                boolean black = cx >= 0 && cy >= 0 && cx < cells && cy < cells && ((bits[bit / 8] >> (bit % 8)) & 1) == 1;
                img.setRGB(x, y, black ? 0x000000 : 0xFFFFFF);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
