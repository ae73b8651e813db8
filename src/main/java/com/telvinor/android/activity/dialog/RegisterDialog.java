/*
 * Collects email, password, repeated password and name for a new account, checks them on submit
 * and hands valid input to activity.createAccount(). Checks run in form order and stop at the
 * first failure. That field gets an error message, focus with the keyboard, and a live watcher
 * that re-checks it as the user types. restoreDialog() refills the fields from a Bundle and, given
 * an errorCode, marks the field that code points at or shows a general message. The four check
 * methods hold all length and format rules.
 */
package com.telvinor.android.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.views.TakeawayButton;
import com.telvinor.android.views.TakeawayEditText;
import com.telvinor.android.views.TakeawayTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterDialog extends TakeawayDialog {

	public static final String TAG = "CREATE_ACCOUNT_DIALOG";
		
	/**
	 * These are null until getContent() runs; the click handler, the watchers and restoreDialog()
	 * all read them afterwards.
	 */
	private TakeawayEditText email;
	private TakeawayEditText password;
	private TakeawayEditText passwordRepeat;
	private TakeawayEditText name;
	
	/**
	 * Each stays null until its field first fails on submit; setInputErrorCheck() attaches a
	 * watcher only while the stored one is still null.
	 */
	private TextWatcher nameTextWatcher;
	private TextWatcher emailTextWatcher;
	private TextWatcher passwordTextWatcher;
	private TextWatcher passwordRepeatTextWatcher;
	
	private TakeawayTextView generalErrorMessage;

	public RegisterDialog(TakeawayActivity activity) {
		super(activity, activity.getString(R.string.accessibility_page, R.string.accessibility_sidebar_section, R.string.accessibility_sidebar_create_button), true);
	}

	@Override
	protected View getContent() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.dialog_create_account, null);

		
		email = (TakeawayEditText)rootView.findViewById(R.id.email);
		password = (TakeawayEditText)rootView.findViewById(R.id.password);
		passwordRepeat = (TakeawayEditText)rootView.findViewById(R.id.passwordRepeat);
		name = (TakeawayEditText)rootView.findViewById(R.id.name);
		generalErrorMessage = (TakeawayTextView) rootView.findViewById(R.id.generalErrorMessage);
		TakeawayButton submit = (TakeawayButton) rootView.findViewById(R.id.submitButton);

		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordRepeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		
		// The last argument hands each field the next one in form order: email to password,
		// password to passwordRepeat, passwordRepeat to name, and name, being last, gets null.
		email.initEditText(activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_email), false, activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_mandatory_field),
				activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_invalid_email_error), password);
		password.initEditText(activity.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_password), false, activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_mandatory_field),
				activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_password), passwordRepeat);
		passwordRepeat.initEditText(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_repeat_password), false, activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_mandatory_field),
				activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_repeat_password), name);
		name.initEditText(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_accountname), false, activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_mandatory_field),
				activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_name), null);

		// Done after the input types are set, so the email typeface is the one the password fields
		// end up with.
		password.setTypeFace(email.getTypeFace());
		passwordRepeat.setTypeFace(email.getTypeFace());

		// Hidden until restoreDialog() receives an error code it does not list.
		generalErrorMessage.setVisibility(View.GONE);
		submit.setText(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_send));
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String emailInput = email.getText().toString();
				final String passwordInput = password.getText().toString();
				String passwordRepeatInput = passwordRepeat.getText().toString();
				final String nameInput = name.getText().toString();

				// Checks nest in form order, so only the first failing field is flagged; for
				// example, a bad email leaves password and name unchecked and unmarked.
				if (checkEmail(emailInput)) {
					email.removeError();

					if (checkPassword(passwordInput)) {
						password.removeError();

						if (checkPasswordMatch(passwordInput, passwordRepeatInput)) {
							passwordRepeat.removeError();

							if (checkName(nameInput)) {
								name.removeError();
								// The dialog is dismissed before createAccount() is called with
								// the raw email, password and name, none of them trimmed.
								dismiss();
								activity.createAccount(emailInput, passwordInput, nameInput);
							} else {
								setInputErrorCheck(name, activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_name), nameTextWatcher, nameTextWatcher = new RegisterDialogTextWatcher() {

									@Override
									public void afterTextChanged(Editable s) {
										if (checkName(name.getText().toString())) {
											name.removeError();
										} else {
											name.setError(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_name));
										}
									}
								});
							}
						} else {
							setInputErrorCheck(passwordRepeat, activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_repeat_password), passwordRepeatTextWatcher, passwordRepeatTextWatcher = new RegisterDialogTextWatcher() {

								@Override
								public void afterTextChanged(Editable s) {
									// The repeat watcher needs both eight characters and an exact
									// match with the current password field.
									if (checkPassword(passwordRepeat.getText().toString()) && checkPasswordMatch(password.getText().toString(), passwordRepeat.getText().toString())) {
										passwordRepeat.removeError();
									} else {
										passwordRepeat.setError(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_repeat_password));
									}
								}
							});
						}
					} else {
						setInputErrorCheck(password, activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_password), passwordTextWatcher, passwordTextWatcher = new RegisterDialogTextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {
								if (checkPassword(password.getText().toString())) {
									password.removeError();
								} else {
									password.setError(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_password));
								}
							}
						});
					}
				} else {
					setInputErrorCheck(email, activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_invalid_email_error), emailTextWatcher, emailTextWatcher = new RegisterDialogTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							if (checkEmail(email.getText().toString())) {
								email.removeError();
							} else {
								email.setError(activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_invalid_email_error));
							}
						}
					});
				}
			}
		});
		return rootView;
	}

	/**
	 * Each field is filled from the bundle, with passwordRepeat also read from the "password" key.
	 * A non-null errorCode then focuses and marks one field or, for any unlisted code, shows
	 * generalErrorMessage. A null bundle or null errorCode leaves the error state as it was.
	 */
	@Override
	public void restoreDialog(Bundle inState) {
		super.restoreDialog(inState);

		if (inState != null) {
			email.setText(inState.getString("email"));
			password.setText(inState.getString("password"));
			passwordRepeat.setText(inState.getString("password"));
			name.setText(inState.getString("name"));
			String errorCode = inState.getString("errorCode");
			
			if (errorCode != null) {
				// Codes are compared as strings; each of the four listed ones focuses one field
				// and sets its error.
				switch (errorCode){

					case "10021":
						setErrorFocus(email);
						email.setError(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_email_already_exists));
						// Email address already exists
						break;
					case "10022":
						setErrorFocus(name);
						name.setError(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_name));
						// Name not accepted
						break;
					case "10023":
						setErrorFocus(password);
						password.setError(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_password_requirement));
						// The repeat field is emptied so the user must retype it after choosing a
						// new password.
						passwordRepeat.setText(null);
						// Password does not meet the requirements
						break;
					case "10024":
						setErrorFocus(email);
						email.setError(activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_invalid_email_error));
						// Invalid email address
						break;
					default:
						generalErrorMessage.setText(activity.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_service_not_available));
						generalErrorMessage.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
	}
	
	@Override
	public String getTag() {
		return TAG;
	}
	
	private boolean checkEmail(String s) {
		final Pattern pattern = Pattern .compile("^[A-Za-z0-9-_\\+!#$%&'*/=^?{}~]+(\\.[A-Za-z0-9-_\\+!#$%&'*/=^?{}~]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		final Matcher matcher = pattern.matcher(s.trim());
		return s.trim().length() >= 6 && matcher.matches();
	}
	
	private boolean checkPassword(String s) {
		// Length only and untrimmed, so eight spaces pass.
		return s.length() >= 8;
	}
	
	private boolean checkPasswordMatch(String s1, String s2) {
		// compareTo() returns 0 only for equal strings, so this is an exact, case-sensitive match.
		return s1.compareTo(s2) == 0;
	}
	
	private boolean checkName(String s) {
		// Untrimmed, so "ab " with a trailing space passes.
		return s.length() >= 3;
	}

	/**
	 * Moves focus to the field, then forces the soft keyboard for whatever view now holds the
	 * dialog's focus; nothing is shown if no view does.
	 */
	private void setErrorFocus(TakeawayEditText view) {
		view.setFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null) imm.showSoftInput(focused, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Sets the error and focus every time, but adds textWatcher only when watcher is null. Callers
	 * pass the stored field as watcher and assign the new one in the same call. Arguments evaluate
	 * left to right, so watcher is the old value. The first failure therefore attaches a listener
	 * and later failures attach none.
	 */
	private void setInputErrorCheck(TakeawayEditText field, String errorString, TextWatcher watcher, TextWatcher textWatcher) {
		field.setError(errorString);
		if (watcher == null) {
			field.addTextChangedListener(textWatcher);
		}
		setErrorFocus(field);
	}
	
	// Empty base so callers only need to override afterTextChanged
	private class RegisterDialogTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
}
