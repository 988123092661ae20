package com.elvetix.npay;

import static org.junit.Assert.assertEquals;

import com.elvetix.npay.dialogs.DialogCreateSubscription;
import com.elvetix.npay.interfaces.OnSubscriptionCancel;
import com.elvetix.npay.interfaces.OnSubscriptionCreated;
import com.elvetix.npay.models.datasets.SubscriptionCancelResponse;
import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;
import com.elvetix.npay.subscriptions.GrantProcess;

import org.junit.Before;
import org.junit.Test;

public class GrantAndCancelTest extends StandInTestCase {

    @Before
    public void knownUser() {
        storeCredentials("5512345678", "MX", "11");
    }

    private String subscribe() {
        new DialogCreateSubscription.Builder(activity, "svc-news", listener(DialogCreateSubscription.OnDoSubscription.class)).doSubscription();
        return ((SubscriptionCreatedResponse) await("onSubscriptionSuccess")[0]).getData().getIdSubscription();
    }

    @Test
    public void aUserWithoutSubscriptionIsOfferedOneAndThenGranted() {
        GrantProcess.OnGrantAccess grant = listener(GrantProcess.OnGrantAccess.class);
        new GrantProcess.GrantBuilder(activity, "svc-news", grant, listener(OnSubscriptionCreated.class)).requestAccess();
        await("onGrantFail");
        until(() -> text(R.id.item_name_dialog).equals("News"));
        click(R.id.npay_btnConfirm);
        await("onSubscriptionCreatedResponse");

        new GrantProcess.GrantBuilder(activity, "svc-news", grant, listener(OnSubscriptionCreated.class)).requestAccess();
        await("onGrantOK");
    }

    @Test
    public void cancelEndsTheSubscription() {
        String idSubscription = subscribe();
        new NPay.NPayBuilder().cancelSubscription(activity, "svc-news", idSubscription, listener(OnSubscriptionCancel.class));
        until(() -> text(R.id.item_name_service).equals("News"));
        click(R.id.btnAcceptSubscription);

        await("onDialogAccept");
        assertEquals("canceled", ((SubscriptionCancelResponse) await("onSubscriptionCancelResponse")[0]).getData().getStatus());
        until(() -> text(R.id.npay_dynamic_title_subscription).equals("The service News has been removed."));
        assertEquals("canceled", backend.subscription(idSubscription).get("status").getAsString());
    }

    @Test
    public void decliningTheCancelKeepsTheSubscription() {
        String idSubscription = subscribe();
        new NPay.NPayBuilder().cancelSubscription(activity, "svc-news", idSubscription, listener(OnSubscriptionCancel.class));
        click(R.id.btnCancelSubscription);

        await("onDialogCancel");
        assertEquals("pending", backend.subscription(idSubscription).get("status").getAsString());
    }
}
