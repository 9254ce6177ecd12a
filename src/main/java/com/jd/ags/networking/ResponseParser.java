/*
 * Turns JSON reply strings into typed models with Gson, checking each one for a server error
 * first. Every typed parse method runs parseIntoError on the raw string and maps it to its target
 * class only when that check returns false, so an error reply or malformed JSON yields null.
 * parseIntoError also shows the error text to the user. It uses an alert dialog when an Activity
 * was supplied and dialogs are enabled, and otherwise an optional TextView. Callers set the
 * display target, the dialog flag and the OK listener before parsing, since each parse reads them
 * at that moment.
 */
package com.jd.ags.networking;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jd.ags.model.BookCDModelSync;
import com.jd.ags.model.CountryModelSync;
import com.jd.ags.model.FeedbackModelSync;
import com.jd.ags.model.GetBlogsModel;
import com.jd.ags.model.GetCartModel;
import com.jd.ags.model.GetGalleriesModel;
import com.jd.ags.model.GetOrdersModel;
import com.jd.ags.model.LoginModel;
import com.jd.ags.model.MessageModel;
import com.jd.ags.model.RemoveCartModel;
import com.jd.ags.model.SIgnupModel;
import com.jd.ags.model.StateModelSync;
import com.jd.ags.model.WorkshopModelSync;
import com.jd.ags.utils.ui.AlertDialogMessage;

public class ResponseParser {

    private Context context;
    /**
     * Null when the parser is built from a plain Context, which rules out dialogs and leaves only
     * the TextView path for errors.
     */
    private Activity activity;
    /**
     * Used by parseIntoError and the message-model methods, while each typed parse method creates
     * its own local Gson instead.
     */
    private Gson gson;
    private boolean isToSwitchActivity = true;
    private TextView txtErrorMsg;
    /**
     * Dialogs are shown only while this is true and an Activity is present.
     */
    private boolean isToShowErrorDailog = true;
    private AlertDialogMessage alertDialogMessage;
    private AlertDialogMessage.AlertDialogOkListener alertDialogListener;

    /**
     * Without an Activity, errors can only be shown through a TextView supplied with
     * setTxtErrorMsg.
     */
    public ResponseParser(Context context) {
        this.context = context;
        gson = new Gson();
        alertDialogMessage = new AlertDialogMessage();
    }

    /**
     * Keeps the Activity for dialogs, and stores its application context rather than the Activity
     * itself as the context.
     */
    public ResponseParser(android.app.Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        gson = new Gson();
        alertDialogMessage = new AlertDialogMessage();
    }

    public boolean isToSwitchActivity() {
        return isToSwitchActivity;
    }

    public void setToSwitchActivity(boolean toSwitchActivity) {
        isToSwitchActivity = toSwitchActivity;
    }

    /**
     * Fallback target for error text, which parseIntoError makes visible and fills when no dialog
     * is shown.
     */
    public void setTxtErrorMsg(TextView txtErrorMsg) {
        this.txtErrorMsg = txtErrorMsg;
    }

    /**
     * Passing false sends error text to the TextView even when an Activity is present.
     */
    public void setToShowErrorDailog(boolean toShowErrorDailog) {
        isToShowErrorDailog = toShowErrorDailog;
    }



