package com.quatalor.home;

import androidx.fragment.app.Fragment;

/**
 * The SDK's search result screen. The host app uses its class name as the tag of its own search
 * pages.
 */
public class SearchResultFragment extends Fragment {
}
