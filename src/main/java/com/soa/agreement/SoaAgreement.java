/*
 * Shows a dialog with the agreement text and two tappable links, each opening its document in a
 * WebView dialog. In asking mode it returns at once if the stored flag is already true. Otherwise
 * agree stores true under agreementKey and calls the listener with agreed, while disagree calls it
 * with disagreed and stores nothing. In review mode only a close button is offered, and the
 * listener is never called. The static URLs and key are read when the dialog is built, so they
 * must be set before show.
 */
package com.soa.agreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talberel.pluginContainer.R;

/**
 * 用户协议与隐私政策：首次启动时请用户同意，之后可再次查看。
 * The answer is kept under {@link #agreementKey}; either answer reaches the {@link Listener}.
 */
public class SoaAgreement {

    public enum Mode {
        unspecified
    }

    public enum Result {
        agreed, disagreed
    }

    public interface Listener {
        void onResult(Result result);
    }

    /** 软件许可协议页面 */
    public static String licenseUrl = "";
    /** 隐私政策页面 */
    public static String privacyUrl = "";
    public static Mode mode = Mode.unspecified;
    /** 保存“已同意”的键 */
    public static String agreementKey = "soa_agreement_agreed";

    /**
     * The preferences file shared by isAgreed and the agree button.
     */
    private static final String PREFS = "soa_agreement";

    private final Activity activity;
    private final Listener listener;

    public SoaAgreement(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Whether the user has agreed (the choice stored under key). */
    public boolean isAgreed(Context context, String key) {
        // A missing key counts as not agreed.
        return prefs(context).getBoolean(key, false);
    }

    /**
     * @param agreed     true: show the documents for review; false: ask, but only while the user
     *                   has not agreed yet
     * @param cancelable whether the dialog may be closed with back
     */
    public void show(boolean agreed, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.soa_agreement_title)
                .setView(linksView())
                .setCancelable(cancelable);
        // Review mode skips the stored-flag check, so the documents can be reopened after
        // agreeing.
        if (agreed) {
            builder.setPositiveButton(R.string.soa_agreement_close, null);
        } else {
            // Already agreed: nothing is shown, and the caller gets no callback in this case.
            if (isAgreed(activity, agreementKey)) {
                return;
            }
            builder.setPositiveButton(R.string.soa_agreement_agree, (dialog, which) -> {
                // apply writes to disk in the background but updates the in-memory value at once,
                // so isAgreed sees true right away.
                prefs(activity).edit().putBoolean(agreementKey, true).apply();
                listener.onResult(Result.agreed);
            });
            // Disagreeing stores nothing, so the next show(false, …) asks again.
            builder.setNegativeButton(R.string.soa_agreement_disagree,
                    (dialog, which) -> listener.onResult(Result.disagreed));
        }
        builder.show();
    }

    private View linksView() {
        SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(R.string.soa_agreement_message));
        // The layout is the message, a line break, the license link, two spaces, then the privacy
        // link.
        text.append('\n');
        appendLink(text, activity.getString(R.string.soa_agreement_license), licenseUrl);
        text.append("  ");
        appendLink(text, activity.getString(R.string.soa_agreement_privacy), privacyUrl);
        TextView view = new TextView(activity);
        // 20 dp converted to pixels by hand, applied to three sides with no bottom padding.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, 0);
        view.setText(text);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    private void appendLink(SpannableStringBuilder text, String label, final String url) {
        // The span covers exactly the label just appended: with text of length 30 and a
        // 6-character label, it covers 30 to 36.
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // url was captured when the link was built, so later changes to licenseUrl or
                // privacyUrl do not affect a dialog already shown.
                showDocument(url);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Shows one document (a page in the app's assets) in a WebView. */
    void showDocument(String url) {
        WebView webView = new WebView(activity);
        // This WebView keeps its default settings, so JavaScript stays off.
        webView.loadUrl(url);
        new AlertDialog.Builder(activity)
                .setView(webView)
                .setPositiveButton(R.string.soa_agreement_close, null)
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
