package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.Map;

/**
 * Plain stand-in for MoPub's banner view, an ad service that is not rebuilt: with no ad server to
 * reach, every load reports a failure to the listener and the banner stays empty.
 */
public class MoPubView extends FrameLayout {
    private BannerAdListener mListener;
    private Map<String, Object> mLocalExtras = Collections.emptyMap();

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

    /** Extras handed on with each ad request, such as "npa" for non-personalized ads. */
    public void setLocalExtras(Map<String, Object> localExtras) {
        mLocalExtras = localExtras;
    }

    public Map<String, Object> getLocalExtras() {
        return mLocalExtras;
    }

    public void destroy() {
        mListener = null;
    }

    public void loadAd() {
        if (mListener != null) {
            // This fails at once, inside loadAd, while MoPub's banner reports from a later
            // callback.
            mListener.onBannerFailed(this, MoPubErrorCode.NO_CONNECTION);
        }
    }
}
