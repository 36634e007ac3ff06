package cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

import timber.log.Timber;

/**
 * Creates {@link android.app.AlertDialog} where the user can input a valid currency rate to exchange.
 *
 * <p>If no value is provided for currencyToExchange a warning is logged and a plain dialog is created instead.
 * @see Currency
 * @see #createArguments(Currency)
 * <p>Using this arguments, if the positive button is clicked the {@link Activity#RESULT_OK} is sent through
 * the {@link #onActivityResult(int, int, Intent)} of the target fragment and in the data intent the following keys are included:
 *<ol>
 *  <li>{@link #EXTRA_NEW_CURRENCY_ORDINAL} - the ordinal of the new currency set</li>
 *  <li>{@link #EXTRA_ARG_EXCHANGE_RATE} - the exchange rate value of the new currency set</li>
 *</ol>
 */
public class CurrencyExchangeRateDialog extends DialogFragment {

  /**
   * Use this key in the intent resultint from this dialog to get the new Exchange Rate value set
   */
  public static final String EXTRA_ARG_EXCHANGE_RATE = "newExchRate";

  /**
   * Use this key in the intent resultint from this dialog to get the ordinal of the Currency set
   */
  public static final String EXTRA_NEW_CURRENCY_ORDINAL = "newCurrency";

  /**
   * Defines the {@link #currencyToExchange} key inside the arguments
   */
  private static final String ARG_KEY_EXCHANGE_CURRENCY = "currencyToExchange";

  /**
   * Defines key used in the {@link #onSaveInstanceState(Bundle)} to save the {@link #showNewCurrencyOnLeftSide} value
   */
  private static final String SAVED_ARG_SHOW_CURRENT_CURRENCY_ON_LEFT = "newCurrencyOnLeft";

  /**
   * These views are assigned in onCreateDialog and stay null until then, which the helper methods
   * check before use.
   */
  private TextView leftCurrencyTv;
  private TextView rightCurrency;
  private EditText exchangeRateEditValue;
  private ImageButton changeExchangeRateOrderButton;
  private TextView errorTextView;
  /**
   * Kept so the text watcher and the show listener can enable or disable the positive button.
   */
  private AlertDialog dialog;

  /**
   * The new currency to which the current app currency is exchanged.
   */
  private Currency currencyToExchange;

  /**
   * Flag indicating on which side the new currency shall be shown.
   * <p>The Default value for this flag is <b>false</b>, which shows the current app currency
   * on the left side and the new currency on the right side.
   * <p>This flag is toggled when the user clicks to change the exchange order. This is changed
   * in the {@link #changeExchangeRatesFields(boolean)} and it only changes the UI (view values) of the
   * left and right currency fields. Also if it is set to <b>true</b> then the final result exchange rate is
   * inverted (one divided by the user set exchange rate) in the {@link #onCreateDialog(Bundle)}
   */
  private boolean showNewCurrencyOnLeftSide = false;

  /**
   * Creates arguments for the current dialog.
   * @param currencyToExchange the currency to which the app currency is exchanged.
   * @return said arguments.
   */
  public static Bundle createArguments(@NonNull Currency currencyToExchange){
    Bundle bundle = new Bundle();
    bundle.putInt(ARG_KEY_EXCHANGE_CURRENCY, currencyToExchange.ordinal());
    return bundle;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    if(arguments == null || !arguments.containsKey(ARG_KEY_EXCHANGE_CURRENCY)) {
      Timber.w("Cannot create the Currency Exchange Dialog without defined exchange currency");
      return super.onCreateDialog(savedInstanceState);
    }

    final CurrencyExchangeRateDialog dialogFragment = this;

    final View dialogView = LayoutInflater.from(getContext())
                                          .inflate(R.layout.settings_exchange_rate_dialog,
                                                   null,
                                                   false);
    leftCurrencyTv = dialogView.findViewById(R.id.leftCurrency);
    rightCurrency = dialogView.findViewById(R.id.rightCurrency);
    exchangeRateEditValue = dialogView.findViewById(R.id.exchangeRateValue);
    changeExchangeRateOrderButton = dialogView.findViewById(R.id.changeRateOrderButton);
    // Each click flips the order, and the new order also decides whether the entered rate is
    // inverted on confirm.
    changeExchangeRateOrderButton.setOnClickListener(v -> changeExchangeRatesFields(!showNewCurrencyOnLeftSide));
    errorTextView = dialogView.findViewById(R.id.errorText);

    if(savedInstanceState != null) {
      // Restores the order chosen before recreation, so the labels and the inversion on confirm
      // match what the user saw.
      showNewCurrencyOnLeftSide = savedInstanceState.getBoolean(SAVED_ARG_SHOW_CURRENT_CURRENCY_ON_LEFT, true);
    }

    // Maps the stored ordinal back to the enum. This only holds while the Currency declaration
    // order stays the same as when the arguments were created.
    currencyToExchange = Currency.values()[arguments.getInt(ARG_KEY_EXCHANGE_CURRENCY)];

    exchangeRateEditValue.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs only on user edits. By then `dialog` has already been assigned further down in
        // this method.
        if (validateExchangeRateValue()) {
          hideErrorText();
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
          showInvalidExchangeRateValueError();
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // The keyboard is raised only in portrait orientation.
    if(Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
      showSoftKeyboard(exchangeRateEditValue);
    } else {
      hideSoftKeyboard(exchangeRateEditValue);
    }

    // Must come after currencyToExchange is assigned, because the labels read it. It applies
    // either the restored order or the default one.
    changeExchangeRatesFields(showNewCurrencyOnLeftSide);

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setView(dialogView);
    builder.setTitle(R.string.settings_exchange_rate_dialog_title);
    builder.setPositiveButton(R.string.set, (d,w) -> {
      // Validation is repeated here, and the dialog is dismissed in both branches.
      if(validateExchangeRateValue()) {
        double exchangeRate = Double.valueOf(exchangeRateEditValue.getText().toString());
        // The result is always expressed as new-currency units per 1 unit of the app currency.
        // With the new currency on the left, the user typed the reverse, so it is inverted:
        // entering 25 gives 0.04. Validation guarantees the value is > 0, so this never divides by
        // zero.
        double newExchangeRate = showNewCurrencyOnLeftSide ? 1 / exchangeRate : exchangeRate;
        hideSoftKeyboard(exchangeRateEditValue);
        final Intent data = new Intent();
        data.putExtra(EXTRA_ARG_EXCHANGE_RATE, newExchangeRate);
        data.putExtra(EXTRA_NEW_CURRENCY_ORDINAL, currencyToExchange.ordinal());
        // The target fragment must have been set by the caller before showing.
        dialogFragment.getTargetFragment().onActivityResult(dialogFragment.getTargetRequestCode(), Activity.RESULT_OK, data);
      } else {
        showInvalidExchangeRateValueError();
      }
      dialogFragment.dismiss();
    });
    builder.setNegativeButton(R.string.cancel, (d,w) -> {
      hideSoftKeyboard(exchangeRateEditValue);
      dismiss();
    });
    dialog = builder.create();

    // Button state is checked on show because AlertDialog creates its buttons only when the dialog
    // is shown. An empty field starts with "Set" disabled.
    dialog.setOnShowListener(dialogInterface -> {
      if(!validateExchangeRateValue()) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
      }
    });
    return dialog;
  }

