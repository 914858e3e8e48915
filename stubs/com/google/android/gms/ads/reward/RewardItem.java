/* Stand-in for AdMob's RewardItem: what a rewarded video paid. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
