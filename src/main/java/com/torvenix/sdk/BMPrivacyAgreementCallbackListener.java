/*
 * Tells the game whether the player accepted the privacy agreement.
 */
package com.torvenix.sdk;

public interface BMPrivacyAgreementCallbackListener {
    void privacyAgreement(boolean isAgree);
}
