/*
 * Builds the app's custom dialogs. Every builder here creates its dialog with
 * FrameDialog.newDialog on the given context cast to Activity, so a non-Activity context fails
 * with a ClassCastException. The message and list builders only prepare a content view and hand it
 * to showViewDialog, which sets the scale animation and passes the title, buttons and listener to
 * CommonDialog.setContent. The city chooser shares one static CityListLoader that is created on
 * first use. The nested listener classes keep their dialog, popup or callback in package-private
 * fields, and whoever creates them must fill those fields before a click or touch arrives.
 */
package com.cyvorio.fs.xutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CityModel;
import com.cyvorio.fs.beans.PinyinIndexModel;
import com.cyvorio.fs.dialog.ChooseCityDialog;
import com.cyvorio.fs.dialog.ChooseSchoolDialog;
import com.cyvorio.fs.modules.profile.searchschool.CityListLoader;
import com.cyvorio.fs.widgets.CommonDialog;
import com.cyvorio.fs.widgets.FrameDialog;

import java.util.List;

/**
 * 显示各种自定义对话框的工具类.
 */
@SuppressLint("ClickableViewAccessibility")
public class DialogUtils {

    /**
     * Button callback that showViewDialog passes unchanged to CommonDialog.setContent, together
     * with the button texts.
     */
    public interface OnDialogListener {
        void onDialogButtonClick(FrameDialog dialog, int id);
    }

    /**
     * Created with that call's context on the first showChooseCityDialog call, then reused by
     * every later call, including calls from other Activities, because only null is checked.
     */
    private static CityListLoader cityListLoader;

    /**
     * 显示消息对话框.
     *
     * @param context       上下文
     * @param title         标题内容
     * @param posBtn        确定按钮内容
     * @param negBtn        取消按钮内容
     * @param message       消息内容
     * @param dialogListener 对话框事件监听器
     */
    public static CommonDialog showMessageDialog(Context context, String title,
                                                 String posBtn, String negBtn, String message,
                                                 OnDialogListener dialogListener) {
        // Stays null when message is null or empty, and that null goes to showViewDialog as the
        // content view.
        View contentView = null;
        if (!TextUtils.isEmpty(message)) {
            // The message is parsed as HTML, so tags such as <b> format the text and a bare < or &
            // in plain text is read as markup.
            contentView = View.inflate(context, R.layout.dialog_message, null);
            ((TextView) contentView.findViewById(R.id.dialog_message_txt)).setText(Html.fromHtml(message));
        }
        return showViewDialog(context, contentView, title, posBtn, negBtn, dialogListener);
    }

    /**
     * Row data for showListDialog. The constructor leaves iconRes at 0, so a row shows an icon
     * only when a caller sets it above 0.
     */
    public static class DialogListItem {
        public String title;
        public String desc;
        public int iconRes;

