/*
 * Builds the list of navigation apps that can open a coordinate, for use in a limited chooser.
 * createLimitedChooser calls getShareIntents, which asks the package manager which activities
 * handle three URIs: a geo: view, a google.navigation: query and a Sygic coordinate link. It
 * passes each result list to addItems, which can drop apps without the MirrorLink permission and
 * uses replace to keep one entry per package and activity pair. An infotainment entry may then be
 * appended, depending on the current guidance state. The list is sorted by display name and
 * wrapped in a ShareBundle with the given title.
 */
package cz.quatano.android.oneapp.poi.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.NavGuidanceStateEnum;
import cz.quatano.android.oneapp.poi.Application;
import cz.quatano.android.oneapp.poi.model.InfotainmentShareItem;
import cz.quatano.android.oneapp.poi.model.ShareBundle;
import cz.quatano.android.oneapp.poi.model.ShareItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helper class to prepare share intents in a bundle together with an intent to forward to infotainment
 */
public class ShareHelper {

    /**
     * The title becomes the bundle text. When isAutoshare is true, only apps whose package
     * requests the MirrorLink access permission are offered.
     */
    public static ShareBundle createLimitedChooser(
            Context context,
            String title,
            double latitude,
            double longitude,
            boolean isAutoshare) {
        ArrayList<ShareItem> intents = getShareIntents(
                context,
                latitude,
                longitude,
                isAutoshare
        );
        return new ShareBundle(
                title,
                intents);
    }

    private static ArrayList<ShareItem> getShareIntents(
            Context context,
            double latitude,
            double longitude,
            boolean isAutoshare) {
        ArrayList<ShareItem> shareItems = new ArrayList<>();

        // For example, latitude 50.08 and longitude 14.42 give "geo:50.08,14.42". Every activity
        // that matches is added, because isSingle is false.
        Intent geoIntent = new Intent(Intent.ACTION_VIEW,
                                      Uri.parse("geo:" + String.valueOf(latitude) + "," + String.valueOf(longitude)));
        List<ResolveInfo> geoInfoList = context.getPackageManager().queryIntentActivities(
                geoIntent,
                0);
        addItems(
                shareItems,
                geoInfoList,
                ShareItem.ShareType.GOOGLE_MAPS_GEO,
                latitude,
                longitude,
                false,
                context,
                isAutoshare);

        // Only the first usable activity for this URI is taken (isSingle is true).
        Intent googleNavigate = new Intent(Intent.ACTION_VIEW,
                                      Uri.parse("google.navigation:q=" + latitude + "," + longitude));
        List<ResolveInfo> navigationList = context.getPackageManager().queryIntentActivities(
                googleNavigate,
                0);
        addItems(
                shareItems,
                navigationList,
                ShareItem.ShareType.GOOGLE_MAPS_NAVIGATE,
                latitude,
                longitude,
                true,
                context,
                isAutoshare);

        Intent sygicNavigate = new Intent(Intent.ACTION_VIEW,
                                      Uri.parse("com.sygic.aura://coordinate|" + longitude + "|" + latitude + "|drive"));
        List<ResolveInfo> sygic = context.getPackageManager().queryIntentActivities(
                sygicNavigate,
                0);
        addItems(
                shareItems,
                sygic,
                ShareItem.ShareType.SYGIC,
                latitude,
                longitude,
                true,
                context,
                isAutoshare);

        // The infotainment entry is added only for these three states; a null or any other state
        // adds nothing. It is added after every addItems call, so replace never reads it; replace
        // would need its ResolveInfo, and this entry has none.
        NavGuidanceStateEnum state = Application.getInstance().getNavGuidanceState();
        if (state != null) {
            switch (state) {
                case destination_reached:
                case active:
                case not_active:
                    shareItems.add(new InfotainmentShareItem());
                    break;
                default:
                    break;
            }
        }
        // The sort uses getName, so the infotainment entry is placed by its localized label.
        // String.compareTo is case-sensitive: uppercase letters sort before lowercase ones.
        Collections.sort(shareItems, new ShareItemComparator());
        return shareItems;
    }

    /**
     * Adds one ShareItem per resolved activity, or only the first one when isSingle is true.
     * Entries skipped by the MirrorLink check do not count toward that first entry.
     */
    private static void addItems(
            ArrayList<ShareItem> shareItems,
            List<ResolveInfo> infoList,
            ShareItem.ShareType type,
            double latitude,
            double longitude,
            boolean isSingle,
            Context context,
            boolean isAutoshare) {
        // A position of exactly (0, 0) counts as no position, so nothing is added. A point such as
        // (0, 14.42) still goes through.
        if (infoList.isEmpty() || (latitude == 0 && longitude == 0)) {
            return;
        }
        for (ResolveInfo info : infoList) {
            if (info.activityInfo != null) {
                if (isAutoshare && !hasMirrorLink(context, info)) {
                    continue;
                }
                ComponentName name = new ComponentName(
                        info.activityInfo.packageName,
                        info.activityInfo.name);
                String title = info.loadLabel(context.getPackageManager()).toString();
                replace(shareItems, new ShareItem(title, info, name, type));
                if (isSingle) {
                    return;
                }
            }
        }
    }

    /**
     * If an item for the same package and activity already exists, it is removed before the new
     * one is appended. An app found by two queries therefore keeps only the later ShareType. The
     * break leaves the for-each loop right after the removal, which avoids a
     * ConcurrentModificationException.
     */
    private static void replace(
            ArrayList<ShareItem> shareItems,
            ShareItem newItem) {
        for (ShareItem oldItem : shareItems) {
            if (oldItem.getInfo().activityInfo.packageName.equals(newItem.getInfo().activityInfo.packageName)
                    && oldItem.getInfo().activityInfo.name.equals(newItem.getInfo().activityInfo.name)) {
                shareItems.remove(oldItem);
                break;
            }
        }
        shareItems.add(newItem);
    }

    /**
     * Returns false when the package cannot be found, when it requests no permissions, or when
     * none of them matches.
     */
    private static boolean hasMirrorLink(Context context, ResolveInfo info) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(info.activityInfo.applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo != null && packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    if ("com.mirrorlink.android.service.ACCESS_PERMISSION".equals(p)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Orders items by display name.
     */
    private static class ShareItemComparator implements Comparator<ShareItem> {

        @Override
        public int compare(ShareItem item1, ShareItem item2) {
            return item1.getName().compareTo(item2.getName());
        }
    }

}
