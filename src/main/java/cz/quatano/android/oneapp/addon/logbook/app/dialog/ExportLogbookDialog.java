/*
 * Asks the user for an export format, a level of detail and whether to include photos, then
 * reports the choice through an RxJava Action3. The dialog opens with CSV and overview
 * preselected. When the positive button is pressed, the checked radio buttons are turned into enum
 * values. The action runs only if one was registered, and the dialog is dismissed either way.
 */
package cz.quatano.android.oneapp.addon.logbook.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportType;
import cz.quatano.android.oneapp.lib.R;

import rx.functions.Action3;

public class ExportLogbookDialog extends DialogFragment
{
    /**
     * Receives format, type and the photos flag, in that order, when the user confirms.
     */
    private Action3<ELogbookExportFormat, ELogbookExportType, Boolean> mOnExportSelectedAction;

    private RadioGroup  groupFormat;
    private RadioGroup  groupType;
    private CheckBox    mPhotosCheck;

    public void setOnExportSelectedAction(Action3<ELogbookExportFormat, ELogbookExportType, Boolean> onExportSelectedAction)
    {
        mOnExportSelectedAction = onExportSelectedAction;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.logbook_export_dialog, null, false);

        groupFormat  = (RadioGroup) rootView.findViewById(R.id.radio_group_format);
        // Preselecting CSV means a format button is normally checked when the positive button is
        // read.
        groupFormat.check(R.id.logbook_format_csv);

        groupType   = (RadioGroup)  rootView.findViewById(R.id.radio_group_type);
        groupType.check(R.id.logbook_type_overview);

        mPhotosCheck = (CheckBox) rootView.findViewById(R.id.check_photos);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(rootView);
        builder.setTitle(R.string.logbook_export_dialog_real_title);
        builder.setPositiveButton(R.string.logbook_export_dialog_positive_btn, (dialogInterface, i) -> {
            if(mOnExportSelectedAction != null) {
                // CSV is the fallback when the checked id matches none of the three format
                // buttons.
                ELogbookExportFormat format = ELogbookExportFormat.CSV;
                if(groupFormat.getCheckedRadioButtonId() == R.id.logbook_format_csv) {
                    format = ELogbookExportFormat.CSV;
                } else if(groupFormat.getCheckedRadioButtonId() == R.id.logbook_format_xml) {
                    format = ELogbookExportFormat.XML;
                } else if(groupFormat.getCheckedRadioButtonId() == R.id.logbook_format_pdf) {
                    format = ELogbookExportFormat.PDF;
                }

                ELogbookExportType type = ELogbookExportType.OVERVIEW;
                // Any state other than the detail button checked, including no selection, yields
                // OVERVIEW.
                if(groupType.getCheckedRadioButtonId() == R.id.logbook_type_detail) {
                    type = ELogbookExportType.DETAIL;
                }

                // The photos flag is passed as is; the dialog does not tie it to the chosen
                // format.
                mOnExportSelectedAction.call(format, type, mPhotosCheck.isChecked());
            }
            // Dismisses even with no action registered, so the button always closes the dialog.
            dismiss();
        });
        builder.setNegativeButton(R.string.logbook_export_dialog_negative_btn, (dialogInterface, i) -> dismiss());
        return builder.create();
    }
}
