package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Part of the Google Mobile Ads stand-in: answers a load with "no fill" (error code 3) later on the main looper. */
class NoFill {

    static final int ERROR_CODE_NO_FILL = 3;

    static void post(final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }, 100);
    }
}
