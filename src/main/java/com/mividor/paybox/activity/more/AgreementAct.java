/*
 * Shows an agreement page in a WebView. onCreate reads the "urlK" and "title" extras and sets the
 * screen title, then setupWebView installs a page client and loads the URL. loadAgreement shows
 * the shared main dialog when a load starts, and the client's onPageFinished dismisses it.
 */
package com.mividor.paybox.activity.more;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.widget.dialog.DialogCallback;
import com.mividor.paybox.widget.dialog.DialogManager;

public class AgreementAct extends BaseActivity {
    /**
     * agreement detail title which indicates what agreement will be ready to
     * check*
     */
    private String title;
    private String url;
    private WebView webView;

    private DialogCallback callback;

    /**
     * Both fields start null; onCreate fills them from the intent before any load happens.
     */
    public AgreementAct() {
        this.url = null;
        this.title = null;
    }

    private void initViews() {
        this.webView = ((WebView) this.findViewById(R.id.more_sub_agreement_wvew_content));
    }

    private void setupWebView() {
        // If the layout lacks the WebView id, setup and loading both do nothing because of these
        // null checks.
        if (null != this.webView) {
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    DialogManager.getInstance().dismissMainDialog();
                }
            });
            // The client is set before the load, so the finish callback is already in place to
            // dismiss the dialog.
            this.loadAgreement(this.url);
        }
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Usable after setup to load another URL; it shows the dialog again each time it is called.
     */
    public void loadAgreement(String url) {
        if (null != this.webView) {
            this.webView.loadUrl(url);
            DialogManager.getInstance().showMainDialog(this);
            this.webView.reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.more_agreement_act);
        this.initViews();
        // fetch the parameters from the intent
        Bundle bundle = this.getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so this screen needs an extras
        // bundle to open.
        this.url = bundle.getString("urlK");
        this.title = bundle.getString("title");
        // A missing title extra falls back to the default agreement title string.
        if (null != this.title) {
            this.setTitle(this, title);
        } else {
            this.setTitle(this, R.string.agreement_title);
        }
        this.setupWebView();
    }
}
