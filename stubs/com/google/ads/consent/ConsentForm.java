package com.google.ads.consent;

/** Stand-in for the Google consent SDK's form; the app shows its own consent dialog instead. */
public class ConsentForm {
}
