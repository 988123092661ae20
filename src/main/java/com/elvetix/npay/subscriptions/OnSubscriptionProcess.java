package com.elvetix.npay.subscriptions;

import com.elvetix.npay.interfaces.OnHttpHandler;
import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;

/**
 * Callbacks for a subscription flow: the created-subscription response with a message, or
 * cancellation.
 */
public interface OnSubscriptionProcess extends OnHttpHandler {
	
	/**
	 * On finish subscription response.
	 *
	 * @param subResponse the sub response
	 * @param message the message
	 */
	public void onFinishSubscriptionResponse(final SubscriptionCreatedResponse subResponse, final String message);
	
	/**
	 * On cancel.
	 */
	public void onCancel();
}
