/*
 * Lets the user enter a drive expense amount in the app's currency and returns it as a nullable
 * Double. newInstance stores an initial amount only when one is given, which onCreateDialog uses
 * to prefill the price field. The title and hint both show the current currency symbol. On Add,
 * the entered value is converted with the currency coefficient from the app settings and handed to
 * the listener. Cancel only hides the keyboard and cancels. The listener must be registered before
 * Add is pressed.
 */
package cz.quatano.android.oneapp.addon.logbook.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.view.PriceEditText;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

public class DriveExpensesDialog extends DialogFragment
{
    public static String ACTUAL_TAXINFO = "ACTUAL_TAXINFO";

    private onEditComplete mOnEditComplete;

    private PriceEditText mTaxCost;

    public static DriveExpensesDialog newInstance(@Nullable Double taxCost) {

        DriveExpensesDialog dialog = new DriveExpensesDialog();

        Bundle arguments = new Bundle();

        // A null cost leaves the key out, so onCreateDialog can tell "no amount" apart from a
        // stored value and leaves the field empty.
        if(taxCost != null)
            arguments.putDouble(ACTUAL_TAXINFO, taxCost);

        dialog.setArguments(arguments);

        return dialog;
    }

    public void setOnEditComplete(onEditComplete onEditComplete)
    {
        mOnEditComplete = onEditComplete;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final DriveExpensesDialog dialog = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View v = LayoutInflater.from(getContext()).inflate(R.layout.logbook_black_edit_text, null, false);
        TextInputLayout inputLayout = (TextInputLayout) v.findViewById(R.id.text_input);
        // The hint becomes the expense label, a space, then the currency symbol string.
        inputLayout.setHint(String.format(
                "%s %s",
                getString(R.string.logbook_log_drive_expenses),
                getString(Application.getInstance().getCurrency().symbol)
        ));

        mTaxCost = (PriceEditText) v.findViewById(R.id.edit_text);

        builder.setView(v)
                .setTitle(
                        getString(R.string.logbook_add_fuel_cost)
                                + " " +
                                getString(
                                        R.string.logbook_log_drive_expenses_units,
                                        getString(Application.getInstance().getCurrency().symbol)
                                )
                )
                .setPositiveButton(R.string.logbook_add, (dialogInterface, i) -> {
                    // The coefficient is read when the button is pressed, so the settings current
                    // at that moment apply.
                    double currencyCoeficient = App.getInstance()
                            .getAuthorizationManager()
                            .getAppSettings()
                            .getCurrencyCoefficient();
                    Double cost;
                    // An empty or unparsable field gives null. A number is converted, and a
                    // NumberFormatException during conversion also falls back to null. The
                    // listener is therefore told "no cost" rather than given a partial value.
                    if (dialog.mTaxCost.getDoubleValue() != null) {
                        try {
                            cost = Currency.convertToValueWithoutCoefficient(dialog.mTaxCost.getDoubleValue(), currencyCoeficient);
                        } catch (NumberFormatException ex) {
                            cost = null;
                        }
                    } else {
                        cost = null;
                    }
                    // The listener is called with a possibly null cost before the keyboard is
                    // hidden and the dialog dismissed.
                    dialog.mOnEditComplete.onTaxInfoEdit(cost);

                    hideSoftKeyboard(dialog.mTaxCost);
                    dialog.getDialog().dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    hideSoftKeyboard(dialog.mTaxCost);
                    dialog.getDialog().cancel();
                });

        if (getArguments() != null && getArguments().containsKey(ACTUAL_TAXINFO)) {
            // The stored amount goes into the field as it is; the coefficient is applied only to
            // the value sent back on Add.
            double taxCost = getArguments().getDouble(ACTUAL_TAXINFO);
            mTaxCost.setDoubleValue(taxCost);
        }

        return builder.create();
    }

    protected void hideSoftKeyboard(EditText field)
    {
        // Skipped when the fragment has no activity, as getActivity is then null.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }

    public interface onEditComplete
    {
        void onTaxInfoEdit(Double cost);
    }
}
