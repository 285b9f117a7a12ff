/*
 * Shows a modal, full-screen privacy consent dialog whose layout and background come from asset
 * XML instead of compiled resources. The constructor sizes the window to the display, inflates the
 * layout, then binds views by tag, wires the two buttons and builds the consent text, in that
 * order because the later steps use the fields bindViews sets. Either button dismisses the dialog
 * and reports true for confirm or false for cancel through the callback.
 */
package joke.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

public class PrivacyDialog extends Dialog {
    /**
     * May be null; a click then only dismisses the dialog.
     */
    public Callback<Boolean> callback;
    public TextView cancelButton;
    public TextView confirmButton;
    public TextView contentText;

    public int screenWidth,screenHeight;
    public View layoutView;

    /**
     * The context must be an Activity: it is cast to reach the window manager, and any other
     * Context type throws ClassCastException.
     */
    public PrivacyDialog(Context context, Callback<Boolean> callback) {
        super(context);
        Window window = getWindow();

        // requestWindowFeature has to run before setContentView, which comes later in this
        // constructor.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 获取屏幕的宽高
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // These are the pixel sizes of the default display, and the dialog window takes both, e.g.
        // a 1080 by 2340 display gives a 1080 by 2340 window.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        Log.i("com.torvenix.bm",screenWidth+"::"+screenHeight);

        // 设置对话框大小
        wl.width = screenWidth;
        wl.height = screenHeight;

        window.setAttributes(wl);
        this.callback = callback;



        // Both loads read from assets/bmsdk/ and return null on failure; a null background is
        // skipped, while the later findViewWithTag calls need a non-null layout.
        layoutView=ResourceLoader.getInstance(context).inflateView("bm_host_dialog_privacy.xml");
        Drawable bgDrawable= ResourceLoader.getInstance(context).loadDrawable("bm_host_joke_dialog_bg.xml");
        if(bgDrawable!=null){
            layoutView.setBackground(bgDrawable);
        }
        // Neither the back key nor an outside touch closes it, so the user must answer with a
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(layoutView);

        bindViews();
        setupClickListeners();
        setupPrivacyText();
    }

    /**
     * Views are found by tag, not id, since the layout comes from an asset rather than a resource;
     * only the buttons and content text are kept in fields.
     */
    private void bindViews() {
        TextView titleText = layoutView.findViewWithTag("bm_host_privacy_title");
        cancelButton = layoutView.findViewWithTag("bm_host_privacy_cancel");
        confirmButton = layoutView.findViewWithTag("bm_host_privacy_confirm");
        contentText = layoutView.findViewWithTag("bm_host_privacy_tv_content");
        ScrollView scrollView = layoutView.findViewWithTag("bm_host_privacy_scrollview");
    }

    /**
     * Builds one styled string: lead text, a tappable user agreement link, a grey joiner, a
     * tappable privacy policy link and a grey closing line. An Android span object sits in one
     * place per Spannable and reusing it would move it, so each piece gets its own color span.
     */
    private void setupPrivacyText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // 正文文本
        SpannableString text1 = new SpannableString("感谢您使用星海助手！我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的服务前，请认真阅读");
        SpannableString text2 = new SpannableString("及");
        SpannableString text3 = new SpannableString("，您同意并接受全部条款后方可开始正常使用星海助手。");
        // 设置链接样式
        ForegroundColorSpan linkColor = new ForegroundColorSpan(Color.parseColor("#0089FF"));
        ForegroundColorSpan linkColor2 = new ForegroundColorSpan(Color.parseColor("#0089FF"));

        // 设置正文样式
        ForegroundColorSpan textColor = new ForegroundColorSpan(Color.parseColor("#909090"));
        ForegroundColorSpan textColor2 = new ForegroundColorSpan(Color.parseColor("#909090"));

        builder.append(text1);

        // 插入用户协议
        SpannableString agreementSpan = new SpannableString("《用户协议》");
        agreementSpan.setSpan(linkColor, 0, agreementSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementSpan.setSpan(new UserAgreementSpan(this), 0,
                agreementSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(agreementSpan);

        // 插入"及"
        text2.setSpan(textColor, 0, text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click span covers only the first character, which for this one-character string is
        // all of it.
        text2.setSpan(new ReadAndAcceptSpan(this), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(text2);

        // 插入隐私政策
        SpannableString policySpan = new SpannableString("《星海助手联运SDK隐私政策》");
        policySpan.setSpan(linkColor2, 0, policySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policySpan.setSpan(new PrivacyPolicySpan(this), 0,
                policySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(policySpan);

        // 插入结尾文本
        text3.setSpan(textColor2, 0, text3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(text3);

        contentText.setText(builder);
        // LinkMovementMethod is what makes the click spans respond to taps; without it the links
        // render but do nothing.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the callback sees the dialog already
                // closing.
                dismiss();
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
