package joke.plugin;

/**
 * 《星海助手联运SDK隐私政策》 in the privacy text: a tap opens the document.
 */
public class PrivacyPolicySpan extends UserAgreementSpan {
    public static final String PRIVACY_POLICY_URL = "https://www.report.example/privacy_policy.html";

    public PrivacyPolicySpan(PrivacyDialog dialog) {
        super(dialog, PRIVACY_POLICY_URL);
    }
}
