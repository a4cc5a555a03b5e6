/*
 * Holds app-wide settings for serving locally installed web bundles: the content and exercise API
 * addresses, the access and header-router modes, the base path, and the version strings of the
 * dist, uex and prev bundles kept under www/ in the app's files dir. One instance is built when
 * the class is first initialized, and its fields are seeded from saved preferences; the address,
 * local-flag, access-mode and header-router setters write the preference first and then update the
 * field. Version getters read VERSION.txt or JS-VERSION.txt on first use and cache the trimmed
 * text, while the read*JsVersion methods parse the copy shipped in the APK assets. getCurrentMap
 * picks the dist or uex route map by mode and loads it on first use.
 */
package cn.alnora.course.study.localserver;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.course.study.localserver.entity.LocalServerMap;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LocalServerConfig {

    /**
     * Each bundle directory has two separate version files, this one and JS-VERSION.txt, and each
     * has its own cached field and getter.
     */
    public static final String versionFileName = "VERSION.txt";
    public static final String jsVersionFileName = "JS-VERSION.txt";

    /**
     * Created eagerly during class initialization, so the preference reads in the constructor
     * happen the first time any code touches this class.
     */
    private static LocalServerConfig instance = new LocalServerConfig();
    private String distVersion;
    private String distJsVersion;
    private String uexVersion;
    private String uexJsVersion;
    private String prevVersion;
    private String prevJsVersion;
    /**
     * Starts at 0, which equals modeDist, so getCurrentMap returns the dist map until setMode is
     * called.
     */
    private int mode;
    public static final String defaultMode = "default";
    /**
     * Set by the constructor from the is_mobile preference; setBasePath changes only this field
     * and does not persist it.
     */
    private String basePath;
    /**
     * Used when the address preference is empty; setContentApiAddress falls back to this same
     * value when given an empty string.
     */
    private String contentApiAddress = "http://contentapi.example";

    public static final String userApiPath = "/auth/api/user";
    private String headerRouterConfig;
    private boolean isLocal;
    private int sourceIndex;

    public static final String mobileJsonPath = "data/mobile.json";

    public static final String mobileTestJsonPath = "data/mobile-test.json";

    public static final String mobileDevJsonPath = "data/mobile-dev.json";

    public static final String mobileDevi2JsonPath = "data/mobile-devi2.json";

    public static final String mobileDeviJsonPath = "data/mobile-devi.json";

    private String accessMode;
    private LocalServerMap distMap;
    private LocalServerMap uexMap;

    /**
     * Preference lookups use the literal keys that the public *Key constants below also name, so a
     * stored value survives a restart through this constructor.
     */
    private LocalServerConfig() {
        String addresss = PreferenceUtils.getStringOrEmpty("address");
        String utaddress = PreferenceUtils.getStringOrEmpty("ut_address");
        boolean isMobile = PreferenceUtils.getBoolean("is_mobile");

        this.isLocal = PreferenceUtils.getBoolean("is_local");
        String localMode = PreferenceUtils.getStringOrEmpty("access_mode");
        // The header-router config defaults to "default" when no preference exists;
        // getHeaderRouterConfig reads it again later if the field becomes empty.
        this.headerRouterConfig = PreferenceUtils.getString("header_router_config", defaultMode);
        if (!TextUtils.isEmpty(localMode)) {
            this.accessMode = localMode;
        } else {
            this.accessMode = defaultMode;
        }

        // An empty or missing address preference keeps the field initializer, so saving an empty
        // address through setContentApiAddress still gives the default after a restart.
        if (!TextUtils.isEmpty(addresss)) {
            this.contentApiAddress = addresss;
        }

        // Instance field initializers, including the utAddress one declared further down, run
        // before this constructor body, so a non-empty stored value overrides the default.
        if (!TextUtils.isEmpty(utaddress)) {
            this.utAddress = utaddress;
        }

        if (isMobile) {
            basePath = "/_mobile/";
        } else {
            basePath = "/_mobile_default/";
        }
    }

    public static LocalServerConfig getInstance() {
        return instance;
    }

    public static final String logTag = "c";

    public static final int modeDist = 0;
    public static final int modeUex = 1;
    public static final int modeThird = 2;

    /**
     * Re-reads www/dist/VERSION.txt when the cache is empty or reLoad is true. A missing file
     * yields "", so every later call reads the disk again. trim drops outer whitespace and the
     * replace calls remove inner line breaks; for example, "12\r\n03\n" becomes "1203".
     */
    public String getDistVersion(boolean reLoad) {
        if (TextUtils.isEmpty(distVersion) || distVersion == null || reLoad) {
            // The emptiness check runs outside the lock, so concurrent first callers may each read
            // the file; the class lock only orders the reads and field writes.
            synchronized (LocalServerConfig.class) {
                String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/dist/").concat(versionFileName);
                byte[] rf = FileUtils.readFile(new File(path));
                distVersion = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            }
        }
        return distVersion;
    }


    /**
     * Same lazy read and trimming as getDistVersion, but for www/dist/JS-VERSION.txt, which
     * saveDistVersion writes and getDistJsVersionNumber parses.
     */
    public String getDistJsVersion(boolean reLoad) {
        if (TextUtils.isEmpty(distJsVersion) || distJsVersion == null || reLoad) {
            synchronized (LocalServerConfig.class) {

                String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/dist/").concat(jsVersionFileName);
                byte[] rf = FileUtils.readFile(new File(path));
                distJsVersion = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            }
        }
        return distJsVersion;
    }


    /**
     * Lazy read of www/prev/VERSION.txt, cached in prevVersion with the same trimming rules.
     */
    public String getPrevVersion(boolean reLoad) {
        if (TextUtils.isEmpty(prevVersion) || prevVersion == null || reLoad) {
            synchronized (LocalServerConfig.class) {
                String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/prev/").concat(versionFileName);
                byte[] rf = FileUtils.readFile(new File(path));
                prevVersion = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            }
        }


        return prevVersion;
    }

    /**
     * Holds both the instance monitor and the class lock while reading www/prev/JS-VERSION.txt.
     */
    public synchronized String getPrevJsVersion(boolean reLoad) {
        if (TextUtils.isEmpty(prevJsVersion) || prevJsVersion == null || reLoad) {
            synchronized (LocalServerConfig.class) {
                String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/prev/").concat(jsVersionFileName);
                byte[] rf = FileUtils.readFile(new File(path));
                prevJsVersion = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            }
        }
        return prevJsVersion;
    }


    /**
     * Lazy read of www/uex/VERSION.txt, cached in uexVersion with the same trimming rules.
     */
    public String getUexVersion(boolean reLoad) {
        if (TextUtils.isEmpty(uexVersion) || uexVersion == null || reLoad) {
            synchronized (LocalServerConfig.class) {
                String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/uex/").concat(versionFileName);
                byte[] rf = FileUtils.readFile(new File(path));
                uexVersion = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            }
        }
        return uexVersion;
    }

    /**
     * Holds both the instance monitor and the class lock while reading www/uex/JS-VERSION.txt.
     */
    public synchronized String getUexJsVersion(boolean reLoad) {
        if (TextUtils.isEmpty(uexJsVersion) || uexJsVersion == null || reLoad) {

            synchronized (LocalServerConfig.class) {
                String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/uex/").concat(jsVersionFileName);
                byte[] rf = FileUtils.readFile(new File(path));
                uexJsVersion = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            }
        }
        return uexJsVersion;
    }

    /**
     * Persists the flag before updating memory, so the constructor restores it on the next start.
     */
    public void setIsLocal(boolean isLocal) {
        PreferenceUtils.putBoolean("is_local", isLocal);
        this.isLocal = isLocal;
    }

    /**
     * Combines the JS version and the version file as "js : version"; for example, "1203 : 2.4" or
     * " : " when neither file exists.
     */
    public String getDistVersionInfo() {
        return getDistJsVersion(false) + " : " + getDistVersion(false);

    }

    /**
     * Parses the cached dist JS version as a long. An empty string returns 0, and non-numeric text
     * such as "1.2" throws NumberFormatException, which is caught and also gives 0.
     */
    public long getDistJsVersionNumber() {
        try {
            String s = getDistJsVersion(false);
            if (!TextUtils.isEmpty(s)) {

                return Long.valueOf(s);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Same parse as getDistJsVersionNumber, applied to the prev bundle's JS version.
     */
    public long getPrevJsVersionNumber() {
        try {
            String s = getPrevJsVersion(false);
            if (!TextUtils.isEmpty(s)) {

                return Long.valueOf(s);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Same parse as getDistJsVersionNumber, applied to the uex bundle's JS version.
     */
    public long getUexJsVersionNumber() {
        try {
            String s = getUexJsVersion(false);
            if (!TextUtils.isEmpty(s)) {

                return Long.valueOf(s);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Any mode other than modeDist, including modeThird, selects the uex map. A load that returns
     * null is not cached, so the next call tries again.
     */
    public LocalServerMap getCurrentMap() {
        LogUtils.debugWithTag(logTag, " load mode : " + mode);

        LocalServerMap localServerMap;
        if (mode == modeDist) {
            if (distMap == null) {
                distMap = loadMobileMap(modeDist);
            }
            localServerMap = distMap;
        } else {
            if (uexMap == null) {
                uexMap = loadMobileMap(modeUex);
            }
            localServerMap = uexMap;
        }
        return localServerMap;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getPrevVersionInfo() {
        return getPrevJsVersion(false) + " : " + getPrevVersion(false);
    }

    /**
     * Reloads from preferences only when the field is empty or null, for example after
     * setHeaderRouterConfig was given an empty value.
     */
    public String getHeaderRouterConfig() {
        if (TextUtils.isEmpty(this.headerRouterConfig)) {
            headerRouterConfig = PreferenceUtils.getString("header_router_config", defaultMode);
        }
        return headerRouterConfig;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public static final String addressKey = "address";
    public static final String utAddressKey = "ut_address";
    public static final String isMobileKey = "is_mobile";
    public static final String isLocalKey = "is_local";
    /**
     * Default exercise API address, used when the ut_address preference is empty and restored by
     * setUtAddress for an empty argument.
     */
    private String utAddress = "http://exerciseapi.example";

    public String getUtAddress() {
        return utAddress;
    }

    /**
     * Loads and caches the uex map regardless of the current mode, sharing the cache with
     * getCurrentMap.
     */
    public LocalServerMap getUexMap() {
        if (uexMap == null) {
            uexMap = loadMobileMap(modeUex);
        }
        return uexMap;
    }


    public String getUexVersionInfo() {
        return getUexJsVersion(false) + " : " + getUexVersion(false);
    }

    /**
     * Checks the files-dir copy only, not the assets.
     */
    public boolean hasCordovaFile() {
        return new File(AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/cordova/").concat("cordova.js")).exists();
    }

    public boolean hasDistIndex() {
        return new File(AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/dist/").concat("index.html")).exists();
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean hasPrevPreview() {
        return new File(AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/prev/").concat("preview.html")).exists();
    }

    public boolean hasUexPreview() {
        return new File(AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat("/uex/").concat("preview.html")).exists();
    }

    /**
     * Readiness requires cordova.js, dist/index.html and uex/preview.html; the prev bundle is not
     * checked.
     */
    public boolean isPackageReady() {
        return hasCordovaFile() && hasDistIndex() && hasUexPreview();
    }

    public void setHeaderRouterConfig(String headerRouterConfig) {
        PreferenceUtils.putString("header_router_config", headerRouterConfig);
        this.headerRouterConfig = headerRouterConfig;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Loads and caches the dist map regardless of the current mode, sharing the cache with
     * getCurrentMap.
     */
    public LocalServerMap getDistMap() {
        if (distMap == null) {
            distMap = loadMobileMap(modeDist);
        }
        return distMap;
    }

    /**
     * The raw argument is persisted even when empty, while memory falls back to the default,
     * matching what the constructor does on the next start.
     */
    public void setUtAddress(String address) {
        PreferenceUtils.putString(utAddressKey, address);
        if (!TextUtils.isEmpty(address)) {
            this.utAddress = address;
        } else {
            this.utAddress = "http://exerciseapi.example";

        }
    }

    /**
     * Joins the JS versions with spaces; for example, dist "1203" and uex "1150" give "1203 1150",
     * with " 1100" appended for prev when hasPrev is true. refresh=true forces every listed file
     * to be read again.
     */
    public String getVersionInfo(boolean refresh, boolean hasPrev) {
        if (!hasPrev) {
            return getDistJsVersion(refresh) + " " + getUexJsVersion(refresh);

        } else {
            return getDistJsVersion(refresh) + " " + getUexJsVersion(refresh) + " " + getPrevJsVersion(refresh);
        }
    }

    /**
     * Reads the JS version shipped in the APK assets at www/dist/JS-VERSION.txt, not the installed
     * copy, and neither caches it nor touches distJsVersion. A missing asset or non-numeric text
     * returns 0.
     */
    public long readDistJsVersion() {
        String path = ("www").concat("/dist/").concat(jsVersionFileName);
        byte[] rf = null;
        try {
            rf = FileUtils.readAsset(AppContextHolder.getContext(), path);
            String s = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            if (!TextUtils.isEmpty(s)) {
                return Long.valueOf(s);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Asset-side counterpart for the prev bundle, with the same parsing and 0 fallback.
     */
    public long readPrevJsVersion() {
        String path = ("www").concat("/prev/").concat(jsVersionFileName);
        byte[] rf = null;
        try {

            rf = FileUtils.readAsset(AppContextHolder.getContext(), path);
            String s = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            if (!TextUtils.isEmpty(s)) {
                return Long.valueOf(s);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Asset-side counterpart for the uex bundle, with the same parsing and 0 fallback.
     */
    public long readUexJsVersion() {
        String path = ("www").concat("/uex/").concat(jsVersionFileName);
        byte[] rf = null;
        try {

            rf = FileUtils.readAsset(AppContextHolder.getContext(), path);
            String s = rf == null ? "" : new String(rf).trim().replace("\r", "").replace("\n", "");
            if (!TextUtils.isEmpty(s)) {
                return Long.valueOf(s);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return 0;
    }

    private String clientId;

    public String getClientId() {
        return clientId;
    }

    public String getContentApiAddress() {
        return contentApiAddress;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Persists the raw value first; an empty argument restores the default in memory, and the
     * constructor does the same after a restart.
     */
    public void setContentApiAddress(String contentApiAddress) {
        PreferenceUtils.putString(addressKey, contentApiAddress);
        if (!TextUtils.isEmpty(contentApiAddress)) {
            this.contentApiAddress = contentApiAddress;
        } else {
            this.contentApiAddress = "http://contentapi.example";

        }
    }

    /**
     * Changes only the cache; JS-VERSION.txt stays as it is unless saveDistVersion is used.
     */
    public void setDistJsVersion(String version) {
        this.distJsVersion = version;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAccessMode() {
        return accessMode;
    }


    public static final String accessModeKey = "access_mode";

    /**
     * Finds WebServerService by comparing the fully qualified class name of each running service
     * that ActivityManager reports; the first match returns true.
     */
    public static boolean isWebServerRunning(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String aName = WebServerService.class.getName();
        LogUtils.verboseWithTag(logTag, " WebServerService name : " + aName);
        ArrayList<ActivityManager.RunningServiceInfo> runningServices = (ArrayList) activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningServices) {

            LogUtils.verboseWithTag(logTag, " class name : " + service.service.getClassName());
            if (service.service.getClassName().equals(aName)) {
                return true;
            }
        }
        return false;
    }

    // Reads the mobile map from the files dir, falling back to the bundled asset.
    private LocalServerMap loadMobileMap(int mode) {
        String prefix;
        // Any mode other than modeDist reads from the uex directory.
        prefix = mode == modeDist ? "/dist/" : "/uex/";
        LocalServerMap localServerMap = null;
        try {
            File file = new File(AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat(prefix).concat(mobileJsonPath));
            LogUtils.debugWithTag(logTag, " mobile json path : " + file.getAbsolutePath());
            String fileStr;
            // An installed copy under files/www takes precedence over the asset copy.
            if (file.exists()) {
                fileStr = FileUtils.readInputStream(new FileInputStream(file));
            } else {
                String path = "www".concat(prefix).concat(mobileJsonPath);
                LogUtils.debugWithTag(logTag, " asset path : " + path);

                fileStr = FileUtils.readInputStream(AppContextHolder.getContext().getAssets().open(path));
            }

            // Only IOException is caught below, so malformed JSON reaches the caller as a Gson
            // exception.
            localServerMap = new Gson().fromJson(fileStr, LocalServerMap.class);

        } catch (IOException e) {
            LogUtils.debugWithTag(logTag, "  load mobile json error: " + e.getMessage());
            e.printStackTrace();
        }

        return localServerMap;

    }

    public void setPrevJsVersion(String prevJsVersion) {
        this.prevJsVersion = prevJsVersion;
    }

    /**
     * Writes an updated bundle's version into its JS-VERSION.txt (the file the get*JsVersion
     * methods read) and caches it.
     */
    public void saveDistVersion(String version) {
        writeJsVersion("/dist/", version);
        setDistJsVersion(version);
    }

    /**
     * Writes www/uex/JS-VERSION.txt and then caches the value, like saveDistVersion.
     */
    public void saveUexVersion(String version) {
        writeJsVersion("/uex/", version);
        setUexJsVersion(version);
    }

    /**
     * Writes www/prev/JS-VERSION.txt and then caches the value, like saveDistVersion.
     */
    public void savePrevVersion(String version) {
        writeJsVersion("/prev/", version);
        setPrevJsVersion(version);
    }

    /**
     * Overwrites the file with the version text, encoded in the platform default charset.
     */
    private void writeJsVersion(String prefix, String version) {
        File file = new File(AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator)
                .concat("www").concat(prefix).concat(jsVersionFileName));
        // Creates www/<prefix> when no bundle has been unpacked there yet, so the write does not
        // fail on a missing directory.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(version.getBytes());
        } catch (IOException e) {
            // A failed write is only logged; the calling save method still caches the value, so
            // memory and disk can differ until a reload with reLoad true.
            LogUtils.debugWithTag(logTag, " save js version error: " + e.getMessage());
        }
    }

    public void setUexJsVersion(String uexJsVersion) {
        this.uexJsVersion = uexJsVersion;
    }

    /**
     * Performs the same files-dir-then-asset lookup and Gson parse as loadMobileMap, with the same
     * null result on IOException.
     */
    private LocalServerMap loadMobileMapAlt(int mode) {
        String prefix;
        prefix = mode == modeDist ? "/dist/" : "/uex/";
        LocalServerMap localServerMap = null;
        try {
            File file = new File(AppContextHolder.getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("www").concat(prefix).concat(mobileJsonPath));
            LogUtils.debugWithTag(logTag, " mobile json path : " + file.getAbsolutePath());
            String fileStr;
            if (file.exists()) {
                fileStr = FileUtils.readInputStream(new FileInputStream(file));
            } else {
                String path = "www".concat(prefix).concat(mobileJsonPath);
                LogUtils.debugWithTag(logTag, " asset path : " + path);

                fileStr = FileUtils.readInputStream(AppContextHolder.getContext().getAssets().open(path));
            }

            localServerMap = new Gson().fromJson(fileStr, LocalServerMap.class);

        } catch (IOException e) {
            LogUtils.debugWithTag(logTag, "  load mobile json error: " + e.getMessage());
            e.printStackTrace();
        }

        return localServerMap;

    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    /**
     * Persists under access_mode, the key the constructor reads; an empty stored value becomes
     * "default" on the next start.
     */
    public void setAccessMode(String accessMode) {
        PreferenceUtils.putString(accessModeKey, accessMode);

        this.accessMode = accessMode;
    }
}
