/*
 * Keeps the app's user, driver, session, fare and endpoint settings in one private
 * SharedPreferences store named after the package, with one getter and setter pair per key.
 * Setters write through a single Editor made in the constructor and commit synchronously, so each
 * value is on disk when the call returns. Structured records arrive as JSONObject or JSONArray,
 * are saved as their text, and are parsed back into entity objects on read. The fare settings, the
 * second fare object, the user name and the password pass through EnCrypts in both directions.
 * Getters fall back to fixed defaults when a key is missing, and the JSON readers either throw
 * JSONException or return null, depending on the method.
 */
package ralvorio.com.tdrver.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvorio.com.tdrver.Entitys.BasePublicServices;
import ralvorio.com.tdrver.Entitys.DataTarjetaControl;
import ralvorio.com.tdrver.Entitys.DriverApp;
import ralvorio.com.tdrver.Entitys.Drivers;
import ralvorio.com.tdrver.Entitys.ItemAddress;
import ralvorio.com.tdrver.Entitys.PTaximetros;
import ralvorio.com.tdrver.Entitys.Users;
import ralvorio.com.tdrver.Entitys.ZonaProximity;

public final class DatosUsers {

    /**
     * Tag for the Log calls in GetIdentificadorRegistro, set to the fully qualified class name.
     */
    private String TAG = DatosUsers.class.getName();
    /**
     * Backs every getter; it stays null if the constructor's lookup failed, and then every
     * accessor throws NullPointerException.
     */
    SharedPreferences pref;
    /**
     * One Editor shared by every setter except setUserAddress; each setter commits right after its
     * puts, so no pending change carries into a later call.
     */
    SharedPreferences.Editor editor;
    /**
     * Used only to build EnCrypts instances in the encrypted accessors.
     */
    Context mContext;

