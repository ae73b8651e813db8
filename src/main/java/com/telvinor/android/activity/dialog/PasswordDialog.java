/*
 * Asks the user to type their password again, either to re-authenticate the account (REENTER) or
 * to confirm a recurring payment (REENTER_RECURRING), and passes the entered text to
 * LegacyTools.reenterPassword. The title comes from the static getHeaderForMode, because it has to
 * be known inside the super constructor call. onCreate injects the repositories before the base
 * setup runs. getContent, which reads those repositories, picks a phone or tablet layout and fills
 * in texts with the user's email, the platform name and a payment-method label. The field text,
 * the mode, the keyboard state and a nested bundle are saved and restored when the dialog is
 * rebuilt. Closing without confirming logs the user out or clears the order, depending on the
 * mode.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.telvinor.android.AccessibilityTools;
import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.ContactFormActivity;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.user.UserRepository;
import com.telvinor.android.ui.widget.TakeawayEditText;
import com.telvinor.android.views.TakeawayButton;
import com.telvinor.android.views.TakeawayTextView;

import javax.inject.Inject;

public class PasswordDialog extends CleanedTakeawayDialog {
	
	public enum Mode {
		REENTER,
		REENTER_RECURRING
	}
	
	public static final String TAG = "PASSWORD_DIALOG"; //$NON-NLS-1$

	LinearLayout mainLayout;

	TakeawayButton confirmButton;

	TakeawayTextView infoText;

	TakeawayEditText textField;
	
	/**
	 * Set once in the constructor; it selects the texts, the confirm action and what close does.
	 */
	private Mode passwordMode;
	
	/**
	 * Not filled in this class; it is only carried through save and restore unchanged.
	 */
	Bundle bundleToRestore;

	@Inject
	protected UserRepository userRepository;

	@Inject
	protected ConfigRepository configRepository;

	public PasswordDialog(FragmentActivity activity, Mode passwordMode) {
		super(activity, TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, getHeaderForMode(passwordMode)), true, true);

		this.passwordMode = passwordMode;		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getContent reads configRepository and userRepository, so injection comes before the base
		// onCreate.
		TakeawayApplication.getOrderFlowComponent().inject(this);
		super.onCreate(savedInstanceState);

		// dialogCloseButton belongs to the base dialog; here it goes through this class's close,
		// which has side effects that depend on the mode.
		dialogCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getContent() {
		View dialogView = null;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//Tablets use their own layout
		if (ContextKt.isTablet(activity)) {
			dialogView = inflater.inflate(R.layout.enter_text_dialog_tablet, null);
		} else {
			dialogView = inflater.inflate(R.layout.enter_text_dialog, null);
		}

		// Read once per build; the platform name from this Country fills every $countryname
		// placeholder below.
		Country country = configRepository.getCountry().getValue();

		mainLayout = dialogView.findViewById(R.id.mainLayout);
		// Tapping the background outside the field hides the soft keyboard, if there is a focused
		// view to take the window token from.
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

				if (inputManager != null && getCurrentFocus() != null)
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		
		infoText = dialogView.findViewById(R.id.infoText);		
		textField = dialogView.findViewById(R.id.textField);
		confirmButton = dialogView.findViewById(R.id.confirmButton);

		if (passwordMode == Mode.REENTER || passwordMode == Mode.REENTER_RECURRING) {
			String email = userRepository.getUser().getEmail();
			
			String infoMessage;
			if (passwordMode == Mode.REENTER) {
				// The template's $countryname and $email placeholders are replaced. A null email
				// puts an empty string in place of $email.
				infoMessage = TextProvider.get(activity, R.string.takeaway_page, R.string.social_login_section, R.string.social_login_social_existing_account) //$NON-NLS-1$
						.replace("$countryname", country.getPlatformName()) //$NON-NLS-1$
						.replace("$email", (email == null) ? "" : email); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// The recurring-payment text takes the fixed label from getPaymentMethod for
				// $paymentMethod.
				infoMessage = TextProvider.get(activity, R.string.checkout_section, R.string.payment_section, R.string.payment_recurring_payment_password) //$NON-NLS-1$
						.replace("$paymentMethod", getPaymentMethod()) //$NON-NLS-1$
						.replace("$countryname", country.getPlatformName()); //$NON-NLS-1$
			}
			
			infoText.setText(infoMessage);
			
			// The input is masked as a password.
			textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			textField.setLabel(TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_enter_password)
					.replace("$countryname", country.getPlatformName())); //$NON-NLS-1$
			textField.setErrorText(TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_no_password));	
			
					
			// Updating hint for accessibility
			if (dataset.isAccessibilityEnabled()) {
				textField.setHint(TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_enter_password)
						.replace("$countryname", country.getPlatformName())); //$NON-NLS-1$
			}			
		} else { //Reset password
			// Builds a reset-password form with an email-style input; the confirm handler below
			// does nothing for it except the empty-field toast.
			String infoMessage = TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_reset_password_message);
			
			infoText.setText(infoMessage);
			
			textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			textField.setLabel(TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_user_name));
			textField.setErrorText(TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_no_user_name));	
			textField.setHint(TextProvider.get(activity, R.string.contact_page, R.string.checkout_section, R.string.checkout_mandatory_field));

			// Updating hint for accessibility
			if (dataset.isAccessibilityEnabled()) {
				textField.setHint(TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_user_name)
						+ ", " + TextProvider.get(activity, R.string.contact_page, R.string.checkout_section, R.string.checkout_mandatory_field)); //$NON-NLS-1$
			}
		}

		// The button uses the reset-password label in every mode.
		confirmButton.setText(TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_reset_password_button));
		confirmButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Any non-empty text is accepted. The current dialog is dismissed first, then the
				// password is sent on together with the mode and the current country.
				if (textField.getText().toString().length() > 0) {
					if (passwordMode == Mode.REENTER || passwordMode == Mode.REENTER_RECURRING) {
						//Dismiss previous dialog
						LegacyTools.getInstance().dismissTakeawayDialog(activity);
						LegacyTools.getInstance().reenterPassword(activity, dataset, textField.getText().toString(), passwordMode, configRepository.getCountry().getValue());					
					}						
				} else {
					// An empty field only shows a toast; the toast text follows the same mode
					// split as the form.
					Toast.makeText(activity, (passwordMode == Mode.REENTER || passwordMode == Mode.REENTER_RECURRING) ? TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_no_password)
							: TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_no_user_name), Toast.LENGTH_SHORT).show();
				}
			}
		});
		confirmButton.setContentDescription(TextProvider.get(activity, R.string.accessibility_page, R.string.accessibility_sidebar_section, R.string.accessibility_sidebar_reset_button) + ". " //$NON-NLS-1$
	    		+ TextProvider.get(activity, R.string.accessibility_page, R.string.accessibility_sidebar_section, R.string.accessibility_sidebar_reset_hint)
	    		);

		return dialogView;
	}

	@Override
	public void restoreDialog(Bundle savedInstanceState) {
		super.restoreDialog(savedInstanceState);

		if (savedInstanceState != null) {
			// An empty saved value is skipped, so the field keeps whatever it already holds.
			if (savedInstanceState.getString("fieldValue") != null && savedInstanceState.getString("fieldValue").length() > 0) { //$NON-NLS-1$ //$NON-NLS-2$
				textField.setText(savedInstanceState.getString("fieldValue")); //$NON-NLS-1$
			}
			if (savedInstanceState.getBoolean("disableErrors")) { //$NON-NLS-1$
				textField.setErrorEnabled(false);
			}
			// A fresh dialog, or one whose saved state set disableErrors, starts with the field's
			// error display turned off.
			bundleToRestore = savedInstanceState.getBundle("bundleToRestore");
		}else
			textField.setErrorEnabled(false);

		// The keyboard is hidden unless onSaveInstanceState recorded that a view had focus.
		if (savedInstanceState == null || !savedInstanceState.getBoolean("showKeyboard")) { //$NON-NLS-1$
			//Hide keyboard when rebuilding
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (inputManager != null && getCurrentFocus() != null)
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outInstanceState) {
		super.onSaveInstanceState(outInstanceState);

		outInstanceState.putString("fieldValue", textField.getText().toString()); //$NON-NLS-1$
		// The mode is saved, but restoreDialog does not read it back; the mode comes from the
		// constructor.
		outInstanceState.putSerializable("passwordMode", passwordMode);
		outInstanceState.putBundle("bundleToRestore", bundleToRestore);

		// showKeyboard is written only when a view has focus; when it is missing, restore treats
		// it as false.
		if (activity != null && (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE) != null && getCurrentFocus() != null)
			outInstanceState.putBoolean("showKeyboard", true); //$NON-NLS-1$
	}

	/**
	 * Closing is treated as declining. REENTER logs the user out, and REENTER_RECURRING clears the
	 * order, but only when the host is a ContactFormActivity.
	 */
	@Override
	public void close() {
		super.close();		
		if (activity != null) {
			if (passwordMode == Mode.REENTER) {
				LegacyTools.getInstance().logoutUser(activity, dataset);				
			} else if (passwordMode == Mode.REENTER_RECURRING && activity instanceof ContactFormActivity) {
				((ContactFormActivity) activity).clearOrder();
			}
		}	
	}
	
	/**
	 * Static because it runs inside the super constructor call, before any field is set. Both
	 * modes give login_password.
	 */
	private static int getHeaderForMode(Mode passwordMode) {
		switch (passwordMode) {
			case REENTER:
			case REENTER_RECURRING:
				return R.string.login_password;
				
			default:
				return R.string.login_reset_password;
		}
	}
	
	/**
	 * Always returns the same payment-method label text.
	 */
	private String getPaymentMethod() {
		return TextProvider.get(activity, R.string.checkout_section, R.string.payment_section, R.string.payment_paypal);
	}

	/**
	 * In the re-enter modes, this sets the field's accessibility label and replaces the confirm
	 * button description that getContent set.
	 */
	@Override
	protected void initFieldAccessibility() {
		super.initFieldAccessibility();
		
		Country country = configRepository.getCountry().getValue();
		
		if (passwordMode == Mode.REENTER || passwordMode == Mode.REENTER_RECURRING) {
			AccessibilityTools.setEditTextAccessibility(activity, textField, 
					dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_enter_password)
					.replace("$countryname", country.getPlatformName()), true); //$NON-NLS-1$
			
			confirmButton.setContentDescription(dataset.getString(R.string.accessibility_page, R.string.accessibility_sidebar_section, R.string.accessibility_sidebar_resend_password));			    	
		}
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
