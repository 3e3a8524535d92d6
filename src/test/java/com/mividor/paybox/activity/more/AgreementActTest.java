/*
 * Checks with Robolectric that AgreementAct, started with only a "urlK" extra, shows the agreement
 * title string in its header, loads exactly that URL into its WebView, and keeps a busy dialog
 * showing until the WebView client reports the page finished.
 */
package com.mividor.paybox.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mividor.paybox.api.AppConfig;
import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** AgreementAct shows the page named in "urlK" with a busy dialog until the page has loaded. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActTest {

    @Test
    public void showsTheAgreementPageAndClosesTheBusyDialogWhenLoaded() {
        // as the quick-pay bank screen opens it (no "title" extra)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementAct.class);
        String url = AppConfig.baseUrl + "server/agreement/serviceAgreement.do";
        intent.putExtra("urlK", url);
        AgreementAct screen = Robolectric.buildActivity(AgreementAct.class, intent).setup().get();

        assertEquals(screen.getString(R.string.agreement_title),
                ((TextView) screen.findViewById(R.id.head_title)).getText().toString());
        WebView web = screen.getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The busy dialog is taken as the latest one Robolectric recorded, so it must be read
        // before anything else opens a dialog.
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy.isShowing());

        // Robolectric's WebView never loads the page, so the test calls the activity's own
        // WebViewClient.onPageFinished with the same URL to end the wait.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(busy.isShowing());
    }
}
