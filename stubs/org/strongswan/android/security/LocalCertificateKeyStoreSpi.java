// Stand-in for the strongSwan front end's local certificate KeyStoreSpi: CA certificates kept for the process.
package org.strongswan.android.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Certificate entries only. The alias is always taken from the certificate ("local:" and the hex
 * SHA-1 of its encoding), so storing one twice keeps one entry. Entries live in memory for the
 * whole process and are shared by every instance of this store.
 */
public class LocalCertificateKeyStoreSpi extends KeyStoreSpi {
    private static final String ALIAS_PREFIX = "local:";
    /**
     * Kept in memory only, so entries vanish with the process; strongSwan's local store writes
     * each certificate to a file in app storage and reads it back later.
     */
    private static final Map<String, X509Certificate> sEntries = new LinkedHashMap<>();

    static String aliasOf(Certificate cert) throws KeyStoreException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
            StringBuilder alias = new StringBuilder(ALIAS_PREFIX);
            for (byte b : hash) {
                alias.append(String.format("%02x", b));
            }
            return alias.toString();
        } catch (Exception e) {
            throw new KeyStoreException(e);
        }
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        if (!(cert instanceof X509Certificate)) {
            throw new KeyStoreException("X.509 certificates only");
        }
        synchronized (sEntries) {
            sEntries.put(aliasOf(cert), (X509Certificate) cert);
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        synchronized (sEntries) {
            return sEntries.get(alias);
        }
    }

    @Override
    public void engineDeleteEntry(String alias) {
        synchronized (sEntries) {
            sEntries.remove(alias);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        synchronized (sEntries) {
            return Collections.enumeration(new java.util.ArrayList<>(sEntries.keySet()));
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        synchronized (sEntries) {
            return sEntries.containsKey(alias);
        }
    }

    @Override
    public int engineSize() {
        synchronized (sEntries) {
            return sEntries.size();
        }
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        try {
            String alias = aliasOf(cert);
            return engineContainsAlias(alias) ? alias : null;
        } catch (KeyStoreException e) {
            return null;
        }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        // Always null in this stub; strongSwan's store answers with the time the certificate's
        // file was last modified.
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        throw new KeyStoreException("No keys in this store");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
            throws KeyStoreException {
        throw new KeyStoreException("No keys in this store");
    }

    /** Nothing to read: the entries are already in memory. */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }
}
