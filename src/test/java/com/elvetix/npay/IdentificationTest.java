package com.elvetix.npay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;

import com.elvetix.npay.interfaces.OnCheckout;
import com.elvetix.npay.interfaces.OnQuickSubscriptionInfo;
import com.elvetix.npay.interfaces.OnSubscriptionCreated;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IdentificationTest extends StandInTestCase {

    private static final String LINE = "5512345678";
    private static final String SUBSCRIBED_LINE = "5511111111";

    @Test
    public void headerIdentifiesTheUserForQuickInformation() {
        backend.identifyByHeader(SUBSCRIBED_LINE, "11");
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));

        Object[] info = await("onFinishCheckResponse");
        assertEquals("sub-1", info[2]);
        assertEquals("active", info[3]);
        assertEquals(SUBSCRIBED_LINE, storedMsisdn());
    }

    @Test
    public void headerIdentifiesTheUserForAPurchase() {
        backend.identifyByHeader(LINE, "11");
        new NPay.NPayBuilder().purchase(activity, "coins_100", 1, listener(OnCheckout.class));
        until(() -> text(R.id.item_name_dialog).equals("100 coins"));
        click(R.id.npay_btnConfirm);

        await("onCheckoutResponse");
        assertEquals(LINE, backend.requests("/inapp/v1/checkout/").get(0).get("msisdn"));
    }

    @Test
    public void phoneAndPinIdentifyTheUserForQuickInformation() {
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));
        identifyByPin(SUBSCRIBED_LINE);

        Object[] info = await("onFinishCheckResponse");
        assertEquals("sub-1", info[2]);
        assertEquals("active", info[3]);
        assertEquals(SUBSCRIBED_LINE, storedMsisdn());
        assertEquals("mx_telcel", backend.requests("/inapp/v1/pin/send/").get(0).get("identifier_carrier"));
    }

    @Test
    public void theCarrierChosenInTheSpinnerGetsThePin() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("pe");
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));
        awaitCountries();
        Spinner carriers = (Spinner) dialogWith(R.id.npay_spinnerCarriers).findViewById(R.id.npay_spinnerCarriers);
        assertEquals(View.VISIBLE, carriers.getVisibility());
        carriers.setSelection(1);
        identifyByPin(LINE);

        await("onFinishCheckResponse");
        assertEquals("mx_movistar", backend.requests("/inapp/v1/pin/send/").get(0).get("identifier_carrier"));
    }

    @Test
    public void pinArrivingBySmsIsFilledIn() {
        SmsProvider sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        build(new NPay().chargesPending());
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));
        awaitCountries();
        type(R.id.npay_editPhone, LINE);
        click(R.id.npay_btnDynamic);
        dialogWith(R.id.npay_editPin);

        sms.receive("5050", "Your PIN is " + backend.pinFor(LINE));
        until(() -> text(R.id.npay_editPin).equals(backend.pinFor(LINE)));
        click(R.id.npay_btnDynamic);
        await("onFinishCheckResponse");
        assertEquals(LINE, storedMsisdn());
    }

    @Test
    public void wrongPhoneOrPinShowTheErrorAndStoreNothing() {
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));
        awaitCountries();
        click(R.id.npay_btnDynamic);
        assertEquals("Formato de numero invalido!", text(R.id.npay_textErrorDialog));
        type(R.id.npay_editPhone, "55123");
        click(R.id.npay_btnDynamic);
        assertEquals("Formato de numero invalido!", text(R.id.npay_textErrorDialog));

        type(R.id.npay_editPhone, LINE);
        click(R.id.npay_btnDynamic);
        type(R.id.npay_editPin, "wrong");
        click(R.id.npay_btnDynamic);
        until(() -> text(R.id.npay_textStatusPin).equals("The PIN is not valid"));
        assertNull(storedMsisdn());
    }

    @Test
    public void typingAndContinuingBeforeTheCountriesArriveDoNothing() {
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));
        // One task at a time, so that the countries' answer is not handled in the same idle.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.npay_editPhone) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        type(R.id.npay_editPhone, LINE);
        click(R.id.npay_btnDynamic);
        identifyByPin(LINE);

        await("onFinishCheckResponse");
        assertEquals(LINE, storedMsisdn());
    }

    @Test
    public void aCorrectedNumberAfterAFailedSendGetsThePin() {
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));
        awaitCountries();
        offline(true);
        type(R.id.npay_editPhone, "5599999999");
        click(R.id.npay_btnDynamic);
        until(() -> !shown(R.id.npay_inputPadLoadingView));
        offline(false);
        identifyByPin(LINE);

        await("onFinishCheckResponse");
        assertEquals(LINE, storedMsisdn());
    }

    @Test
    public void closingThePinDialogStopsWatchingForSms() {
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));
        awaitCountries();
        type(R.id.npay_editPhone, LINE);
        click(R.id.npay_btnDynamic);
        dialogWith(R.id.npay_editPin);
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(Uri.parse("content://sms")).size());
        click(R.id.npay_btnCancel);

        await("onDialogCancel");
        assertEquals(0, shadowOf(activity.getContentResolver()).getContentObservers(Uri.parse("content://sms")).size());
    }

    @Test
    public void aWrongPinReachesTheListenerOfASubscriptionAndOfAPurchase() {
        new NPay.NPayBuilder().createSubscription(activity, "svc-news", listener(OnSubscriptionCreated.class));
        until(() -> text(R.id.item_name_dialog).equals("News"));
        click(R.id.npay_btnConfirm);
        enterWrongPin();
        assertEquals(401, await("onError")[0]);
        click(R.id.npay_btnCancel);

        new NPay.NPayBuilder().purchase(activity, "coins_100", 1, listener(OnCheckout.class));
        enterWrongPin();
        assertEquals(401, await("onError")[0]);
    }

    private void enterWrongPin() {
        awaitCountries();
        type(R.id.npay_editPhone, LINE);
        click(R.id.npay_btnDynamic);
        type(R.id.npay_editPin, "wrong");
        click(R.id.npay_btnDynamic);
    }

    @Test
    public void cancellingThePhoneDialogReachesOnDialogCancel() {
        new NPay.NPayBuilder().getQuickSubscriptionInformation(activity, "svc-news", listener(OnQuickSubscriptionInfo.class));
        click(R.id.npay_btnCancel);

        await("onDialogCancel");
    }
}
