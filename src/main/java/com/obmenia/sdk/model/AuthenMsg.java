package com.obmenia.sdk.model;

import java.util.List;

/**
 * A reply's real-name prompt: whether to pop it (is_sm_pop 1), its text and its buttons
 * (btn_wait_autonym, btn_autonym, btn_submit_logout, btn_submit_close_dialog).
 */
public interface AuthenMsg {
    int getIs_sm_pop();

    String getSm_message();

    List<String> getSm_buttons();
}
