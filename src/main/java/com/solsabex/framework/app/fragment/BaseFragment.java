package com.solsabex.framework.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Root of the framework's fragments; the type that NavigateService and UIHelperService take.
 */
public abstract class BaseFragment extends Fragment {
}
