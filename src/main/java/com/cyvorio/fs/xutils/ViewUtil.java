/*
 * Provides static view and media helpers: sizing views from screen metrics, sliding or fading
 * views in and out with nineoldandroids animators, keyboard control, and fitting image sizes into
 * a box. slideView and fadeView act only when the wanted state differs from the current one or
 * force is set. When the view has no height yet, they wait for the next pre-draw pass and call
 * themselves again with force on. Screen width and density are read from the default display on
 * each call, and computeImageSize builds its limits from them. The remaining helpers read a video
 * frame, write a bitmap as JPEG and test whether paths exist.
 */
package com.cyvorio.fs.xutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.App;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ViewUtil {

	/**
	 * 设置view宽度占屏幕宽度的比例，并按高宽比调节view高度
	 * 不要求view一定处在ViewGroup中，因为有时需要改动root view的宽度
	 * @param widthRatio 宽度占屏幕宽度的比例
	 * @param hWRatio 高宽比
	 */
	public static void setViewWidthRatio(View view, float widthRatio, float hWRatio) {
		Context ctx = BaseApp.getAppContext();
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm= new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		int mScreenWidth = dm.widthPixels;

		// Edits the existing LayoutParams object in place. Example: a 1080 px screen with
		// widthRatio 0.5 and hWRatio 0.75 gives width 540 and height 405.
		ViewGroup.LayoutParams lps = view.getLayoutParams();
		if(lps != null) {
			lps.width = (int)(mScreenWidth*widthRatio);
			lps.height = (int) (lps.width*hWRatio);
		} else {
			// A view without LayoutParams fails fast, with its id in the message.
			throw new RuntimeException("view.getLayoutParams()=null"+" ,view.getId()="+view.getId());
		}
	}

	/**
	 *  获取view在屏幕中的y坐标
	 */
	public static int getViewLocationY(View view) {
		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		return location[1];
	}

	/**
	 * 视图的隐藏或显示.
	 * 和系统的setVisible功能不一样，slideView会隐藏视图本身占用的区域，即看起来像是隐藏了一个Layout一样。由于不知道Layout占用的区域
	 * 所以这里利用translation进行隐藏，而不是GONE，GONE状态下无法获取Layout的 height和width
	 * @param view 视图
	 * @param offset 偏移量，如果translationY默认的0对应位置没有隐藏，这会通过这个值进行修正
	 * @param show 是否是显示
	 * @param animate 隐藏或显示有动画效果
	 * @param force 不论当前显示状态和高度都立即执行
	 */
	public static void slideView(final View view, final int offset, final boolean show, final boolean animate, final boolean force) {
		// The view counts as shown only when it is visible and not translated; work is done when
		// that differs from show, or whenever force is set.
		if((view.isShown() && ViewHelper.getTranslationY(view) == 0) != show || force) {
			final int height = view.getHeight();
			// Height 0 means the view is not measured yet, so the hide distance would be wrong;
			// the work is deferred to the next pre-draw pass.
			if(height == 0 && !force) {
				final ViewTreeObserver observer = view.getViewTreeObserver();
				if(observer.isAlive()) {
					observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							ViewTreeObserver viewObserver = view.getViewTreeObserver();
							if(viewObserver.isAlive()) {
								// Removes itself first so it runs once; the retry passes
								// force=true to skip the state and height checks.
								viewObserver.removeOnPreDrawListener(this);
							}
							slideView(view, offset, show, animate, true);

							return true;
						}
					});

					return;
				}
			}
			// If the observer is not alive, execution falls through and uses the current height.
			int transY ;
			if(show){
				transY = 0;
			}else {
				// Hides by pushing the view down by its height plus offset, for example 120 + 10 =
				// 130 px.
				transY = height+offset;
			}
			if(animate) {
				ViewPropertyAnimator.animate(view)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(200L)
						.translationY(transY)
						.start();
			} else {
				// Without animation, the translation jumps at once.
				ViewHelper.setTranslationY(view,transY);
			}
		}
	}

	/**
	 * 渐变（淡出淡入）
	 * @param view
	 * @param show
	 * @param force
	 */
	public static void fadeView(final View view, final boolean show, final boolean force) {
		// Uses visibility alone as the current state, unlike slideView's translation check.
		if(view.isShown() != show || force) {
			final int height = view.getHeight();
			if(height == 0 && !force) {
				final ViewTreeObserver observer = view.getViewTreeObserver();
				if(observer.isAlive()) {
					observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							ViewTreeObserver viewObserver = view.getViewTreeObserver();
							if(viewObserver.isAlive()) {
								viewObserver.removeOnPreDrawListener(this);
							}
							fadeView(view, show, true);

							return true;
						}
					});

					return;
				}
			}
			if(show) {
				view.setVisibility(View.VISIBLE);
				// Clears any listener left by a hide, so the GONE callback is not attached to this
				// show.
				ViewPropertyAnimator.animate(view)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(200L)
						.scaleY(1f)
						.alpha(1f)
						.setListener(null)
						.start();
			} else {
				ViewPropertyAnimator.animate(view)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(200L)
						.scaleY(0f)
						.alpha(0f)
						.setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// GONE is set only after the fade ends, so the shrink stays
								// visible and the space is released afterwards.
								view.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}
						})
						.start();
			}
		}
	}
	
	public static void toggleKeyboard(Activity activity) {
		if(activity != null) {
			InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles only when the input method manager reports it is active.
			if(inputMgr.isActive()) {
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if(activity != null) {
			InputMethodManager inputMgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Same rule as Utils.hideKeyboard: it needs a focused view's window token and skips
			// windows set to hidden soft input.
			if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					&& activity.getCurrentFocus() != null) {
				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight() {
		int result = 0;
		int resourceId = App.getAppContext().getResources().getIdentifier("status_bar_height","dimen", "android");
		// 0 when the platform has no such dimen resource.
		if (resourceId > 0) {
			result = App.getAppContext().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 获取当前的分辨率的宽度
	 * @return
	 */
	public static int getScreenWidth() {
		Context ctx = BaseApp.getAppContext();
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm= new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 屏幕像素转换
	 * @param dpValue
	 * @return
	 */
	public static int dpToPx(float dpValue) {

		Context context = BaseApp.getAppContext();
		// get the screen's density scale
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Adding 0.5 before truncation rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
		// 0.5 = 23 px.
		final float scale = dm.density;
		// convert the dp to pixel
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * 获取图片尺寸
	 * @param path
	 * @return
	 */
	public static int[] getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode reads the width and height without allocating pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);
		LogUtil.d("tester", "  getImageWidthHeight path:" + path + "  w:" + options.outWidth + " h:" + options.outHeight);
		return new int[]{options.outWidth, options.outHeight};
	}

	/**
	 * 获取图片尺寸
	 * @param imageUrl
	 * @return
	 */
	public static int[] getImageUrlSize(String imageUrl) {
		int[] dims = new int[]{0, 0};

		// Sizes come from the imWidth and imHeight query parameters of the URL.
		Map<String, String> imageTagMap = UrlUtils.parseQuery(imageUrl);
		String imageWidth = imageTagMap.get("imWidth");
		String imageHeight = imageTagMap.get("imHeight");

		LogUtil.d("tester", "   imWidth:" + imageWidth + "  imHeight:" + imageHeight +" imageUrl:"+imageUrl);

		// Missing, "null" or "0" falls back to 100 dp. Any other value is parsed as a float and
		// truncated, so 640.7 becomes 640, and non-numeric text throws NumberFormatException.
		dims[0] = (TextUtils.isEmpty(imageWidth) || "null".equalsIgnoreCase(imageWidth) || "0".equals(imageWidth))? dpToPx(100)
				: (int)Float.parseFloat(imageWidth);
		dims[1] = (TextUtils.isEmpty(imageHeight) || "null".equalsIgnoreCase(imageHeight) || "0".equals(imageHeight))? dpToPx(100)
				: (int)Float.parseFloat(imageHeight);

		return dims;
	}

	/**
	 * 计算图片的裁剪尺寸
	 * @param srcWidth
	 * @param srcHeight
	 * @return
	 */
	public static int[] computeImageSize(int srcWidth, int srcHeight) {
		// Box limits: both maxima are half the screen width and both minima are 100 dp; scale is
		// height over width.
		int maxHeight = (int)(getScreenWidth()/2 * 1.0f);
		int maxWidth = getScreenWidth()/2;
		int minHeight = dpToPx(100);
		int minWidth = dpToPx(100);
		float scale = srcHeight*1.0f/srcWidth*1.0f;

		int[] dims = new int[]{0, 0};

		// Sizes already inside the box are returned unchanged.
		if(srcHeight > maxHeight || srcHeight < minHeight || srcWidth > maxWidth || srcWidth < minWidth ) {

			// Both sides at or under the minimum: the image is scaled up until the relatively
			// smaller side meets its minimum. Example: a 1080 px screen at density 3 gives a 300
			// to 540 box. For 200x100, scale is 0.5 and 200/540 > 100/540, so height becomes 300
			// and width min(600, 540) = 540, giving 540x300.
			if(srcWidth <= minWidth && srcHeight <= minHeight) {
				if((srcWidth*1.0f)/maxWidth <= (srcHeight*1.0f)/maxHeight) {
					dims[0] = minWidth;
					dims[1] = (int)Math.min(dims[0] *scale, maxHeight);
					dims[1] = Math.max(dims[1], minHeight);
				}else {
					dims[1] = minHeight;
					dims[0] = (int)Math.min(dims[1] /scale, maxWidth);
					dims[0] = Math.max(dims[0], minWidth);
				}

			} else if(srcWidth >= maxWidth && srcHeight >= maxHeight){
				if((srcWidth*1.0f)/maxWidth <= (srcHeight*1.0f)/maxHeight) {
					dims[1] = maxHeight;
					dims[0] = (int)Math.min(dims[1] /scale, maxWidth);
					dims[0] = Math.max(dims[0], minWidth);
				}else {
					dims[0] = maxWidth;
					dims[1] = (int)Math.min(dims[0] *scale, maxHeight);
					dims[1] = Math.max(dims[1], minHeight);
				}
			} else {
				// Mixed cases: one side is pinned to its maximum and the other follows the aspect
				// ratio, clamped between its limits. For 400x1200, scale is 3 and 1200/3 = 400 <
				// 540, so height is 540 and width 180 is raised to 300, giving 300x540.
				if(scale >= 1.0f) { //高 >= 宽

					// srcHeight/scale equals srcWidth, so this tests the width against its
					// maximum.
					if((srcHeight/scale) >= maxWidth) {
						dims[0] = maxWidth;
						dims[1] = (int)Math.min(dims[0] *scale, maxHeight);
						dims[1] = Math.max(dims[1], minHeight);
					}else {
						dims[1] = maxHeight;
						dims[0] = (int)Math.min(dims[1] /scale, maxWidth);
						dims[0] = Math.max(dims[0], minWidth);
					}

				}else { //高 < 宽
					// srcWidth*scale equals srcHeight, so this tests the height against its
					// maximum.
					if(srcWidth*scale >= maxHeight) {
						dims[1] = maxHeight;
						dims[0] = (int)Math.min(dims[1] /scale, maxWidth);
						dims[0] = Math.max(dims[0], minWidth);
					}else {
						dims[0] = maxWidth;
						dims[1] = (int)Math.min(dims[0] *scale, maxHeight);
						dims[1] = Math.max(dims[1], minHeight);
					}
				}
			}

		}else {
			dims[0] = srcWidth;
			dims[1] = srcHeight;
		}


		LogUtil.d("tester", "width:"+srcWidth+" height:"+srcHeight+" result.w:"+dims[0]+" result.h:"+dims[1]);
		return dims;
	}

	/**
	 * 获取视频的一帧
	 * @return
	 */
	public static Bitmap getVideoThumbnail(String path) {
		return getVideoFrame(path, 2);
	}

	/**
	 * 获取视频的一帧（time参数未使用）
	 * @param path
	 * @param time
	 * @return
	 */
	public static Bitmap getVideoFrame(String path, int time) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
        return retriever.getFrameAtTime();
	}


	/**
	 * 将Bitmap保存成文件放到SDcard
	 * @param bitmap
	 * @param fileName
	 * @return
	 */
	public static String saveBitmapToSdcard(Bitmap bitmap, String fileName) {
		// Writes to the root of external storage as fileName.jpg at JPEG quality 100, replacing
		// any file with that name.
		File imgFile = new File(Environment.getExternalStorageDirectory()+"/"+fileName+".jpg");
		String path = null;
		try {
			FileOutputStream fos = new FileOutputStream(imgFile);
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			// The stream is closed before the compress result is checked; a false result, a file
			// that cannot be opened or an I/O error all give null.
			if (!written) {
				return path;
			}
		} catch (FileNotFoundException e) {
			return path;
		} catch (IOException e) {
			return path;
		}
		// The absolute path is returned only after a successful write.
		path = imgFile.getAbsolutePath();
		return path;
	}

	/**
	 * 判断文件是否存在
	 * @param dir
	 * @return
	 */
	public static boolean isFileExists(String dir) {
		boolean exist = false;
		// Any exception, such as the one the File constructor throws for a null path, is swallowed
		// and reported as not existing.
		try {
			File file = new File(dir);
			if (file.exists()) {
				exist = true;
			}
		} catch (Exception ex) {

		}
		return exist;
	}
}
