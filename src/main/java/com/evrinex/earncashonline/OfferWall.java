package com.evrinex.earncashonline;

import android.os.Bundle;

import com.seldara.android.internal.SdkCore;
import com.seldara.android.internal.offerwall.OfferWallActivity;

// The Super offerwall card's screen: the SDK's offer wall, whose paid rewards go to the wallet.
public class OfferWall extends OfferWallActivity implements SdkCore.RewardListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkCore.getInstance().setRewardListener(this);
    }

    @Override
    public void onReward(int amount) {
        Account.credit(this, amount);
    }
}
