package com.obmenia.sdk.model;

import java.util.List;

/**
 * The gamecode reply: this game's gifts.
 */
public class GiftFragmentJBean extends BaseData {
    private List<GiftDatas> data;

    public List<GiftDatas> getData() {
        return data;
    }
}
