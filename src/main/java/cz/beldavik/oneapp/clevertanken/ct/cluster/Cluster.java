package cz.beldavik.oneapp.clevertanken.ct.cluster;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups stations around the mean of their coordinates. The center is null until the first member
 * is added.
 */
public class Cluster {

	private List<Tankstelle> mMembers;
	private LatLng mCenter;

	public Cluster() {
		mMembers = new ArrayList<Tankstelle>();
	}

	public void addMember(Tankstelle item) {
		mMembers.add(item);
		// Recomputed on every add so that isAddable always tests against the current center.
		mCenter = calculateCenter();
	}

	/**
	 * Calculate center position.
	 * 
	 * @return <code>LatLng</code> that represents center point of cluster.
	 */
	public LatLng calculateCenter() {
		return calculateCenter(mMembers);
	}

	/**
	 * Calculate center position of list of {@link Tankstelle}.
	 * 
	 * @param list
	 *            List of {@link Tankstelle} to calculate.
	 * @return <code>LatLng</code> containing center position.
	 */
	public static LatLng calculateCenter(List<Tankstelle> list) {
		double latS = 0.00;
		double lngS = 0.00;

		for (Tankstelle item : list) {
			latS += item.getLat();
			lngS += item.getLon();
		}

		// Plain arithmetic mean, e.g. (50,14) and (50,16) give (50,15). An empty list divides by
		// zero and yields NaN.
		double x = latS / list.size();
		double y = lngS / list.size();

		return new LatLng(x, y);
	}

	/**
	 * Calculate center position of cluster with item on given <code>position</code>.
	 * 
	 * @param position
	 *            {@link LatLng} of item to add in cluster and calculate new center position.
	 * @return <code>LatLng</code> containing center position.
	 */
	public LatLng calculateCenter(LatLng position) {
		// Center the cluster would have if position were added, without adding it. E.g. members
		// (50,14),(50,16) plus (50,18) give (50,16).
		double latS = 0.00;
		double lngS = 0.00;

		for (Tankstelle item : mMembers) {
			latS += item.getLat();
			lngS += item.getLon();
		}

		// Add item taken from position parameter
		latS += position.latitude;
		lngS += position.longitude;

		double x = latS / (mMembers.size() + 1);
		double y = lngS / (mMembers.size() + 1);

		return new LatLng(x, y);
	}

	/**
	 * Check whether item can be added to cluster based on desired radius.
	 * 
	 * @param item
	 *            Item to check.
	 * @return <b>true</b> if item can be added.
	 */
	public boolean isAddable(Tankstelle item) {

		float[] results = new float[1];
		// Needs at least one member, because mCenter is still null before that.
		Location.distanceBetween(mCenter.latitude, mCenter.longitude, item.getLat(), item.getLon(), results);
		if (results[0] > Clusterizer.DISTANCE_THRESHOLD) {
			return false;
		}

		// Adding shifts the center, so every existing member must also stay within the threshold
		// of the new center.
		return checkIntegrity(calculateCenter(new LatLng(item.getLat(), item.getLon())));
	}

	public boolean isAddable(Cluster item) {
		float[] results = new float[1];
		Location.distanceBetween(mCenter.latitude, mCenter.longitude, item.getCenter().latitude,
				item.getCenter().longitude, results);
		// Two clusters merge only when their centers lie within half the threshold.
		if (results[0] > Clusterizer.DISTANCE_THRESHOLD / 2) {
			return false;
		}

		return true;
	}

	private boolean checkIntegrity(LatLng newCenter) {
		for (Tankstelle member : mMembers) {
			float[] results = new float[1];
			Location.distanceBetween(member.getLat(), member.getLon(), newCenter.latitude, newCenter.longitude, results);
			if (results[0] > Clusterizer.DISTANCE_THRESHOLD) {
				return false;
			}
		}
		return true;
	}

    /**
     * Merge two cluster together.
     * @param cluster Cluster whose members are added to this one.
     */
    public void merge(Cluster cluster) {
        mMembers.addAll(cluster.getMembers());
        // The other cluster's list is left as it is.
        mCenter = calculateCenter();
    }

    public Tankstelle cheapestGasStation() {
        if (mMembers == null || mMembers.isEmpty()) {
            return null;
        }

        Tankstelle cheapest = mMembers.get(0);
        for (Tankstelle item : mMembers) {
            // A current pick without a valid price is replaced by any later item. If no member has
            // a valid price, the last member is returned.
            if ((item.hasGueltigenPreis() && item.getCheapestPrice() < cheapest.getAktuellerPreis().getPreis()) || !cheapest.hasGueltigenPreis()) {
                cheapest = item;
            }
        }
        return cheapest;

    }

    public LatLng getCenter() {
        return mCenter;
    }

    public int getElementCount() {
        return mMembers.size();
    }

    public List<Tankstelle> getMembers(){
        // This is the live list, so callers can change the cluster's members through it.
        return mMembers;
    }

}
