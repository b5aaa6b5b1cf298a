/*
 * Stand-in for the common library's AdStatus (com.egrows.sdk, not available here): an ad controller's state.
 */
package com.egrows.sdk.sdk.common.models;

public enum AdStatus {
    AdStatusNone, AdStatusLoading, AdStatusReady, AdStatusPlaying, AdStatusClose
}
