/*
 * Shows the screen that follows a finished application: the header back arrow is hidden, the title
 * is set to the success text, and the one button finishes the host activity.
 */
package com.mividor.paybox.view.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.BaseFragment;

public class ApplyCompleteFragment extends BaseFragment {
    private BaseActivity activity;
    private Button applyButton;
    private TextView completeText;

    @Override
    public void initView() {
        activity = (BaseActivity) context;
        applyButton = (Button) rootView.findViewById(R.id.apply_complete);
        completeText = (TextView) rootView.findViewById(R.id.complete_text);
        applyButton.setOnClickListener(this);
        rootView.findViewById(R.id.head_back).setVisibility(View.GONE);
        setTitle(R.string.as_apply_success);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_complete:
                ((BaseActivity) context).finish();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent and assigns rootView before super.onCreateView runs, so the
        // field is already set during that call.
        rootView = inflater.inflate(R.layout.fragment_apply_complete, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

}
