/*
 * Runs a two-step phone identification inside a non-cancelable dialog. First the user picks a
 * country and carrier and types a number, which is posted to pin/send/. The dialog then swaps to a
 * pin entry view that posts to pin/validate/. flag_dynamic records which step is showing, and
 * onClick routes the shared continue button through pressButtonDynamic to sendPin or validatePin.
 * paramsPinDialog carries the key, number, carrier and pin_id from the first step into the second.
 * A successful validation writes the returned credentials to a local SQLite table and tells the
 * OnIdentificationProcess listener, which also hears about failures and cancel; callers construct
 * the object and then call doIdentification.
 */
package com.elvetix.npay.identification;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elvetix.npay.R;
import com.elvetix.npay.models.countries.CarrierCountries;
import com.elvetix.npay.models.countries.Country;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.CountriesListResponse;
import com.elvetix.npay.models.datasets.HeaderResponse;
import com.elvetix.npay.models.datasets.PinIdentificationResponse;
import com.elvetix.npay.rest.ApiType;
import com.elvetix.npay.rest.NPayRestClient;
import com.elvetix.npay.sms.Sms;
import com.elvetix.npay.sms.SmsListener;
import com.elvetix.npay.sms.SmsNPay;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.Constants;
import com.elvetix.npay.utils.LanguageUtils;
import com.elvetix.npay.utils.LogUtility;
import com.elvetix.npay.utils.Prefs;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.buraktamturk.loadingview.LoadingView;

/**
 * Owns the dialog and the views of both steps; each step's layout is inflated into rootFrame and
 * its widgets are then looked up through the dialog.
 */
public final class IdentificationProcess implements View.OnClickListener {
    private Context mContext;
    private Dialog dialog;
    private FrameLayout rootFrame;
    private LayoutInflater inflater;
    private RelativeLayout dynamicView;
    private Button btnCancel, btnDynamic;
    private OnIdentificationProcess onIdentificationProcess;
    /**
     * Starts on the phone step; sendPin switches it to the validate step once pin/send/ succeeds,
     * and nothing in this class switches it back.
     */
    private DynamicButtonFLag flag_dynamic = DynamicButtonFLag.LAYOUT_PHONE_DIALOG;
    private LinearLayout rootLinear;
    private Spinner spinnerCountries, spinnerCarriers;
    private EditText editPhone;
    private TextView textError;
    private LoadingView loadingViewPad;
    private ArrayAdapter<Country> adapterCountries;
    private ArrayAdapter<CarrierCountries> adapterCarriers;
    /**
     * Filled by the countries request and empty until that succeeds, which is why the phone
     * watcher and the continue button check isEmpty first; listCarriers is refilled with the
     * selected country's carriers.
     */
    private List<Country> listCountries;
    private List<CarrierCountries> listCarriers;
    private TextView textDialog;
    private TextView textBaseCaption;
    private EditText editPin;
    private LoadingView loadingViewValidatePin;
    private TextView textStatus;

    /**
     * Created only when the pin step is built, so it is null during the phone step; onClick checks
     * for that before cancelling it.
     */
    private CountDownTimer timer;

    private String idService;
    private String keyword;

    /**
     * Request body for pin/validate/, filled across both steps: sdk_key, msisdn and
     * identifier_carrier on a valid phone press, pin_id when pin/send/ succeeds, and pin just
     * before validation. The failure handlers remove pin_id and pin so a retry does not reuse
     * them.
     */
    RequestParams paramsPinDialog; //params para enviar el pin

    private enum DynamicButtonFLag {
        LAYOUT_PHONE_DIALOG,
        LAYOUT_VALIDATE_DAILOG
    }

    /**
     * Builds and shows the dialog at once, before any step content exists; because
     * setCancelable(false) ignores back presses, the dialog closes only through this class's own
     * cancel and dismiss calls.
     */
    public IdentificationProcess(Context mContext, OnIdentificationProcess onIdentificationProcess) {
        this.mContext = mContext;
        this.onIdentificationProcess = onIdentificationProcess;

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_subscriptions);
        dialog.setCancelable(false);

