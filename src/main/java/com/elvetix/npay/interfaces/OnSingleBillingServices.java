package com.elvetix.npay.interfaces;

import com.elvetix.npay.models.catalogservice.Consumable;
import com.elvetix.npay.models.catalogservice.NonConsumable;

import java.util.List;

public interface OnSingleBillingServices extends OnHttpHandler {
    void getSingleBillingServicesResponse(String jsonResponse, List<Consumable> consumables, List<NonConsumable> nonConsumables);
}
