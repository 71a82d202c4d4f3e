package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for the Google consent SDK. With no consent server the request's location is
 * unknown, so it counts as in the EEA; the user's status is kept in SharedPreferences, and there
 * are no ad providers.
 */
public class ConsentInformation {
    private static final String PREF_CONSENT_STATUS = "consent_status";

    private final SharedPreferences mPrefs;

    private ConsentInformation(Context context) {
        mPrefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // This answers at once with the stored status, while the SDK asks its server first.
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(mPrefs.getString(PREF_CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        mPrefs.edit().putString(PREF_CONSENT_STATUS, consentStatus.name()).apply();
    }

    public List<AdProvider> getAdProviders() {
        return Collections.emptyList();
    }
}
