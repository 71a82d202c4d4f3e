package com.google.ads.consent;

/** Stand-in for the Google consent SDK's ad provider: a name and its privacy policy link. */
public class AdProvider {
    private final String mName;
    private final String mPrivacyPolicyUrlString;

    public AdProvider(String name, String privacyPolicyUrlString) {
        mName = name;
        mPrivacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return mName;
    }

    public String getPrivacyPolicyUrlString() {
        return mPrivacyPolicyUrlString;
    }
}
