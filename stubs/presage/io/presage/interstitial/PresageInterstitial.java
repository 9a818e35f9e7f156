/*
 * Stand-in for the Presage ad SDK's interstitial, which no registry here serves: no ad is ever
 * available, so load() answers onAdNotAvailable and nothing is shown.
 */
package io.presage.interstitial;

import android.content.Context;

public class PresageInterstitial {

    private PresageInterstitialCallback callback;

    public PresageInterstitial(Context context) {
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        if (callback != null) {
            callback.onAdNotAvailable();
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
