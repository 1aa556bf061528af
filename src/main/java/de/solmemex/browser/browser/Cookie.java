/*
 * Stores the whitelist in RecordAction's COOKIE table and opens and closes a new RecordAction on
 * each call, so no connection stays open between calls. isWhite reduces the URL and each stored
 * entry to a lowercase host, then matches that host exactly or as a subdomain of a listed one.
 */
package de.solmemex.browser.browser;

import android.content.Context;
import android.net.Uri;

import de.solmemex.browser.database.RecordAction;

import java.util.List;
import java.util.Locale;

/** The cookie whitelist: a URL may set and send cookies when its host or a parent domain is listed. */
public class Cookie {

    private final Context context;

    public Cookie(Context context) {
        this.context = context;
    }

    public void addDomain(String domain) {
        RecordAction action = new RecordAction(context);
        action.open(true);
        action.addDomain(domain, RecordAction.TABLE_COOKIE);
        action.close();
    }

    public void removeDomain(String domain) {
        RecordAction action = new RecordAction(context);
        action.open(true);
        action.deleteDomain(domain, RecordAction.TABLE_COOKIE);
        action.close();
    }

    public void clearDomains() {
        RecordAction action = new RecordAction(context);
        action.open(true);
        action.clearDomains(RecordAction.TABLE_COOKIE);
        action.close();
    }

    public boolean isWhite(String url) {
        String host = host(url);
        // Input that yields no host, such as null or an empty string, is never whitelisted, and
        // the database is not read.
        if (host.isEmpty()) {
            return false;
        }
        RecordAction action = new RecordAction(context);
        action.open(false);
        // Every row is read on each call, so the cost grows with the list.
        List<String> domains = action.listDomains(RecordAction.TABLE_COOKIE);
        action.close();
        for (String domain : domains) {
            String listed = host(domain);
            if (!listed.isEmpty() && (host.equals(listed) || host.endsWith("." + listed))) {
                return true;
            }
        }
        return false;
    }

    private static String host(String url) {
        if (url == null) {
            return "";
        }
        String s = url.trim().toLowerCase(Locale.ROOT);
        if (!s.contains("://")) {
            s = "http://" + s;
        }
        String host = Uri.parse(s).getHost();
        return host == null ? "" : host;
    }
}
