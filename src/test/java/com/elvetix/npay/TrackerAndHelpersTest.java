package com.elvetix.npay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.telephony.TelephonyManager;

import com.elvetix.npay.models.catalogservice.Detail;
import com.elvetix.npay.models.credentials.NPayUserCredential;
import com.elvetix.npay.models.service.InfoServiceCatalog;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.Constants;
import com.elvetix.npay.utils.CredentialManager;
import com.elvetix.npay.utils.EasyFonts;
import com.elvetix.npay.utils.LanguageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrackerAndHelpersTest extends StandInTestCase {

    @Test
    public void trackerSendsEachEventWithItsParameters() {
        new ElvetixTracker.Builder().showDetailScreen("on-demand", "coins_100").createEvent();
        new ElvetixTracker.Builder().purchaseSuccessfully("subscription", "svc-news", "cus-1", "5512345678").createEvent();
        until(() -> backend.requests("/monitor_latam/in.php").size() == 2);

        Map<String, Map<String, String>> events = new HashMap<>();
        for (Map<String, String> event : backend.requests("/monitor_latam/in.php")) {
            events.put(event.get("vc_event"), event);
        }
        Map<String, String> detail = events.get("DETAIL_VIEW");
        assertEquals("coins_100", detail.get("item"));
        assertEquals("sdk-test", detail.get("client_secret"));
        Map<String, String> purchase = events.get("PURCHASES_SUCCESS");
        assertEquals("cus-1", purchase.get("identification"));
        assertEquals("5512345678", purchase.get("msisdn"));
    }

    @Test
    public void credentialManagerGivesTheStoredCredentials() {
        NPayUserCredential none = CredentialManager.getUserCredentials(app);
        assertNull(none.getId_customer());

        storeCredentials("5512345678", "MX", "11");
        NPayUserCredential stored = CredentialManager.getUserCredentials(app);
        assertEquals("cus-1", stored.getId_customer());
        assertEquals("token", stored.getMobile_account_token());
        assertEquals("MX", stored.getCountry_code());
        assertEquals("11", stored.getId_carrier());
    }

    @Test
    public void languageUtilsFollowTheSimAndTheDeviceLanguage() {
        assertEquals("mx", LanguageUtils.getCountryCode(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("");
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("br", LanguageUtils.getCountryCode(app));

        List<Detail> details = new Gson().fromJson("[{\"name\":\"Uno\"},{\"name\":\"One\"},{\"name\":\"Um\"}]", new TypeToken<List<Detail>>() { }.getType());
        List<InfoServiceCatalog> info = new Gson().fromJson("[{\"es\":{\"name\":\"Uno\"}},{\"en\":{\"name\":\"One\"}},{\"pt\":{\"name\":\"Um\",\"description\":\"Desc\"}}]", new TypeToken<List<InfoServiceCatalog>>() { }.getType());
        assertEquals("Um", LanguageUtils.getDefaultSingleBillingInformation(details).getName());
        assertEquals("Desc", LanguageUtils.getDefaultRecurringBillingInformation(info).getDescription());
        Locale.setDefault(Locale.FRANCE);
        assertEquals("One", LanguageUtils.getDefaultSingleBillingInformation(details).getName());
        assertEquals("One", LanguageUtils.getDefaultRecurringBillingInformation(info).getName());
        Locale.setDefault(new Locale("es", "MX"));
        assertEquals("Uno", LanguageUtils.getDefaultRecurringBillingInformation(info).getName());
    }

    @Test
    public void easyFontsGivesATypefaceForEachFont() throws Exception {
        for (Method font : EasyFonts.class.getDeclaredMethods()) {
            if (font.getReturnType() == Typeface.class) {
                Typeface typeface = (Typeface) font.invoke(null, app);
                assertNotNull(font.getName(), typeface);
                assertNotEquals(font.getName(), Typeface.DEFAULT, typeface);
            }
        }
    }

    @Test
    public void termsUrlFollowsTheCountry() {
        assertEquals("https://payments.example/TyC/BR/AMX/es.html", Constants.getUrlFromCountryCode("br"));
        assertEquals("https://payments.example/TyC/SV/AMX/es.html", Constants.getUrlFromCountryCode("SV"));
        assertEquals("https://payments.example/TyC/MX/AMX/es.html", Constants.getUrlFromCountryCode("zz"));
    }
}