        // Copies the current window attributes and widens them to full screen width with content
        // height; they are applied once the dialog is showing.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        btnCancel = dialog.findViewById(R.id.npay_btnCancel);
        btnCancel.setOnClickListener(this);

        btnDynamic = dialog.findViewById(R.id.npay_btnDynamic);
        btnDynamic.setOnClickListener(this);

        this.paramsPinDialog = new RequestParams();
    }

    /**
     * Returns this so a caller can chain construction and the start call.
     */
    public IdentificationProcess doIdentification() {
        buildPadPhoneUI();

        return this;
    }

    /**
     * Inflates the phone step into rootFrame, wires its widgets, starts the countries request and
     * logs two screen events. It creates listCountries and listCarriers, which the watchers and
     * pressButtonDynamic read later.
     */
    private void buildPadPhoneUI() {
        rootFrame = dialog.findViewById(R.id.npay_rootFrameSubscriptionDialog);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dynamicView = (RelativeLayout) inflater.inflate(R.layout.dialog_phone_input, null);
        rootFrame.addView(dynamicView);

        loadingViewPad = dialog.findViewById(R.id.npay_inputPadLoadingView);

        rootLinear = dialog.findViewById(R.id.npay_root_linearLayout);

        int color = ResourcesCompat.getColor(mContext.getResources(), R.color.npay_base_color, null);

        editPhone = dialog.findViewById(R.id.npay_editPhone);
        editPhone.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher can fire before the countries arrive, and indexing the empty list
                // would throw.
                if (listCountries.isEmpty()) {
                    return;
                }

                // With a maximum of 10, the tenth character turns the underline green. At nine, a
                // LengthFilter of 10 is set and the tint is cleared, so an eleventh character is
                // rejected from then on.
                int maxLenght = listCountries.get(indexCountrySelected).getIMaxLength();

                if (editable.length() == maxLenght) {
                    editPhone.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
                } else {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(maxLenght);
                    editPhone.setFilters(fArray);
                    editPhone.getBackground().clearColorFilter();
                }
            }
        });

        textError = dialog.findViewById(R.id.npay_textErrorDialog);
        textDialog = dialog.findViewById(R.id.npay_input_dialog_title);
        textDialog.setText(mContext.getString(R.string.dialog_verify_phone_title));

        textBaseCaption = dialog.findViewById(R.id.npay_dialog_default_legend);
        textBaseCaption.setText(mContext.getString(R.string.npay_dialog_base_sms));

        spinnerCountries = dialog.findViewById(R.id.npay_spinnerCountries);
        spinnerCarriers = dialog.findViewById(R.id.npay_spinnerCarriers);

        listCountries = new ArrayList<>();
        listCarriers = new ArrayList<>();

        adapterCountries = new ArrayAdapter<>(mContext, R.layout.spinner_item, listCountries);
        adapterCountries.setDropDownViewResource(R.layout.spinner_dropdown_item);

        adapterCarriers = new ArrayAdapter<>(mContext, R.layout.spinner_item, listCarriers);
        adapterCarriers.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerCountries.setAdapter(adapterCountries);
        spinnerCarriers.setAdapter(adapterCarriers);

        // Picking a country replaces the carrier list and records the index used by the watchers
        // and pressButtonDynamic; this listener does not reset indexCarrierSelected.
        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listCarriers.clear();
                listCarriers.addAll(listCountries.get(position).getCarriers());
                indexCountrySelected = position;

                adapterCarriers.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerCarriers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                indexCarrierSelected = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        btnCancel.setText(mContext.getString(R.string.btn_cancel_dialog));
        btnDynamic.setText(mContext.getString(R.string.btn_continue_dialog));

        // The request is asynchronous, so the show() below runs before any countries have loaded.
        loadDataPhoneDialog();
        dialog.show();

        //Evento de apertura de la pantalla
        new ElvetixTracker.Builder()
                .pinDetailScreen("subscription", idService)
                .createEvent();

        new ElvetixTracker.Builder()
                .pinDetailScreen("on-demand", "identification_process")
                .createEvent();
    }

    //This UI is for validate pin
    private void buildValidatePinUI() {
        // Reuses rootFrame, which sendPin emptied, for the pin layout. The widgets found below
        // belong to that layout, and the SMS listener and the countdown start together here.
        rootFrame = dialog.findViewById(R.id.npay_rootFrameSubscriptionDialog);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dynamicView = (RelativeLayout) inflater.inflate(R.layout.dialog_pin, null);
        rootFrame.addView(dynamicView);

        loadingViewValidatePin = dialog.findViewById(R.id.npay_validateLoadingView);

        int color = ResourcesCompat.getColor(mContext.getResources(), R.color.npay_base_color, null);

        editPin = dialog.findViewById(R.id.npay_editPin);
        editPin.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        editPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The pin field is limited by the selected country's maximum phone length and
                // follows the same green-at-maximum rule as the phone field.
                int maxLenght = listCountries.get(indexCountrySelected).getIMaxLength();

                if (editable.length() == maxLenght) {
                    editPin.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
                } else {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(maxLenght);
                    editPin.setFilters(fArray);
                    editPin.getBackground().clearColorFilter();
                }
            }
        });

        textStatus = dialog.findViewById(R.id.npay_textStatusPin);
        textDialog = dialog.findViewById(R.id.npay_input_dialog_title);
        textDialog.setText(mContext.getString(R.string.npay_dialog_confirm_code));

        // Listens for the incoming pin SMS. The service is stopped on receipt, on cancel, or after
        // a successful validation.
        SmsNPay.initializeSmsNPayService(mContext, new SmsListener() {
            @Override
            public void onSmsSent(Sms sms) {
            }

            @Override
            public void onSmsReceived(Sms sms) {
                String msg = sms.getMsg();

                // Keeps only the digits, so a message such as "Code: 4821." puts 4821 in the pin
                // field.
                String numberOnly = msg.replaceAll("[^0-9]", "");
                editPin.setText(numberOnly);

                SmsNPay.stopSmsNPayService(mContext);

                // Calling onFinish directly switches the status to the pin-detected text. The
                // cancel call then stops any further ticks.
                timer.onFinish();
                timer.cancel();
            }
        });

        //Countdown shown while waiting for the pin SMS
        timer = new CountDownTimer(Constants.COUNTDOWN, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds: 125000 gives 125 % 60 = 5 seconds and 2
                // minutes, shown as "2:5" because seconds are not padded.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);

                textStatus.setText(mContext.getString(R.string.timer_delay) + " " + minutes + ":" + seconds);
            }

            @Override
            public void onFinish() {
                // Runs when the countdown ends and also from onSmsReceived, so the same text and
                // shake appear in both cases.
                textStatus.setText(mContext.getString(R.string.pin_detected));
                showErrorValidatePinAnim();
            }
        };
        timer.start();

        btnCancel.setText(mContext.getString(R.string.btn_cancel_dialog));
        btnDynamic.setText(mContext.getString(R.string.btn_continue_dialog));
        dialog.show();

    }


    /**
     * Requests the country and carrier list with the stored sdk_key and fills both spinners. Any
     * failure closes the whole dialog, not just this step.
     */
    private void loadDataPhoneDialog() {
        loadingViewPad.setText(mContext.getString(R.string.dialog_loading));
        loadingViewPad.setLoading(true);

        RequestParams requestParams = new RequestParams();
        requestParams.add("sdk_key", Prefs.getString("sdk_key", null));

        NPayRestClient.get(ApiType.V1, "countries", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both branches close the dialog the same way; the timeout check only changes the
                // log message.
                if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage())) {
                    LogUtility.printGenericError("TIMEOUT!!! Error al cargar la lista de paises y carriers.");
                    loadingViewPad.setLoading(false);
                    dialog.cancel();
                    dialog.dismiss();
                } else {
                    LogUtility.printGenericError("Error al cargar la lista de paises y carriers. - " + responseString);
                    loadingViewPad.setLoading(false);
                    dialog.cancel();
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    CountriesListResponse result = new Gson().fromJson(responseString, CountriesListResponse.class);
                    loadingViewPad.setLoading(false);

                    // The list is filled in place because the adapter wraps this same list object.
                    listCountries.addAll(result.getData().getCountries());
                    adapterCountries.notifyDataSetChanged();

                    // A match on the device country selects that entry and breaks. An MX match
                    // selects but keeps looping, so a later device-country match still takes over
                    // the selection.
                    for (int i = 0; i < result.getData().getCountries().size(); i++) {
                        if (result.getData().getCountries().get(i).getVcCountryCode().equalsIgnoreCase(LanguageUtils.getCountryCode(mContext))) {
                            spinnerCountries.setSelection(i);
                            indexCountrySelected = spinnerCountries.getSelectedItemPosition();
                            listCarriers.addAll(result.getData().getCountries().get(i).getCarriers());
                            adapterCarriers.notifyDataSetChanged();
                            break;
                        } else if (result.getData().getCountries().get(i).getVcCountryCode().equalsIgnoreCase("MX")) {
                            spinnerCountries.setSelection(i);
                            indexCountrySelected = spinnerCountries.getSelectedItemPosition();
                            listCarriers.addAll(result.getData().getCountries().get(i).getCarriers());
                            adapterCarriers.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Runs right after the request is queued, before any response arrives, and hides both
        // spinners for these device countries. The selection made on success still decides the
        // country and carrier used.
        String countryCode = LanguageUtils.getCountryCode(mContext);
        if (countryCode.equals("mx") ||
                countryCode.equals("br") ||
                countryCode.equals("ar") ||
                countryCode.equals("gt") ||
                countryCode.equals("cl") ||
                countryCode.equals("co")) {
            spinnerCarriers.setVisibility(View.GONE);
            spinnerCountries.setVisibility(View.GONE);
        }
    }

    //DIALOGS PIN VALIDATION DATA
    private int indexCountrySelected = 0, indexCarrierSelected = 0;

    /**
     * Posts the carrier and number (parameters[0] and [1]) to pin/send/. The continue button is
     * disabled while the request runs and re-enabled by the failure handler and by both meta-code
     * branches of the success handler.
     */
    private void sendPin(final String[] parameters) {

        btnDynamic.setClickable(false);
        loadingViewPad.setText(mContext.getString(R.string.dialog_sending_pin));
        loadingViewPad.setLoading(true);

        // obtener identifier_carrier
        String paramCarrier = parameters[0];
        // obtener msisdn
        String paramMsisdn = parameters[1];

        RequestParams params = new RequestParams();
        params.add("sdk_key", Prefs.getString("sdk_key", null));
        params.add("identifier_carrier", paramCarrier);
        params.add("msisdn", paramMsisdn);

        NPayRestClient.post(ApiType.INAPP, "pin/send/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Drops any pin_id from an earlier successful send, so a failed resend leaves no
                // old id for validation.
                paramsPinDialog.remove("pin_id");

                if (Constants.TIMEOUT_FLAG1.equalsIgnoreCase(throwable.getMessage()) || Constants.TIMEOUT_FLAG2.equalsIgnoreCase(throwable.getMessage())) {
                    LogUtility.printGenericError("TIMEOUT!!! Error al enviar el pin");
                    loadingViewPad.setLoading(false);
                    textError.setText(mContext.getString(R.string.timeout_error));
                    showErrorSendpinAnim();
                    btnDynamic.setClickable(true);
                } else {
                    LogUtility.printGenericError("Error al enviar el pin");
                    loadingViewPad.setLoading(false);
                    btnDynamic.setClickable(true);

                    // A 401 gets a fixed message; other errors show the raw response body as the
                    // error text.
                    if (statusCode == 401) {
                        textError.setText(mContext.getString(R.string.dialog_text_fail_sendpin));
                        showErrorSendpinAnim();
                    } else {
                        textError.setText(responseString);
                        showErrorSendpinAnim();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    PinIdentificationResponse pinIdentificationResponse = new Gson().fromJson(responseString, PinIdentificationResponse.class);

                    // The HTTP call can succeed while the meta code reports an error. Only 200
                    // stores pin_id and swaps in the pin step; otherwise the meta description
                    // stays on the phone step.
                    if (pinIdentificationResponse.getMeta().getCode() == 200) {
                        paramsPinDialog.add("pin_id", String.valueOf(pinIdentificationResponse.getData().getPinId()));

                        flag_dynamic = DynamicButtonFLag.LAYOUT_VALIDATE_DAILOG;
                        // Clears the phone layout so buildValidatePinUI can add the pin layout to
                        // the same frame.
                        rootFrame.removeAllViews();
                        buildValidatePinUI();
                        btnDynamic.setClickable(true);
                    } else {
                        loadingViewPad.setLoading(false);
                        textError.setText(pinIdentificationResponse.getMeta().getDescription());
                        showErrorSendpinAnim();
                        btnDynamic.setClickable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends everything gathered in paramsPinDialog plus the typed pin to pin/validate/; put
     * replaces any pin from an earlier attempt.
     */
    private void validatePin() { //Metodo para validar el pin
        btnDynamic.setClickable(false);
        loadingViewValidatePin.setText(mContext.getString(R.string.dialog_validing_pin));
        loadingViewValidatePin.setLoading(true);
        paramsPinDialog.put("pin", editPin.getText().toString());

        NPayRestClient.post(ApiType.INAPP, "pin/validate/", paramsPinDialog, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The listener hears about the failure before the error body is parsed. If the
                // body is not JSON, the catch skips only the error text.
                try {
                    btnDynamic.setClickable(true);
                    onIdentificationProcess.onFinishIdentification(false);
                    onIdentificationProcess.onError(statusCode, headers, responseString, throwable);
                    timer.cancel();
                    paramsPinDialog.remove("pin");
                    loadingViewValidatePin.setLoading(false);
                    HeaderResponse result = new Gson().fromJson(responseString, HeaderResponse.class);
                    textStatus.setText(result.getMeta().getDescription());
                    showErrorValidatePinAnim();
                    btnDynamic.setClickable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    btnDynamic.setClickable(true);
                    LogUtility.printRequestRest(responseString, paramsPinDialog);

                    HeaderResponse result = new Gson().fromJson(responseString, HeaderResponse.class);

                    // Only meta code 200 stores credentials, notifies success and closes the
                    // dialog. Any other code shows its description.
                    if (result.getMeta().getCode() == 200) {

                        new ElvetixTracker.Builder()
                                .MIC()
                                .createEvent();

                        // Copies the returned identity fields into a credential, which
                        // addCredentials stores as one row.
                        final NPayCredential credential = new NPayCredential();
                        credential.setMsisdn(result.getData().getMsisdn());
                        credential.setMobile_account_token(result.getData().getMobileAccountToken());
                        credential.setId_customer(result.getData().getIdCustomer());
                        credential.setUuid(result.getData().getUuid());
                        credential.setCountry_code(result.getData().getCountryCode());
                        credential.setId_carrier(result.getData().getIdCarrier());
                        credential.setRegister(String.valueOf(result.getData().getRegister()));

                        // The row is written before the listener hears of success, so the listener
                        // can read it straight away.
                        addCredentials(mContext, credential);

                        onIdentificationProcess.onFinishIdentification(true);
                        loadingViewValidatePin.setLoading(false);
                        // Stops SMS listening and the countdown before closing, since neither is
                        // needed once the pin is accepted.
                        SmsNPay.stopSmsNPayService(mContext);
                        timer.cancel();
                        dialog.cancel();
                        dialog.dismiss();
                    } else {
                        loadingViewValidatePin.setLoading(false);
                        textStatus.setText(result.getMeta().getDescription());
                        showErrorValidatePinAnim();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the continue button for the current step. It checks the typed number against the
     * selected country's limits and starts sendPin, or checks that a pin was typed and starts
     * validatePin.
     */
    private void pressButtonDynamic(DynamicButtonFLag type) {
        switch (type) {
            case LAYOUT_PHONE_DIALOG:
                // Before the countries arrive there is nothing to send.
                if (listCountries.isEmpty()) {
                    break;
                }

                String.valueOf(listCountries.get(indexCountrySelected).getICountryPrefix());
                int min_length_phone = listCountries.get(indexCountrySelected).getIMinLength();
                int max_length_phone = listCountries.get(indexCountrySelected).getIMaxLength();
                listCountries.get(indexCountrySelected).getVcCountryCode();

                int indexCarrier = indexCarrierSelected;
                // The carrier comes from indexCarrierSelected as last set by the carrier spinner.
                String carrier = listCarriers.get(indexCarrier).getVcCarrierIdentifier();

                // With min 8 and max 10, 7 or 11 characters show the format error, while 8 to 10
                // go on to pin/send/.
                if (editPhone.getText().length() < min_length_phone || editPhone.getText().length() > max_length_phone || editPhone.getText().length() == 0) {
                    textError.setText("Formato de numero invalido!");
                    showErrorSendpinAnim();
                } else {
                    // These values stay in paramsPinDialog, so pin/validate later carries the same
                    // key, number and carrier as pin/send. A retried press replaces them.
                    paramsPinDialog.put("sdk_key", Prefs.getString("sdk_key", null));
                    paramsPinDialog.put("msisdn", editPhone.getText().toString().trim());
                    paramsPinDialog.put("identifier_carrier", carrier);

                    String[] parameters = {carrier, editPhone.getText().toString().trim()};
                    sendPin(parameters);
                }

                break;

            case LAYOUT_VALIDATE_DAILOG:

                // An empty pin only shows a prompt, and no request is sent.
                if (TextUtils.isEmpty(editPin.getText().toString())) {
                    textStatus.setText("Porfavor introduzca su pin");
                } else {
                    validatePin();
                }

                break;

        }
    }

    @Override
    public void onClick(View v) {

        // Cancel tells the listener first, then stops the SMS service and the timer (null during
        // the phone step) and closes the dialog.
        if (btnCancel.getId() == v.getId()) {
            onIdentificationProcess.onCancel();
            SmsNPay.stopSmsNPayService(mContext);
            if (timer != null) {
                timer.cancel();
            }
            dialog.cancel();
            dialog.dismiss();
        } else if (btnDynamic.getId() == v.getId()) {
            pressButtonDynamic(flag_dynamic);
        }
    }

    //Show error animation textError
    private void showErrorSendpinAnim() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        textError.startAnimation(shake);
    }

    /**
     * Shakes textStatus, the pin step's message view; showErrorSendpinAnim shakes textError on the
     * phone step instead.
     */
    private void showErrorValidatePinAnim() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        textStatus.startAnimation(shake);
    }

    /**
     * Opens or creates npay.sqlite in private mode, inserts the seven fields by position and
     * closes it. The insert needs tbl_npay_credentials to have seven columns in this order, and
     * String.valueOf turns a null field into the text "null".
     */
    private void addCredentials(Context context, NPayCredential credentials) {
        SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        sampleDB.execSQL("INSERT INTO tbl_npay_credentials VALUES (? , ? , ? , ? , ? , ? , ?)", new Object[]{
                String.valueOf(credentials.getMsisdn()),
                String.valueOf(credentials.getMobile_account_token()),
                String.valueOf(credentials.getId_customer()),
                String.valueOf(credentials.getUuid()),
                String.valueOf(credentials.getCountry_code()),
                String.valueOf(credentials.getId_carrier()),
                String.valueOf(credentials.getRegister())});
        sampleDB.close();
    }
}
