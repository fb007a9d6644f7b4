package org.galnonix.wicallapp.fragment;

import android.app.Fragment;
import android.webkit.WebView;

/**
 * Holds the web view of a video page; the device list destroys it when it opens.
 */
public class VideoPlayerFragment extends Fragment {
    public static WebView webView;
}
