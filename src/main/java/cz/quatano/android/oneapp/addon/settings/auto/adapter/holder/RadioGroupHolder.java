/*
 * Row holder that renders a check-style settings model as a group of radio buttons, one per item,
 * and writes the user's choice to the settings content provider. bindView rebuilds the buttons
 * from the model and tags each with it; the group's change listener then finds the button with the
 * checked id and passes its model to handleOnClickAction. A binding flag, raised while buttons are
 * added, keeps the listener from treating those setChecked calls as user choices.
 */
package cz.quatano.android.oneapp.addon.settings.auto.adapter.holder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;
import cz.quatano.android.oneapp.addon.settings.common.ui.adapter.holder.BaseSettingsModelHolder;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class RadioGroupHolder extends BaseSettingsModelHolder<CheckSettingsModel> {
    private RadioGroup radioGroup;
    /**
     * True only while bindView's button-building loop runs.
     */
    private boolean binding;

    public RadioGroupHolder(View itemView) {
        super(itemView);
        radioGroup = (RadioGroup) itemView.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (binding)
                return;
            for (int index = 0; index < radioGroup.getChildCount(); index++) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
                if (radioButton.getId() == checkedId) {
                    handleOnClickAction((CheckSettingsModel) radioButton.getTag(), checkedId);
                }
            }
        });
    }

    public static View inflateView(@NonNull Context context) {
        return LayoutInflater.from(context).inflate(R.layout.settings_auto_choice_item, null);
    }

    @Override
    public void bindView(CheckSettingsModel item) {
        // Old buttons are removed before the validity check, so an invalid model leaves an empty
        // group.
        radioGroup.removeAllViews();
        if (!item.isValid())
            return;

        Context context = itemView.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        binding = true;
        for (CheckItemSettings checkItemSettings : item.getItems()) {
            RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.settings_auto_radio_button, null);
            // The item id becomes the view id, which is how the listener and handleOnClickAction
            // match a checked button back to its item.
            radioButton.setId(checkItemSettings.getId());
            radioButton.setChecked(checkItemSettings.isChecked());
            radioButton.setText(checkItemSettings.getValue());
            radioButton.setTag(item);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setTypeface(TypefaceUtils.load(context.getAssets(), Fonts.MEDIUM(context)));
            radioGroup.addView(radioButton);
        }
        binding = false;

        radioGroup.setTag(item);
    }

    private void handleOnClickAction(CheckSettingsModel item, int checkedRadioButton) {
        ContentResolver contentResolver = itemView.getContext().getContentResolver();
        for (CheckItemSettings checkItemSettings : item.getItems()) {
            // Only the item whose id matches is marked checked and every other is cleared; each
            // item is then written to the provider with the model's uid and the item id as
            // selection arguments, so choosing id 2 of items 1, 2, 3 sends three updates with
            // checked false, true, false.
            checkItemSettings.setChecked(checkItemSettings.getId() == checkedRadioButton);
            ContentValues values = new ContentValues();
            values.put("checked", checkItemSettings.isChecked());
            contentResolver.update(SettingsMemoryEntity.CONTENT_URI, values, null, new String[]{item.getUid(), String.valueOf(checkItemSettings.getId())});
        }
    }
}
