package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain stand-in for MoPub's banner view, an ad service that is not rebuilt: with no ad server to
 * reach, every load reports a failure to the listener and the banner stays empty.
 */
public class MoPubView extends FrameLayout {
    private BannerAdListener mListener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no ad server, so no ad unit is asked for. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mListener != null) {
            mListener.onBannerFailed(this, MoPubErrorCode.NO_CONNECTION);
        }
    }
}
