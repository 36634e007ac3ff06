/*
 * Single-method callback that receives a car's long identifier when a car is clicked.
 */
package cz.quatano.android.oneapp.mycar;

public interface IOnCarClickListener {
    void onCarClick(long carId);
}
