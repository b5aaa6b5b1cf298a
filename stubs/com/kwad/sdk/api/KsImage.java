/* Stand-in for the Kuaishou ad network SDK (com.kwad.sdk.api): one image of a native ad. */
package com.kwad.sdk.api;

public interface KsImage {
    boolean isValid();
    String getImageUrl();
}
