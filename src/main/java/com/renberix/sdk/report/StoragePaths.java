package com.renberix.sdk.report;

import com.egrows.sdk.sdk.common.ClientMetadata;

/**
 * Where the SDK keeps its files: a folder in the app's files dir.
 */
public final class StoragePaths {
    private StoragePaths() {
    }

    public static String getBasePath() {
        // Only builds the path. Nothing here creates the folder.
        return ClientMetadata.getInstance().getContext().getFilesDir().getAbsolutePath() + "/tbviva";
    }
}
