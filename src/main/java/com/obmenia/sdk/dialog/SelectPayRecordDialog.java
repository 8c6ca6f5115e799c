/*
 * Lets the player choose a year and month and broadcasts the pair on the default EventBus as an
 * EventDoubleInt, leaving it to subscribers to load that month's records. Both pickers start on
 * the current month. Confirming posts the pair and closes the dialog, while the close icon closes
 * it without posting anything.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.NumberPicker;

import com.obmenia.demo.eventbus.EventDoubleInt;
import com.obmenia.sdk.utils.RUtils;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

/**
 * Picks the month of the recharge records: a year (this one and the four before) and a month,
 * posted as an EventDoubleInt when confirmed.
 */
public class SelectPayRecordDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "buer_dialog_select_pay_record";
    }

    @Override
    public void initView(View rootView) {
        Calendar now = Calendar.getInstance();
        final NumberPicker yearPicker = (NumberPicker) rootView.findViewById(RUtils.addRInfo("id", "buer_np_year"));
        // For a current year Y the range is Y-4 to Y, five choices. Wrapping is off, so scrolling
        // stops at either end instead of jumping from Y back to Y-4.
        yearPicker.setMinValue(now.get(Calendar.YEAR) - 4);
        yearPicker.setMaxValue(now.get(Calendar.YEAR));
        yearPicker.setValue(now.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);
        final NumberPicker monthPicker = (NumberPicker) rootView.findViewById(RUtils.addRInfo("id", "buer_np_month"));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so the +1 matches the picker's 1 to 12 range.
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);

        rootView.findViewById(RUtils.addRInfo("id", "buer_btn_select_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year is the first value and the month the second.
                EventBus.getDefault().post(new EventDoubleInt(yearPicker.getValue(), monthPicker.getValue()));
                dismiss();
            }
        });
        rootView.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
