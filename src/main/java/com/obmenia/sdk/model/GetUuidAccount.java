package com.obmenia.sdk.model;

import java.util.List;

/**
 * The accounts the server knows for this device (do=getuuid).
 */
public class GetUuidAccount extends BaseData {
    private List<LoginInfo> lists;

    public List<LoginInfo> getLists() {
        return lists;
    }
}
