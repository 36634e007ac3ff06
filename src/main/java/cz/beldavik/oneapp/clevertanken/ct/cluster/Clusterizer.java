/*
 * Groups stations into clusters by distance, optionally merging clusters whose centers lie close
 * together afterwards. start seeds a cluster with the first station and hands it to group, which
 * sorts every remaining station either into that cluster or into a new one. mUncheckedData and
 * mUncheckedGroups track what is still unassigned, so each station and each cluster is used once.
 * Cluster reads the static DISTANCE_THRESHOLD, so setThreshold must be called before start.
 */
package cz.beldavik.oneapp.clevertanken.ct.cluster;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.ArrayList;
import java.util.List;

public class Clusterizer {

	private final String TAG = Clusterizer.class.getSimpleName();

	private List<Tankstelle> mUncheckedData;
	private List<Tankstelle> mData;
	private List<Cluster> mGroups;
    private List<Cluster> mUncheckedGroups;
	private boolean mMergeGroups;

    public static final float DISTANCE_LEVEL_3 = 4000f;
    public static final float DISTANCE_LEVEL_2 = 2000f;
    public static final float DISTANCE_LEVEL_1 = 1000f;
    public static final float DISTANCE_LEVEL_0 = 300f;

	/**
	 * Static, so setting it on one instance changes the radius for every Clusterizer and every
	 * Cluster; it is 0 until set.
	 */
	public static float DISTANCE_THRESHOLD;

	public Clusterizer(List<Tankstelle> data, boolean mergeGroups) {
		this.mData = data;
        this.mUncheckedData = new ArrayList<Tankstelle>(this.mData);
        this.mGroups = new ArrayList<Cluster>();
		this.mMergeGroups = mergeGroups;
	}

	public void start() {
		// Data must hold at least one station, or get(0) throws.
		Tankstelle first = mData.get(0);
        mUncheckedData.remove(first);
		Cluster cluster = new Cluster();
		cluster.addMember(first);
		mGroups.add(cluster);

		group(cluster);

		if (mMergeGroups) mergeGroups();
	}

	public void group(Cluster cluster) {
		if (mUncheckedData.isEmpty()) return;

		// Items placed during a nested call are gone from mUncheckedData, so this loop skips them
		// when the recursion returns.
		for (Tankstelle item : mData) {
            if (mUncheckedData.contains(item)) {
                if (cluster.isAddable(item)) {
                    cluster.addMember(item);
                    mUncheckedData.remove(item);
                } else {
                    Cluster newCluster = new Cluster();
                    newCluster.addMember(item);
                    mGroups.add(newCluster);
                    mUncheckedData.remove(item);
                    group(newCluster);
                }
            }
		}
	}

	private void mergeGroups() {
		// Copy original groups to spare variable for checking
		mUncheckedGroups = new ArrayList<Cluster>(mGroups);
		List<Cluster> merged = new ArrayList<Cluster>();

		for (Cluster cluster : mGroups) {
			if (mUncheckedGroups.contains(cluster)) {
				for (Cluster clusterToMerge : mGroups) {
					// Merging moves the center, so later clusters are compared with the shifted
					// center, within half the threshold.
					if (cluster != clusterToMerge && cluster.isAddable(clusterToMerge)
							&& mUncheckedGroups.contains(clusterToMerge)) {
						cluster.merge(clusterToMerge);
						mUncheckedGroups.remove(clusterToMerge);
					}
				}
				mUncheckedGroups.remove(cluster);
				merged.add(cluster);
			}
		}
		mGroups = new ArrayList<Cluster>(merged);
	}

	public List<Cluster> getGroups() {
		return mGroups;
	}

	/**
	 * Set threshold for clustering algorithm.
	 * 
	 * @param threshold
	 *            Threshold in meters.
	 */
	public void setThreshold(float threshold) {
		DISTANCE_THRESHOLD = threshold;
	}
	
}
