package com.obmenia.sdk.versionupdates.bean;

import com.obmenia.sdk.model.BaseData;

/**
 * The forcedUpdate reply: whether this game's version has an update, and how it is offered.
 */
public class VersionUpdateBean extends BaseData {
    private VersionInfo info;

    public VersionInfo getInfo() {
        return info;
    }

    public static class VersionInfo {
        /** 1 when there is an update. */
        private int status;
        /** "1" downloads silently, "2" offers the update, "3" forces it. */
        private String updateType;
        private String downloadPath;
        private String updateTip;
        /** "1" opens the download page in the browser; otherwise the SDK downloads the APK. */
        private String downloadState;

        public int getStatus() {
            return status;
        }

        public String getUpdateType() {
            return updateType;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public String getUpdateTip() {
            return updateTip;
        }

        public String getDownloadState() {
            return downloadState;
        }

        public void setDownloadState(String downloadState) {
            this.downloadState = downloadState;
        }
    }
}