    /**
     * Like every typed parse method in this class, this returns null for an error or malformed
     * reply and otherwise the Gson mapping, so a successful reply is parsed twice.
     */
    public SIgnupModel SignUpResponse(String response) {
        SIgnupModel signUpModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            signUpModel = gson.fromJson(response, SIgnupModel.class);
        }
        return signUpModel;
    }

    /**
     * A null result means the failure was already reported through the dialog or TextView, unless
     * its message was one of the suppressed texts.
     */
    public LoginModel LoginResponse(String response) {
        LoginModel loginModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            loginModel = gson.fromJson(response, LoginModel.class);
        }
        return loginModel;
    }


    public FeedbackModelSync FeedbackResponse(String response) {
        FeedbackModelSync feedbackModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            feedbackModel = gson.fromJson(response, FeedbackModelSync.class);
        }
        return feedbackModel;
    }


    public BookCDModelSync BookCDResponse(String response) {
        BookCDModelSync bookCDModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            bookCDModel = gson.fromJson(response, BookCDModelSync.class);
        }
        return bookCDModel;
    }


    public WorkshopModelSync WorkshopResponse(String response) {
        WorkshopModelSync workShopModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            workShopModel = gson.fromJson(response, WorkshopModelSync.class);
        }
        return workShopModel;
    }


    /**
     * A null result cannot tell a server error apart from malformed JSON, because parseIntoError
     * returns true for both.
     */
    public GetCartModel GetCartResponse(String response) {
        GetCartModel getCartModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            getCartModel = gson.fromJson(response, GetCartModel.class);
        }
        return getCartModel;
    }

    public GetGalleriesModel GetGalleryResponse(String response) {
        GetGalleriesModel getgalleryModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            getgalleryModel = gson.fromJson(response, GetGalleriesModel.class);
        }
        return getgalleryModel;
    }

    public GetOrdersModel GetOrdersResponse(String response) {
        GetOrdersModel getOrdersModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            getOrdersModel = gson.fromJson(response, GetOrdersModel.class);
        }
        return getOrdersModel;
    }


    public GetBlogsModel GetBlogsResponse(String response) {
        GetBlogsModel getBlogsModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            getBlogsModel = gson.fromJson(response, GetBlogsModel.class);
        }
        return getBlogsModel;
    }

    public RemoveCartModel RemoveCartResponse(String response) {
        RemoveCartModel removeCartModel = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            removeCartModel = gson.fromJson(response, RemoveCartModel.class);
        }
        return removeCartModel;
    }

    public CountryModelSync CountryResponse(String response) {
        CountryModelSync countryModelSync = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            countryModelSync = gson.fromJson(response, CountryModelSync.class);
        }
        return countryModelSync;
    }


    public StateModelSync StateResponse(String response) {
        StateModelSync stateModelSync = null;
        Gson gson = new Gson();
        if (!parseIntoError(response)) {
            stateModelSync = gson.fromJson(response, StateModelSync.class);
        }
        return stateModelSync;
    }


    /**
     * Returns true when the reply is a server error message, showing the message unless it is
     * suppressed, or is not JSON at all.
     */
    private boolean parseIntoError(String response) {
        MessageModel messageModel;
        try {
            // Gson ignores fields it does not know, so a JSON reply shaped like a model rather
            // than a message still parses here, with a null type, and counts as success.
            messageModel = gson.fromJson(response, MessageModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON counts as an error, so the caller gets null instead of a parse failure.
            return true;
        }
        // A null model or a reply without a type is never treated as an error.
        if (messageModel != null && messageModel.getType() != null) {
            // The last test is a case-sensitive contains of ERR, which already covers the three
            // ERR codes before it, so only the equalsIgnoreCase on error adds other forms. For
            // example, type ERR_BUSS returns true, and type Error returns true through the first
            // test. Type myerror or SUCCESS falls through to false.
            if (messageModel.getType().equalsIgnoreCase("error")
                    || messageModel.getType().equalsIgnoreCase("ERR-TECH")
                    || messageModel.getType().equalsIgnoreCase("ERR_BUSS")
                    || messageModel.getType().equalsIgnoreCase("ERR_TECH")
                    || messageModel.getType().contains("ERR")) {
                // This value is kept if reading the message throws, for example when the message
                // list is null, because that exception is swallowed.
                String errorMsg = "Network Error";
                try {
                    errorMsg = messageModel.getMessagelist().getMessage();
                } catch (Exception e) {
                }


                // A message list that is present but has no text gets this longer default instead.
                if (errorMsg == null)
                    errorMsg = "Network Error! Please try again later.";
                // The session text is matched case-insensitively, while the end-of-list text below
                // must match case exactly. Both are kept off the screen yet still return true, so
                // callers still receive null.
                if (errorMsg.toLowerCase().contains("Session has been expired, please log in again".toLowerCase())) {
                    // session expiry is not shown as an error
                } else if (errorMsg.contains("No more businesses found")) {
                    // end of list is not shown as an error
                } else {
                    // The listener is attached before every alert, so it reflects the latest
                    // setAlertDialogListener call. With no dialog available and no TextView set,
                    // nothing is shown.
                    if (activity != null && isToShowErrorDailog) {
                        alertDialogMessage.setAlertDialogOkListener(alertDialogListener);
                        alertDialogMessage.showAlert(activity, errorMsg, false);
                    } else if (txtErrorMsg != null) {
                        txtErrorMsg.setVisibility(View.VISIBLE);
                        txtErrorMsg.setText(errorMsg);
                    }
                }
                // Every error type returns true here, whether or not its text was displayed.
                return true;
            }
        }
        return false;
    }


    public boolean showSuccessMsg(String response) {
        try {
            MessageModel messageModel = gson.fromJson(response, MessageModel.class);
            {

                return false;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }

    public MessageModel getErrorModel(String response) {
        MessageModel messageModel = null;
        if (!parseIntoError(response)) {
            messageModel = gson.fromJson(response, MessageModel.class);
        }
        return messageModel;
    }
    
    /**
     * Returns the parsed message only when its type is not an error; an error reply is shown
     * through parseIntoError and gives null.
     */
    public MessageModel getSuccessModel(String response) {
        MessageModel messageModel = null;
        if (!parseIntoError(response)) {
            messageModel = gson.fromJson(response, MessageModel.class);
        }
        return messageModel;
    }


    public AlertDialogMessage.AlertDialogOkListener getAlertDialogListener() {
        return alertDialogListener;
    }

    /**
     * Handed to the dialog on each error alert, so it must be set before parsing to apply to that
     * reply.
     */
    public void setAlertDialogListener(AlertDialogMessage.AlertDialogOkListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }
}
