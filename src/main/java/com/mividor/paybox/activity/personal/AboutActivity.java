/*
 * Shows the app version with a "V" prefix and offers a button that hands off to
 * UpdateManager.checkUpdate. The header back button closes the screen.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.util2.AppVersion;
import com.mividor.paybox.util2.UpdateManager;
import com.mividor.paybox.widget.GuideButton;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionView;
    private Button updateButton;
    private GuideButton backButton;

    private void initViews() {
        updateButton = (Button) findViewById(R.id.btn_update);
        backButton = (GuideButton) findViewById(R.id.btn_head_back);
        versionView = (TextView) findViewById(R.id.text_version);
        // The version name comes from AppVersion, and the displayed text is that name with a
        // leading "V".
        versionView.setText("V" + AppVersion.getVersionName(this));
        backButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Both buttons share this listener, which tells them apart by view id.
        switch (v.getId()) {
            case R.id.btn_head_back:
                finish();
                break;
            case R.id.btn_update:
                UpdateManager.checkUpdate(AboutActivity.this);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

}
