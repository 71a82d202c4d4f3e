package com.google.ads.consent;

/** Stand-in for the Google consent SDK's status: what the user agreed to. */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
