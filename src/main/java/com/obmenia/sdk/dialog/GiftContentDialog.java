/*
 * Detail dialog for one gift. The base dialog supplies the layout named by getLayoutId and then
 * calls initView, which fills the name, remaining count, deadline, content and usage from the gift
 * and wires the close button. initView reads the gift from the arguments, so a dialog rebuilt
 * through the no-arg constructor shows the same gift.
 */
package com.obmenia.sdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.defineview.RoundCornerImageView;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.utils.RUtils;

/**
 * The fragment has a non-default constructor. The gift also goes into the arguments, so a
 * recreated dialog (no-arg constructor) shows it again.
 */
@SuppressLint("ValidFragment")
public class GiftContentDialog extends BaseDialogFragment implements View.OnClickListener {
    private RoundCornerImageView iconView;
    private TextView nameView;
    private TextView surplusView; //剩余数量
    private TextView deadlineView; //截止日期
    private TextView contentView;
    private TextView usageView; //使用方法
    private ImageView closeButton;
    private TextView titleView;
    /**
     * Set by the one-argument constructor, then replaced in initView by the copy read from the
     * arguments.
     */
    private GiftDatas gift;


    /**
     * Needed so the framework can create an instance. gift comes back from the arguments.
     */
    public GiftContentDialog() {
    }

    public GiftContentDialog(GiftDatas giftDatas) {
        gift = giftDatas;
        Bundle args = new Bundle();
        // This requires GiftDatas to be Serializable. The arguments bundle survives recreation,
        // but the field does not.
        args.putSerializable("gift", giftDatas);
        setArguments(args);
    }


    @Override
    public String getLayoutId() {
        return "buer_dialog_gift_content";
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        // Read from the arguments instead of relying on the field, so a recreated instance gets
        // its gift back.
        gift = (GiftDatas) getArguments().getSerializable("gift");
        iconView = (RoundCornerImageView) view.findViewById(RUtils.addRInfo("id", "buer_gift_gameicon_detail"));
        nameView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_name_detail"));
        nameView.setText(gift.getName());
        surplusView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_surplus_detail"));
        // getNum() is shown as the remaining count, turned into a string by concatenation.
        surplusView.setText(gift.getNum()+"");
        deadlineView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_deadline_detail"));
        deadlineView.setText(gift.getE_date());
        contentView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_content_detail"));
        contentView.setText(gift.getContent());
        usageView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_getgift_detail"));
        usageView.setText(gift.getUsage());
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("礼包");
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view this dialog registers with this listener.
        if (v == closeButton) {
            dismiss();
        }
    }
}
