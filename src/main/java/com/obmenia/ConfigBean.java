/*
 * Holds eleven configuration values as a plain mutable bean, with one getter and setter per field
 * and no checks, so any value, null included, is stored and read back unchanged.
 */
package com.obmenia;

public class ConfigBean {
    /**
     * Every String field starts as null and stays null until its setter runs; no getter
     * substitutes a default.
     */
    private String name;
    private String url;
    private String key;
    private String secret;
    private String channel;
    private String tag;
    /**
     * As a primitive this defaults to false until setEnabled is called.
     */
    private boolean enabled;
    /**
     * Defaults to 0; setCount accepts any int, negative values included.
     */
    private int count;
    private String note;
    private String remark;
    /**
     * Set and read on its own; nothing in this class ties it to the other fields.
     */
    private String productId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
