/*
 * Clickable span in the privacy text: a tap starts an ACTION_VIEW intent for its document url from
 * the dialog's context.
 */
package joke.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 《用户协议》 in the privacy text: a tap opens the document.
 */
public class UserAgreementSpan extends ClickableSpan {
    public static final String USER_AGREEMENT_URL = "https://www.report.example/user_agreement.html";
    public final PrivacyDialog dialog;
    public final String url;

    public UserAgreementSpan(PrivacyDialog dialog) {
        this(dialog, USER_AGREEMENT_URL);
    }

    /**
     * Protected, so only subclasses such as PrivacyPolicySpan choose another url; other callers
     * get the user agreement.
     */
    protected UserAgreementSpan(PrivacyDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
