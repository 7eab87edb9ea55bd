/*
 * Bottom dialog with two number pickers side by side, each showing a list of strings. Change
 * listeners track the chosen index of each picker, and on done both indexes are reported with
 * their strings to a DoublePickerListener. setData must be called after the content view exists,
 * because bindPickers writes to the views found in createContentView. It must also be called
 * before done is tapped, because done reads both value arrays. Cancel, and done without a
 * listener, just close the dialog.
 */
package com.cyvorio.fs.modules.grade.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.numberpicker.BoxNumberPicker;

@SuppressLint("SimpleDateFormat")
public class DoublePickerDialog extends FrameDialog {
    /**
     * Created without arguments; the title and values arrive later through setData.
     */
    public static DoublePickerDialog newInstance(Activity activity) {
        DoublePickerDialog dialog = (DoublePickerDialog) FrameDialog.createDialog(activity, DoublePickerDialog.class, 0,
                null);
        dialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    private BoxNumberPicker leftPicker;
    private BoxNumberPicker rightPicker;
    private View cancelView;
    private View doneView;
    private TextView titleView;

    @Override
    public View createContentView(Bundle bundle) {
        View view = View.inflate(getHostActivity(), R.layout.dialog_double_select, null);

        leftPicker = (BoxNumberPicker) view.findViewById(R.id.picker_l);
        rightPicker = (BoxNumberPicker) view.findViewById(R.id.picker_r);
        cancelView = view.findViewById(R.id.tv_cancel);
        doneView = view.findViewById(R.id.tv_done);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        leftPicker.setOnValueChangedListener(leftChangeListener);
        rightPicker.setOnValueChangedListener(rightChangeListener);
        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_done:
                    // Reports both positions with their strings. For example, with left values
                    // {"A","B","C"} and the left picker moved to 2, lp is 2 and lv is "C". The
                    // dialog is dismissed whether or not a listener is set.
                    if (listener != null)
                        listener.onPickerDone(leftIndex, leftValues[leftIndex], rightIndex, rightValues[rightIndex]);
                    dismiss();
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Follows the left picker's value; it is updated only by that picker's change listener and
     * reset to 0 in bindPickers.
     */
    private int leftIndex;
    private BoxNumberPicker.OnValueChangeListener leftChangeListener = new BoxNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(BoxNumberPicker picker, int oldVal, int newVal) {
            leftIndex = newVal;
        }
    };

    /**
     * Same as leftIndex, for the right picker.
     */
    private int rightIndex;
    private BoxNumberPicker.OnValueChangeListener rightChangeListener = new BoxNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(BoxNumberPicker picker, int oldVal, int newVal) {
            rightIndex = newVal;
        }
    };

    private String title;
    private String[] leftValues;
    private String[] rightValues;

    /**
     * Each array needs at least one entry: the picker range runs from 0 to length - 1, and done
     * reads the entry at the stored index, which starts at 0.
     */
    public void setData(String title, String[] leftArr, String[] rightArr) {
        this.title = title;
        this.leftValues = leftArr;
        this.rightValues = rightArr;
        bindPickers();
    }

    private void bindPickers() {
        // A null title is shown as empty text.
        titleView.setText(title == null ? "" : title);
        leftPicker.setMinValue(0);
        leftPicker.setMaxValue(leftValues.length - 1);
        // setValue does not reset leftIndex, so both stored indexes are reset here to match the
        // pickers after a second setData call.
        leftPicker.setValue(0);
        leftIndex = 0;
        leftPicker.setDisplayedValues(leftValues);

        // The right picker gets the same range, start value and labels as the left one, from its
        // own array.
        rightPicker.setMinValue(0);
        rightPicker.setMaxValue(rightValues.length - 1);
        rightPicker.setValue(0);
        rightIndex = 0;
        rightPicker.setDisplayedValues(rightValues);
    }

    private DoublePickerListener listener;

    public void setListener(DoublePickerListener l) {
        this.listener = l;
    }

    public interface DoublePickerListener {
        void onPickerDone(int lp, String lv, int rp, String rv);
    }

}
