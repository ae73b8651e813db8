/*
 * Routes each screen operation either to the hosting TakeawayActivity or, for any other activity,
 * to a fallback implemented here, so those screens can still show dialogs, log users in and out,
 * open the inbox and update home-screen widgets. The fallback keeps one dialog reference on the
 * lazily created singleton, and showTakeawayDialog, dismissTakeawayDialog and closeTakeawayDialog
 * all read or replace it. Login work chains: reenterPassword can call loginUser, whose success
 * path runs checkSocialRequestMessage and then loginUserSuccessful, which may offer an order
 * import request. Login and import results both pass through processEmergencyMessage, and error
 * paths can call logoutUser or reopen a PasswordDialog through showTakeawayDialog. Several methods
 * have no fallback and do nothing for other activities.
 */
package com.telvinor.android;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.content.inbox.InboxActivity;
import com.telvinor.android.activity.dialog.CleanedTakeawayDialog;
import com.telvinor.android.activity.dialog.EmergencyDialog;
import com.telvinor.android.activity.dialog.PasswordDialog;
import com.telvinor.android.activity.sidebar.RedesignedSidebar;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.deprecateddata.EmergencyMessage;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.language.LanguageRepository;
import com.telvinor.android.repositories.enums.Language;
import com.telvinor.android.repositories.favorite.model.NewFavorite;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.User;
import com.telvinor.android.repositories.user.UserInfo;
import com.telvinor.android.repositories.user.UserRepository;
import com.telvinor.android.repositories.user.UserSocialType;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.SocialRequestResultChecker;
import com.telvinor.android.requests.parameters.ImportOrderRequestParameter;
import com.telvinor.android.requests.parameters.ResendVerificationEmailRequestParameter;
import com.telvinor.android.requests.parameters.UserLoginRequestParameter;
import com.telvinor.android.requests.parser.xml.XMLUserLoginRequestParser;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.ResendVerificationEmailRequestResult;
import com.telvinor.android.requests.result.UserLoginRequestResult;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;
import com.telvinor.android.util.EmergencyMessageProcessor;
import com.telvinor.android.widget.ReceiverJobService;
import com.telvinor.android.widget.RestaurantDataProvider;
import com.telvinor.android.widget.RestaurantWidgetProvider;

import java.text.NumberFormat;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Facade for screens that may or may not be a com.telvinor.android.activity.TakeawayActivity. When
 * the activity is one, each method delegates to it. Otherwise the work is done here, with state
 * held on this singleton.
 */
public class LegacyTools {

    /**
     * Dialog shown by the fallback path, shared by every non-TakeawayActivity caller because the
     * class is a singleton; it is null before the first show and after dismissTakeawayDialog.
     */
    private CleanedTakeawayDialog takeawayDialog;
    /**
     * These three repositories are filled by the injection in the constructor, so they are ready
     * once getInstance returns.
     */
    @Inject
    LanguageRepository languageRepository;
    @Inject
    UserRepository userRepository;
    @Inject
    ClientIdsRepository clientIdsRepository;

    private static LegacyTools instance;
    /**
     * Created on the first call and then kept in a static field, so the dialog field and
     * repositories are shared by every later caller.
     */
    public static LegacyTools getInstance() {
        if (instance == null) {
            instance = new LegacyTools();
        }
        return instance;
    }

    private LegacyTools() {
        // Injection runs here, so the order-flow component must be obtainable before the first
        // getInstance call.
        TakeawayApplication.getOrderFlowComponent().inject(this);
    }

