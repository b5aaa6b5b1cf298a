/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): download progress of an app-install ad. */
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();
    void onDownloadStarted();
    void onProgressUpdate(int percent);
    void onDownloadFinished();
    void onDownloadFailed();
    void onInstalled();
}
