/*
 * Keeps a process-wide cache of campaign deals mirrored from a content provider, picking the
 * regular or debug provider URI from a flag on every call. synchronize replaces the cache with the
 * provider's rows. addDeal and removeDeal write to the provider and touch the cache only after the
 * provider reports success. hasDeal answers from the cache alone by matching html URLs. Failures
 * are logged and turned into a false return.
 */
package cz.beldavik.oneapp.clevertanken;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;

import de.lansavia.clevertankenlibrary.models.Campaign;
import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.ArrayList;
import java.util.List;

public class SynchronizeDealManager {

    /**
     * Created lazily on the first getInstance call; the cache lives as long as this instance.
     */
    private static SynchronizeDealManager INSTANCE;

    private static final String TAG = SynchronizeDealManager.class.getSimpleName();

    private static final String KEY_ID = "id";
    private static final String KEY_HTML_URL = "html_url";
    private static final String KEY_SPRITSORTE = "spritsorte";
    private static final String KEY_TANKSTELLEN_ID = "tankstellen_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_TYPE = "type";
    private static final String URI_DEALS = "content://de.lansavia.clevertanken.DealsProvider/deals";
    private static final String URI_DEALS_DEBUG = "content://de.lansavia.clevertanken.DealsProvider.debug/deals";

    /**
     * The query passes a null projection, so these positions assume the provider returns the id
     * column first and the html url second.
     */
    private static final int COL_INDEX_ID = 0;
    private static final int COL_INDEX_HTML_URL = 1;

    List<SimpleCampaign> mCampaigns = new ArrayList<>();

    public static SynchronizeDealManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SynchronizeDealManager();
        }
        return INSTANCE;
    }

    public boolean synchronize(Context context, boolean debugMode) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(Uri.parse((debugMode ? URI_DEALS_DEBUG : URI_DEALS)),
                    null,
                    null,
                    null,
                    null);
            // A null cursor leaves the cache as it was, and the method returns false.
            if (cursor != null) {

                List<SimpleCampaign> campaigns = readFromCursor(cursor);
                cursor.close();
                // Clearing only after all rows are read means a failed read keeps the previous
                // cache.
                mCampaigns.clear();
                mCampaigns.addAll(campaigns);

                return true;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return false;
    }

    public boolean addDeal(Context context, Tankstelle tankstelle, Campaign campaign, int sprite,
            boolean debugMode) {
        ContentValues values = new ContentValues();
        values.put(KEY_TANKSTELLEN_ID, tankstelle.getId());
        values.put(KEY_ID, campaign.getCampaignId());
        values.put(KEY_SPRITSORTE, sprite);
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(Uri.parse((debugMode ? URI_DEALS_DEBUG : URI_DEALS)),
                    values);
            // Only a non-null result URI counts as success, and only then is the deal cached.
            // Adding the same campaign twice therefore puts two equal entries in the cache.
            if (uri != null) {

                mCampaigns.add(SimpleCampaign.create(campaign));
                return true;
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        return false;
    }

    public boolean removeDeal(Context context, Tankstelle tankstelle, Campaign campaign,
            int sprite, boolean debugMode) {
        try {
            ContentResolver resolver = context.getContentResolver();
            // All three values must match for a row to be deleted, and each is passed as a string
            // argument.
            int deleted =
                    resolver.delete(Uri.parse((debugMode ? URI_DEALS_DEBUG : URI_DEALS)),
                            KEY_ID + " = ? AND " + KEY_TANKSTELLEN_ID + " = ? AND "
                                    + KEY_SPRITSORTE + " = ?",
                            new String[]{
                                    campaign.getCampaignId(), String.valueOf(tankstelle.getId()),
                                    String.valueOf(sprite)
                            });
            if (deleted > 0) {
                // Removes the first cached entry with the same html url, since SimpleCampaign
                // equality ignores the id.
                mCampaigns.remove(SimpleCampaign.create(campaign));
                return true;
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        return false;
    }

    private static List<SimpleCampaign> readFromCursor(Cursor cursor) {

        ArrayList<SimpleCampaign> campaigns = new ArrayList<>();

        // Each row becomes one entry, in cursor order; an empty cursor yields an empty list.
        while (cursor.moveToNext()) {
            SimpleCampaign campaign = new SimpleCampaign();

            campaign.id = cursor.getString(COL_INDEX_ID);
            campaign.htmlUrl = cursor.getString(COL_INDEX_HTML_URL);

            campaigns.add(campaign);
        }


        return campaigns;
    }

    /**
     * A linear scan by html url. Entries with a null url never match, and a campaign whose url is
     * null yields false.
     */
    public boolean hasDeal(final Campaign campaign) {
        for (SimpleCampaign sCampaign : mCampaigns) {
            if (sCampaign.htmlUrl != null && sCampaign.htmlUrl.equals(campaign.getHtmlUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A cached campaign reduced to id and html url. Equality and hash use the url only, so two
     * records with different ids but the same url count as equal.
     */
    private static class SimpleCampaign {

        String id;
        String htmlUrl;

        private static SimpleCampaign create(Campaign campaign) {
            SimpleCampaign simpleCampaign = new SimpleCampaign();
            simpleCampaign.htmlUrl = campaign.getHtmlUrl();
            simpleCampaign.id = campaign.getCampaignId();
            return simpleCampaign;
        }

        @Override public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final SimpleCampaign that = (SimpleCampaign) o;

            return htmlUrl != null ? htmlUrl.equals(that.htmlUrl) : that.htmlUrl == null;
        }

        @Override public int hashCode() {
            return htmlUrl != null ? htmlUrl.hashCode() : 0;
        }
    }
}
