package com.renberix.sdk.ad;

/**
 * Consent and privacy state handed to the ad networks. GDPR consent status: 0 unknown, 1 accepted,
 * 2 denied.
 */
public class ConsentManager {
    /**
     * Only this status refuses loads (applyFilter) and personal data collection.
     */
    public static final int GDPR_DENIED = 2;
    private static final ConsentManager sInstance = new ConsentManager();
    private volatile boolean personalizedAdvertisingOn = true;
    private boolean adult = true;
    private int userAge;
    private boolean ageRestrictedUser;
    /**
     * Static and starts at 0 (unknown), which canCollectPersonalInfo treats as allowed.
     */
    private static int gdprConsentStatus;

    public static ConsentManager getInstance() {
        return sInstance;
    }

    /** The is_minor flag: true when the user is not a minor. */
    public boolean isAdult() {
        return adult;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        personalizedAdvertisingOn = on;
    }

    public int getUserAge() {
        return userAge;
    }

    public boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public static int getGDPRConsentStatus() {
        return gdprConsentStatus;
    }

    /** Personal data (and so the config fetch) is allowed unless GDPR consent was denied. */
    public static boolean canCollectPersonalInfo() {
        return gdprConsentStatus != GDPR_DENIED;
    }
}
