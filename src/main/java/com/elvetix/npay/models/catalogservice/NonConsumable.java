package com.elvetix.npay.models.catalogservice;

/**
 * A catalogue item bought once; it has the same fields as a consumable one.
 */
public class NonConsumable extends Consumable {
}