    /**
     * Opens the package-named preferences file in private mode. A failure is reported to
     * Crashlytics instead of being thrown, so construction always completes, but pref and editor
     * may be left null.
     */
    public DatosUsers(Context context) {
        mContext = context;
        try {
            pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            editor = pref.edit();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Writes all four card fields in one commit, so they are saved together; a null data throws
     * before anything is written.
     */
    public void setDataTarjetaControl(DataTarjetaControl data) {
        editor.putString("numeroTarjetaDriver", data.NumeroTarjeta);
        editor.putString("IdEmpresa_operador", data.IdEmpresa);
        editor.putString("usuarioWS", data.UsuarioWS);
        editor.putString("passWS", data.PassWS);
        editor.commit();
    }

    /**
     * Builds a new object on each call. Unset fields come back as empty strings, except IdEmpresa,
     * which falls back to its fixed default.
     */
    public DataTarjetaControl dataTarjeta() {
        DataTarjetaControl data = new DataTarjetaControl();
        data.NumeroTarjeta = pref.getString("numeroTarjetaDriver", "");
        data.IdEmpresa = pref.getString("IdEmpresa_operador", "1234");
        data.UsuarioWS = pref.getString("usuarioWS", "");
        data.PassWS = pref.getString("passWS", "");
        return data;
    }

    /**
     * The Boolean is unboxed by putBoolean, so a null argument throws NullPointerException; the
     * same holds for every Is* setter that takes a Boolean.
     */
    public void IsLogin(Boolean islogin) {
        editor.putBoolean("IsLogin", islogin);
        editor.commit();
    }

    public Boolean IsLogin() {
        return pref.getBoolean("IsLogin", false);
    }

    /**
     * Stored under MyServics; GetMyServics gives 0 until it is set.
     */
    public void SetMyServics(int servics) {
        editor.putInt("MyServics", servics);
        editor.commit();
    }

    public int GetMyServics() {
        return pref.getInt("MyServics", 0);
    }

    /**
     * Stores the whole object as its JSON text; getDriverApp parses it back.
     */
    public void setDriverApp(JSONObject driverapp) {
        editor.putString("DriverApp", driverapp.toString());
        editor.commit();
    }

    /**
     * Unlike getDatosDriver, this lets JSONException escape: if nothing is stored (empty text) or
     * any of the thirteen keys below is missing, it throws instead of returning null.
     */
    public DriverApp getDriverApp() throws JSONException {
        DriverApp d = new DriverApp();
        JSONObject jobj = new JSONObject(pref.getString("DriverApp", ""));
        d.setId(jobj.getString("Id"));
        d.setIds(jobj.getString("Ids"));
        d.setNit(jobj.getString("Nit"));
        d.setName(jobj.getString("Name"));
        d.setEmail(jobj.getString("Email"));
        d.setMobil(jobj.getString("Mobil"));
        d.setPhone(jobj.getString("Phone"));
        d.setPlaca(jobj.getString("Placa"));
        d.setUrlimg(jobj.getString("Urlimg"));
        d.setRanking(jobj.getInt("Ranking"));
        d.setAddress(jobj.getString("Address"));
        d.setLatitud(jobj.getDouble("Latitud"));
        d.setLongitud(jobj.getDouble("Longitud"));
        return d;
    }

    public void UserName(String name) {
        editor.putString("UserName", name);
        editor.commit();
    }

    /**
     * Returns null, not an empty string, when nothing has been saved; UserEmail, CityName,
     * CountryName and DepartamentoName behave the same way.
     */
    public String UserName() {
        return pref.getString("UserName", null);
    }

    public void UserEmail(String email) {
        editor.putString("UserEmail", email);
        editor.commit();
    }

    public String UserEmail() {
        return pref.getString("UserEmail", null);
    }

    /**
     * Returns null when nothing is stored, when the text is not JSON, or when any of the sixteen
     * keys is missing or has the wrong type.
     */
    public Drivers getDatosDriver() {
        try {
            JSONObject jobj = new JSONObject(pref.getString("DatosDriver", ""));
            Drivers p = new Drivers();
            p.setId(jobj.getString("Id"));
            p.setLat(jobj.getString("Lat"));
            p.setLog(jobj.getString("Log"));
            p.setNam(jobj.getString("Nam"));
            p.setNit(jobj.getString("Nit"));
            p.setEma(jobj.getString("Ema"));
            p.setMob(jobj.getString("Mob"));
            p.setPwd(jobj.getString("Pwd"));
            p.setPla(jobj.getString("Pla"));
            p.setUmg(jobj.getString("Umg"));
            p.setCod(jobj.getInt("Cod"));
            p.setGcm(jobj.getString("Gcm"));
            p.setStt(jobj.getInt("Stt"));
            p.setIsA(jobj.getBoolean("IsA"));
            p.setTtt(jobj.getInt("Ttt"));
            p.setTct(jobj.getInt("Tct"));
            return p;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setDatosDriver(JSONObject data) {
        editor.putString("DatosDriver", data.toString());
        editor.commit();
    }

    /**
     * Follows the same null-on-failure rule as getDatosDriver, over seven keys.
     */
    public Users getDatosUser() {
        try {
            JSONObject jobj = new JSONObject(pref.getString("DatosUser", ""));
            Users p = new Users();
            // The stored "Id" key fills the device id field.
            p.setDeviceId(jobj.getString("Id"));
            p.setName(jobj.getString("Name"));
            p.setEmail(jobj.getString("Email"));
            p.setAddress(jobj.getString("Address"));
            p.setReferen(jobj.getString("Referen"));
            p.setLatitud(jobj.getDouble("Latitud"));
            p.setLongitud(jobj.getDouble("Longitud"));
            return p;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setDatosUser(JSONObject data) {
        editor.putString("DatosUser", data.toString());
        editor.commit();
    }

    public void CityName(String name) {
        editor.putString("CityName", name);
        editor.commit();
    }

    public String CityName() {
        return pref.getString("CityName", null);
    }

    public void CountryName(String name) {
        editor.putString("Country", name);
        editor.commit();
    }

    public String CountryName() {
        return pref.getString("Country", null);
    }

    public void ZonaName(String name) {
        editor.putString("ZonaName", name);
        editor.commit();
    }

    /**
     * Returns this fixed text until a zone name is saved.
     */
    public String ZonaName() {
        return pref.getString("ZonaName", "ZONA Y [ POSICION ]");
    }

    public void ZonaOrder(String order) {
        editor.putString("ZonaOrder", order);
        editor.commit();
    }

    /**
     * The order is kept as text and defaults to "0".
     */
    public String ZonaOrder() {
        return pref.getString("ZonaOrder", "0");
    }

    /**
     * Stored under the key SetState; GetState reads the same key and gives 0 when it is unset.
     */
    public void SetState(int state) {
        editor.putInt("SetState", state);
        editor.commit();
    }

    public int GetState() {
        return pref.getInt("SetState", 0);
    }

    public void SetStateAutomatico(boolean estado) {
        editor.putBoolean("SetStateAutomatico", estado);
        editor.commit();
    }

    public boolean GetStateAutomatico() {
        return pref.getBoolean("SetStateAutomatico", false);
    }

    public void IsSalir(boolean istrue) {
        editor.putBoolean("IsSalir", istrue);
        editor.commit();
    }

    public boolean IsSalir() {
        return pref.getBoolean("IsSalir", false);
    }

    /**
     * Uses a key separate from IsServicsActivoDriver, so the two flags change independently.
     */
    public void IsServicsActivo(Boolean isServ) {
        editor.putBoolean("IsServicsActivo", isServ);
        editor.commit();
    }

    public Boolean IsServicsActivo() {
        return pref.getBoolean("IsServicsActivo", false);
    }

    public void IsServicsActivoDriver(Boolean isServ) {
        editor.putBoolean("IsServicsActivoDriver", isServ);
        editor.commit();
    }

    public Boolean IsServicsActivoDriver() {
        return pref.getBoolean("IsServicsActivoDriver", false);
    }

    public void IsPostulado(Boolean ispostulado) {
        editor.putBoolean("IsPostulado", ispostulado);
        editor.commit();
    }

    public Boolean IsPostulado() {
        return pref.getBoolean("IsPostulado", false);
    }

    public void IsTaxiMetroActivo(Boolean isTaxi) {
        editor.putBoolean("IsTaxiMetroActivo", isTaxi);
        editor.commit();
    }

    public Boolean IsTaxiMetroActivo() {
        return pref.getBoolean("IsTaxiMetroActivo", false);
    }

    public void IsPlayTaximetro(Boolean isPlay) {
        editor.putBoolean("IsPlayTaximetro", isPlay);
        editor.commit();
    }

    public Boolean IsPlayTaximetro() {
        return pref.getBoolean("IsPlayTaximetro", false);
    }

    public void IsOfertas(Boolean ofertas) {
        editor.putBoolean("IsOfertas", ofertas);
        editor.commit();
    }

    public Boolean IsOfertas() {
        return pref.getBoolean("IsOfertas", false);
    }

    public void IsSplash(Boolean isSplash) {
        editor.putBoolean("IsSplash", isSplash);
        editor.commit();
    }

    public Boolean IsSplash() {
        return pref.getBoolean("IsSplash", false);
    }

    public void IsTerminos1(Boolean IsTerminos1) {
        editor.putBoolean("IsTerminos1", IsTerminos1);
        editor.commit();
    }

    public Boolean IsTerminos1() {
        return pref.getBoolean("IsTerminos1", false);
    }

    public void Ruta_Fotos(String ruta) {
        editor.putString("Ruta_Fotos", ruta);
        editor.commit();
    }

    /**
     * Gives an empty string, not null, when unset; BluetoothDevice does the same.
     */
    public String Ruta_Fotos() {
        return pref.getString("Ruta_Fotos", "");
    }

    public void BluetoothDevice(String macDevice) {
        editor.putString("BluetoothDevice", macDevice);
        editor.commit();
    }

    public String BluetoothDevice() {
        return pref.getString("BluetoothDevice", "");
    }

    /**
     * Saves the zone list as one JSON array string, which each call replaces whole.
     */
    public void SetListZona(JSONArray jsonArray) {
        editor.putString("SetListZona", jsonArray.toString());
        editor.commit();
    }

    /**
     * Throws JSONException on malformed text or a missing field; otherwise returns the zones in
     * array order.
     */
    public List<ZonaProximity> getListZona() throws JSONException {
        List<ZonaProximity> lstZona = new ArrayList<>();
        String data = pref.getString("SetListZona", "");
        // The empty-text case gives null rather than an empty list, so callers must check for
        // null.
        if (data == null || data == "") {
            return null;
        }
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jobj = jsonArray.getJSONObject(i);
            ZonaProximity z = new ZonaProximity();
            z.setId(jobj.getString("Id"));
            z.setName(jobj.getString("Name"));
            z.setLatitud(jobj.getDouble("Latitud"));
            z.setLongitud(jobj.getDouble("Longitud"));
            z.setDiametro(jobj.getInt("Diametro"));
            lstZona.add(z);
        }
        return lstZona;
    }

    public void DepartamentoName(String departamento) {
        editor.putString("DepartamentoName", departamento);
        editor.commit();
    }

    public String DepartamentoName() {
        return pref.getString("DepartamentoName", null);
    }

    /**
     * Adds one address to a string set. An object whose JSON text matches an existing entry is not
     * stored twice, and insertion order is not kept.
     */
    public void setUserAddress(JSONObject data) {
        Set<String> ls = pref.getStringSet("ListaAddress", new HashSet<String>());
        // Copies the returned set because SharedPreferences forbids changing the instance that
        // getStringSet hands back; editing it in place could leave the change unsaved.
        Set<String> listaAddres = new HashSet<String>(ls);
        listaAddres.add(data.toString());
        // Uses a new Editor instead of the shared one and commits only this key.
        pref.edit().putStringSet("ListaAddress", listaAddres).commit();
    }

    /**
     * Returns the addresses in the set's iteration order, which is unspecified. One unparsable
     * entry makes the whole call return null.
     */
    public List<ItemAddress> getAddressUser() {
        try {
            Set<String> ls = pref.getStringSet("ListaAddress", new HashSet<String>());
            List<ItemAddress> lstAddress = new ArrayList<>();
            for (String s : ls) {
                JSONObject jobj = new JSONObject(s);
                ItemAddress i = new ItemAddress();
                i.setAddress(jobj.getString("Address"));
                i.setName(jobj.getString("Name"));
                i.setReferen(jobj.getString("Referen"));
                lstAddress.add(i);
            }
            return lstAddress;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns an inactive object when nothing is stored, null when the decrypted text is not valid
     * JSON or lacks any key, and otherwise a fully filled object.
     */
    public PTaximetros getPTaximetros() {
        try {
            PTaximetros p = new PTaximetros();
            EnCrypts enCrypts = new EnCrypts(mContext);
            // The empty check runs before decryption, so a missing entry never reaches decrypt.
            if (pref.getString("PTs", "") == "") {
                p.setIsActivo(false);
                return p;
            }
            String jsn = enCrypts.decrypt(pref.getString("PTs", ""));
            JSONObject jobj = new JSONObject(jsn);
            p.setId(jobj.getString("Id"));
            p.setIdCity(jobj.getString("IdCity"));
            p.setValorUnidad(jobj.getInt("ValorUnidad"));
            p.setNMetros(jobj.getInt("NMetros"));
            p.setBanderazo(jobj.getInt("Banderazo"));
            p.setValorUnidads(jobj.getInt("ValorUnidads"));
            p.setNSegundos(jobj.getInt("NSegundos"));
            p.setRcm(jobj.getInt("Rcm"));
            p.setRnt(jobj.getInt("Rnt"));
            p.setRar(jobj.getInt("Rar"));
            p.setRtt(jobj.getInt("Rtt"));
            p.setRpp(jobj.getInt("Rpp"));
            p.setIsActivo(jobj.getBoolean("IsActivo"));
            p.setConstantK(jobj.getDouble("ConstantK"));
            p.setConstantW(jobj.getDouble("ConstantW"));
            p.setVelocidadCambio(jobj.getDouble("VelocidadCambio"));
            p.setCreatDate(jobj.getString("CreatDate"));
            return p;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the fare settings encrypted; getPTaximetros decrypts and parses them.
     */
    public void setPTaximetros(JSONObject dataPtaximetros) {
        EnCrypts enCrypts = new EnCrypts(mContext);
        editor.putString("PTs", enCrypts.encrypt(dataPtaximetros.toString()));
        editor.commit();
    }

    /**
     * Returns null if nothing is stored or the decrypted text is not a JSON object. Unlike
     * getPTaximetros, it returns the raw object instead of an entity.
     */
    public JSONObject getValueTaximetros() {
        try {
            if (pref.getString("PvTs", null) == null) {
                return null;
            }
            EnCrypts enCrypts = new EnCrypts(mContext);
            return new JSONObject(enCrypts.decrypt(pref.getString("PvTs", null)));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Encrypted counterpart of getValueTaximetros.
     */
    public void setValueTaximetros(JSONObject data) {
        EnCrypts enCrypts = new EnCrypts(mContext);
        editor.putString("PvTs", enCrypts.encrypt(data.toString()));
        editor.commit();
    }

    /**
     * Encrypts the name before saving it; a null argument throws on toString.
     */
    public void setUser(String usuario) {
        EnCrypts enCrypts = new EnCrypts(mContext);
        editor.putString("UUUU", enCrypts.encrypt(usuario.toString()));
        editor.commit();
    }

    /**
     * When nothing is stored, the fixed default text is passed to decrypt as well, so the result
     * for an unset key depends on how decrypt handles that text.
     */
    public String getUser() {
        EnCrypts enCrypts = new EnCrypts(mContext);
        return enCrypts.decrypt(pref.getString("UUUU", "Taxi"));
    }

    public void setPwd(String pwd) {
        EnCrypts enCrypts = new EnCrypts(mContext);
        editor.putString("Pppppp", enCrypts.encrypt(pwd.toString()));
        editor.commit();
    }

    /**
     * Same lookup as getUser, under its own key.
     */
    public String getPwd() {
        EnCrypts enCrypts = new EnCrypts(mContext);
        return enCrypts.decrypt(pref.getString("Pppppp", "Taxi"));
    }

    public void TimerPost(long timers) {
        editor.putLong("TimerPost", timers);
        editor.commit();
    }

    /**
     * Defaults to 30000 until it is set.
     */
    public long TimerPost() {
        return pref.getLong("TimerPost", 30000);
    }

    public void Post(String url) {
        editor.putString("Post", url);
        editor.commit();
    }

    public String Post() {
        // The default endpoint is used until Post(String) saves another; TrackerPost, PostSDM and
        // SocketPost work the same way.
        return pref.getString("Post", "https://service.example/D247/");
    }

    public void TrackerPost(String url) {
        editor.putString("TrackerPost", url);
        editor.commit();
    }

    public String TrackerPost() {
        return pref.getString("TrackerPost", "https://service.example/Tracker/");
    }

    public String PostSDM() {
        return pref.getString("PostSDM", "http://203.0.113.10/taxisApi");
    }

    public void PostSDM(String url) {
        editor.putString("PostSDM", url);
        editor.commit();
    }

    /**
     * An outside address, read through the setting named by its base ("https://host/"), whose
     * default is the address itself. For example, with Outside("https://maps.googleapis.com/",
     * "http://127.0.0.1:8090/") set, "https://maps.googleapis.com/maps/api/x" gives
     * "http://127.0.0.1:8090/maps/api/x".
     */
    public String Outside(String url) {
        String base = url.substring(0, url.indexOf("/", url.indexOf("://") + 3) + 1);
        // The base serves as both key and default, so an unset base returns the url unchanged.
        return pref.getString(base, base) + url.substring(base.length());
    }

    /**
     * Saves the replacement for a base. The base must match, slash included, the prefix that
     * Outside(String) derives, or the lookup will not find it.
     */
    public void Outside(String base, String url) {
        editor.putString(base, url);
        editor.commit();
    }

    public String SocketPost() {
        return pref.getString("SocketPost", "http://203.0.113.20:8007");
    }

    public void SocketPost(String url) {
        editor.putString("SocketPost", url);
        editor.commit();
    }

    /**
     * Returns null when no token has been saved.
     */
    public String getToken() {
        return pref.getString("TokenTB", null);
    }

    public void setToken(String token) {
        editor.putString("TokenTB", token);
        editor.commit();
    }

    public void TDistancia(float distancia) {
        editor.putFloat("TDistancia", distancia);
        editor.commit();
    }

    /**
     * Chooses the login pair for the token request. When PostSDM equals one fixed address, a fixed
     * pair is sent; otherwise it sends the web-service user and password saved by
     * setDataTarjetaControl.
     */
    public JSONObject getUserToken() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        DataTarjetaControl dataTarjetaControl = dataTarjeta();
        // compareTo(...) == 0 works as plain string equality here; any other address, including
        // the PostSDM default, takes the else branch.
        if (PostSDM().compareTo("http://203.0.113.30/taxisApi") == 0) {
            jsonObject.put("usuario", "info@service.example");
            jsonObject.put("password", "PASSWORD_PLACEHOLDER");
        } else {
            // With no card data saved, both values are empty strings from dataTarjeta.
            jsonObject.put("usuario", dataTarjetaControl.UsuarioWS);
            jsonObject.put("password", dataTarjetaControl.PassWS);
        }
        return jsonObject;
    }

    public float TDistancia() {
        return pref.getFloat("TDistancia", 0);
    }

    /**
     * Stored as a float, so large totals lose precision: 1234567.89 reads back as 1234567.875.
     */
    public void TDViajes(double total) {
        editor.putFloat("TViajes", (float) total);
        editor.commit();
    }

    /**
     * Widens the stored float back to double; the digits lost on saving are not recovered.
     */
    public double TDViajes() {
        return pref.getFloat("TViajes", 0);
    }

    public void TNViajes(int nvj) {
        editor.putInt("NViajes", nvj);
        editor.commit();
    }

    public int TNViajes() {
        return pref.getInt("NViajes", 0);
    }

    /**
     * Narrowed to float the same way as TDViajes.
     */
    public void TRecargos(double totalR) {
        editor.putFloat("TRecargos", (float) totalR);
        editor.commit();
    }

    public double TRecargos() {
        return pref.getFloat("TRecargos", 0);
    }

    /**
     * Narrowed to float the same way, under the key "Total".
     */
    public void PagarTotal(double pagar) {
        editor.putFloat("Total", (float) pagar);
        editor.commit();
    }

    public double PagarTotal() {
        return pref.getFloat("Total", 0);
    }

    public void IsCapturaFotos(boolean capturafoto) {
        editor.putBoolean("IsCapturaFotos", capturafoto);
        editor.commit();
    }

    public boolean IsCapturaFotos() {
        return pref.getBoolean("IsCapturaFotos", false);
    }

    /**
     * Saves the id together with the app version it belongs to, in one commit.
     */
    public void SetIdentificadorDeRegistro(String regId, int appVersion) {
        editor.putString("REG_ID", regId);
        editor.putInt("APP_VERSION", appVersion);
        editor.commit();
    }

    /**
     * Returns "" when no id is saved or the saved version differs from appVersion; for example, an
     * id saved with 3 and asked for with 4 gives "".
     */
    public String GetIdentificadorRegistro(int appVersion) {
        String registrationId = pref.getString("REG_ID", "");

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Using Integer.MIN_VALUE as the default makes a missing version unequal to any ordinary
        // version number.
        int registeredVersion = pref.getInt("APP_VERSION", Integer.MIN_VALUE);
        if (registeredVersion != appVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the licence data as raw JSON text.
     */
    public void setLicencia(JSONObject data) {
        editor.putString("DatosLicencia", data.toString());
        editor.commit();
    }

    /**
     * Returns null when nothing is stored and throws JSONException when the text is malformed.
     */
    public JSONObject getLicencia() throws JSONException {
        String data = pref.getString("DatosLicencia", "");
        if (data == null || data == "") {
            return null;
        }
        JSONObject jobj = new JSONObject(data);
        return jobj;
    }

    public void IsChats(Boolean isChats) {
        editor.putBoolean("IsChats", isChats);
        editor.commit();
    }

    public Boolean IsChats() {
        return pref.getBoolean("IsChats", false);
    }

    /**
     * Saves the whole object; getPublicServices reads back only the keys it knows.
     */
    public void setPublicServices(JSONObject publicServices) {
        editor.putString("PublicServices", publicServices.toString());
        editor.commit();
    }

    /**
     * Returns null only when no services were ever saved; malformed text throws JSONException.
     */
    public BasePublicServices getPublicServices() throws JSONException {
        BasePublicServices j = new BasePublicServices();
        String d = pref.getString("PublicServices", null);
        if (d == null) {
            return null;
        }
        JSONObject jobj = new JSONObject(d);
        // Every field is optional: an absent key leaves the entity's own default, while a present
        // key of the wrong type still throws.
        if (jobj.has("Id")) {
            j.setId(jobj.getString("Id"));
        }
        if (jobj.has("IdCarrera")) {
            j.setIdCarrera(jobj.getString("IdCarrera"));
        }
        if (jobj.has("IdUserApp")) {
            j.setIdUserApp(jobj.getString("IdUserApp"));
        }
        if (jobj.has("IdDriver")) {
            j.setIdDriver(jobj.getString("IdDriver"));
        }
        if (jobj.has("IdOperator")) {
            j.setIdOperator(jobj.getString("IdOperator"));
        }
        if (jobj.has("NameOperator")) {
            j.setNameOperator(jobj.getString("NameOperator"));
        }
        if (jobj.has("Name")) {
            j.setName(jobj.getString("Name"));
        }
        if (jobj.has("Zona")) {
            j.setZona(jobj.getString("Zona"));
        }
        if (jobj.has("Address")) {
            j.setAddress(jobj.getString("Address"));
        }
        if (jobj.has("Referen")) {
            j.setReferen(jobj.getString("Referen"));
        }
        if (jobj.has("Numero")) {
            j.setNumero(jobj.getString("Numero"));
        }
        if (jobj.has("Latitud")) {
            j.setLatitud(jobj.getDouble("Latitud"));
        }
        if (jobj.has("Longitud")) {
            j.setLongitud(jobj.getDouble("Longitud"));
        }
        if (jobj.has("Symbol")) {
            j.setSymbol(jobj.getString("Symbol"));
        }
        if (jobj.has("UrlImg")) {
            j.setUrlImg(jobj.getString("UrlImg"));
        }
        if (jobj.has("State")) {
            j.setState(jobj.getInt("State"));
        }
        if (jobj.has("Tct")) {
            j.setTct(jobj.getInt("Tct"));
        }
        if (jobj.has("Tip")) {
            j.setTip(jobj.getString("Tip"));
        }
        if (jobj.has("Ranking")) {
            j.setRanking(jobj.getInt("Ranking"));
        }
        if (jobj.has("EndAddress")) {
            j.setEndAddress(jobj.getString("EndAddress"));
        }
        if (jobj.has("Tarifa")) {
            j.setTarifa(jobj.getString("Tarifa"));
        }
        if (jobj.has("Distance")) {
            j.setDistance(jobj.getString("Distance"));
        }
        if (jobj.has("Tiempo")) {
            j.setTiempo(jobj.getString("Tiempo"));
        }
        if (jobj.has("EndLatitud")) {
            j.setEndLatitud(jobj.getDouble("EndLatitud"));
        }
        if (jobj.has("EndLongitud")) {
            j.setEndLongitud(jobj.getDouble("EndLongitud"));
        }
        if (jobj.has("Detail")) {
            j.setDetail(jobj.getString("Detail"));
        }
        // Codigo is the only field given a fallback here, "0000", when its key is absent.
        if (jobj.has("Codigo")) {
            j.setCodigo(jobj.getString("Codigo"));
        } else {
            j.setCodigo("0000");
        }
        return j;
    }
}
