// Stand-in for Audience Network's Ad: the ad that a listener hears about.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
