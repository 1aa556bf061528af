// Stand-in for the strongSwan front end's TrustedCertificateManager: the CA certificates of the local store.
package org.strongswan.android.logic;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public class TrustedCertificateManager {
    private static final String TAG = "TrustedCertificateManager";
    private static TrustedCertificateManager sInstance;

    private Hashtable<String, X509Certificate> mLocal = new Hashtable<>();
    private boolean mLoaded;

    public enum TrustedCertificateSource {
        LOCAL
    }

    public static synchronized TrustedCertificateManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrustedCertificateManager();
        }
        return sInstance;
    }

    /** Reads the local store unless it was read since the last reset(). */
    public synchronized TrustedCertificateManager load() {
        if (!mLoaded) {
            Hashtable<String, X509Certificate> certs = new Hashtable<>();
            try {
                KeyStore store = KeyStore.getInstance("LocalCertificateStore");
                store.load(null, null);
                Enumeration<String> aliases = store.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    Certificate cert = store.getCertificate(alias);
                    if (cert instanceof X509Certificate) {
                        certs.put(alias, (X509Certificate) cert);
                    }
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "local certificate store not readable", e);
            }
            mLocal = certs;
            mLoaded = true;
        }
        return this;
    }

    /** The next load() reads the store again. */
    public synchronized void reset() {
        mLoaded = false;
    }

    /** A copy of the certificates of the given source, by alias. */
    public synchronized Hashtable<String, X509Certificate> getCACertificates(TrustedCertificateSource source) {
        return new Hashtable<>(mLocal);
    }
}
