package com.quatalor.browsersdk.fragments;

import androidx.fragment.app.Fragment;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;

/**
 * Base of the fragments shown inside a form approval screen.
 */
public abstract class FillrBSDKBaseFragment extends Fragment {

    /**
     * The hosting approval screen; the fragment must be attached to one.
     */
    protected FillrBaseFormApproveActivity getSDKProfileActivity() {
        return (FillrBaseFormApproveActivity) requireActivity();
    }
}
