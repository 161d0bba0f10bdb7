/*
 * Receives addresses in a started service's intent and adds each non-blank one as a new address
 * entry in the profile. All entries are persisted with a single store call, and the service stops
 * itself after each request.
 */
package com.quatalor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Locale;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;

/**
 * Imports unparsed addresses, passed as the Object[] extra "ADDRESSES", into the profile. Each
 * non-empty string becomes a new address entry holding it as its first address line.
 */
public class AddressImportService extends Service {

    public static final String EXTRA_ADDRESSES = "ADDRESSES";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means nothing is imported; an extra that is not an Object[] makes the cast
        // throw.
        Object[] addresses = intent == null ? null : (Object[]) intent.getSerializableExtra(EXTRA_ADDRESSES);
        if (addresses != null) {
            importAddresses(addresses);
        }
        // stopSelf(startId) stops the service only if no later start request has arrived since
        // this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void importAddresses(Object[] addresses) {
        ProfileStore profileStore = ProfileStore_.getInstance_(this);
        Element addressElement = profileStore.getSchema().getElement("AddressDetails");
        ProfileManager profileManager = new ProfileManager(profileStore);
        for (Object address : addresses) {
            // Null and whitespace-only entries are skipped, so they create no empty namespace.
            if (address == null || address.toString().trim().isEmpty()) {
                continue;
            }
            // The returned value minus one becomes the new entry's index: a return of 3 writes
            // AddressDetails.Address[2].AddressLine1. Locale.ENGLISH keeps the digits ASCII.
            int index = profileManager.addNamespaceToProfile(addressElement, false) - 1;
            profileStore.setData(String.format(Locale.ENGLISH, "AddressDetails.Address[%1$d].AddressLine1", index),
                    address.toString().trim());
        }
        // Runs once after the loop, even when every entry was skipped.
        profileStore.store();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
