/*
 * Lists three purchase outcomes, separating insufficient balance from other errors.
 */
package com.elvetix.npay.models.checkout;

public enum PurchaseResult {
    PURCHASE_SUCCESSFUL,
    PURCHASE_ERROR,
    INSUFFICIENT_BALANCE
}
