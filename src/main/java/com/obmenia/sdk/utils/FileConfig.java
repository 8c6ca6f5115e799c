/*
 * Holds the settings for one FileStorage operation: a directory, a file name, and either text
 * content or an object to serialize. A Builder collects the values and build() copies them into a
 * config that has no setters. The Context-taking Builder fills in a directory under external
 * storage, which FileStorage uses only when its own directory rules allow it.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 储存策略
 *
 */

public class FileConfig {

    private String dirPath = "";//store path

    /**
     * When this is non-null, FileStorage.saveFile serializes it instead of writing content, and an
     * object that can't be serialized makes saveFile return false.
     */
    private Object object;

    private String fileName = "";

    private String content = "";//store content

    /**
     * Copies the builder's references, so changing the builder afterwards does not change this
     * config.
     */
    public FileConfig(Builder builder) {
        this.fileName = builder.fileName;
        this.content = builder.content;
        this.dirPath = builder.dirPath;
        this.object = builder.object;
    }

    public Object getObject() {
        return object;
    }

    public String getContent() {
        return content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirPath() {
        return dirPath;
    }

    public static class Builder {

        String dirPath = "";//store path

        String fileName = "";

        String content = "";//store content

        Object object;//store object;

        public Builder() {
        }

        public Builder(Context context) {
            // The directory is the external storage root, then "/buer/", then the package name;
            // setDirPath can replace it, and the no-arg Builder leaves it empty.
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/" + context.getPackageName();
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setDirPath(String dirPath) {
            this.dirPath = dirPath;
            return this;
        }

        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public FileConfig build() {
            return new FileConfig(this);
        }
    }
}
