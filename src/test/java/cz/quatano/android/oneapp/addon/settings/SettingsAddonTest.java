/*
 * Exercises the settings addon under Robolectric. The @Before step gives the app settings known
 * values and has the units, temperature and drive handlers register their items, then drains the
 * loopers so those items can be read from the settings provider. models() reads the provider back
 * through the content resolver and turns the rows into check models keyed by uid. The tests
 * inspect these models, bind them to a RadioGroupHolder row or add them to a SettingsAdapter. Item
 * ids equal enum ordinals, so the tests compare them with ordinal() and check radio buttons by
 * ordinal.
 */
package cz.quatano.android.oneapp.addon.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import cz.quatano.android.oneapp.addon.settings.auto.adapter.SettingsAdapter;
import cz.quatano.android.oneapp.addon.settings.auto.adapter.holder.RadioGroupHolder;
import cz.quatano.android.oneapp.addon.settings.common.categories.drive.DriveSettingsHandler;
import cz.quatano.android.oneapp.addon.settings.common.categories.drive.model.DriveTypeSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.categories.temperature.TemperatureSettingsHandler;
import cz.quatano.android.oneapp.addon.settings.common.categories.temperature.model.TemperatureSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.categories.units.UnitsSettingsHandler;
import cz.quatano.android.oneapp.addon.settings.common.categories.units.model.UnitsSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.model.ASettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.utils.SettingsModelUtils;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Outside the app mode the settings addon lists the units, temperature and ride
 * type choices in its settings provider (read by the car-mode and Android Auto screens), and a
 * choice made there is copied into the app settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class SettingsAddonTest {

    /**
     * Set fresh in registerHandlers before each test; autoChoiceIsCopiedToAppSettings reads the
     * unit back from it.
     */
    private AppSettings mAppSettings;

    @Before
    public void registerHandlers() {
        // All four settings get fixed values so each test starts from known checked choices; later
        // assertions expect METRIC and CELSIUS.
        mAppSettings = App.getInstance().getAuthorizationManager().getAppSettings();
        mAppSettings.setCurrency(Currency.values()[0]);
        mAppSettings.setUnit(AppUnitEnum.METRIC);
        mAppSettings.setTemperature(AppTemperatureUnit.CELSIUS);
        mAppSettings.setDefaultDriveType(DefaultDriveType.Personal);
        // what the addon does when the app leaves the app mode
        UnitsSettingsHandler.getInstance().registerSettingsItems();
        TemperatureSettingsHandler.getInstance().registerSettingsItems();
        DriveSettingsHandler.getInstance().registerSettingsItems();
        // Runs whatever the registration left queued on the loopers before any test reads the
        // provider.
        idle();
    }

    private static void idle() {
        // The handler's looper is drained before the main one, so work it hands to the main thread
        // in this call is run as well.
        shadowOf(UnitsSettingsHandler.getInstance().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, CheckSettingsModel> models() {
        // A null projection, selection and sort order return every row of the settings provider.
        Cursor cursor = App.getInstance().getContentResolver().query(SettingsMemoryEntity.CONTENT_URI, null, null, null, null);
        Map<String, CheckSettingsModel> models = new HashMap<>();
        try {
            // Each model is cast to CheckSettingsModel, so a row yielding another model type fails
            // the test with a ClassCastException; a repeated uid keeps only the last model put.
            List<ASettingsModel> list = SettingsModelUtils.createModelsFromCursor(cursor, false);
            for (ASettingsModel model : list) {
                models.put(model.getUid(), (CheckSettingsModel) model);
            }
        } finally {
            // Closed in finally so the cursor is released even when parsing or the cast throws.
            cursor.close();
        }
        return models;
    }

    @Test
    public void carModeListsTheChoicesWithTheCurrentOnesChecked() {
        Map<String, CheckSettingsModel> models = models();

        // One unit item per enum constant, and the checked item's id is the constant's ordinal,
        // here METRIC as set in registerHandlers.
        assertEquals(AppUnitEnum.values().length, models.get(UnitsSettingsCheckModel.UID).getItems().size());
        assertEquals(AppUnitEnum.METRIC.ordinal(), models.get(UnitsSettingsCheckModel.UID).getCheckedItem().getId());
        assertEquals(AppTemperatureUnit.CELSIUS.ordinal(),
                models.get(TemperatureSettingsCheckModel.UID).getCheckedItem().getId());
        // For the drive type setting only its presence is checked, not its items or checked
        // choice.
        assertTrue(models.containsKey(DriveTypeSettingsCheckModel.UID));
    }

    /** Rows are put in while another thread (an addon's settings thread) reads the provider. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void providerIsUsedFromTwoThreadsAtOnce() throws Exception {
        ContentResolver resolver = App.getInstance().getContentResolver();
        AtomicBoolean inserted = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The reader keeps sending updates with empty values for the same group until the main
        // thread has finished every insert, so reads and writes overlap.
        Thread reader = new Thread(() -> {
            try {
                while (!inserted.get()) {
                    resolver.update(SettingsMemoryEntity.CONTENT_URI_GROUP, new ContentValues(), null, new String[] {"race", "-1"});
                }
            } catch (Throwable t) {
                // Kept here because an exception on another thread would not fail the test by
                // itself.
                failure.set(t);
            }
        });
        reader.start();
        for (int i = 0; i < 1000; i++) {
            ContentValues row = new ContentValues();
            row.put(SettingsMemoryEntity.COLUMN_GROUP_UID, "race");
            row.put(SettingsMemoryEntity.COLUMN_ITEM_ID, i);
            resolver.insert(SettingsMemoryEntity.CONTENT_URI_GROUP, row);
        }
        inserted.set(true);
        // join waits for the reader's last update, so the failure checked next is final.
        reader.join();

        assertNull(failure.get());
        // Deleting the group returns one row per insert, 1000 in all, so no insert was lost while
        // the reader ran.
        assertEquals(1000, resolver.delete(SettingsMemoryEntity.CONTENT_URI_GROUP, null, new String[] {"race"}));
    }

    /** A choice row the list reuses for another setting shows only that setting's choices. */
    @Test
    public void reusedChoiceRowShowsTheChoicesOfItsNewSetting() {
        Map<String, CheckSettingsModel> models = models();
        View view = RadioGroupHolder.inflateView(App.getInstance());
        RadioGroupHolder holder = new RadioGroupHolder(view);
        holder.bindView(models.get(UnitsSettingsCheckModel.UID));
        CheckSettingsModel temperature = models.get(TemperatureSettingsCheckModel.UID);
        // Units are bound first and temperature second; the child count must then equal the
        // temperature items alone, so the second bind cannot keep the units' buttons.
        holder.bindView(temperature);

        assertEquals(temperature.getItems().size(), ((RadioGroup) view).getChildCount());
    }

    @Test
    public void autoChoiceIsCopiedToAppSettings() {
        CheckSettingsModel units = models().get(UnitsSettingsCheckModel.UID);
        View view = RadioGroupHolder.inflateView(App.getInstance());
        new RadioGroupHolder(view).bindView(units);

        ((RadioGroup) view).check(AppUnitEnum.IMPERIAL.ordinal());
        // Radio button ids are enum ordinals; the idle lets the change reach the app settings and
        // the provider before both are read.
        idle();

        assertEquals(AppUnitEnum.IMPERIAL, mAppSettings.getUnit());
        // The provider's checked item follows the new choice too, read back through a fresh query.
        assertEquals(AppUnitEnum.IMPERIAL.ordinal(), models().get(UnitsSettingsCheckModel.UID).getCheckedItem().getId());
    }

    /** A setting appended to the car's list is reported as a new row at the end. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void autoListReportsAnAppendedSettingAsInserted() {
        SettingsAdapter adapter = new SettingsAdapter(App.getInstance());
        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // Each addItem reports one insertion at the end of the list: start 0 with count 1, then
        // start 1 with count 1, as the joined strings show.
        adapter.addItem(models().get(UnitsSettingsCheckModel.UID));
        adapter.addItem(models().get(TemperatureSettingsCheckModel.UID));

        assertEquals(2, adapter.getItemCount());
        assertEquals("[0+1, 1+1]", inserted.toString());
    }
}
