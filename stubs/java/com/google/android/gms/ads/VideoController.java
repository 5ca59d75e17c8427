package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' VideoController: the type of a loaded ad's video; no ad ever loads. */
public abstract class VideoController {

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract boolean hasVideoContent();

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
