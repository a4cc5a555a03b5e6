/*
 * Contract providing the developer options Fragment, two version strings and a server start call.
 */
package cn.alnora.commonsdk.router.fragment.developer;

import androidx.fragment.app.Fragment;

public interface DeveloperFragmentProvider {
    Fragment getDevelopersOptionsFragment();
    String getCpVersion();
    String getUtVersion();
    void startServer();
}
