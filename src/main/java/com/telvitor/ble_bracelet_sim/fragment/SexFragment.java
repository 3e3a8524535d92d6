/*
 * Shows a two-button radio group for sex during setup. It preselects the choice saved in
 * SettingsStore and writes 1 for male or 2 for female back as soon as the user changes it.
 */
package com.telvitor.ble_bracelet_sim.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;

public class SexFragment extends Fragment {
    private Context context;
    private RadioGroup sexGroup;
    private SettingsStore settings;

    public SexFragment() {
    }

    public static SexFragment newInstance(Context context) {
        SexFragment fragment = new SexFragment();
        fragment.context = context;
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void initSexGroup(View view) {
        sexGroup = (RadioGroup) view.findViewById(R.id.first_sex_radiogroup);
        // Any stored value other than 1 preselects the female button, so only 1 shows male.
        if (settings.getSex() == 1) {
            sexGroup.check(R.id.first_sex_radio_male);
        } else {
            sexGroup.check(R.id.first_sex_radio_female);
        }

        // The listener is attached after the initial check, so the preselection does not write to
        // the store; only user changes do.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.first_sex_radio_male:
                        settings.setSex(1);
                        break;
                    case R.id.first_sex_radio_female:
                        settings.setSex(2);
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Falls back to the host activity when the fragment was recreated without the context
        // passed to newInstance.
        settings = new SettingsStore(context != null ? context : getActivity());

        View root = inflater.inflate(R.layout.fragment_sex_bracelet, null);

        initSexGroup(root);

        return root;
    }
}
