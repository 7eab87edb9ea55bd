package com.cyvorio.fs.xutils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.fs.R;

/**
 * Toast统一管理类
 *
 */
public class ToastUtil {

    /**
     * Empty inner classes; nothing in this class uses them.
     */
    public class Layout
    {

    }

    public class Type
    {

    }


	private ToastUtil()
	{
		/* cannot be instantiated */
		throw new UnsupportedOperationException("ToastUtil cannot be instantiated");
	}

	/**
	 * 短时间显示Toast
	 * 
	 * @param activity
	 * @param message
	 */
	public static void showShort(Activity activity, String message)
	{
		// Goes through runOnUiThread, so it is callable from any thread while the activity exists.
		postToastOnUiThread(activity, message, Toast.LENGTH_SHORT, 0, true);
	}

	/**
	 * 短时间显示Toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showShort(Context context, String message)
	{
		// No thread hop, so this must be called on a thread with a Looper, normally the main
		// thread.
		showToastDirect(context, message, Toast.LENGTH_SHORT, 0, true);
	}

	/**
	 * 带图
	 * 
	 * @param activity
	 * @param message
	 * @param resId
	 */
	public static void showWithIcon(Activity activity, String message, int resId)
	{
		postToastOnUiThread(activity, message, Toast.LENGTH_SHORT, resId, true);
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param activity
	 * @param message
	 */
	public static void showLong(Activity activity, String message)
	{
		showOnUiThread(activity, message, Toast.LENGTH_LONG, 0, true);
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showLong(Context context, String message)
	{
		// Like showShort(Context), this runs on the calling thread.
		showToast(context, message, Toast.LENGTH_LONG, 0, true);
	}

	/**
	 * 自定义显示Toast时间
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 */
	public static void showToast(Context context, String message, int duration, int iconRes, boolean isCenter)
	{
		makeToast(context, message, duration, iconRes, isCenter);
	}

	/**
	 * 在主线程中显示Toast
	 * 
	 * @param activity
	 * @param message
	 * @param duration
	 * @param iconRes
	 * @param isCenter
	 */
	public static void showOnUiThread(final Activity activity, final String message, final int duration,
									  final int iconRes, final boolean isCenter)
	{
		// runOnUiThread runs the toast immediately when already on the UI thread, otherwise it
		// posts it.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				makeToast(activity, message, duration, iconRes, isCenter);
			}
		});
	}

	/**
	 * 在主线程中显示Toast
	 * 
	 * @param activity
	 * @param message
	 * @param duration
	 * @param iconRes
	 * @param isCenter
	 */
	public static void postToastOnUiThread(final Activity activity, final String message, final int duration, final int iconRes,
										   final boolean isCenter)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				makeToast(activity, message, duration, iconRes, isCenter);
			}
		});
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 * @param iconRes
	 * @param isCenter
	 */
	public static void showToastDirect(Context context, String message, int duration, int iconRes,
									   boolean isCenter)
	{
		makeToast(context, message, duration, iconRes, isCenter);
	}

	/**
	 * Toast
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 * @param iconRes
	 * @param isCenter
	 */
	private static void makeToast(Context context, String message, int duration, int iconRes,
								  boolean isCenter)
	{
		Toast toast = new Toast(context);
		// Inflated without a parent, so the layout's root params are ignored. Every toast uses the
		// centre layout, and gravity decides the position.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_center, null);
        ImageView imgView = (ImageView)view.findViewById(R.id.iv_toast_pic);
        TextView contentTV = (TextView)view.findViewById(R.id.tv_toast_content);
		toast.setDuration(duration);
        toast.setView(view);
		if (isCenter)
        {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        else
        {
            // A y offset of 300 is in pixels, not dp, so the gap above the bottom varies with
            // screen density.
            toast.setGravity(Gravity.BOTTOM, 0, 300);
        }

        // 0 means no icon, and the image view is removed from the layout.
        if (iconRes != 0)
        {
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(iconRes);
        }
        else
        {
            imgView.setVisibility(View.GONE);
        }
        contentTV.setText(message);

        toast.show();
        // Hands the toast to the analytics agent after it is shown.
        VdsAgent.showToast(toast);
	}
}
