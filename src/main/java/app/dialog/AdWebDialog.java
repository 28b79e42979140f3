/*
 * Shows a translucent dialog that dims the screen behind it, loads a page into a WebView, shows a
 * banner ad and offers one or two buttons wired to the caller's listeners. Construction only
 * stores the arguments. onCreate inflates the layout, starts the ad, labels and wires the buttons,
 * registers show and dismiss listeners and loads the page. The ad view is shared state: showing
 * the dialog resumes it, and dismissing it pauses and destroys it, after which the field is null.
 * Link taps inside the page go through LinkClient.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdWebDialog extends Dialog {

    private View.OnClickListener topClickListener;
    private View.OnClickListener bottomClickListener;
    private WebView webView;
    AdRequest adRequest;
    private AdView adView;
    private Button topButton, bottomButton;
    private String url, bottomText, topText;
    /**
     * Used for ad initialization, for the helper WebViews and for starting link intents.
     */
    private Context ct;
    private DialogInterface.OnKeyListener keyListener;

    /**
     * Two-button variant: each text replaces its button's layout label only when it is non-empty,
     * so null or "" keeps the layout's label.
     */
    public AdWebDialog(final Context context, String url
            , View.OnClickListener topClickListener
            , View.OnClickListener bottomClickListener
            , String topText
            , String bottomText

    ) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.url = url;
        this.topClickListener = topClickListener;
        this.bottomText = bottomText;
        this.bottomClickListener = bottomClickListener;
        this.topText = topText;
        this.ct = context;


    }

    // Single-button variant: the top button is hidden and buttonText labels the bottom one.
    public AdWebDialog(final Context context, String url
            , View.OnClickListener bottomClickListener
            , String buttonText

    ) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.url = url;
        this.bottomClickListener = bottomClickListener;
        // The single label is stored in topText; onCreate moves it to the bottom button because no
        // top listener exists in this case.
        this.topText = buttonText;

        this.ct = context;


    }

    @SuppressWarnings("deprecation")
    private static Spanned toSpanned(String _str) {
        // From API 24 the parse mode must be passed; older versions only offer the one-argument
        // form.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(_str, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(_str));
    }

    private void initAds() {
        // Must run after setContentView, because the ad view is looked up in the inflated layout;
        // the ad request starts right away, before the dialog is shown.
        MobileAds.initialize(ct, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * The layout argument only gates the call: when it is non-null, a throwaway WebView is created
     * to reach resumeTimers, and any failure to create it is swallowed.
     */
    private void resumeTimers2(ViewGroup layout) {
        if (layout != null) {
            @SuppressWarnings("unused")
            WebView webView = null;
            try {
                // WebView timers are global, so any instance resumes them all.
                webView = new WebView(ct);
                webView.resumeTimers();
            } catch (Exception ex) {

            }
        }

    }


    /**
     * After releaseAds has nulled the ad view, this does nothing.
     */
    private void resumeAds() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Walks the view tree depth first; casting a leaf to ViewGroup throws ClassCastException,
     * which is caught, so recursion stops at views that are not containers.
     */
    private void resumeWebViews(ViewGroup layout) {

        for (int i = 0; i < layout.getChildCount(); i++) {

            View child = layout.getChildAt(i);

            if (child instanceof WebView) {

                ((WebView) child).resumeTimers();
            }

            try {
                resumeWebViews((ViewGroup) child);

            } catch (Exception ex) {

            }


        }

    }

    private void releaseAds() {

        // Pause and destroy sit in separate try blocks, so a failing pause still lets destruction
        // run.
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception ex) {

        }


        try {
            if (adView != null) {

                adView.destroy();
                adView.removeAllViews();
                adView.removeAllViewsInLayout();
                // Clearing the field turns later resume or release calls into no-ops.
                adView = null;
            }
        } catch (Exception ex) {
        }


    }

    /**
     * Mirrors resumeTimers2: a non-null layout leads to a throwaway WebView whose pauseTimers call
     * is used, with errors ignored.
     */
    private void pauseTimers2(ViewGroup layout) {

        if (layout != null) {
            @SuppressWarnings("unused")
            WebView webView = null;
            try {
                // WebView timers are global, so any instance pauses them all.
                webView = new WebView(ct);
                webView.pauseTimers();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Same traversal as resumeWebViews, pausing timers instead of resuming them.
     */
    private void pauseWebViews(ViewGroup layout) {

        for (int i = 0; i < layout.getChildCount(); i++) {

            View child = layout.getChildAt(i);

            if (child instanceof WebView) {

                ((WebView) child).pauseTimers();
            }

            try {
                pauseWebViews((ViewGroup) child);

            } catch (Exception ex) {

            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes; a dimAmount of 0.5 darkens what
        // lies behind the dialog by half.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.activity_custom_mydialog);
        initAds();

        topButton = (Button) findViewById(R.id.btn_top);

        bottomButton = (Button) findViewById(R.id.btn_bottom);

        // In the single-button case this labels the top button, which is hidden below, so the
        // visible label is set in that branch instead.
        if (topText != null) {
            if (!topText.equals("")) {
                topButton.setText(topText);
            }
        }

        if (bottomText != null) {
            if (!bottomText.equals("")) {
                bottomButton.setText(bottomText);
            }
        }
        // Only two listener combinations are handled: with both set, both buttons are wired; with
        // only the bottom one set, the top button is hidden. With only a top listener, or none, no
        // button gets a listener.
        if (topClickListener != null && bottomClickListener != null) {
            topButton.setOnClickListener(topClickListener);

            bottomButton.setOnClickListener(bottomClickListener);
        } else if (topClickListener == null && bottomClickListener != null) {
            topButton.setVisibility(View.GONE);
            bottomButton.setOnClickListener(bottomClickListener);
            // A null topText keeps the layout's label; an empty one falls back to the platform OK
            // string.
            if (topText != null) {
                if (!topText.equals(""))

                    bottomButton.setText(topText);
                else
                    bottomButton.setText(android.R.string.ok);
            }
        }


        if (keyListener != null)
            this.setOnKeyListener(keyListener);

        // Resume on show and release on dismiss are paired, so a dismissed dialog does not keep a
        // live ad.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                resumeAds();

            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                releaseAds();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled for the page at url; LinkClient then decides what happens to link
        // taps.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new LinkClient());
    }

    // Opens http(s) links in an external app; any other scheme is loaded in the WebView.
    private class LinkClient extends WebViewClient {

        LinkClient() {
        }

        /**
         * Used from API 24: http and https URLs go to an ACTION_VIEW intent started through ct,
         * and every other scheme is loaded into the same WebView. Returning true in both cases
         * stops the WebView's default handling, so an https link leaves the dialog while a file:
         * link stays inside it.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            if (!((request.getUrl()).toString().startsWith("http://")) && !((request.getUrl()).toString().startsWith("https://"))) {
                view.loadUrl((request.getUrl()).toString());
                return true;
            }
            Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((request.getUrl()).toString()));
            ct.startActivity(uriIntent);
            return true;

        }

        /**
         * Path for versions before API 24, applying the same rule to the URL string.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!(url.startsWith("http://")) && !(url.startsWith("https://"))) {
                view.loadUrl(url);
                return true;
            }
            Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ct.startActivity(uriIntent);
            return true;
        }


    }


}
