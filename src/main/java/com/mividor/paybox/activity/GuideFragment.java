/*
 * Renders one page of the `GuideActivity` walkthrough: the page index from the arguments picks a
 * background drawable, and only the last page makes the go button visible. A click on that button
 * marks first use as done and replaces the guide with `LoginAct`.
 */
package com.mividor.paybox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.util2.PrefsHelper;

public class GuideFragment extends Fragment implements View.OnClickListener{
	
	private ImageView introduceBg;
	private Button goButton;
	
	/**
	 * Indexed by page position, so only positions 0 to 2 are valid.
	 */
	private int[] backgrounds = new int[] {R.drawable.guide_bg1, R.drawable.guide_bg2, R.drawable.guide_bg3};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go:
			// Clearing the first-use flag makes `LoadingAct` skip the guide on later launches.
			PrefsHelper.getInstance().saveFirstUse(getActivity(), false);
			Intent intent = new Intent(getActivity(), LoginAct.class);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		}
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, null);
		introduceBg = (ImageView) view.findViewById(R.id.introduce_bg);
		goButton = (Button) view.findViewById(R.id.go);
		
		int position = Integer.parseInt(getArguments().getString("position"));
		String introduce = getArguments().getString("introduce");
		
		// Index 2 is the third and last page, given `GuideActivity`'s page count of three.
		if (position == 2) {
			goButton.setVisibility(View.VISIBLE);
		}
		
		introduceBg.setImageResource(backgrounds[position]);
		
		goButton.setOnClickListener(this);
		
		return view;
	}

}
