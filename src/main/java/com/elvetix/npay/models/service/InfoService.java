package com.elvetix.npay.models.service;

/**
 * A service's name and description in the device's language.
 */
public class InfoService {

    private String name;
    private String description;

    public InfoService(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
