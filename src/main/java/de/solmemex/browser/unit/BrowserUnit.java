package de.solmemex.browser.unit;

import java.util.regex.Pattern;

public class BrowserUnit {

    // Optional http(s) scheme, a host (domain with a top-level label, localhost or IPv4), optional port and path.
    private static final Pattern URL = Pattern.compile(
            "^(https?://)?(localhost|(\\d{1,3}\\.){3}\\d{1,3}|([\\p{L}\\d]([\\p{L}\\d-]{0,61}[\\p{L}\\d])?\\.)+\\p{L}{2,63})"
                    + "(:\\d{1,5})?([/?#]\\S*)?$",
            Pattern.CASE_INSENSITIVE);

    public static boolean isURL(String url) {
        return url != null && URL.matcher(url.trim()).matches();
    }
}
