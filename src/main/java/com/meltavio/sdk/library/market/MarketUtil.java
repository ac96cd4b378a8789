package com.meltavio.sdk.library.market;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meltavio.sdk.library.app.SdkResultCallBack;

/**
 * Opens the game's page in an app store.
 */
public class MarketUtil {
    private static final MarketUtil INSTANCE = new MarketUtil();

    public static MarketUtil getInstance() {
        return INSTANCE;
    }

    public void goToMarket(Activity activity, String channelId, SdkResultCallBack sdkResultCallBack) {
        // channelId plays no part in the link; it only comes back in the success bundle.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Checked first because startActivity throws when nothing handles the intent.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            sdkResultCallBack.onFailture(0, "没有可用的应用市场");
            return;
        }
        activity.startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("channelId", channelId);
        sdkResultCallBack.onSuccess(bundle);
    }
}
