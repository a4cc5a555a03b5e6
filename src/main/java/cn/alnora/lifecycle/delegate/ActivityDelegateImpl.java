/*
 * Per-activity delegate that holds the Activity and the same object cast to ActivityHost. Its
 * lifecycle methods are empty hooks, and onDestroy releases both references. A Parcelable CREATOR
 * rebuilds it from a Parcel.
 */
package cn.alnora.lifecycle.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ActivityDelegateImpl implements ActivityDelegate {
    private Activity activity;
    private ActivityHost host;


    /**
     * The activity must implement ActivityHost; otherwise the cast throws ClassCastException at
     * construction.
     */
    public ActivityDelegateImpl(Activity activity) {
        this.activity = activity;
        host = (ActivityHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        // Clearing both fields after destroy keeps the delegate from holding on to the finished
        // activity.
        host = null;
        activity = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Used by CREATOR; reads the activity and then the host, in that order.
     */
    protected ActivityDelegateImpl(Parcel in) {
        activity = in.readParcelable(Activity.class.getClassLoader());
        host = in.readParcelable(ActivityHost.class.getClassLoader());
    }

    public static final Parcelable.Creator<ActivityDelegateImpl> CREATOR = new Parcelable.Creator<ActivityDelegateImpl>() {
        @Override
        public ActivityDelegateImpl createFromParcel(Parcel in) {
            return new ActivityDelegateImpl(in);
        }

        @Override
        public ActivityDelegateImpl[] newArray(int size) {
            return new ActivityDelegateImpl[size];
        }
    };
}
