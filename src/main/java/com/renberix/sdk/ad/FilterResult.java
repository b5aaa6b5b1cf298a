package com.renberix.sdk.ad;

/** Why a load request may not go on (AdControllerBase.applyFilter). */
public enum FilterResult {
    /**
     * Only KeepGoing lets a load go on; each other value is one reason to refuse it.
     */
    WindFilterKeepGoing, WindFilterInit, WindFilterParameter, WindFilterGdpr, WindFilterLoadingBreak, WindFilterLoadInterval
}
