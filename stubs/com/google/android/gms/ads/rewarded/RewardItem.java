// Stand-in for the AdMob SDK's RewardItem: what a rewarded ad pays out.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
