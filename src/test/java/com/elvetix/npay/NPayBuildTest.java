package com.elvetix.npay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.elvetix.npay.dialogs.DialogGenericInfo;
import com.elvetix.npay.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NPayBuildTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buildStoresSettingsAndCreatesTables() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new NPay().setContext(app).setClientSecret("secret").setKeyword("kw").setMedia("media").build();

        assertEquals("secret", Prefs.getString("sdk_key", null));
        assertEquals("kw", Prefs.getString("keyword", null));
        assertEquals("media", Prefs.getString("media", null));
        SQLiteDatabase db = app.openOrCreateDatabase("npay.sqlite", 0, null);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'tbl_npay_%' ORDER BY name", null);
        assertTrue(c.moveToNext());
        assertEquals("tbl_npay_credentials", c.getString(0));
        assertTrue(c.moveToNext());
        assertEquals("tbl_npay_purchases", c.getString(0));
        c.close();
        db.close();
    }

    @Test
    public void buildWithoutClientSecretStoresNothing() {
        new NPay().setContext(app).setKeyword("kw").setMedia("media").build();

        assertNull(Prefs.getString("sdk_key", null));
        assertNull(Prefs.getString("keyword", null));
        assertNull(Prefs.getString("media", null));
    }

    @Test
    public void genericDialogInflatesAndShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DialogGenericInfo.Builder(activity, "Title", "Message").build();

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.npay_dynamic_title_subscription);
        assertEquals("Message", message.getText().toString());
    }
}
