/*
 * Holds five lists of cached URL strings, one per kind, with plain getters and setters that store
 * and return the caller's list references without copying. isEmpty is true only when every list is
 * null or empty. getSize reports the shortest length but drops to 0 as soon as any one list is
 * null or empty, so a half-filled object can be non-empty and still have size 0. toString prints
 * each list on its own labelled line.
 */
package com.obmenia.sdk.model;

import java.util.Collections;
import java.util.List;

public class CacheUrls {

    /**
     * Package-private, so code in com.obmenia.sdk.model can read or replace these lists without
     * the setters; each may be null.
     */
    List<String> cacheFaces;

    List<String> cacheAdnotifys;

    List<String> cacheBdlogss;

    List<String> cacheImages;

    List<String> cachePosters;


    /**
     * All five lists must be null or of size 0; a single URL in any list makes this false.
     */
    public boolean isEmpty() {
        return (cacheFaces == null || cacheFaces.size() < 1) && (cacheAdnotifys == null || cacheAdnotifys.size() < 1) && (cacheBdlogss == null || cacheBdlogss.size() < 1) &&
                (cacheImages == null || cacheImages.size() < 1) && (cachePosters == null || cachePosters.size() < 1);
    }

    /**
     * Smallest size among the five lists, or 0 if any of them is missing or empty.
     */
    public int getSize() {
        if ((cacheFaces == null || cacheFaces.size() < 1) || (cacheAdnotifys == null || cacheAdnotifys.size() < 1) || (cacheBdlogss == null || cacheBdlogss.size() < 1) ||
                (cacheImages == null || cacheImages.size() < 1) || (cachePosters == null || cachePosters.size() < 1)) {
            return 0;
        }
        // For sizes 3, 5, 2, 4 and 6 the nested Math.min calls give 2; every size is at least 1
        // here because of the check above.
        return Math.min(Math.min(Math.min(Math.min(cacheFaces.size(), cacheAdnotifys.size()), cacheBdlogss.size()), cacheImages.size()), cachePosters.size());
    }

    public List<String> getCacheFaces() {
        return cacheFaces;
    }

    public void setCacheFaces(List<String> cacheFaces) {
        this.cacheFaces = cacheFaces;
    }

    public List<String> getCacheAdnotifys() {
        return cacheAdnotifys;
    }

    public void setCacheAdnotifys(List<String> cacheAdnotifys) {
        this.cacheAdnotifys = cacheAdnotifys;
    }

    public List<String> getCacheBdlogss() {
        return cacheBdlogss;
    }

    public void setCacheBdlogss(List<String> cacheBdlogss) {
        this.cacheBdlogss = cacheBdlogss;
    }

    public List<String> getCacheImages() {
        return cacheImages;
    }

    public void setCacheImages(List<String> cacheImages) {
        this.cacheImages = cacheImages;
    }

    public List<String> getCachePosters() {
        return cachePosters;
    }

    public void setCachePosters(List<String> cachePosters) {
        this.cachePosters = cachePosters;
    }


    @Override
    public String toString() {

        // The output has one line per list, with each URL followed by a space. A null list lists
        // no URL.
        StringBuilder builder = new StringBuilder();

        builder.append("cacheFaces has ");
        for (String url : cacheFaces != null ? cacheFaces : Collections.<String>emptyList()) {
            // Every URL, the last one included, gets a trailing space, so a line with URLs ends in
            // a space before the next newline.
            builder.append(url + " ");
        }
        builder.append("\ncacheAdnotifys has ");
        for (String url : cacheAdnotifys != null ? cacheAdnotifys : Collections.<String>emptyList()) {
            builder.append(url + " ");
        }
        builder.append("\ncacheBdlogss has ");
        for (String url : cacheBdlogss != null ? cacheBdlogss : Collections.<String>emptyList()) {
            builder.append(url + " ");
        }
        builder.append("\ncacheImages has ");
        for (String url : cacheImages != null ? cacheImages : Collections.<String>emptyList()) {
            builder.append(url + " ");
        }
        builder.append("\ncachePosters has ");
        for (String url : cachePosters != null ? cachePosters : Collections.<String>emptyList()) {
            builder.append(url + " ");
        }


        return builder.toString();
    }
}
