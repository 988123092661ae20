package com.elvetix.npay.sms;

/**
 * Callbacks for an SMS this code sent and for one it received.
 */
public interface SmsListener {

	void onSmsSent(Sms sms);

	void onSmsReceived(Sms sms);

}
