/*
 * A Serializable bean carrying one version's update data. hasUpdate false makes
 * UpdateHandler.update a no-op; isForce makes UpdateDialog uncancelable and drops its ignore and
 * later actions; versionCode names the downloaded file and, as a string, the ignored-version
 * entry; an empty downloadUrl makes the download fail at once.
 */
package cn.alnora.update.entity;

import java.io.Serializable;

/**
 * 一次应用更新的版本信息（来自响应头 uni-app-update）
 */
public class UpdateEntity implements Serializable {

    private boolean hasUpdate;
    private boolean isForce;
    /**
     * Held as an int here, while UpdateChecker works with its string form, e.g. 207700 becomes
     * "207700".
     */
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String downloadUrl;
    /**
     * 下载完成后直接安装
     */
    private boolean isAutoInstall;
    /**
     * 不弹提示，直接在后台下载
     */
    private boolean isSilent;

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isAutoInstall() {
        return isAutoInstall;
    }

    public void setIsAutoInstall(boolean isAutoInstall) {
        this.isAutoInstall = isAutoInstall;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setIsSilent(boolean isSilent) {
        this.isSilent = isSilent;
    }
}
