package com.elvetix.npay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elvetix.npay.interfaces.OnCheckout;
import com.elvetix.npay.models.checkout.NPayCheckoutResponse;
import com.elvetix.npay.models.checkout.PurchaseResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class PurchaseTest extends StandInTestCase {

    private static final String LINE = "5512345678";

    @Before
    public void knownUser() {
        storeCredentials(LINE, "MX", "11");
    }

    /** Buys the item through the detail and result dialogs; gives the checkout answer. */
    private NPayCheckoutResponse buy(String sku, int type, String name, PurchaseResult result, int resultText) {
        new NPay.NPayBuilder().purchase(activity, sku, type, listener(OnCheckout.class));
        until(() -> text(R.id.item_name_dialog).equals(name));
        click(R.id.npay_btnConfirm);
        await("onDialogAccept");
        NPayCheckoutResponse answer = (NPayCheckoutResponse) await("onCheckoutResponse")[0];
        assertEquals(app.getString(resultText), text(R.id.npay_dynamic_title_subscription));
        click(R.id.npay_btnAccept);
        assertEquals(result, await("onDialogPurchaseCompleted")[0]);
        return answer;
    }

    private long pendingRows() {
        SQLiteDatabase db = app.openOrCreateDatabase("npay.sqlite", 0, null);
        long rows = DatabaseUtils.queryNumEntries(db, "tbl_npay_purchases");
        db.close();
        return rows;
    }

    @Test
    public void anUnpaidPurchaseFailsAndAPaidOneSucceeds() {
        new NPay.NPayBuilder().purchase(activity, "coins_100", 1, listener(OnCheckout.class));
        until(() -> text(R.id.item_name_dialog).equals("100 coins"));
        assertEquals("$ 15.00", text(R.id.item_price_dialog));
        assertEquals("MXN", text(R.id.item_currency_dialog));
        assertTrue(text(R.id.text_terms_dialog).contains(app.getString(R.string.terms_link)));
        click(R.id.npay_btnCancel);
        await("onDialogCancel");

        NPayCheckoutResponse unpaid = buy("coins_100", 1, "100 coins", PurchaseResult.PURCHASE_ERROR, R.string.description_dialog_purchase_detail_fail);
        assertEquals("2", unpaid.getData().getFailureCode());
        Map<String, String> checkout = backend.requests("/inapp/v1/checkout/").get(0);
        assertEquals("rate-mx-15", checkout.get("id_rate"));
        assertEquals("15", checkout.get("subtotal"));
        assertEquals(LINE, checkout.get("msisdn"));
        assertEquals("cus-1", checkout.get("id_customer"));
        assertEquals(0, pendingRows());

        backend.setPaying(true);
        NPayCheckoutResponse paid = buy("no_ads", 2, "No ads", PurchaseResult.PURCHASE_SUCCESSFUL, R.string.description_dialog_purchase_detail);
        assertEquals("success", paid.getData().getStatus());
        assertEquals("2", backend.requests("/inapp/v1/checkout/").get(1).get("item_type"));
    }

    @Test
    public void anItemMissingFromTheCatalogueIsNotFound() {
        new NPay.NPayBuilder().purchase(activity, "missing_sku", 1, listener(OnCheckout.class));

        assertEquals(404, await("onError")[0]);
    }

    @Test
    public void aCatalogueThatCannotBeReachedIsReportedAndTheDetailCloses() {
        offline(true);
        new NPay.NPayBuilder().purchase(activity, "coins_100", 1, listener(OnCheckout.class));

        assertEquals(0, await("onError")[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnpaidChargeIsKeptAndReplayedOnTheTopUpSms() {
        SmsProvider sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        build(new NPay().chargesPending());
        String failedTx = buy("coins_100", 1, "100 coins", PurchaseResult.INSUFFICIENT_BALANCE, R.string.description_dialog_purchase_no_money).getData().getIdTx();
        assertEquals(1, pendingRows());

        sms.receive("1234", "Tu recarga fue exitosa");
        sms.receive("5050", "Hola");
        until(() -> backend.requests("/inapp/v1/mcpconfig/getmcpconfig").size() == 2);
        backend.setPaying(true);
        sms.receive("5050", "Tu RECARGA fue exitosa");
        until(() -> pendingRows() == 0);

        assertEquals(1, backend.requests("/inapp/v1/mcpconfig/subscriptionmcp").size());
        List<Map<String, String>> checkouts = backend.requests("/inapp/v1/checkout/");
        assertEquals(2, checkouts.size());
        assertEquals("rate-mx-15", checkouts.get(1).get("id_rate"));
        until(() -> backend.requests("/inapp/v1/mcpconfig/putmcptransaction").size() == 1);
        assertEquals(failedTx, backend.requests("/inapp/v1/mcpconfig/putmcptransaction").get(0).get("transaction_fail"));
    }

    @Test
    public void aFullPendingTableKeepsNoMoreCharges() {
        build(new NPay().chargesPending());
        SQLiteDatabase db = app.openOrCreateDatabase("npay.sqlite", 0, null);
        for (String item : new String[]{"a", "b", "c"}) {
            db.execSQL("INSERT INTO tbl_npay_purchases (id_item, subtotal) VALUES (?, 1)", new Object[]{item});
        }
        db.close();

        buy("coins_100", 1, "100 coins", PurchaseResult.PURCHASE_ERROR, R.string.description_dialog_purchase_detail_fail);
        assertEquals(3, pendingRows());
    }
}
