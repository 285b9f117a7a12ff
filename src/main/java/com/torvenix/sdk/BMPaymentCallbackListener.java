/*
 * The game's callbacks for a pay order's outcome: success, error or cancel.
 */
package com.torvenix.sdk;

public interface BMPaymentCallbackListener {
    void onPaymentSuccess(int code, String message, String orderNum);

    void onPaymentError(int code, String message, String orderNum);

    void onPayCancel(String orderNum);
}
