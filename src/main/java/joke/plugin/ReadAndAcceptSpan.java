package joke.plugin;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * "及" between the two documents: it does nothing on a tap and keeps the look of the text around it.
 */
public class ReadAndAcceptSpan extends ClickableSpan {
    public final PrivacyDialog dialog;

    public ReadAndAcceptSpan(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
