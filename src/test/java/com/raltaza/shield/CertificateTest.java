/*
 * Each test sets the stored certificate list through SessionManager, launches MainActivity with
 * the ConnectStrongSwanTest helpers, and then checks the LocalCertificateStore key store for which
 * certificates the app imported. setUp empties that process-wide store and resets
 * TrustedCertificateManager before each launch. It also reads the bundled certificate from
 * ca-cert.json and derives a second one from it. stored builds the JSON that SessionManager keeps,
 * and inStore parses a PEM and looks up its alias. A stored list replaces the bundled file, a bad
 * entry costs a toast, and an empty list falls back to the bundled file.
 */
package com.raltaza.shield;

import static com.raltaza.shield.ConnectStrongSwanTest.nextService;
import static com.raltaza.shield.ConnectStrongSwanTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.raltaza.shield.module.certificate.Certificate;
import com.raltaza.shield.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

/** LoadCertificatesTask imports the stored (else bundled) CA certificates into the local store. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    /**
     * The same Application the app runs in, so SessionManager values written here are what
     * MainActivity reads at launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private KeyStore store;
    private String bundled;
    /** Another certificate: the bundled one with another serial number. */
    private String other;

    @Before
    public void setUp() throws Exception {
        ConnectStrongSwanTest.up();
        // The local store lives as long as the process: start each test with it empty.
        store = KeyStore.getInstance("LocalCertificateStore");
        // A KeyStore must be loaded before aliases or deleteEntry can be used; null parameters
        // load it without a stream.
        store.load(null, null);
        for (String alias : Collections.list(store.aliases())) {
            store.deleteEntry(alias);
        }
        // The singleton outlives the test, so it is reset together with the store.
        TrustedCertificateManager.getInstance().reset();
        // ca-cert.json has the same shape stored builds: a "certificate" array of objects with a
        // "value" PEM string.
        bundled = new Gson().fromJson(new InputStreamReader(app.getAssets().open("ca-cert.json")), Certificate.class)
                .getCertificate().get(0).getValue();
        // Removes the BEGIN and END lines; the MIME decoder skips the line breaks left in the
        // body.
        byte[] der = Base64.getMimeDecoder().decode(bundled.replaceAll("-----[A-Z ]+-----", ""));
        // Flipping one bit gives bytes that must still parse as X.509, since inStore(other) is
        // expected to return true.
        der[20] ^= 1;
        other = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END CERTIFICATE-----\n";
    }

    @After
    public void tearDown() {
        ConnectStrongSwanTest.down();
    }

    private String stored(String... values) throws Exception {
        JSONArray list = new JSONArray();
        for (String value : values) {
            list.put(new JSONObject().put("value", value));
        }
        return new JSONObject().put("certificate", list).toString();
    }

    private boolean inStore(String pem) throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes()));
        // Null means no entry holds this certificate, so inStore is true only once the app has
        // imported it.
        return store.getCertificateAlias(cert) != null;
    }

    @Test
    public void storedCertificatesAreImportedAndLetConnectBuildProfile() throws Exception {
        new SessionManager(app).setCertificateList(stored(other));
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = ConnectStrongSwanTest.start();
        assertEquals(true, inStore(other));
        assertEquals(false, inStore(bundled));

        // A trusted entry is kept: Connect builds the profile and starts the tunnel.
        main.findViewById(R.id.llConnect).performClick();
        run(100);
        main.findViewById(R.id.llConnect).performClick();
        run(100);
        assertNotNull(nextService(CharonVpnService.class));
    }

    @Test
    public void textThatIsNoCertificateIsSkippedWithToast() throws Exception {
        // The bad first entry must not stop the valid second one from being imported.
        new SessionManager(app).setCertificateList(stored("no certificate", other));
        MainActivity main = ConnectStrongSwanTest.start();
        assertEquals(main.getString(R.string.cert_import_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(true, inStore(other));
        assertEquals(false, inStore(bundled));
    }

    @Test
    public void emptyStoredListFallsBackToBundledFile() throws Exception {
        new SessionManager(app).setCertificateList("");
        ConnectStrongSwanTest.start();
        assertEquals(true, inStore(bundled));
        // Falling back to the bundled file is not an import failure, so no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
