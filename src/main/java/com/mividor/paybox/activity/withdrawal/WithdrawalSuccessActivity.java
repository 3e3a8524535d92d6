/*
 * Screen shown after a successful withdrawal. It sets the success layout and title, hides the base
 * header's back button, and closes itself when the back-to-withdrawal button is tapped.
 */
package com.mividor.paybox.activity.withdrawal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;

public class WithdrawalSuccessActivity extends BaseActivity {
    private Button backButton;

    private void setupViews() {
        backButton = (Button) findViewById(R.id.back_to_withdrawal);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_success_activity);

        setTitle(this, R.string.withdrawl_money_success);
        // With the header back button hidden, the in-layout button is the screen's own control for
        // leaving.
        setBackBtnGone(this);

        setupViews();
    }
}