  /**
   * Updates and shows the currency fields to the user on the corresponding sides of the divider.
   *
   * @param showNewCurrencyOnLeftSide true if the new currency will be shown on the left side.
   *                                  Otherwise it will be shown on the right side of divider.
   */
  private void changeExchangeRatesFields(boolean showNewCurrencyOnLeftSide) {
    // Reads the current app currency on every call, so the labels follow the settings as they
    // stand right now.
    Currency currentAppCurrency = App.getInstance().getAuthorizationManager().getAppSettings().getCurrency();
    String leftCurrencyString;
    String rightCurrencyString;
    if(showNewCurrencyOnLeftSide) {
      // left there is the new currency that will be set and on right is the current currency
      leftCurrencyString = getString(currencyToExchange.shortcut);
      rightCurrencyString = getString(currentAppCurrency.shortcut);
    } else {
      // left there is the current currency and right is the currency to exchange (the new currency)
      leftCurrencyString = getString(currentAppCurrency.shortcut);
      rightCurrencyString = getString(currencyToExchange.shortcut);
    }
    // The left side always shows one unit, for example "1 " followed by the currency shortcut. The
    // user enters how many units of the right currency that equals.
    leftCurrencyTv.setText(String.format("1 %s", leftCurrencyString));
    rightCurrency.setText(rightCurrencyString);
    // Stored only after the labels are updated, so onSaveInstanceState and the positive button see
    // the order that is displayed.
    this.showNewCurrencyOnLeftSide = showNewCurrencyOnLeftSide;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(SAVED_ARG_SHOW_CURRENT_CURRENCY_ON_LEFT, showNewCurrencyOnLeftSide);
    super.onSaveInstanceState(outState);
  }

  /**
   * Rejects a missing field, empty text, a lone "." and values <= 0. Any other text must parse as
   * a double, or Double.valueOf throws NumberFormatException.
   */
  private boolean validateExchangeRateValue(){
    if(exchangeRateEditValue == null) return false;
    String exchangeRateValue = exchangeRateEditValue.getText().toString();
    return !TextUtils.isEmpty(exchangeRateValue) &&
            !exchangeRateValue.matches("^\\.$") &&
            (Double.valueOf(exchangeRateValue) > 0);
  }

  private void showInvalidExchangeRateValueError(){
    showErrorText(R.string.settings_exchange_rate_dialog_error_invalid_rate);
  }

  private void showErrorText(@StringRes int stringResourceId){
    if(errorTextView != null) {
      errorTextView.setVisibility(View.VISIBLE);
      errorTextView.setText(stringResourceId);
    }
  }

  private void hideErrorText(){
    // Only hides the error if it is visible, so repeated valid edits leave it unchanged.
    if(errorTextView != null && errorTextView.getVisibility() == View.VISIBLE) {
      errorTextView.setVisibility(View.GONE);
    }
  }

  private void hideSoftKeyboard(EditText focusedView) {
    if (getActivity() == null || focusedView == null) {
      return;
    }
    // Focus is requested first so the window token belongs to the field whose keyboard is hidden.
    focusedView.requestFocus();
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
  }

  private void showSoftKeyboard(EditText editTextToFocus){
    if (getActivity() == null || editTextToFocus == null) {
      return;
    }
    editTextToFocus.requestFocus();
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_IMPLICIT lets the keyboard close together with the dialog window, however it is closed.
    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
  }
}