        public DialogListItem(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * Shows the items with no buttons and no dialog listener. Item taps go only to clickListener,
     * and nothing here dismisses the dialog on a tap.
     */
    public static CommonDialog showListDialog(Context context, String title,
                                              List<DialogListItem> items, AdapterView.OnItemClickListener clickListener) {
        View contentView = View.inflate(context, R.layout.dialog_common_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_common_list);
        DialogListAdapter adapter = new DialogListAdapter(context);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(clickListener);
        // The dialog's ScrollView measures a ListView one row high, so the list is given the
        // height of all its rows.
        int height = 0;
        // Each row is built fresh and measured with no size limit. Rows of 48, 60 and 48 px give a
        // list height of 156 px, and an empty list gets height 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        // The width follows the parent while the summed height lets every row show at once.
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return showViewDialog(context, contentView, title, null, null, null);
    }

    /**
     * Binds DialogListItem rows. getItem, getCount and mContext come from SingleTypeAdapter.
     */
    private static class DialogListAdapter extends SingleTypeAdapter<DialogListItem> {

        public DialogListAdapter(Context context) {
            super(context);
        }

        public int getItemLayoutId() {
            return R.layout.dialog_common_list_item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row caches its child views in a ViewHolder stored as its tag, so a recycled
            // convertView skips the findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(mContext, getItemLayoutId(), null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.dialog_common_list_item_icon);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.dialog_common_list_item_title);
                holder.descView = (TextView) convertView
                        .findViewById(R.id.dialog_common_list_item_desc);
                holder.dividerView = convertView
                        .findViewById(R.id.dialog_common_list_item_devider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DialogListItem item = getItem(position);
            // Only positive resource ids show the icon. With the default 0 the icon is GONE and
            // takes no space.
            if (item.iconRes > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.iconRes);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            holder.titleView.setText(item.title);
            // A null or an empty description both hide the description line.
            if (!TextUtils.isEmpty(item.desc)) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(item.desc);
            } else {
                holder.descView.setVisibility(View.GONE);
            }

            // INVISIBLE hides the last row's divider but keeps its space in the layout. Every
            // other row shows its divider as a separator.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView descView;
            public View dividerView;
        }
    }

    /**
     * 显示任意的View对话框
     *
     * @param context       上下文
     * @param view          对话框的显示视图
     * @param title         标题内容
     * @param posBtn        确定按钮内容
     * @param negBtn        取消按钮内容
     * @param dialogListener 对话框事件监听器
     */
    public static CommonDialog showViewDialog(Context context, View view, String title,
                                              String posBtn, String negBtn, OnDialogListener dialogListener) {
        // The animation style is set before setContent fills in the view, title and buttons. The
        // dialog is returned so the caller can keep or dismiss it.
        CommonDialog dialog =
                (CommonDialog) FrameDialog.newDialog((Activity) context, CommonDialog.class, 0, null);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setContent(view, title, posBtn, negBtn, dialogListener);
        return dialog;
    }

    /**
     * 显示选择城市的对话框
     */
    public static ChooseCityDialog showChooseCityDialog(Context context ,CityModel cityModel, ChooseCityCallback callback) {
        ChooseCityDialog dialog =
                (ChooseCityDialog) FrameDialog.newDialog((Activity) context, ChooseCityDialog.class, 0, null);
        // The dialog receives the shared loader, the current city and the callback that reports
        // the chosen city.
        if (cityListLoader == null) {
            cityListLoader = new CityListLoader(context);
        }
        dialog.loadCities(cityListLoader, cityModel, callback);
        return dialog;
    }

    /**
     * 显示选择学校的对话框
     */
    public static ChooseSchoolDialog showChooseSchoolDialog(Context context, CityModel cityModel, ChooseSchoolCallback callback) {
        ChooseSchoolDialog dialog =
                (ChooseSchoolDialog) FrameDialog.newDialog((Activity) context, ChooseSchoolDialog.class, 0, null);
        // Unlike the city chooser, school loading gets no shared loader, only the city and the
        // callback.
        dialog.loadSchools(cityModel, callback);
        return dialog;
    }

    /**
     * 选择城市
     */
    public interface ChooseCityCallback {
        void onCitySelected(CityModel cityModel);
    }

    /**
     * School chooser callbacks: one for a city pick and one for a pinyin index pick.
     */
    public interface ChooseSchoolCallback {
        void onCitySelected(CityModel cityModel);

        void onPinyinSelected(PinyinIndexModel pinyinIndexModel);
    }

    public interface CreateSchoolCallback {
    }

    /**
     * Receives the share target as an index from 1 to 4, sent by the share button click
     * handler, ShareTargetClickListener.
     */
    public interface OnShareDialogListener {

        /**
         * 点击分享平台
         * @param index 1:微信，2：朋友圈，3：QQ，4：QQ空间
         */
        void onShareTargetClick(FrameDialog dialog, int index);
    }

    public interface OnBottomShareDialogListener {
    }

    /**
     * popupWindow must be assigned before the listener is attached. Every touch event, not only a
     * tap, dismisses the popup and is consumed by returning true.
     */
    static final class DismissPopupOnTouchListener implements View.OnTouchListener {
        PopupWindow popupWindow;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            popupWindow.dismiss();
            return true;
        }
    }

    /**
     * The fields are filled by whoever creates the listener. Button ids map to indices 1 to 4, any
     * other id is ignored, and a null listener makes every click do nothing.
     */
    static final class ShareTargetClickListener implements View.OnClickListener {
        DialogUtils.OnShareDialogListener listener;
        CommonDialog dialog;

        @Override
        @Instrumented
        public void onClick(View v) {
                                // Reports the click to the GrowingIO auto-tracking SDK before the
                                // app's own handling.
                                VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.share_weixin_btn:
                    if (listener != null) {
                        listener.onShareTargetClick(dialog, 1);
                    }
                    break;
                case R.id.share_friends_circle_btn:
                    if (listener != null) {
                        listener.onShareTargetClick(dialog, 2);
                    }
                    break;
                case R.id.share_qq_btn:
                    if (listener != null) {
                        listener.onShareTargetClick(dialog, 3);
                    }
                    break;
                case R.id.share_qq_zone_btn:
                    if (listener != null) {
                        listener.onShareTargetClick(dialog, 4);
                    }
                    break;
            }
        }
    }

    static final class DismissDialogClickListener implements View.OnClickListener {
        CommonDialog dialog;

        @Override
        @Instrumented
        public void onClick(View v) {
                                VdsAgent.onClick(this, v);
            // The isShown check makes a click after dismissal do nothing. dialog is read without a
            // null check, so it must be set before any click.
            if (dialog.isShown()) {
                dialog.dismiss();
            }
        }
    }
}
