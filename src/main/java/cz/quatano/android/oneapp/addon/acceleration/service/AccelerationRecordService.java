/*
 * Wraps AccelerationRecordDbHelper: it fetches the best records of one record type and saves new
 * records, and every save also earns an achievement and sends an analytics tag. The helper's rx
 * Observables are returned unchanged.
 */
package cz.quatano.android.oneapp.addon.acceleration.service;

import cz.quatano.android.oneapp.addon.acceleration.model.db.AccelerationRecordDbHelper;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.App;

import java.util.List;

import rx.Observable;

public class AccelerationRecordService {

    private final AccelerationRecordDbHelper mDbHelper;

    public AccelerationRecordService(AccelerationRecordDbHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    public Observable<List<AccelerationRecord>> getBestRecords() {
        return mDbHelper.getBestRecords(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION);
    }

    public Observable<List<AccelerationRecord>> getBestRecordsWithReaction() {
        return mDbHelper.getBestRecords(AccelerationRecord.RECORD_TYPE_WITH_REACTION);
    }

    public Observable<Long> saveRecord(AccelerationRecord record) {
        // The achievement and the CTA tag run as soon as saveRecord is called, before the helper's
        // save, so they happen whether or not that save succeeds. The tag is "measure reaction"
        // for WITH_REACTION records and "measure" otherwise.
        GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_07);
        CtaNames.tagCta(App.getInstance(), "acceleration", record.getRecordType() == AccelerationRecord.RECORD_TYPE_WITH_REACTION ? "measure reaction" : "measure");
        return mDbHelper.saveRecord(record);
    }

    public Observable<Integer> getRecordOrder(long recordId) {
        return mDbHelper.getRecordOrder(recordId);
    }
}
