/*
 * Decides whether a user may use a service and, if not, walks them through subscribing to it.
 * GrantBuilder.requestAccess asks for the quick subscription status of idService. An active,
 * pending or successful_renewal status calls onGrantOK; any other status calls onGrantFail and
 * then create. create fetches the recurring billing detail and shows one or two detail dialogs,
 * chosen by the double opt-in flag and the wifi state. After the user accepts, it subscribes
 * directly when a stored msisdn exists or the header read returns code 200, and otherwise through
 * SubscriptionProcess. Results reach the caller through onSubscriptionCreated, and getCredentials
 * reads the stored msisdn and customer id from the local database.
 */
package com.elvetix.npay.subscriptions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvetix.npay.NPay;
import com.elvetix.npay.R;
import com.elvetix.npay.dialogs.DialogCreateSubscription;
import com.elvetix.npay.dialogs.DialogDetailSubscription;
import com.elvetix.npay.dialogs.DialogGenericInfo;
import com.elvetix.npay.dialogs.DialogSubscribed;
import com.elvetix.npay.dialogs.OnDialogNPay;
import com.elvetix.npay.header.HeaderReader;
import com.elvetix.npay.header.OnReadHeaderResponse;
import com.elvetix.npay.interfaces.OnDetailRecurringBillingService;
import com.elvetix.npay.interfaces.OnQuickSubscriptionInfo;
import com.elvetix.npay.interfaces.OnSubscriptionCreated;
import com.elvetix.npay.models.credentials.NPayCredential;
import com.elvetix.npay.models.datasets.CheckSubscriptionResponse;
import com.elvetix.npay.models.datasets.DetailRecurringBillingResponse;
import com.elvetix.npay.models.datasets.HeaderResponse;
import com.elvetix.npay.models.datasets.SubscriptionCreatedResponse;
import com.elvetix.npay.tracker.ElvetixTracker;
import com.elvetix.npay.utils.Constants;
import com.elvetix.npay.utils.LogUtility;
import com.elvetix.npay.utils.NetworkUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Outer holder with no fields of its own: it groups the callback interface, the builder that runs
 * the flow, and the static credential reader that the builder's nested callbacks call by its plain
 * name.
 */
public class GrantProcess {
    /**
     * Callback for the access decision. Each check result or error handled in requestAccess leads
     * to exactly one of these two calls. The dialog accept and cancel events of the check lead to
     * neither.
     */
    public interface OnGrantAccess {
        /**
         * Called only when the reported subscription status matches active, pending or
         * successful_renewal, ignoring case. No subscription flow is started after it.
         */
        void onGrantOK();
        /**
         * Called for any other status and for a failed check request. For another status, create
         * runs right after this call, so the caller hears of the failure before any subscription
         * dialog appears.
         */
        void onGrantFail();
    }

    /**
     * Carries the four values that requestAccess and create need. The fields are set only in the
     * constructor, so every request made through one builder uses the same context, service id and
     * callbacks.
     */
    public static final class GrantBuilder {
        /**
         * Context used for the status request and handed to create, where it backs the dialogs,
         * the toasts, the wifi check and the credential database.
         */
        private Context mContext;
        /**
         * Service identifier sent to both the status check and create. If it is null or only
         * whitespace, create reports a 404 error instead of fetching details.
         */
        private String idService;
        /**
         * Receives the grant decision. It is called without a null check, so it must be non-null
         * before requestAccess runs.
         */
        private OnGrantAccess onGrantAccess;
        /**
         * Receives every outcome of the subscription flow: errors, dialog accept and cancel, the
         * created response and the final success dialog. It is called without a null check, so it
         * must be non-null when create runs.
         */
        private OnSubscriptionCreated onSubscriptionCreated;

        /**
         * Only stores the arguments; no request or dialog starts until requestAccess is called.
         */
        public GrantBuilder(Context context, String idService, OnGrantAccess onGrantAccess, OnSubscriptionCreated onSubscriptionCreated) {
            mContext = context;
            this.idService = idService;
            this.onGrantAccess = onGrantAccess;
            this.onSubscriptionCreated = onSubscriptionCreated;
        }

        /**
         * Starts the status check and returns at once with the builder. The grant decision comes
         * later through the callback given to the builder, not through the return value.
         */
        public GrantBuilder requestAccess() {
            // A fresh builder is made for each request. The anonymous callback closes over this
            // GrantBuilder, so its fields are read when the response arrives, not when the request
            // is sent.
            new NPay.NPayBuilder().getQuickSubscriptionInformation(mContext, idService, new OnQuickSubscriptionInfo() {
                @Override
                public void onFinishCheckResponse(CheckSubscriptionResponse result, String jsonResponse, String idSubscription, String subscriptionStatus) {
                    // The match ignores case, so "ACTIVE" or "Pending" also grants access. A
                    // status such as "inactive" falls to the else branch. subscriptionStatus must
                    // be non-null, because equalsIgnoreCase is called on it directly.
                    if (subscriptionStatus.equalsIgnoreCase("active") ||
                            subscriptionStatus.equalsIgnoreCase("pending") ||
                            subscriptionStatus.equalsIgnoreCase("successful_renewal")) {
                        // The CheckSubscriptionResponse, the raw JSON and the subscription id are
                        // not used here; only the status string decides the outcome.
                        onGrantAccess.onGrantOK();
                    } else {
                        // onGrantFail is called before create, so a caller that reacts to it runs
                        // before the detail request for the subscription flow is even sent.
                        onGrantAccess.onGrantFail();
                        // Passes the builder's own fields to create. Its parameters shadow these
                        // fields, and the nested callbacks there capture the parameter copies.
                        create(mContext, idService, onSubscriptionCreated);
                    }
                }

                // Accept events from the status check are ignored, so they neither grant access
                // nor start a subscription.
                @Override
                public void onDialogAccept() {

                }

                // Cancel events from the status check are likewise ignored and lead to no grant
                // callback.
                @Override
                public void onDialogCancel() {

                }

                // A failed status request ends the flow here. It does not call create, so no
                // subscription dialog is offered after a request error.
                @Override
                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Logs the status code and response body. The third argument is passed as
                    // null, so the throwable is not part of this log call.
                    LogUtility.printRequestRest(statusCode, responseString, null);
                    // Only onGrantFail is called here; onSubscriptionCreated hears nothing about a
                    // failed status request.
                    onGrantAccess.onGrantFail();
                }
            });
            // Returning the builder lets the caller chain calls; the grant outcome is delivered
            // only through the callbacks.
            return this;
        }

