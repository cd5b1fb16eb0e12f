/*
 * Tests the values DatosUsers persists, using the app's preferences file named after the package.
 * Values are read back through new DatosUsers instances, so each check shows what came from
 * storage and not from an object's fields. The raw preferences are also opened directly. They are
 * read to show taximeter data and the password are not stored as plain text, and overwritten to
 * show an unreadable record comes back as null.
 */
package ralvorio.com.tdrver;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralvorio.com.tdrver.Entitys.ItemAddress;
import ralvorio.com.tdrver.Entitys.PTaximetros;
import ralvorio.com.tdrver.Utils.DatosUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The records DatosUsers keeps: the driver and licence as stored, the taximeter values through EnCrypts. */
@RunWith(RobolectricTestRunner.class)
public class DatosUsersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file DatosUsers writes, so raw entries can be inspected or corrupted.
     */
    private final SharedPreferences pref = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @Test
    public void aDriverRecordReadsBackOnlyWhenCompleteAndNoLicenceIsNull() throws Exception {
        DatosUsers d = new DatosUsers(app);
        // Nothing is stored yet, so both reads return null.
        assertNull(d.getDatosDriver());
        assertNull(d.getLicencia());
        JSONObject driver = new JSONObject("{\"Id\":\"7f1c\",\"Lat\":\"4.6\",\"Log\":\"-74.0\",\"Nam\":\"Carlos Perez\",\"Nit\":\"79123456\","
                + "\"Ema\":\"c@correo.example\",\"Mob\":\"300\",\"Pwd\":\"taxi1234\",\"Pla\":\"WEB123\",\"Umg\":\"u\",\"Cod\":186,"
                + "\"Gcm\":\"79123456\",\"Stt\":1,\"IsA\":true,\"Ttt\":0,\"Tct\":1}");
        d.setDatosDriver(driver);
        // A new instance reads the record back from preferences.
        assertEquals("taxi1234", new DatosUsers(app).getDatosDriver().getPwd());
        assertEquals(1, new DatosUsers(app).getDatosDriver().getTct());
        // With one field missing, the whole record reads back as null rather than partly filled.
        driver.remove("Tct");
        d.setDatosDriver(driver);
        assertNull(d.getDatosDriver());
    }

    @Test
    public void taximeterValuesAreKeptEncryptedAndReadBackAfterARestart() throws Exception {
        DatosUsers d = new DatosUsers(app);
        // Defaults before anything is saved: an inactive PTaximetros, null taximeter values and
        // the password Taxi.
        assertFalse(d.getPTaximetros().getIsActivo());
        assertNull(d.getValueTaximetros());
        assertEquals("Taxi", d.getPwd());
        JSONObject p = new JSONObject("{\"Id\":\"P1\",\"IdCity\":\"BOG\",\"ValorUnidad\":100,\"NMetros\":80,\"Banderazo\":4300,"
                + "\"ValorUnidads\":100,\"NSegundos\":30,\"Rcm\":5800,\"Rnt\":2500,\"Rar\":4900,\"Rtt\":0,\"Rpp\":900,\"IsActivo\":true,"
                + "\"ConstantK\":1.5,\"ConstantW\":0.5,\"VelocidadCambio\":12.5,\"CreatDate\":\"2026-01-01\"}");
        d.setPTaximetros(p);
        d.setValueTaximetros(new JSONObject().put("Unidades", 42));
        d.setPwd("claveTC2024");
        // The raw strings under PTs and Pppppp do not contain the plain values, so they are stored
        // transformed.
        assertFalse(pref.getString("PTs", "").contains("Banderazo"));
        assertFalse(pref.getString("Pppppp", "").contains("claveTC2024"));

        DatosUsers again = new DatosUsers(app);
        PTaximetros read = again.getPTaximetros();
        assertTrue(read.getIsActivo());
        assertEquals(4300, read.getBanderazo());
        assertEquals(12.5, read.getVelocidadCambio(), 0);
        assertEquals(42, again.getValueTaximetros().getInt("Unidades"));
        assertEquals("claveTC2024", again.getPwd());

        // A plain string where an encrypted one is expected makes getPTaximetros return null
        // instead of throwing.
        pref.edit().putString("PTs", "no-cifrado").commit();
        assertNull(again.getPTaximetros());
    }

    @Test
    public void aSavedAddressReadsBackWithItsNameAndAddress() throws Exception {
        DatosUsers d = new DatosUsers(app);
        // Referen is stored too, but only Name and Address are checked.
        d.setUserAddress(new JSONObject().put("Name", "Casa").put("Address", "Calle 93A # 13-24").put("Referen", "Parque"));
        ItemAddress read = new DatosUsers(app).getAddressUser().get(0);
        assertEquals("Casa", read.getName());
        assertEquals("Calle 93A # 13-24", read.getAddress());
    }
}
