package com.obmenia;

/**
 * The download plug-in (adapter type 6): the channel downloads (and may install) a file.
 */
public interface DownloadInterface extends Plugin {
    int PLUGIN_TYPE = 6;

    void download(String url, boolean showNotice, boolean silentInstall);
}
