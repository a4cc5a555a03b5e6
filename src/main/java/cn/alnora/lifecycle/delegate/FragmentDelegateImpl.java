/*
 * Default fragment delegate. It keeps the FragmentManager, the fragment and the same fragment cast
 * to FragmentHost, and leaves every lifecycle hook empty. onDetach releases all three references.
 * isActive reports whether the fragment is still held and added; FragmentLifecycle uses that on
 * attach to choose between reusing this delegate and creating a new one. A Parcelable CREATOR
 * rebuilds an instance from a Parcel.
 */
package cn.alnora.lifecycle.delegate;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentDelegateImpl implements FragmentDelegate {

    private FragmentManager fragmentManager;
    private Fragment fragment;
    private FragmentHost host;

    /**
     * The cast throws ClassCastException unless the fragment implements FragmentHost.
     * FragmentLifecycle constructs this only for fragments that pass that check.
     */
    public FragmentDelegateImpl(FragmentManager fragmentManager, Fragment fragment) {
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
        host = (FragmentHost) fragment;
    }

    @Override
    public boolean isActive() {
        // After onDetach clears the fragment this returns false, so a delegate kept past detach is
        // never reused. A held fragment that is not added also counts as inactive.
        return this.fragment!=null&&this.fragment.isAdded();
    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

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
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onDestroy() {
       
    }

    @Override
    public void onDetach() {
        // Releasing the references means a delegate still reachable from the shared store no
        // longer points at the fragment or its manager.
        this.fragmentManager=null;
        this.fragment=null;
        this.host=null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
    
    /**
     * Used by CREATOR; reads the manager, then the fragment, then the host, in that order.
     */
    protected FragmentDelegateImpl(Parcel in) {
        fragmentManager=in.readParcelable(FragmentManager.class.getClassLoader());
        fragment = in.readParcelable(Fragment.class.getClassLoader());
        host = in.readParcelable(FragmentHost.class.getClassLoader());
    }

    public static final Parcelable.Creator<FragmentDelegateImpl> CREATOR = new Parcelable.Creator<FragmentDelegateImpl>() {
        @Override
        public FragmentDelegateImpl createFromParcel(Parcel in) {
            return new FragmentDelegateImpl(in);
        }

        @Override
        public FragmentDelegateImpl[] newArray(int size) {
            return new FragmentDelegateImpl[size];
        }
    };
}