    public void showTakeawayDialog(final Activity activity, CleanedTakeawayDialog dialog, final Bundle savedInstanceState){
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).showTakeawayDialog(dialog, savedInstanceState);
        } else if(!activity.isFinishing()&& !(takeawayDialog!=null&&takeawayDialog.isShowing()&&takeawayDialog.getTag().equals("EMERGENCY_DIALOG"))) {
            // Closing the visible dialog first keeps the previous one from staying on screen under
            // the new one.
            if(takeawayDialog!=null&&takeawayDialog.isShowing()){
                closeTakeawayDialog(activity);
            }
            takeawayDialog = dialog;
            takeawayDialog.show();

            // runOnUiThread runs at once when already on the UI thread and queues otherwise; the
            // recheck covers the activity finishing or the field being cleared before the restore
            // runs.
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing() && takeawayDialog!=null) {
                    takeawayDialog.restoreDialog(savedInstanceState);
                }
            });
        } else{
            // Reached when the dialog is refused: the passed dialog is never shown and only the
            // orientation lock is released to the user's choice.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Unlike closeTakeawayDialog, the fallback also nulls the field, so a later showTakeawayDialog
     * finds nothing to protect or close.
     */
    public void dismissTakeawayDialog(Activity activity){
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity)activity).dismissTakeawayDialog();
        } else{
            if( takeawayDialog!=null&&takeawayDialog.isShowing()){
                takeawayDialog.dismiss();
            }
            takeawayDialog = null;
        }
    }

    public void logoutUser(Activity activity, Dataset dataset){
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity)activity).logoutUser();
        } else{
            // Fallback order: logout through the dataset, then close the current dialog, then
            // notify the sidebar if getLegacySidebar returns one.
            dataset.logout();
            closeTakeawayDialog(activity);

            if(getLegacySidebar(activity)!=null){
                getLegacySidebar(activity).notifyAuthenticationStatusChanged();
            }
        }
    }

    public void reenterPassword(final FragmentActivity activity, final Dataset dataset, String text, final PasswordDialog.Mode mode, @Nullable final Country country) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity)activity).reenterPassword(text, mode);
        } else {
            // The typed password is always stored; only REENTER mode retries the login with it,
            // any other mode just keeps it for later.
            userRepository.setPassword(text);
            if(mode == PasswordDialog.Mode.REENTER){
                loginUser(activity, dataset, false, country);
            }
        }
    }

    @Deprecated
    public void loginUser(final FragmentActivity activity, final Dataset dataset, final boolean facebookLogin, @Nullable final Country country){
        // Read once, before the branch, and captured by the callbacks, so the response is handled
        // with the social token and name as they were when the request was sent.
        final User user = userRepository.getUser();
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).loginUser(facebookLogin);
        } else {
            // The request carries the client id, country and the stored user's name, credentials,
            // social type and token; a null country is passed through unchanged.
            final UserLoginRequestParameter params = new UserLoginRequestParameter();
            params.setClientId(clientIdsRepository.getClientId());
            params.setUserName(user.getUsernameOrEmail());
            params.setCountry(country);
            params.setCredentials(user.getCredentials());
            params.setSocialType(user.getSocialType());
            params.setSocialToken(user.getSocialToken());

            dataset.getRequestHelper().sendUserLoginRequest(params, new RequestEventHandler(activity) {

                @Override
                public void onResult(RequestResult requestResult) {
                    TakeawayLog.log("Log in WS success");

                    UserInfo useraccount = ((UserLoginRequestResult)requestResult).getUserAccount();

                    // A null account means no user came back: only a short failure toast is shown,
                    // and the emergency check below still runs.
                    if(useraccount!=null) {
                        // Social token and type are copied from the local user onto the returned
                        // account so they survive the save below.
                        useraccount.setSocialToken(user.getSocialToken());
                        useraccount.setSocialType(user.getSocialType().getId());
                        if(((UserLoginRequestResult)requestResult).getUserAccount().getAddresses()!=null){
                            useraccount.setAddresses(((UserLoginRequestResult)requestResult).getUserAccount().getAddresses());
                        }

                        // For social logins the repository's name and email are updated from the
                        // response even if the check below later fails.
                        if(((UserLoginRequestResult)requestResult).isSocialLogin()){
                            userRepository.updateSocialLogin(useraccount.getUserName(),useraccount.getEmail());
                        }

                        // Non-social logins are always saved; social logins are saved only when
                        // checkSocialRequestMessage returns true, which otherwise may open a
                        // password dialog or show a message.
                        if(!((UserLoginRequestResult)requestResult).isSocialLogin()||(((UserLoginRequestResult)requestResult).isSocialLogin()&&checkSocialRequestMessage(activity,
                                dataset, ((UserLoginRequestResult)requestResult).getSocialResult(), useraccount, country))){

                            // The server name is kept only if the local user had a name or email;
                            // otherwise it is stored as null.
                            useraccount.setUserName(user.getUsernameOrEmail()!=null?useraccount.getUserName():null);

                            // Saved before loginUserSuccessful, which rereads the user from the
                            // repository to decide on the welcome toast and the import offer.
                            userRepository.update(useraccount.toUser());
                            loginUserSuccessful(activity,dataset,country);
                        }

                    } else{
                        Toast.makeText(getActivity(), dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_SHORT).show();
                    }

                    // Runs for both the saved-account and the null-account outcomes.
                    processEmergencyMessage(activity, requestResult);
                }

                @Override
                public void onError(RequestError requestError) {
                    String errormessage = requestError.getErrorMessage();
                    Throwable error = new Throwable(errormessage);
                    TakeawayLog.log(error);

                    TakeawayLog.log("Log in WS request error : " + requestError.getErrorCode());

                    // Error code "-2" shows a connection-error alert with only an OK button.
                    if(requestError.getErrorCode().equals("-2")){
                        TakeawayAlertDialog alertDialog = new TakeawayAlertDialog(activity);
                        AlertDialogExtensionsKt.setConnectionErrorMessage(alertDialog);
                        AlertDialogExtensionsKt.setOkButtonAsPositive(alertDialog);
                        alertDialog.show();
                    } else if(requestError.getErrorCode().equals("5101") ||requestError.getErrorCode().equals(XMLUserLoginRequestParser.TOKEN_INVALID)){
                        if(userRepository.getUser().getSocialType() == UserSocialType.NotSocial) {
                            logoutUser(activity, dataset);

                            TakeawayAlertDialog alertDialog = new TakeawayAlertDialog(activity);
                            AlertDialogExtensionsKt.setLoginErrorMessage(alertDialog);
                            AlertDialogExtensionsKt.setOkButtonAsPositive(alertDialog);
                            alertDialog.show();
                        } else{
                            showTakeawayDialog(activity, new PasswordDialog(activity, PasswordDialog.Mode.REENTER), null);
                            Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_LONG).show();
                        }
                    } else if(requestError.getErrorCode().equals("5103")){
                        // For "5103" logout happens only if the user is still logged in, but the
                        // session-expired alert is shown either way.
                        if(userRepository.getUser().isLoggedIn()){
                            logoutUser(activity, dataset);
                        }

                        TakeawayAlertDialog alertDialog = new TakeawayAlertDialog(activity);
                        AlertDialogExtensionsKt.setSessionExpiredErrorMessage(alertDialog);
                        AlertDialogExtensionsKt.setOkButtonAsPositive(alertDialog);
                        alertDialog.show();
                    } else if(requestError.getErrorCode().equals("5")){
                        // Code "5" shows a long toast with the unverified-email text and no
                        // dialog.
                        Toast.makeText(getActivity(), dataset.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_verification_login_email_unverified), Toast.LENGTH_LONG).show();
                    } else{
                        // Any other code reuses the connection-error alert but overwrites its
                        // message with the server's error text.
                        TakeawayAlertDialog alertDialog = new TakeawayAlertDialog(activity);
                        AlertDialogExtensionsKt.setConnectionErrorMessage(alertDialog);
                        alertDialog.setMessage(requestError.getErrorMessage());
                        AlertDialogExtensionsKt.setOkButtonAsPositive(alertDialog);
                        alertDialog.show();
                    }
                }
            });
        }
    }

    public void resendEmailVerification(final Activity activity, final Dataset dataset, String email, @Nullable final Country country) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).resendEmailVerification(email);
        } else {
            final ResendVerificationEmailRequestParameter params = new ResendVerificationEmailRequestParameter();
            params.setEmail(email);
            // Without a country both the country and site codes become empty strings; the language
            // always comes from the current language's ISO code.
            params.setCountryCode(country == null ? "" : country.getCountryInternalCode());
            params.setSiteCode(country!=null ? country.getSitecode()+"" : "");
            params.setLanguageCode(languageRepository.getCurrentLanguage().getIso());

            // Success is silent; a transport error and a result whose isSuccess is false both show
            // the same service-unavailable toast.
            dataset.getRequestHelper().sendVerificationEmailRequest(params, new RequestEventHandler(activity) {

                @Override
                public void onError(RequestError requestError) {
                    // The request parameters are logged with the error message to tie a failure to
                    // its input.
                    TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + params.getParameters()));

                    Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_service_not_available), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResult(RequestResult requestResult) {
                    if (!((ResendVerificationEmailRequestResult) requestResult).isSuccess()) {
                        Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_service_not_available), Toast.LENGTH_LONG).show();
                    }
                }

            });
        }
    }

    public void startInboxActivity(Activity activity) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).startInboxActivity();
        } else {
            Intent intent = new Intent(activity, InboxActivity.class);
            activity.startActivity(intent);
            // Slides the inbox in from the left, the transition used when the caller is not a
            // TakeawayActivity.
            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }

    /**
     * This and the progress-dialog, resetForSetCountry and resetTexts methods below have no
     * fallback, so for other activities the call does nothing.
     */
    public void closeDrawer(Activity activity) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).closeDrawer();
        }
    }

    public void showProgressDialog(Activity activity, String title, String text, View.OnClickListener listener) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).showProgressDialog(title, text, listener);
        }
    }

    public void dismissProgressDialog(Activity activity) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).dismissProgressDialog();
        }
    }

    public void resetForSetCountry(Activity activity) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).resetForSetCountry();
        }
    }

    public void resetTexts(Activity activity) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).resetTexts();
        }
    }

    public void processEmergencyMessage(FragmentActivity activity, RequestResult requestResult){
        EmergencyMessage emergencyMessage = requestResult.getEmergencyMessage();
        // Without an emergency message on the result nothing happens; otherwise the processor,
        // given the current language, decides whether a dialog is shown.
        if(emergencyMessage!=null){
            EmergencyMessageProcessor.Result result = EmergencyMessageProcessor.process(
                    emergencyMessage, languageRepository.getCurrentLanguage());

            if (result.getShowDialog()) {
                // Routed through showTakeawayDialog like any other dialog, so in the fallback it
                // can be refused while the activity is finishing.
                showTakeawayDialog(activity, new EmergencyDialog(activity, result.getTitle(), result.getMessage()), null);
            }
        }
    }

    public boolean checkSocialRequestMessage(final FragmentActivity activity, final Dataset dataset, int socialResult, UserInfo useraccount, @Nullable final Country country){
        // The checker gets two callbacks: one opens a REENTER PasswordDialog, the other shows a
        // short toast on success or an OK-only alert with the message on failure; its boolean
        // result decides in loginUser whether the account is saved.
        return new SocialRequestResultChecker().checkSocialRequestMessage(dataset, LoginManager.getInstance(), socialResult, useraccount,
                country, () -> {
                    // reenterPassword
                    showTakeawayDialog(activity, new PasswordDialog(activity, PasswordDialog.Mode.REENTER), null);
                    return null;
                }, (success, message) -> {
                    if(success){
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    } else{
                        TakeawayAlertDialog dialog = new TakeawayAlertDialog(activity)
                                .setTitle("takeaway", "dialog", "notification_title")
                                .setMessage(message);

                        AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);

                        dialog.show();
                    }
                    return null;
                });
    }

    public void loginUserSuccessful(final FragmentActivity activity, Dataset dataset, @Nullable Country country){
        // Rereads the user saved by loginUser rather than using the server response directly.
        final User user = userRepository.getUser();

        if(getLegacySidebar(activity)!=null){
            getLegacySidebar(activity).notifyAuthenticationStatusChanged();
        }

        // The welcome toast needs both a logged-in user and a non-null name or email, and appends
        // that name to the profile text.
        if(user.isLoggedIn()){
            String currentUser = user.getUsernameOrEmail();

            if(currentUser != null) {
                Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_current_profile)+" "+currentUser, Toast.LENGTH_SHORT).show();
            }
        }

        // A positive old-order count prompts the user to import past orders; zero or a negative
        // count skips the prompt entirely.
        if(user.getOldOrdersMaxCount() > 0){
            // The import runs only when the positive button is tapped; it closes the current
            // fallback dialog and skips the request if the user logged out since the prompt
            // appeared.
            final View.OnClickListener positiveClickHandler = v -> {
                closeTakeawayDialog(activity);

                if (userRepository.getUser().isLoggedIn()) {

                    final ImportOrderRequestParameter params = new ImportOrderRequestParameter();
                    params.setClientId(clientIdsRepository.getClientId());
                    params.setCountry(country);
                    // Name and credentials come from the user captured when the prompt was built,
                    // not reread at click time.
                    params.setUserName(user.getUsernameOrEmail());
                    params.setCredentials(user.getCredentials());

                    dataset.getRequestHelper().sendImportOrderRequest(params, new RequestEventHandler(activity) {
                        @Override
                        public void onError(RequestError requestError) {
                            Throwable error = new Throwable(requestError.getErrorMessage());
                            TakeawayLog.log(error);

                            // Mirrors loginUser's error handling, except that "5101" and the
                            // invalid-token code log out any logged-in user regardless of social
                            // type, and code "5" falls into the generic branch.
                            if(requestError.getErrorCode().equals("-2")){
                                TakeawayAlertDialog dialog = new TakeawayAlertDialog(activity);
                                AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
                                AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
                                dialog.show();
                            } else if(requestError.getErrorCode().equals("5101") || requestError.getErrorCode().equals(XMLUserLoginRequestParser.TOKEN_INVALID)){
                                if(userRepository.getUser().isLoggedIn()){
                                    logoutUser(activity, dataset);
                                }

                                TakeawayAlertDialog dialog = new TakeawayAlertDialog(activity);
                                AlertDialogExtensionsKt.setLoginErrorMessage(dialog);
                                AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
                                dialog.show();
                            } else if(requestError.getErrorCode().equals("5103")){
                                if(userRepository.getUser().isLoggedIn()){
                                    logoutUser(activity, dataset);
                                }

                                TakeawayAlertDialog alertDialog = new TakeawayAlertDialog(activity);
                                AlertDialogExtensionsKt.setSessionExpiredErrorMessage(alertDialog);
                                AlertDialogExtensionsKt.setOkButtonAsPositive(alertDialog);
                                alertDialog.show();
                            } else{
                                TakeawayAlertDialog dialog = new TakeawayAlertDialog(activity);
                                AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
                                dialog.setMessage(requestError.getErrorMessage());
                                AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
                                dialog.show();
                            }
                        }

                        @Override
                        public void onResult(RequestResult requestResult) {
                            // A successful import only triggers the emergency-message check;
                            // nothing else is refreshed here.
                            processEmergencyMessage(activity, requestResult);
                        }
                    });
                }
            };

            String importDialogText;
            // Example: a count of 1 uses the singular text, while a count of 3 uses the plural
            // text with "$number" replaced by "3".
            if(user.getOldOrdersMaxCount() == 1){
                importDialogText = dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_import_order_message);
            } else{
                importDialogText = dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_import_orders_message).replace("$number", String.valueOf(user.getOldOrdersMaxCount()));
            }

            TakeawayAlertDialog dialog = new TakeawayAlertDialog(activity);
            dialog.setTitle("takeaway", "sidebar", "order_history_button");
            dialog.setMessage(importDialogText);
            AlertDialogExtensionsKt.setCancelButtonAsNegative(dialog);
            dialog.setPositiveButton("takeaway", "login_dialog", "import_orders_button", positiveClickHandler);
            dialog.show();

            // Cleared right after show and before any button is tapped, so cancelling still drops
            // the prompt until the count is set again.
            userRepository.clearOldOrdersMaxCount();
        }
    }

    /**
     * Returns the sidebar of a TakeawayActivity, and null for any other activity, so callers must
     * check.
     */
    public RedesignedSidebar getLegacySidebar(Activity activity) {
        if (activity instanceof TakeawayActivity) {
            return ((TakeawayActivity) activity).getSidebar();
        }
        return null;
    }

    public void closeTakeawayDialog(Activity activity){
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity)activity).closeTakeawayDialog();
        } else{
            // Fallback calls close() but keeps the reference, so showTakeawayDialog still sees it;
            // only dismissTakeawayDialog nulls it.
            if(takeawayDialog!=null){
                takeawayDialog.close();
            }
        }
    }

    public void prepareWidgetAction(Activity activity, String append, String name, NewFavorite newFavorite){
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity)activity).prepareWidgetAction(append, name, newFavorite);
        } else{
            // The application context is used so the scheduled job does not hold on to the
            // activity.
            final Context context = activity.getApplicationContext();

            ComponentName widget = new ComponentName(context, RestaurantWidgetProvider.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Ids of every placed RestaurantWidgetProvider instance; with no widget placed the
            // array is empty and the job is still scheduled.
            int[] keys = widgetManager.getAppWidgetIds(widget);

            PersistableBundle persistableBundle = new PersistableBundle();
            // Extras tell the job which action to run (package name plus the append suffix), which
            // widget ids to update, the name as "id", and, only when a favorite is given, its
            // serialized form.
            persistableBundle.putString("action", context.getPackageName()+append);
            persistableBundle.putIntArray("keys", keys);
            persistableBundle.putString("id", name);
            if (newFavorite != null) {
                persistableBundle.putString("favoriteString", RestaurantDataProvider.serializeFavorite(newFavorite));
            }
            ComponentName serviceName = new ComponentName(context, ReceiverJobService.class);
            // A fixed job id means scheduling again replaces a pending job with the same id, so
            // only the latest widget action waits; the job runs once any network is available.
            JobInfo jobInfo = new JobInfo.Builder(17, serviceName)
                    .setExtras(persistableBundle)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
        }
    }

    public String getPointsFormated(Activity activity, int points){
        if (activity instanceof TakeawayActivity) {
            return ((TakeawayActivity)activity).getPointsFormated(points);
        } else{
            // Picks German, French or English number formatting by the current language and the
            // device default locale for any other language; for example 12345 points become
            // "12.345" in German and "12,345" in English.
            NumberFormat numberFormat = Language.DE == languageRepository.getCurrentLanguage() ? NumberFormat.getInstance(Locale.GERMAN) : Language.FR == languageRepository.getCurrentLanguage() ? NumberFormat.getInstance(Locale.FRENCH) : Language.EN == languageRepository.getCurrentLanguage() ? NumberFormat.getInstance(Locale.ENGLISH) : NumberFormat.getInstance();
            return numberFormat.format(points);
        }
    }
}
