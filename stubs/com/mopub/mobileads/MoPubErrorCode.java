package com.mopub.mobileads;

/** Stand-in for MoPub's error codes: the one its banner stand-in reports. */
public enum MoPubErrorCode {
    NO_CONNECTION
}
