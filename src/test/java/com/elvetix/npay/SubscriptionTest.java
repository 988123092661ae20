package com.elvetix.npay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.elvetix.npay.dialogs.DialogDetailSubscription;
import com.elvetix.npay.interfaces.OnCheckout;

import com.elvetix.npay.interfaces.OnSubscriptionCreated;
import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;
import com.elvetix.npay.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SubscriptionTest extends StandInTestCase {

    private static final String LINE = "5512345678";

    private SubscriptionCreatedResponse acceptDetail() {
        until(() -> text(R.id.item_name_dialog).equals("News"));
        click(R.id.npay_btnConfirm);
        await("onDialogAccept");
        return (SubscriptionCreatedResponse) await("onSubscriptionCreatedResponse")[0];
    }

    @Test
    public void bothCreateFormsSubscribeAKnownUserAndASecondActiveOneIsADuplicate() {
        storeCredentials(LINE, "MX", "11");
        new NPay.NPayBuilder().createSubscription(activity, "svc-news", listener(OnSubscriptionCreated.class));
        SubscriptionCreatedResponse created = acceptDetail();
        assertEquals("pending", created.getData().getStatus());
        click(R.id.btnAcceptSubscribed);
        await("onDialogSuccessfulSubscription");
        Map<String, String> request = backend.requests("/subscriptions/v2/subscription/cb/msisdn").get(0);
        assertEquals("sdk-test", request.get("client_secret"));
        assertEquals("svc-news", request.get("id_service"));
        assertEquals("app", request.get("media"));
        assertEquals(LINE, request.get("msisdn"));
        assertEquals("NEWS", request.get("keyword"));

        new NPay.NPayBuilder().createSubscription(activity, "svc-news", "PROMO", listener(OnSubscriptionCreated.class));
        assertEquals(created.getData().getIdSubscription(), acceptDetail().getData().getIdSubscription());
        assertEquals("PROMO", backend.requests("/subscriptions/v2/subscription/cb/msisdn").get(1).get("keyword"));

        backend.confirm(created.getData().getIdSubscription());
        new NPay.NPayBuilder().createSubscription(activity, "svc-news", listener(OnSubscriptionCreated.class));
        until(() -> text(R.id.item_name_dialog).equals("News"));
        click(R.id.npay_btnConfirm);
        until(() -> app.getString(R.string.duplicate_subscription).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aServiceWithOptInShowsTheOptInText() {
        storeCredentials(LINE, "MX", "11");
        new NPay.NPayBuilder().createSubscription(activity, "svc-games", listener(OnSubscriptionCreated.class));
        until(() -> text(R.id.npay_btnConfirm).equals(app.getString(R.string.dialog_btn_optin)));
        click(R.id.npay_btnConfirm);
        until(() -> text(R.id.item_name_dialog).equals("Games"));
        click(R.id.npay_btnConfirm);

        assertEquals("TRUE", ((SubscriptionCreatedResponse) await("onSubscriptionCreatedResponse")[0]).getData().getOptIn());
        assertEquals(app.getString(R.string.dialog_text_opt_in), text(R.id.npay_dynamic_title_subscription));
    }

    @Test
    public void anUnidentifiedUserSubscribesThroughThePin() {
        new NPay.NPayBuilder().createSubscription(activity, "svc-news", "PROMO", listener(OnSubscriptionCreated.class));
        until(() -> text(R.id.item_name_dialog).equals("News"));
        click(R.id.npay_btnConfirm);
        identifyByPin(LINE);

        assertEquals("pending", ((SubscriptionCreatedResponse) await("onSubscriptionCreatedResponse")[0]).getData().getStatus());
        Map<String, String> request = backend.requests("/subscriptions/v2/subscription/cb/msisdn").get(0);
        assertEquals(LINE, request.get("msisdn"));
        assertEquals("PROMO", request.get("keyword"));
    }

    @Test
    public void aMissingServiceIdIsNotFound() {
        new NPay.NPayBuilder().createSubscription(activity, null, listener(OnSubscriptionCreated.class));
        assertEquals(404, await("onError")[0]);
        new NPay.NPayBuilder().createSubscription(activity, "  ", "PROMO", listener(OnSubscriptionCreated.class));
        assertEquals(404, await("onError")[0]);
    }

    @Test
    public void aDetailBuiltWithoutListenerClosesOnOkAndCancel() {
        for (int button : new int[]{R.id.npay_btnConfirm, R.id.npay_btnCancel}) {
            new DialogDetailSubscription.Builder(activity, "svc-news").build();
            until(() -> text(R.id.item_name_dialog).equals("News"));
            click(button);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void otherDeviceLanguagesShowTheEnglishName() {
        Locale.setDefault(Locale.FRANCE);
        storeCredentials(LINE, "MX", "11");
        new NPay.NPayBuilder().purchase(activity, "coins_100", 1, listener(OnCheckout.class));
        until(() -> text(R.id.item_name_dialog).equals("100 coins"));
        click(R.id.npay_btnCancel);
        new NPay.NPayBuilder().createSubscription(activity, "svc-news", listener(OnSubscriptionCreated.class));
        until(() -> text(R.id.item_name_dialog).equals("News"));
    }

    @Test
    public void theTermsOpenOnlyTheUserCountryPage() {
        storeCredentials(LINE, "BR", "21");
        new NPay.NPayBuilder().purchase(activity, "lives_5", 1, listener(OnCheckout.class));
        until(() -> text(R.id.item_name_dialog).equals("5 lives"));
        assertEquals(Collections.singletonList(Constants.TERMS_AND_CONDITIONS_URLS[1]), tapTerms());
        click(R.id.npay_btnCancel);
        new NPay.NPayBuilder().createSubscription(activity, "svc-music", listener(OnSubscriptionCreated.class));
        until(() -> text(R.id.item_name_dialog).equals("Music"));
        assertEquals(Collections.singletonList(Constants.TERMS_AND_CONDITIONS_URLS[1]), tapTerms());
    }

    /** Taps the terms text on its link as a user does: the link's own spans, then the view's click; gives the pages opened. */
    private List<String> tapTerms() {
        TextView terms = (TextView) dialogWith(R.id.text_terms_dialog).findViewById(R.id.text_terms_dialog);
        for (ClickableSpan link : new SpannableString(terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)) {
            link.onClick(terms);
        }
        terms.performClick();
        List<String> pages = new ArrayList<>();
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            pages.add(started.getDataString());
        }
        return pages;
    }
}
