package com.elvetix.npay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.PaymentsBackend;

/**
 * Runs each test against a fresh payments stand-in on this machine, with the library built as an
 * app builds it, on a device whose SIM is Mexican, and an activity to show the dialogs on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected PaymentsBackend backend;
    protected Activity activity;
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    @Before
    public void startStandIn() throws Exception {
        backend = PaymentsBackend.start(0);
        System.setProperty("npay.host", backend.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso("mx");
        telephony.setNetworkOperator("334020");
        build(new NPay());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Sends the library's requests to a closed port on this machine (true) or back to the stand-in. */
    protected void offline(boolean offline) {
        System.setProperty("npay.host", offline ? "http://127.0.0.1:1" : backend.url());
    }

    protected boolean shown(int viewId) {
        return dialogWith(viewId).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    protected void build(NPay nPay) {
        nPay.setContext(app).setClientSecret("sdk-test").setKeyword("NEWS").setMedia("app").build();
    }

    @After
    public void stopStandIn() {
        backend.stop();
        System.clearProperty("npay.host");
    }

    /** A listener that records each call it gets by method name, the last call of a name winning. */
    protected <T> T listener(final Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            calls.put(method.getName(), args == null ? new Object[0] : args);
            return null;
        }));
    }

    protected boolean called(String method) {
        return calls.containsKey(method);
    }

    /** Runs the main looper until the listener got this call, and takes its arguments. */
    protected Object[] await(String method) {
        until(() -> called(method));
        return calls.remove(method);
    }

    protected void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the credentials of a line as an identification does. */
    protected void storeCredentials(String msisdn, String countryCode, String idCarrier) {
        SQLiteDatabase db = app.openOrCreateDatabase("npay.sqlite", 0, null);
        db.execSQL("INSERT INTO tbl_npay_credentials VALUES (?, 'token', 'cus-1', 'uuid', ?, ?, '1')", new Object[]{msisdn, countryCode, idCarrier});
        db.close();
    }

    protected String storedMsisdn() {
        SQLiteDatabase db = app.openOrCreateDatabase("npay.sqlite", 0, null);
        Cursor c = db.rawQuery("SELECT msisdn FROM tbl_npay_credentials", null);
        String msisdn = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return msisdn;
    }

    /** Goes through the phone and PIN dialogs as a user does, with the PIN the stand-in sent. */
    protected void identifyByPin(String msisdn) {
        awaitCountries();
        type(R.id.npay_editPhone, msisdn);
        click(R.id.npay_btnDynamic);
        dialogWith(R.id.npay_editPin);
        type(R.id.npay_editPin, backend.pinFor(msisdn));
        click(R.id.npay_btnDynamic);
    }

    /** Waits for the phone dialog to list the countries. */
    protected void awaitCountries() {
        until(() -> ((Spinner) dialogWith(R.id.npay_spinnerCountries).findViewById(R.id.npay_spinnerCountries)).getCount() > 0);
    }

    protected void type(int viewId, String text) {
        ((EditText) dialogWith(viewId).findViewById(viewId)).setText(text);
    }

    /** The newest dialog on screen that holds this view, once one does. */
    protected Dialog dialogWith(final int viewId) {
        until(() -> find(viewId) != null);
        return find(viewId);
    }

    private static Dialog find(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected void click(int viewId) {
        View view = dialogWith(viewId).findViewById(viewId);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected String text(int viewId) {
        return ((TextView) dialogWith(viewId).findViewById(viewId)).getText().toString();
    }
}
