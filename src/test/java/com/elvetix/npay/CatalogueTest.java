package com.elvetix.npay;

import static org.junit.Assert.assertEquals;

import com.elvetix.npay.interfaces.OnRecurringBillingServices;
import com.elvetix.npay.interfaces.OnSingleBillingServices;
import com.elvetix.npay.models.catalogservice.Consumable;
import com.elvetix.npay.models.catalogservice.NonConsumable;

import org.junit.Test;

import java.util.List;

public class CatalogueTest extends StandInTestCase {

    @SuppressWarnings("unchecked")
    @Test
    public void singleBillingServicesListsTheWholeCatalogue() {
        new NPay.NPayBuilder().getSingleBillingServices(app, listener(OnSingleBillingServices.class));

        Object[] answer = await("getSingleBillingServicesResponse");
        List<Consumable> consumables = (List<Consumable>) answer[1];
        List<NonConsumable> nonConsumables = (List<NonConsumable>) answer[2];
        assertEquals("coins_100", consumables.get(0).getSku());
        assertEquals(3, consumables.size());
        assertEquals("no_ads", nonConsumables.get(0).getSku());
        assertEquals(2, nonConsumables.size());
        assertEquals("334020", backend.requests("/inapp/v1/catalog").get(0).get("imsi"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void localSingleBillingServicesKeepsTheDeviceCountryOnly() {
        new NPay.NPayBuilder().getLocalSingleBillingServices(app, listener(OnSingleBillingServices.class));

        Object[] answer = await("getSingleBillingServicesResponse");
        List<Consumable> consumables = (List<Consumable>) answer[1];
        List<NonConsumable> nonConsumables = (List<NonConsumable>) answer[2];
        assertEquals(2, consumables.size());
        assertEquals("MX", consumables.get(0).getBilling().getCountryCode());
        assertEquals(1, nonConsumables.size());
        assertEquals("MX", nonConsumables.get(0).getBilling().getCountryCode());
    }

    @Test
    public void localSingleBillingServicesAbroadIsNotFound() {
        backend.setLocation("BR");
        new NPay.NPayBuilder().getLocalSingleBillingServices(app, listener(OnSingleBillingServices.class));

        assertEquals(404, await("onError")[0]);
    }

    @Test
    public void localListsReportAFailedLocationLookup() {
        new NPay.NPayBuilder().getLocalSingleBillingServices(app, listener(OnSingleBillingServices.class));
        offlineOnceRequested("/inapp/v1/catalog");
        assertEquals(0, await("onError")[0]);

        offline(false);
        new NPay.NPayBuilder().getLocalRecurringBillingServices(app, listener(OnRecurringBillingServices.class));
        offlineOnceRequested("/subscriptions/v2/service");
        assertEquals(0, await("onError")[0]);
    }

    /** Goes offline once the stand-in got this request, before its answer is handled, so only the location lookup fails. */
    private void offlineOnceRequested(String path) {
        long end = System.currentTimeMillis() + 15000;
        while (backend.requests(path).size() < 1 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        offline(true);
    }
}
