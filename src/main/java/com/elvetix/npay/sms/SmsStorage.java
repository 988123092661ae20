package com.elvetix.npay.sms;

/**
 * Stores the date of the last intercepted SMS as an int.
 */
interface SmsStorage {

	boolean isFirstSmsIntercepted();

	void updateLastSmsIntercepted(int date);

	int getLastSmsIntercepted();

}
