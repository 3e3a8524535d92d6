/*
 * Fragment whose only job is to inflate the fragment_product_introduce layout and return it as its
 * view.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrenia.ddp.R;

public class ProductIntroduceFragment extends Fragment {
    private View rootView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_product_introduce, container, false);
		return rootView;
	}

}