        /**
         * Runs the whole subscription flow for one service. It validates the id, fetches the
         * billing detail, chooses the dialog sequence from the double opt-in flag and the wifi
         * state, then picks a subscription route from the stored msisdn and the header read. All
         * results go to the onSubscriptionCreated parameter.
         */
        private void create(final Context context, final String idService, final OnSubscriptionCreated onSubscriptionCreated) {
            // The null case is tested on its own first, because the trim call below would throw on
            // a null id.
            if (idService == null) {
                // Reports a 404 status with null headers; the response string and the throwable
                // message are the same constant, so callers can read either one.
                onSubscriptionCreated.onError(404, null,
                        Constants.JSON_STATUS_404,
                        new Throwable(Constants.JSON_STATUS_404));
            } else {
                // A blank id is treated like a missing one: "   " trims to "", TextUtils.isEmpty
                // returns true, and the same 404 error is reported.
                if (TextUtils.isEmpty(idService.trim())) {
                    // Same error as the null case, so callers cannot tell a null id from a blank
                    // one by the arguments.
                    onSubscriptionCreated.onError(404, null,
                            Constants.JSON_STATUS_404,
                            new Throwable(Constants.JSON_STATUS_404));
                } else {
                    // Only a non-blank id reaches this request. Its reply arrives in getDetail on
                    // success or in onError on failure, and every later step of the flow is nested
                    // inside those callbacks.
                    new NPay.NPayBuilder().getDetailRecurringBillingService(idService, new OnDetailRecurringBillingService() {
                        // Chooses which dialog sequence to show from the fetched detail; the raw
                        // JSON is not used.
                        @Override
                        public void getDetail(DetailRecurringBillingResponse result, String jsonResponse) {
                            // This try covers reading the detail chain and building the first
                            // dialog. If an exception is thrown here, for example from a null in
                            // result.getData().getHubDetails(), it is only printed at the catch
                            // below and no callback reaches onSubscriptionCreated.
                            try {
                                // Only the exact value 1 counts as requiring double opt-in. For
                                // example, 0 or 2 both take the single detail dialog path in the
                                // final else branch.
                                if (result.getData().getHubDetails().getDoubleOptIn() == 1) {
                                    // With double opt-in and wifi on and connected, a single
                                    // detail dialog is shown. With double opt-in and no wifi, two
                                    // detail dialogs are shown one after the other, starting in
                                    // the else branch below.
                                    if (NetworkUtil.checkWifiOnAndConnected(context)) {
                                        //si requiere doble opt-in
                                        new DialogDetailSubscription.Builder(context, idService, false, true).onEvents(new OnDialogNPay() {
                                            // Errors raised by the detail dialog are forwarded
                                            // unchanged to the caller, with the same status code,
                                            // headers, body and throwable.
                                            @Override
                                            public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                onSubscriptionCreated.onError(statusCode, headers,
                                                        responseString, throwable);
                                            }

                                            // User accepted the detail dialog in the wifi case.
                                            // The caller is told first, then the route to
                                            // subscribe is chosen from the stored credentials.
                                            @Override
                                            public void onOK() {
                                                // Called before any subscription request, so the
                                                // caller learns of the accept even if the later
                                                // steps fail or show a toast.
                                                onSubscriptionCreated.onDialogAccept();

                                                //verificar si tienen datos en quick start
                                                if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                                    // Reached when the stored msisdn is non-empty.
                                                    // getCredentials fills an object with null fields
                                                    // when the table has no row, and TextUtils.isEmpty
                                                    // treats null as empty, so an empty table sends the
                                                    // flow to the header read in the else branch.
                                                    new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                        // A failed direct subscription only records a
                                                        // tracking event and shows a toast; no method of
                                                        // onSubscriptionCreated is called on this path.
                                                        @Override
                                                        public void OnSubscriptionError() {
                                                            // The tracking step has its own try, so a failure in
                                                            // reading credentials or building the event does not
                                                            // stop the toast below.
                                                            try {
                                                                // Each getCredentials call opens the database and
                                                                // runs the query again, so these two lines read the
                                                                // table twice.
                                                                String id_customer = getCredentials(context).getId_customer();
                                                                String msisdn = getCredentials(context).getMsisdn();
                                                                // Records a failed purchase of kind "subscription"
                                                                // for this service, customer and msisdn.
                                                                new ElvetixTracker.Builder()
                                                                        .purchaseUnsuccessfully("subscription", idService, id_customer, msisdn)
                                                                        .createEvent();
                                                            } catch (Exception ex) {
                                                                // A tracking failure is only printed; the flow
                                                                // continues to the toast.
                                                                ex.printStackTrace();
                                                            }
                                                            // Shown whether or not tracking succeeded, because
                                                            // it sits after the try and catch.
                                                            Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                        }

                                                        // Handles the reply of the direct subscription. Only
                                                        // code 200 is acted on; any other code ends the flow
                                                        // with no toast and no callback.
                                                        @Override
                                                        public void onSubscriptionSuccess(SubscriptionCreatedResponse result, String jsonResponse) {
                                                            // The meta code is checked before the data, so a
                                                            // non-200 reply never reaches the status and opt-in
                                                            // reads below.
                                                            if (result.getMeta().getCode() == 200) {
                                                                // An "active" status in a 200 reply, ignoring case,
                                                                // means the user was already subscribed. Only the
                                                                // duplicate toast is shown and the caller gets no
                                                                // created callback. Any other status counts as a new
                                                                // subscription.
                                                                if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                    //subscripcion duplicada
                                                                    Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    //notify to developer
                                                                    onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                    //Make Opt-In Process
                                                                    if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                        //Make OPTIn process
                                                                        if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                            // Reached when the reply's opt-in value matches
                                                                            // "TRUE", ignoring case, so "true" also matches.
                                                                            // This branch shows an information dialog with no
                                                                            // listener, so onDialogSuccessfulSubscription is not
                                                                            // called here.
                                                                            new DialogGenericInfo.Builder(
                                                                                    context,
                                                                                    context.getString(R.string.dialog_text_title_opt_in),
                                                                                    context.getString(R.string.dialog_text_opt_in)
                                                                            ).build();
                                                                        } else {
                                                                            //Show Default Dialog
                                                                            new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                // The caller hears of success only when the user
                                                                                // finishes the subscribed dialog. That comes after
                                                                                // onSubscriptionCreatedResponse, which was already
                                                                                // sent when the reply arrived.
                                                                                @Override
                                                                                public void onSuccessful() {
                                                                                    //notify to developer
                                                                                    onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                }
                                                                            }).build();
                                                                        }
                                                                    } else {
                                                                        // A null or empty opt-in value lands here.
                                                                        // TextUtils.isEmpty returns true for null, so the
                                                                        // check above is false for both. For example, optIn
                                                                        // null and optIn "false" both end at a
                                                                        // DialogSubscribed.
                                                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                            // Same success notice as the non-TRUE opt-in branch,
                                                                            // sent only after the subscribed dialog reports its
                                                                            // successful event.
                                                                            @Override
                                                                            public void onSuccessful() {
                                                                                //notify to developer
                                                                                onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                            }
                                                                        }).build();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }).doSubscription();
                                                } else {
                                                    //Obtener cabecera
                                                    new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                        // Handles the header read for a user with no stored
                                                        // msisdn. A 200 code leads to direct subscription,
                                                        // and any other code leads to SubscriptionProcess.
                                                        @Override
                                                        public void onFinishReadHeaderResponse(HeaderResponse result) {
                                                            // This try covers only the work done while this
                                                            // callback runs. An exception here is printed and
                                                            // nothing is reported to the caller.
                                                            try {
                                                                // A null header result ends the flow silently: no
                                                                // dialog, no toast and no callback, since there is
                                                                // no else branch.
                                                                if (result != null) {
                                                                    // Only code 200 leads to direct subscription; for
                                                                    // example, 403 or 500 goes to the
                                                                    // SubscriptionProcess branch below.
                                                                    if (result.getMeta().getCode() == 200) {
                                                                        //Make Subscription
                                                                        new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                                            // Failure after a successful header read is handled
                                                                            // the same way as for a stored msisdn: a tracking
                                                                            // event and a toast, with no error sent to the
                                                                            // caller.
                                                                            @Override
                                                                            public void OnSubscriptionError() {
                                                                                // Guarded separately so that a tracking error cannot
                                                                                // block the toast.
                                                                                try {
                                                                                    // When no credential row exists, these values are
                                                                                    // null and are passed to the tracker as they are.
                                                                                    String id_customer = getCredentials(context).getId_customer();
                                                                                    String msisdn = getCredentials(context).getMsisdn();
                                                                                    new ElvetixTracker.Builder()
                                                                                            .purchaseUnsuccessfully("subscription", idService, id_customer, msisdn)
                                                                                            .createEvent();
                                                                                } catch (Exception ex) {
                                                                                    // Tracking failures are only printed here.
                                                                                    ex.printStackTrace();
                                                                                }
                                                                                // The error toast is shown even if tracking threw.
                                                                                Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                            }

                                                                            // Success reply for the header-based subscription.
                                                                            // It follows the same code, status and opt-in rules
                                                                            // as the stored-msisdn route.
                                                                            @Override
                                                                            public void onSubscriptionSuccess(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                                // A non-200 meta code ends the flow here with no
                                                                                // feedback.
                                                                                if (result.getMeta().getCode() == 200) {
                                                                                    // A duplicate is recognised only by an "active"
                                                                                    // status inside a 200 reply.
                                                                                    if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                                        //subscripcion duplicada
                                                                                        Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                                    } else {
                                                                                        //notify to developer
                                                                                        onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                                        //Make Opt-In Process
                                                                                        if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                            //Make OPTIn process
                                                                                            if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                                // The opt-in information dialog has no listener, so
                                                                                                // the caller gets onSubscriptionCreatedResponse but
                                                                                                // no onDialogSuccessfulSubscription on this branch.
                                                                                                new DialogGenericInfo.Builder(
                                                                                                        context,
                                                                                                        context.getString(R.string.dialog_text_title_opt_in),
                                                                                                        context.getString(R.string.dialog_text_opt_in)
                                                                                                ).build();
                                                                                            } else {
                                                                                                //Show Default Dialog
                                                                                                new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                    // Fires once the user completes the subscribed
                                                                                                    // dialog shown when opt-in is present but not
                                                                                                    // "TRUE".
                                                                                                    @Override
                                                                                                    public void onSuccessful() {
                                                                                                        //notify to developer
                                                                                                        onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                    }
                                                                                                }).build();
                                                                                            }
                                                                                        } else {
                                                                                            // The opt-in value is null or empty, so the default
                                                                                            // subscribed dialog is shown.
                                                                                            new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                // The caller's success notice waits for this dialog
                                                                                                // event.
                                                                                                @Override
                                                                                                public void onSuccessful() {
                                                                                                    //notify to developer
                                                                                                    onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                }
                                                                                            }).build();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }).doSubscription();
                                                                    } else {
                                                                        //Ir a MIC
                                                                        new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                            // SubscriptionProcess is used when the header read
                                                                            // returned a non-200 code. Its cancel is passed to
                                                                            // the caller as a dialog cancel.
                                                                            @Override
                                                                            public void onCancel() {
                                                                                // Cancelling here is reported the same way as
                                                                                // cancelling the detail dialog, so the caller cannot
                                                                                // tell the two apart by the callback alone.
                                                                                onSubscriptionCreated.onDialogCancel();
                                                                            }

                                                                            // Replies from SubscriptionProcess follow the same
                                                                            // rules as the direct route: only 200 is handled,
                                                                            // "active" shows the duplicate toast, and other
                                                                            // statuses notify the caller and show an opt-in or
                                                                            // subscribed dialog.
                                                                            @Override
                                                                            public void onFinishSubscriptionResponse(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                                // A non-200 reply from SubscriptionProcess gets no
                                                                                // toast and no callback.
                                                                                if (result.getMeta().getCode() == 200) {
                                                                                    // A duplicate found through SubscriptionProcess
                                                                                    // shows only the toast, with no created callback.
                                                                                    if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                                        //subscripcion duplicada
                                                                                        Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                                    } else {
                                                                                        //notify to developer
                                                                                        onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                                        //Make Opt-In Process
                                                                                        if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                            //Make OPTIn process
                                                                                            if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                                // Opt-in "TRUE" from SubscriptionProcess shows the
                                                                                                // information dialog, and no success event is sent
                                                                                                // after it.
                                                                                                new DialogGenericInfo.Builder(
                                                                                                        context,
                                                                                                        context.getString(R.string.dialog_text_title_opt_in),
                                                                                                        context.getString(R.string.dialog_text_opt_in)
                                                                                                ).build();
                                                                                            } else {
                                                                                                //Show Default Dialog
                                                                                                new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                    // Success notice for the SubscriptionProcess route,
                                                                                                    // sent when the subscribed dialog reports success.
                                                                                                    @Override
                                                                                                    public void onSuccessful() {
                                                                                                        //notify to developer
                                                                                                        onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                    }
                                                                                                }).build();
                                                                                            }
                                                                                        } else {
                                                                                            // Empty or null opt-in from SubscriptionProcess
                                                                                            // shows the default subscribed dialog.
                                                                                            new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                @Override
                                                                                                public void onSuccessful() {
                                                                                                    //notify to developer
                                                                                                    onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                }
                                                                                            }).build();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            // An error from SubscriptionProcess is logged and
                                                                            // passed to onSubscriptionCreated.onError.
                                                                            @Override
                                                                            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                                LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC");
                                                                                onSubscriptionCreated.onError(statusCode, headers, responseString, throwable);
                                                                            }
                                                                        }).doProcessSubscription();
                                                                    }
                                                                }
                                                            } catch (Exception ex) {
                                                                // Exceptions thrown while handling the header result
                                                                // are printed, and the caller gets no error
                                                                // callback.
                                                                ex.printStackTrace();
                                                            }
                                                        }

                                                        // A failed header read takes the same
                                                        // SubscriptionProcess route as a non-200 header
                                                        // code, so network errors here do not end the flow.
                                                        @Override
                                                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                            // Ir a MIC
                                                            new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                // Cancel during SubscriptionProcess after a header
                                                                // error reaches the caller as onDialogCancel.
                                                                @Override
                                                                public void onCancel() {
                                                                    onSubscriptionCreated.onDialogCancel();
                                                                }

                                                                // Reply handling matches the non-200 header branch
                                                                // above.
                                                                @Override
                                                                public void onFinishSubscriptionResponse(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                    // Only a 200 meta code is handled; other codes end
                                                                    // silently.
                                                                    if (result.getMeta().getCode() == 200) {
                                                                        // An "active" status marks a duplicate and stops
                                                                        // before any caller notice.
                                                                        if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                            //subscripcion duplicada
                                                                            Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                        } else {
                                                                            //notify to developer
                                                                            onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                            //Make Opt-In Process
                                                                            if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                //Make OPTIn process
                                                                                if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                    // The information dialog for opt-in "TRUE" has no
                                                                                    // event listener, so the flow ends when it is built.
                                                                                    new DialogGenericInfo.Builder(
                                                                                            context,
                                                                                            context.getString(R.string.dialog_text_title_opt_in),
                                                                                            context.getString(R.string.dialog_text_opt_in)
                                                                                    ).build();
                                                                                } else {
                                                                                    //Show Default Dialog
                                                                                    new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                        // Caller success notice for the header-error route,
                                                                                        // sent after the subscribed dialog.
                                                                                        @Override
                                                                                        public void onSuccessful() {
                                                                                            //notify to developer
                                                                                            onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                        }
                                                                                    }).build();
                                                                                }
                                                                            } else {
                                                                                // The default subscribed dialog is shown when the
                                                                                // opt-in value is null or empty.
                                                                                new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                    @Override
                                                                                    public void onSuccessful() {
                                                                                        //notify to developer
                                                                                        onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                    }
                                                                                }).build();
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                                // This error handler is the same as the one in the
                                                                // non-200 header branch: the fixed message is
                                                                // logged, then the error is forwarded.
                                                                @Override
                                                                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                    // The logged text is fixed, and the status and body
                                                                    // are not logged here; they reach the caller only
                                                                    // through the call below.
                                                                    LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC");
                                                                    // The SubscriptionProcess error values are forwarded
                                                                    // to the caller unchanged.
                                                                    onSubscriptionCreated.onError(statusCode, headers, responseString, throwable);
                                                                }
                                                            }).doProcessSubscription();
                                                        }
                                                    }).readHeader();
                                                }
                                            }

                                            // Cancelling the single detail dialog in the wifi case
                                            // ends the flow with onDialogCancel and no
                                            // subscription attempt.
                                            @Override
                                            public void onCancel() {
                                                // No request was made on this path, so the cancel is
                                                // the only notice the caller gets.
                                                onSubscriptionCreated.onDialogCancel();
                                            }
                                        }).build();
                                    } else {
                                        //si requiere doble opt-in pero el wifi no está conectado
                                        new DialogDetailSubscription.Builder(context, idService, true, true).onEvents(new OnDialogNPay() {
                                            // Without wifi, the first detail dialog is built with
                                            // its first flag true. Accepting it does not notify
                                            // the caller; it only opens a second detail dialog
                                            // with that flag false.
                                            @Override
                                            public void onOK() {
                                                // This second dialog has the same flags as the wifi
                                                // case, and from here the flow repeats the wifi
                                                // branch: accept, then choose the route by stored
                                                // msisdn or header read.
                                                new DialogDetailSubscription.Builder(context, idService, false, true).onEvents(new OnDialogNPay() {
                                                    // Errors from the second dialog are forwarded
                                                    // unchanged, just like errors from the first.
                                                    @Override
                                                    public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                        onSubscriptionCreated.onError(statusCode, headers,
                                                                responseString, throwable);
                                                    }

                                                    // The accept on the second dialog is the one that
                                                    // counts: onDialogAccept is called here, not when
                                                    // the first dialog is accepted.
                                                    @Override
                                                    public void onOK() {
                                                        // Told to the caller before the route is chosen, so
                                                        // it comes before any subscription reply.
                                                        onSubscriptionCreated.onDialogAccept();

                                                        //verificar si tienen datos en quick start
                                                        if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                                            // Stored msisdn present, so direct subscription is
                                                            // used, just as in the wifi case.
                                                            new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                                // Failure shows the error toast and logs a tracking
                                                                // event; onSubscriptionCreated is not called.
                                                                @Override
                                                                public void OnSubscriptionError() {
                                                                    // The tracking call is isolated so that its failure
                                                                    // cannot skip the toast.
                                                                    try {
                                                                        // Reads the stored customer id; the value is null if
                                                                        // the credentials table has no row.
                                                                        String id_customer = getCredentials(context).getId_customer();
                                                                        String msisdn = getCredentials(context).getMsisdn();
                                                                        // Sends the failed-purchase event for this service.
                                                                        new ElvetixTracker.Builder()
                                                                                .purchaseUnsuccessfully("subscription", idService, id_customer, msisdn)
                                                                                .createEvent();
                                                                    } catch (Exception ex) {
                                                                        // Tracking exceptions are printed only.
                                                                        ex.printStackTrace();
                                                                    }
                                                                    // The user always sees this toast on a failed direct
                                                                    // subscription.
                                                                    Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                }

                                                                // Success reply for the no-wifi, stored-msisdn
                                                                // route.
                                                                @Override
                                                                public void onSubscriptionSuccess(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                    // Non-200 replies end the flow silently.
                                                                    if (result.getMeta().getCode() == 200) {
                                                                        // "active" in a 200 reply means an existing
                                                                        // subscription; the duplicate toast is the only
                                                                        // result.
                                                                        if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                            //subscripcion duplicada
                                                                            Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                        } else {
                                                                            //notify to developer
                                                                            onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                            //Make Opt-In Process
                                                                            if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                //Make OPTIn process
                                                                                if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                    // Opt-in "TRUE" shows an information dialog with no
                                                                                    // listener, so there is no final success callback.
                                                                                    new DialogGenericInfo.Builder(
                                                                                            context,
                                                                                            context.getString(R.string.dialog_text_title_opt_in),
                                                                                            context.getString(R.string.dialog_text_opt_in)
                                                                                    ).build();
                                                                                } else {
                                                                                    //Show Default Dialog
                                                                                    new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                        // The caller is notified after the user completes
                                                                                        // the subscribed dialog.
                                                                                        @Override
                                                                                        public void onSuccessful() {
                                                                                            //notify to developer
                                                                                            onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                        }
                                                                                    }).build();
                                                                                }
                                                                            } else {
                                                                                // Opt-in missing or empty, so the default subscribed
                                                                                // dialog is shown.
                                                                                new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                    // Success notice sent on the dialog's event.
                                                                                    @Override
                                                                                    public void onSuccessful() {
                                                                                        //notify to developer
                                                                                        onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                    }
                                                                                }).build();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }).doSubscription();
                                                        } else {
                                                            //Obtener cabecera
                                                            new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                                // Header result in the no-wifi route; the branching
                                                                // matches the wifi route's header handling.
                                                                @Override
                                                                public void onFinishReadHeaderResponse(HeaderResponse result) {
                                                                    // Exceptions raised while handling this result are
                                                                    // caught and printed below.
                                                                    try {
                                                                        // A null result ends the flow with no feedback.
                                                                        if (result != null) {
                                                                            // A 200 code subscribes directly; any other code
                                                                            // uses SubscriptionProcess.
                                                                            if (result.getMeta().getCode() == 200) {
                                                                                //Make Subscription
                                                                                new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                                                    // Failed subscription: tracking plus a toast, and no
                                                                                    // caller callback.
                                                                                    @Override
                                                                                    public void OnSubscriptionError() {
                                                                                        // Keeps the toast independent of tracking errors.
                                                                                        try {
                                                                                            // Credential reads here can return null fields when
                                                                                            // the table has no row.
                                                                                            String id_customer = getCredentials(context).getId_customer();
                                                                                            String msisdn = getCredentials(context).getMsisdn();
                                                                                            // Failed-purchase tracking for this service id.
                                                                                            new ElvetixTracker.Builder()
                                                                                                    .purchaseUnsuccessfully("subscription", idService, id_customer, msisdn)
                                                                                                    .createEvent();
                                                                                        } catch (Exception ex) {
                                                                                            // Printed only.
                                                                                            ex.printStackTrace();
                                                                                        }
                                                                                        // Shown after the tracking attempt, whatever its
                                                                                        // outcome.
                                                                                        Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                                    }

                                                                                    // Same reply rules as every other direct
                                                                                    // subscription route.
                                                                                    @Override
                                                                                    public void onSubscriptionSuccess(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                                        // Code check first; other codes produce nothing.
                                                                                        if (result.getMeta().getCode() == 200) {
                                                                                            // Duplicate detected by an "active" status.
                                                                                            if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                                                //subscripcion duplicada
                                                                                                Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                                            } else {
                                                                                                //notify to developer
                                                                                                onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                                                //Make Opt-In Process
                                                                                                if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                                    //Make OPTIn process
                                                                                                    if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                                        // "TRUE" opt-in shows the information dialog only.
                                                                                                        new DialogGenericInfo.Builder(
                                                                                                                context,
                                                                                                                context.getString(R.string.dialog_text_title_opt_in),
                                                                                                                context.getString(R.string.dialog_text_opt_in)
                                                                                                        ).build();
                                                                                                    } else {
                                                                                                        //Show Default Dialog
                                                                                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                            // Success reported once the subscribed dialog fires.
                                                                                                            @Override
                                                                                                            public void onSuccessful() {
                                                                                                                //notify to developer
                                                                                                                onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                            }
                                                                                                        }).build();
                                                                                                    }
                                                                                                } else {
                                                                                                    // Default subscribed dialog for a null or empty
                                                                                                    // opt-in.
                                                                                                    new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                        // Caller notice tied to the dialog event.
                                                                                                        @Override
                                                                                                        public void onSuccessful() {
                                                                                                            //notify to developer
                                                                                                            onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                        }
                                                                                                    }).build();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }).doSubscription();
                                                                            } else {
                                                                                //Ir a MIC
                                                                                new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                                    // SubscriptionProcess after a non-200 header code in
                                                                                    // the no-wifi route; cancel maps to onDialogCancel.
                                                                                    @Override
                                                                                    public void onCancel() {
                                                                                        // Forwarded as a dialog cancel.
                                                                                        onSubscriptionCreated.onDialogCancel();
                                                                                    }

                                                                                    // Reply rules match the other SubscriptionProcess
                                                                                    // handlers.
                                                                                    @Override
                                                                                    public void onFinishSubscriptionResponse(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                                        // Only 200 replies are handled.
                                                                                        if (result.getMeta().getCode() == 200) {
                                                                                            // "active" means duplicate: toast only.
                                                                                            if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                                                //subscripcion duplicada
                                                                                                Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                                            } else {
                                                                                                //notify to developer
                                                                                                onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                                                //Make Opt-In Process
                                                                                                if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                                    //Make OPTIn process
                                                                                                    if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                                        // Information dialog for "TRUE" opt-in, with no
                                                                                                        // success event.
                                                                                                        new DialogGenericInfo.Builder(
                                                                                                                context,
                                                                                                                context.getString(R.string.dialog_text_title_opt_in),
                                                                                                                context.getString(R.string.dialog_text_opt_in)
                                                                                                        ).build();
                                                                                                    } else {
                                                                                                        //Show Default Dialog
                                                                                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                            // Fires when the subscribed dialog completes.
                                                                                                            @Override
                                                                                                            public void onSuccessful() {
                                                                                                                // The caller's final success notice on this route.
                                                                                                                onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                            }
                                                                                                        }).build();
                                                                                                    }
                                                                                                } else {
                                                                                                    // Null or empty opt-in shows the default subscribed
                                                                                                    // dialog.
                                                                                                    new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                        // Success notice on its event.
                                                                                                        @Override
                                                                                                        public void onSuccessful() {
                                                                                                            //notify to developer
                                                                                                            onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                        }
                                                                                                    }).build();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    // Errors from SubscriptionProcess in this branch end
                                                                                    // the flow.
                                                                                    @Override
                                                                                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                                        // This SubscriptionProcess error is logged and passed
                                                                                        // to the caller.
                                                                                        LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC");
                                                                                        // Values are passed through unchanged.
                                                                                        onSubscriptionCreated.onError(statusCode, headers, responseString, throwable);
                                                                                    }
                                                                                }).doProcessSubscription();
                                                                            }
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        // Printed; the caller gets no error on an exception
                                                                        // while handling the header result.
                                                                        ex.printStackTrace();
                                                                    }
                                                                }

                                                                // A failed header read in the no-wifi route also
                                                                // goes to SubscriptionProcess instead of reporting
                                                                // the error.
                                                                @Override
                                                                public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                    // Ir a MIC
                                                                    new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                        // Cancel from SubscriptionProcess reaches the caller
                                                                        // as a dialog cancel.
                                                                        @Override
                                                                        public void onCancel() {
                                                                            // Same callback as the detail dialog cancel.
                                                                            onSubscriptionCreated.onDialogCancel();
                                                                        }

                                                                        // Reply handling for the header-error route without
                                                                        // wifi.
                                                                        @Override
                                                                        public void onFinishSubscriptionResponse(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                            // Other codes are dropped without notice.
                                                                            if (result.getMeta().getCode() == 200) {
                                                                                // Duplicate subscription shows only the toast.
                                                                                if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                                    //subscripcion duplicada
                                                                                    Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                                } else {
                                                                                    //notify to developer
                                                                                    onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                                    //Make Opt-In Process
                                                                                    if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                        //Make OPTIn process
                                                                                        if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                            // Opt-in "TRUE" shows the information dialog and
                                                                                            // ends the flow.
                                                                                            new DialogGenericInfo.Builder(
                                                                                                    context,
                                                                                                    context.getString(R.string.dialog_text_title_opt_in),
                                                                                                    context.getString(R.string.dialog_text_opt_in)
                                                                                            ).build();
                                                                                        } else {
                                                                                            //Show Default Dialog
                                                                                            new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                // Caller is told of success after this dialog event.
                                                                                                @Override
                                                                                                public void onSuccessful() {
                                                                                                    //notify to developer
                                                                                                    onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                }
                                                                                            }).build();
                                                                                        }
                                                                                    } else {
                                                                                        // Default subscribed dialog when opt-in is null or
                                                                                        // empty.
                                                                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                            // Success notice sent on the dialog event.
                                                                                            @Override
                                                                                            public void onSuccessful() {
                                                                                                //notify to developer
                                                                                                onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                            }
                                                                                        }).build();
                                                                                    }
                                                                                }
                                                                            }
                                                                        }

                                                                        // Error from SubscriptionProcess: fixed log line,
                                                                        // then forwarded.
                                                                        @Override
                                                                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                            // The log message is constant and does not include
                                                                            // the status or body.
                                                                            LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC");
                                                                            // Forwarded unchanged to the caller.
                                                                            onSubscriptionCreated.onError(statusCode, headers, responseString, throwable);
                                                                        }
                                                                    }).doProcessSubscription();
                                                                }
                                                            }).readHeader();
                                                        }
                                                    }

                                                    // Cancelling the second detail dialog ends the flow
                                                    // with onDialogCancel.
                                                    @Override
                                                    public void onCancel() {
                                                        // No subscription was attempted, so this is the only
                                                        // notice.
                                                        onSubscriptionCreated.onDialogCancel();
                                                    }
                                                }).build();
                                            }

                                            // Cancelling the first no-wifi dialog also ends the
                                            // flow; the second dialog is never shown.
                                            @Override
                                            public void onCancel() {
                                                // Reported the same way as a cancel on the second
                                                // dialog.
                                                onSubscriptionCreated.onDialogCancel();
                                            }

                                            // Errors from the first no-wifi dialog are forwarded
                                            // the same way as those from the second.
                                            @Override
                                            public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                // Status, headers, body and throwable pass through
                                                // as they are.
                                                onSubscriptionCreated.onError(statusCode, headers,
                                                        responseString, throwable);
                                            }
                                        }).build();
                                    }
                                } else {
                                    //Si no requiere doble opt-in
                                    new DialogDetailSubscription.Builder(context, idService, false, true).onEvents(new OnDialogNPay() {
                                        // Path for services without double opt-in (flag not 1):
                                        // one detail dialog, whatever the wifi state. Errors are
                                        // forwarded unchanged.
                                        @Override
                                        public void onErrorResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            // Same forwarding as the double opt-in dialogs.
                                            onSubscriptionCreated.onError(statusCode, headers,
                                                    responseString, throwable);
                                        }

                                        // Accepting the single dialog starts the same route choice
                                        // as in the double opt-in branches.
                                        @Override
                                        public void onOK() {
                                            // The caller is told of the accept before the route is
                                            // chosen.
                                            onSubscriptionCreated.onDialogAccept();

                                            //verificar si tienen datos en quick start
                                            if (!TextUtils.isEmpty(getCredentials(context).getMsisdn())) {
                                                // Stored msisdn present: subscribe directly.
                                                new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                    // Failure records a tracking event and shows a
                                                    // toast; onSubscriptionCreated is not called.
                                                    @Override
                                                    public void OnSubscriptionError() {
                                                        // Tracking is isolated from the toast.
                                                        try {
                                                            // The customer id comes from the first credentials
                                                            // row, or null if there is none.
                                                            String id_customer = getCredentials(context).getId_customer();
                                                            String msisdn = getCredentials(context).getMsisdn();
                                                            // Failed-purchase event for this service.
                                                            new ElvetixTracker.Builder()
                                                                    .purchaseUnsuccessfully("subscription", idService, id_customer, msisdn)
                                                                    .createEvent();
                                                        } catch (Exception ex) {
                                                            // Printed only.
                                                            ex.printStackTrace();
                                                        }
                                                        // The error toast is shown in every failure case on
                                                        // this path.
                                                        Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                    }

                                                    // Success reply handling without double opt-in.
                                                    @Override
                                                    public void onSubscriptionSuccess(SubscriptionCreatedResponse result, String jsonResponse) {
                                                        // Non-200 codes end silently.
                                                        if (result.getMeta().getCode() == 200) {
                                                            // "active" signals a duplicate; only the toast
                                                            // follows.
                                                            if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                //subscripcion duplicada
                                                                Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                            } else {
                                                                //notify to developer
                                                                onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                //Make Opt-In Process
                                                                if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                    //Make OPTIn process
                                                                    if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                        // Opt-in "TRUE" shows the information dialog with no
                                                                        // final callback.
                                                                        new DialogGenericInfo.Builder(
                                                                                context,
                                                                                context.getString(R.string.dialog_text_title_opt_in),
                                                                                context.getString(R.string.dialog_text_opt_in)
                                                                        ).build();
                                                                    } else {
                                                                        //Show Default Dialog
                                                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                            // Success reported when the subscribed dialog
                                                                            // completes.
                                                                            @Override
                                                                            public void onSuccessful() {
                                                                                //notify to developer
                                                                                onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                            }
                                                                        }).build();
                                                                    }
                                                                } else {
                                                                    // Default subscribed dialog for a null or empty
                                                                    // opt-in.
                                                                    new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                        // Caller notice on the dialog event.
                                                                        @Override
                                                                        public void onSuccessful() {
                                                                            //notify to developer
                                                                            onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                        }
                                                                    }).build();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }).doSubscription();
                                            } else {
                                                //Obtener cabecera
                                                new HeaderReader.Builder(context, new OnReadHeaderResponse() {
                                                    // Header result when no msisdn is stored and double
                                                    // opt-in is off.
                                                    @Override
                                                    public void onFinishReadHeaderResponse(HeaderResponse result) {
                                                        // Exceptions in handling are printed at the catch
                                                        // below.
                                                        try {
                                                            // A null result produces no feedback at all.
                                                            if (result != null) {
                                                                // A 200 code subscribes directly; other codes use
                                                                // SubscriptionProcess.
                                                                if (result.getMeta().getCode() == 200) {
                                                                    //Make Subscription
                                                                    new DialogCreateSubscription.Builder(context, idService, new DialogCreateSubscription.OnDoSubscription() {
                                                                        // Failure after a good header read: tracking and a
                                                                        // toast.
                                                                        @Override
                                                                        public void OnSubscriptionError() {
                                                                            // Tracking guarded separately.
                                                                            try {
                                                                                // May be null when no credential row exists.
                                                                                String id_customer = getCredentials(context).getId_customer();
                                                                                String msisdn = getCredentials(context).getMsisdn();
                                                                                // Sends the failed-purchase event.
                                                                                new ElvetixTracker.Builder()
                                                                                        .purchaseUnsuccessfully("subscription", idService, id_customer, msisdn)
                                                                                        .createEvent();
                                                                            } catch (Exception ex) {
                                                                                // Printed only.
                                                                                ex.printStackTrace();
                                                                            }
                                                                            // Toast shown regardless of the tracking result.
                                                                            Toast.makeText(context, context.getString(R.string.error_create_subscription), Toast.LENGTH_LONG).show();
                                                                        }

                                                                        // Reply rules match the other direct routes.
                                                                        @Override
                                                                        public void onSubscriptionSuccess(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                            // Code check before data reads.
                                                                            if (result.getMeta().getCode() == 200) {
                                                                                // Duplicate shows only a toast.
                                                                                if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                                    //subscripcion duplicada
                                                                                    Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                                } else {
                                                                                    //notify to developer
                                                                                    onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                                    //Make Opt-In Process
                                                                                    if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                        //Make OPTIn process
                                                                                        if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                            // Information dialog for "TRUE" opt-in.
                                                                                            new DialogGenericInfo.Builder(
                                                                                                    context,
                                                                                                    context.getString(R.string.dialog_text_title_opt_in),
                                                                                                    context.getString(R.string.dialog_text_opt_in)
                                                                                            ).build();
                                                                                        } else {
                                                                                            //Show Default Dialog
                                                                                            new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                // Success notice on the dialog event.
                                                                                                @Override
                                                                                                public void onSuccessful() {
                                                                                                    //notify to developer
                                                                                                    onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                }
                                                                                            }).build();
                                                                                        }
                                                                                    } else {
                                                                                        // Default subscribed dialog.
                                                                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                            // Caller notified when the dialog fires.
                                                                                            @Override
                                                                                            public void onSuccessful() {
                                                                                                //notify to developer
                                                                                                onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                            }
                                                                                        }).build();
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }).doSubscription();
                                                                } else {
                                                                    //Ir a MIC
                                                                    new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                                        // SubscriptionProcess after a non-200 header code
                                                                        // without double opt-in; cancel becomes
                                                                        // onDialogCancel.
                                                                        @Override
                                                                        public void onCancel() {
                                                                            // Same cancel callback as elsewhere.
                                                                            onSubscriptionCreated.onDialogCancel();
                                                                        }

                                                                        // Same reply rules as the other SubscriptionProcess
                                                                        // handlers.
                                                                        @Override
                                                                        public void onFinishSubscriptionResponse(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                            // Only 200 is handled.
                                                                            if (result.getMeta().getCode() == 200) {
                                                                                // "active" leads to the duplicate toast.
                                                                                if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                                    //subscripcion duplicada
                                                                                    Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                                } else {
                                                                                    //notify to developer
                                                                                    onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                                    //Make Opt-In Process
                                                                                    if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                                        //Make OPTIn process
                                                                                        if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                            // Information dialog for "TRUE" opt-in, with no
                                                                                            // success event.
                                                                                            new DialogGenericInfo.Builder(
                                                                                                    context,
                                                                                                    context.getString(R.string.dialog_text_title_opt_in),
                                                                                                    context.getString(R.string.dialog_text_opt_in)
                                                                                            ).build();
                                                                                        } else {
                                                                                            //Show Default Dialog
                                                                                            new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                                // Fires when the subscribed dialog completes.
                                                                                                @Override
                                                                                                public void onSuccessful() {
                                                                                                    // The caller's success notice.
                                                                                                    onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                                }
                                                                                            }).build();
                                                                                        }
                                                                                    } else {
                                                                                        // Default subscribed dialog.
                                                                                        new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                            // Success notice on its event.
                                                                                            @Override
                                                                                            public void onSuccessful() {
                                                                                                //notify to developer
                                                                                                onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                            }
                                                                                        }).build();
                                                                                    }
                                                                                }
                                                                            }
                                                                        }

                                                                        // SubscriptionProcess errors end the flow for this
                                                                        // branch.
                                                                        @Override
                                                                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                            // This error is logged and passed to the caller.
                                                                            LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC");
                                                                            // Forwarded unchanged.
                                                                            onSubscriptionCreated.onError(statusCode, headers, responseString, throwable);
                                                                        }
                                                                    }).doProcessSubscription();
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            // Printed; the caller is not told.
                                                            ex.printStackTrace();
                                                        }
                                                    }

                                                    // A header-read error goes straight to
                                                    // SubscriptionProcess instead of being reported.
                                                    @Override
                                                    public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                        // Ir a MIC
                                                        new SubscriptionProcess(context, idService, new OnSubscriptionProcess() {
                                                            // Cancel reaches the caller as onDialogCancel.
                                                            @Override
                                                            public void onCancel() {
                                                                // Same callback as a detail dialog cancel.
                                                                onSubscriptionCreated.onDialogCancel();
                                                            }

                                                            // Reply handling for the header-error route without
                                                            // double opt-in.
                                                            @Override
                                                            public void onFinishSubscriptionResponse(SubscriptionCreatedResponse result, String jsonResponse) {
                                                                // Other codes produce no feedback.
                                                                if (result.getMeta().getCode() == 200) {
                                                                    // Duplicate shows only a toast.
                                                                    if (result.getData().getStatus().equalsIgnoreCase("active")) {
                                                                        //subscripcion duplicada
                                                                        Toast.makeText(context, context.getString(R.string.duplicate_subscription), Toast.LENGTH_LONG).show();
                                                                    } else {
                                                                        //notify to developer
                                                                        onSubscriptionCreated.onSubscriptionCreatedResponse(result, jsonResponse);

                                                                        //Make Opt-In Process
                                                                        if (!TextUtils.isEmpty(result.getData().getOptIn()) && result.getData().getOptIn() != null) {
                                                                            //Make OPTIn process
                                                                            if (result.getData().getOptIn().equalsIgnoreCase("TRUE")) {
                                                                                // Information dialog for "TRUE" opt-in ends the
                                                                                // flow.
                                                                                new DialogGenericInfo.Builder(
                                                                                        context,
                                                                                        context.getString(R.string.dialog_text_title_opt_in),
                                                                                        context.getString(R.string.dialog_text_opt_in)
                                                                                ).build();
                                                                            } else {
                                                                                //Show Default Dialog
                                                                                new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                    // Success notice after this dialog event.
                                                                                    @Override
                                                                                    public void onSuccessful() {
                                                                                        //notify to developer
                                                                                        onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                    }
                                                                                }).build();
                                                                            }
                                                                        } else {
                                                                            // Default subscribed dialog for a missing opt-in.
                                                                            new DialogSubscribed.Builder(context, idService).onEvents(new DialogSubscribed.OnDialogSuccessfulSubscription() {
                                                                                // Caller told on the dialog event.
                                                                                @Override
                                                                                public void onSuccessful() {
                                                                                    //notify to developer
                                                                                    onSubscriptionCreated.onDialogSuccessfulSubscription();
                                                                                }
                                                                            }).build();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // Logs the fixed message, then forwards.
                                                            @Override
                                                            public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                // A constant message without the status or body.
                                                                LogUtility.printGenericError("Ocurrio un error al tratar de crear la suscripcion mediante MIC");
                                                                // Error values passed through unchanged.
                                                                onSubscriptionCreated.onError(statusCode, headers, responseString, throwable);
                                                            }
                                                        }).doProcessSubscription();
                                                    }
                                                }).readHeader();
                                            }
                                        }

                                        // Cancelling the only detail dialog ends the flow.
                                        @Override
                                        public void onCancel() {
                                            // Reported as a dialog cancel.
                                            onSubscriptionCreated.onDialogCancel();
                                        }
                                    }).build();
                                }
                            } catch (Exception ex) {
                                // Exceptions from reading the detail or building the first dialog
                                // are only printed, and the caller gets no error callback.
                                ex.printStackTrace();
                            }
                        }

                        // A failed detail request ends create before any dialog is shown.
                        @Override
                        public void onError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // The caller receives the request's status, headers, body and
                            // throwable unchanged.
                            onSubscriptionCreated.onError(statusCode, headers,
                                    responseString, throwable);
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the first row of the local credentials table into a new credential object. It returns
     * null only when the query gives no cursor; an empty table gives an object with every field
     * null.
     */
    private static NPayCredential getCredentials(Context context) {
        // Opens the private database, creating it if it does not exist yet. If the table is
        // missing, the query below throws to the caller.
        SQLiteDatabase sampleDB = context.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        // LIMIT 1 means at most one row is read. The column order here fixes the indexes 0 to 6
        // used below.
        String query = "SELECT msisdn, mobile_account_token, id_customer, uuid, country_code, id_carrier, register FROM tbl_npay_credentials LIMIT 1";
        // Stays null if rawQuery returns no cursor.
        NPayCredential credentials =null;
        // No selection arguments are needed, because the query is a fixed string.
        Cursor c = sampleDB.rawQuery(query, null);
        // When the cursor is null, no object is created and null is returned.
        if (c != null) {
            // The object is created before moveToFirst, so even a table with no rows yields a
            // non-null credential whose fields are all null.
            credentials = new NPayCredential();
            // moveToFirst returns false on an empty result, which skips the copy loop.
            if (c.moveToFirst()) {
                // With LIMIT 1 the body runs at most once, so the fields come from a single row.
                do {
                    // Index 0 is msisdn, the value create tests to choose between direct
                    // subscription and the header read.
                    credentials.setMsisdn(c.getString(0));
                    // Index 1 is mobile_account_token.
                    credentials.setMobile_account_token(c.getString(1));
                    // Index 2 is id_customer, which the failure tracking reads.
                    credentials.setId_customer(c.getString(2));
                    // Index 3 is uuid.
                    credentials.setUuid(c.getString(3));
                    // Index 4 is country_code.
                    credentials.setCountry_code(c.getString(4));

                    // Index 5 is id_carrier.
                    credentials.setId_carrier(c.getString(5));
                    // Index 6 is register, the last selected column.
                    credentials.setRegister(c.getString(6));
                } while (c.moveToNext());
            }
        }
        // The database is closed before returning, so each call opens and closes it again.
        sampleDB.close();
        // Callers that dereference the result without a null check depend on rawQuery returning a
        // cursor.
        return credentials;
    }
}
