// Stand-in for the driving-licence registry (RUNT) lookup that ValidarFragment posts to
// (".../consultamovil/publico/personas/"): a person's name, fines status and licences by document
// number, from the licences table in data.json. A licence whose fechaVencimiento has passed is
// "VENCIDA", otherwise "VIGENTE".
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

class Runt {
    private final Store s;

    Runt(Store s) {
        this.s = s;
    }

    Server.Res handle(JSONObject p) {
        String doc = p.optString("noDocumento", "").trim();
        if (doc.isEmpty())
            return Server.Res.json(400, new JSONObject().put("Error", true).put("mensaje", "Falta noDocumento"));
        JSONObject person = Store.find(s.licences, "noDocumento", doc);
        if (person == null)
            return Server.Res.json(200, new JSONObject().put("nombres", JSONObject.NULL).put("noDocumento", doc));
        JSONArray lics = new JSONArray();
        for (int i = 0; i < person.getJSONArray("licencias").length(); i++) {
            JSONObject l = new JSONObject(person.getJSONArray("licencias").getJSONObject(i).toString());
            boolean expired = LocalDate.parse(l.getString("fechaVencimiento")).isBefore(LocalDate.now());
            lics.put(l.put("estado", expired ? "VENCIDA" : "VIGENTE"));
        }
        return Server.Res.json(200, new JSONObject().put("tipoDocumento", p.optString("tipoDocumento", "C")).put("noDocumento", doc)
                .put("nombres", person.getString("nombres"))
                .put("multa", new JSONObject().put("estadoPazSalvo", person.getString("estadoPazSalvo")))
                .put("licencia", new JSONObject().put("totalLicencias", lics.length()).put("licencias", lics)));
    }
}
