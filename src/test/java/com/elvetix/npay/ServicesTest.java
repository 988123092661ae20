package com.elvetix.npay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elvetix.npay.dialogs.DialogCreateSubscription;
import com.elvetix.npay.interfaces.OnDetailRecurringBillingService;
import com.elvetix.npay.interfaces.OnInformationRecurringBillingService;
import com.elvetix.npay.interfaces.OnRecurringBillingServices;
import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;
import com.elvetix.npay.models.datasets.InformationRecurringBillingResponse;
import com.elvetix.npay.models.datasets.RecurringBillingResponse;
import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;

import org.junit.Test;

public class ServicesTest extends StandInTestCase {

    @Test
    public void recurringBillingServicesListsEveryService() {
        new NPay.NPayBuilder().getRecurringBillingServices(listener(OnRecurringBillingServices.class));

        RecurringBillingResponse services = (RecurringBillingResponse) await("getRecurrentBillingServices")[0];
        assertEquals(3, services.getData().getData().size());
        assertEquals("svc-news", services.getData().getData().get(0).getIdService());
    }

    @Test
    public void localRecurringBillingServicesKeepsTheDeviceCountryOnly() {
        new NPay.NPayBuilder().getLocalRecurringBillingServices(app, listener(OnRecurringBillingServices.class));

        RecurringBillingResponse services = (RecurringBillingResponse) await("getRecurrentBillingServices")[0];
        assertEquals(2, services.getData().getData().size());
        assertEquals("MX", services.getData().getData().get(1).getHubDetails().getCountry());
    }

    @Test
    public void localRecurringBillingServicesAbroadIsNotFound() {
        backend.setLocation("BR");
        new NPay.NPayBuilder().getLocalRecurringBillingServices(app, listener(OnRecurringBillingServices.class));

        assertEquals(404, await("onError")[0]);
    }

    @Test
    public void detailOfAServiceAndOfAnUnknownOne() {
        new NPay.NPayBuilder().getDetailRecurringBillingService("svc-games", listener(OnDetailRecurringBillingService.class));
        DetailRecurringBillingResponse detail = (DetailRecurringBillingResponse) await("getDetail")[0];
        assertEquals("Games", detail.getData().getInfo().get(1).getEn().getName());
        assertEquals(1, detail.getData().getHubDetails().getDoubleOptIn());

        new NPay.NPayBuilder().getDetailRecurringBillingService("svc-unknown", listener(OnDetailRecurringBillingService.class));
        assertEquals(404, await("onError")[0]);
    }

    @Test
    public void informationGivesTheSubscriptionAndItsStatus() {
        storeCredentials("5512345678", "MX", "11");
        new DialogCreateSubscription.Builder(activity, "svc-news", listener(DialogCreateSubscription.OnDoSubscription.class)).doSubscription();
        String idSubscription = ((SubscriptionCreatedResponse) await("onSubscriptionSuccess")[0]).getData().getIdSubscription();

        new NPay.NPayBuilder().getInformationRecurringBillingService("svc-news", idSubscription, listener(OnInformationRecurringBillingService.class));
        assertEquals(idSubscription, ((InformationRecurringBillingResponse) await("getInformationRecurrentBillingService")[0]).getData().getIdSubscription());
        assertEquals("pending", await("getsubscriptionStatus")[0]);
    }

    @Test
    public void aBackendThatIsDownReachesOnError() {
        backend.stop();
        new NPay.NPayBuilder().getRecurringBillingServices(listener(OnRecurringBillingServices.class));

        assertNotEquals(200, await("onError")[0]);
    }
}
