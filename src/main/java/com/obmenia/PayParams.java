/*
 * A mutable order bean with a getter and setter per field. toJson writes every field plus any
 * extra entries into one JSON object. The two fromJson overloads read it back: the text form
 * parses and hands off to the object form, which overwrites every field.
 */
package com.obmenia;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The game's order: what is bought, by which role on which server, and for how much.
 */
public class PayParams {
    private String orderID;
    /**
     * As a float, 0.1 becomes the double 0.10000000149011612 when written by toJson.
     */
    private float price;
    private String productId;
    private String productName;
    private String productDesc;
    private int buyNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Sent to the backend as is by LoginManager.pay, as the "extension" parameter.
     */
    private String extension;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The order as JSON, with the entries of extra (such as "paymentChannel") added beside its
     * fields.
     */
    public String toJson(Map<String, Object> extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderID", orderID);
            json.put("price", price);
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("productDesc", productDesc);
            json.put("buyNum", buyNum);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            // org.json's put drops a key whose value is null, so unset string fields are absent
            // from the output rather than written as null.
            json.put("extension", extension);
            if (extra != null) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    // Extra entries are written after the fields, so an extra key such as "price"
                    // replaces the order's own value.
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // For example, a NaN price makes put throw. The fields after it are skipped, and the
            // JSON built so far is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Fills this order from JSON text; unparsable text leaves it as it was.
     */
    public PayParams fromJson(String json) {
        try {
            // Any failure, including text that does not parse, is caught below, and this object is
            // returned unchanged.
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public PayParams fromJson(JSONObject json) {
        // Every string field is overwritten; a key missing from the JSON sets it to null.
        orderID = json.optString("orderID", null);
        // A missing or non-numeric price becomes 0.
        price = (float) json.optDouble("price", 0);
        productId = json.optString("productId", null);
        productName = json.optString("productName", null);
        productDesc = json.optString("productDesc", null);
        // With no fallback given, a missing buyNum becomes 0.
        buyNum = json.optInt("buyNum");
        serverId = json.optString("serverId", null);
        serverName = json.optString("serverName", null);
        roleId = json.optString("roleId", null);
        roleName = json.optString("roleName", null);
        extension = json.optString("extension", null);
        return this;
    }
}
