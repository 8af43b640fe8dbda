package com.qualemex.sdk.view;

import android.support.v4.app.Fragment;

/**
 * atme sdk fragment基类
 *
 */
public class MEBaseFragment extends Fragment {
	
}
