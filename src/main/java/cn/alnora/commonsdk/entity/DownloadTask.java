/*
 * Download job state built with a fluent Builder. DownloadTask.build() returns an empty Builder,
 * and the chained setters fill its private fields. Builder.build() then copies every field into a
 * new DownloadTask through the constructor. The task carries the message handler and disposable
 * container used while downloading, the destination and URL, and progress fields (sizes, speed,
 * percent, error, tag). Those fields are public and non-final, so they can be changed after
 * construction.
 */
package cn.alnora.commonsdk.entity;

import cn.alnora.commonsdk.net.DownloadMessageHandler;

import io.reactivex.disposables.CompositeDisposable;

public class DownloadTask {


    public DownloadMessageHandler progressHandler;
    public CompositeDisposable compositeDisposable;

    public String destFileDir;
    public String destFileName;
    public String url;
    public Throwable errorMsg;//错误信息

    public long fileSize;//资源大小（字节）
    public long currentSize;//当前大小（字节）
    public long speed;//下载速度
    public float progress; //已下载百分比
    public Object tag;//标签

    /**
     * Copies the builder's current values; later builder changes do not reach this task, though
     * handler, disposable and tag objects are the same references.
     */
    public DownloadTask(Builder builder) {
        this.progressHandler = builder.getProgressHandler();
        this.compositeDisposable = builder.getCompositeDisposable();
        this.destFileDir = builder.getDestFileDir();
        this.destFileName = builder.getDestFileName();
        this.url = builder.getUrl();
        this.errorMsg = builder.getErrorMsg();
        this.fileSize = builder.getFileSize();
        this.currentSize = builder.getCurrentSize();
        this.speed = builder.getSpeed();
        this.progress = builder.getProgress();
        this.tag = builder.getTag();
    }


    /**
     * Despite its name, returns a new empty Builder; call Builder.build() after the setters to get
     * the task.
     */
    public static Builder build() {
        return new Builder();
    }

    public static class Builder {

        private DownloadMessageHandler progressHandler;
        private CompositeDisposable compositeDisposable;

        private String destFileDir;
        private String destFileName;
        private String url;
        private Throwable errorMsg;

        /**
         * Numeric fields default to 0 and object fields to null when their setter is never called.
         */
        private long fileSize;
        private long currentSize;
        private long speed;
        private float progress;
        private Object tag;

        /**
         * Each call creates a new task, so one builder can produce several tasks with identical
         * values.
         */
        public DownloadTask build() {
            return new DownloadTask(this);
        }

        public DownloadMessageHandler getProgressHandler() {
            return progressHandler;
        }

        /**
         * Setters return this so calls chain, e.g.
         * DownloadTask.build().setUrl(u).setDestFileDir(d).setDestFileName(n).build().
         */
        public Builder setProgressHandler(DownloadMessageHandler progressHandler) {
            this.progressHandler = progressHandler;
            return this;
        }

        public CompositeDisposable getCompositeDisposable() {
            return compositeDisposable;
        }

        public Builder setCompositeDisposable(CompositeDisposable compositeDisposable) {
            this.compositeDisposable = compositeDisposable;
            return this;
        }

        public String getDestFileDir() {
            return destFileDir;
        }

        public Builder setDestFileDir(String destFileDir) {
            this.destFileDir = destFileDir;
            return this;
        }

        public String getDestFileName() {
            return destFileName;
        }

        public Builder setDestFileName(String destFileName) {
            this.destFileName = destFileName;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Throwable getErrorMsg() {
            return errorMsg;
        }

        public Builder setErrorMsg(Throwable errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public long getFileSize() {
            return fileSize;
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public Builder setCurrentSize(long currentSize) {
            this.currentSize = currentSize;
            return this;
        }

        public long getSpeed() {
            return speed;
        }

        public Builder setSpeed(long speed) {
            this.speed = speed;
            return this;
        }

        public float getProgress() {
            return progress;
        }

        public Builder setProgress(float progress) {
            this.progress = progress;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
    }
}
