/*
 * Contract for a Parcelable object that mirrors one fragment's lifecycle with one method per
 * stage. FragmentLifecycle publishes the current delegate under FRAGMENT_DELEGATE_KEY and checks
 * isActive before reusing one.
 */
package cn.alnora.lifecycle.delegate;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

public interface FragmentDelegate extends Parcelable {
    String FRAGMENT_DELEGATE_KEY="fragment_delegate";

    void onAttach(Context context);
    
    void onCreate(Bundle bundle);
    
    void onActivityCreated(Bundle bundle);

    void onViewCreated(View v, Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle bundle);

    void onViewDestroyed();

    void onDestroy();
    
    void onDetach();
    
    /**
     * True while the delegate can still serve its fragment; a false result makes FragmentLifecycle
     * create a replacement on attach.
     */
    boolean isActive();

}
