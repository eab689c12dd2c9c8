/*
 * Builds home-screen channel deep-link URIs by appending a stream id as one encoded path segment
 * to a fixed base, e.g. "ESPN HD" gives .../stream/ESPN%20HD.
 */
package com.torlatix.epig;

import android.net.Uri;

public class AppLinkHelper {
    // Example: homescreenchannel://epigfavorites/stream/ESPN HD
    private static final String URI_STREAM = "homescreenchannel://epigfavorites/stream";
    private static final String TAG = "AppLinkHelper";

    public static Uri buildStreamUri(String streamId) {
        return Uri.parse(URI_STREAM).buildUpon().appendPath(String.valueOf(streamId)).build();
    }

}
