/*
 * Bottom dialog with one wheel for picking a label from a string array. setOptions fills the title
 * and the wheel, and the wheel listener tracks the index. Done passes that index and its label to
 * SinglePickerListener before closing, while cancel just closes. setOptions writes to views, so it
 * must come after createContentView has run.
 */
package com.cyvorio.fs.modules.publish.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.numberpicker.BoxNumberPicker;

@SuppressLint("SimpleDateFormat")
public class SinglePickerDialog extends FrameDialog {

    private View cancelView;
    private View doneView;
    private TextView titleView;
    private BoxNumberPicker picker;

    private String title;
    private String[] options;
    /**
     * Index into options of the current wheel value; reset to 0 on each bind and updated by the
     * wheel listener.
     */
    private int selectedIndex;
    private SinglePickerListener listener;

    /**
     * Same bottom-anchored setup as the deadline picker: ALIGN_PARENT_BOTTOM, the ANIM_NONE type
     * and the STYLE_BOTTOM style.
     */
    public static SinglePickerDialog newInstance(Activity activity) {
        SinglePickerDialog dialog = (SinglePickerDialog) FrameDialog.createDialog(activity, SinglePickerDialog.class, 0, null);
        dialog.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    @Override
    public View createContentView(Bundle bundle) {
        View view = View.inflate(getDialogContext(), R.layout.dialog_single_select, null);
        picker = (BoxNumberPicker) view.findViewById(R.id.picker);
        cancelView = view.findViewById(R.id.tv_cancel);
        doneView = view.findViewById(R.id.tv_done);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        picker.setOnValueChangedListener(valueChangeListener);
        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);
        return view;
    }

    /**
     * options must be non-null; a one-item array gives a wheel whose max is 0, and a null title
     * shows empty text.
     */
    private void bindPicker() {
        titleView.setText(title == null ? "" : title);
        picker.setMinValue(0);
        picker.setMaxValue(options.length - 1);
        // Setting the picker back to 0 does not fire a value-change event, so selectedIndex is
        // reset here as well.
        picker.setValue(0);
        selectedIndex = 0;
        picker.setDisplayedValues(options);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    return;
                case R.id.tv_done:
                    if (listener != null) {
                        // Reads the label from the array bound last, because each setOptions call
                        // rebinds and resets the index to 0.
                        listener.onOptionSelected(selectedIndex, options[selectedIndex]);
                    }
                    dismiss();
                    return;
                default:
                    return;
            }
        }
    };

    private BoxNumberPicker.OnValueChangeListener valueChangeListener = new BoxNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(BoxNumberPicker picker, int oldVal, int newVal) {
            // newVal lies between 0 and options.length - 1, the bounds bindPicker set.
            selectedIndex = newVal;
        }
    };

    /**
     * Binds immediately and resets the selection index to the first option.
     */
    public void setOptions(String title, String[] options) {
        // Requires createContentView to have run, since bindPicker writes to the picker and title
        // views.
        this.title = title;
        this.options = options;
        bindPicker();
    }

    public void setListener(SinglePickerListener listener) {
        this.listener = listener;
    }

    /**
     * index is the wheel position and option is the label shown at that position.
     */
    public interface SinglePickerListener {
        void onOptionSelected(int index, String option);
    }
}
