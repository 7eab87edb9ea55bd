/*
 * Hosts a hybrid web page inside a fragment. The arguments give the title, start URL, source tag
 * and share URL, and onCreateImpl rewrites the URL with getUrl before onCreateViewImpl builds the
 * web view and loads it. The title bar follows the title argument and later the page's own title,
 * and it is hidden whenever the URL carries hideTitleBar=true. For the studentRankDetail source,
 * the title also shows a position/total counter that page commands update through
 * onCallMethodImpl. Resume, pause and destroy are passed on to the web view, and the exit
 * animation slides the page out to the right.
 */
package com.cyvorio.fs.modules.main;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.App;
import com.cyvorio.fs.xutils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

@Scene("webFragment")
@SuppressLint("NewApi")
public class WebFragment extends BaseWebFragment {
	
	/**
	 * Created in onCreateViewImpl, so it is null before the view exists; reload and
	 * onDestroyViewImpl check for that.
	 */
	protected HybirdWebView mWebView;
    protected String mTitle;
    protected String mWebUrl;
    protected String mFrom;
    protected String shareUrl;
    protected String shareTitle;
    protected String mDescription;
    
    /**
     * Counter shown after the title for the studentRankDetail source; mPosition is set from the
     * page's indexchange command.
     */
    protected String mPosition, mTotal;
    
    protected ShareService mShareService;
    /**
     * False until the fragment first becomes visible, so that first showing does not call into the
     * page.
     */
    private boolean mCallBackJs;
    
    /**
     * Argument keys read in onCreateImpl; SLIDABLE defaults to true when absent.
     */
    public static String TITLE = "title";
    public static String WEBURL = "weburl";
    public static String FROM = "from";
    public static String SHAREURL = "shareUrl";
    public static String SHARETITLE = "shareTitle";
    public static String DESCRIPTION = "description";
    public static String SLIDABLE = "slidable";
    

    
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
    	super.onCreateImpl(savedInstanceState);
    	// With no arguments at all the fragment stays slideable.
    	setSlideable(getArguments() != null ? getArguments().getBoolean(SLIDABLE, true) : true);
    	mTitle = getArguments().getString(TITLE);
    	mWebUrl = getArguments().getString(WEBURL, "");
    	// The URL is rewritten here, before any view exists, so every later check of mWebUrl sees
    	// the added parameters.
    	mWebUrl=getUrl(mWebUrl);
    	mFrom = getArguments().getString(FROM);
		shareUrl = getArguments().getString(SHAREURL);
    }
    
	@Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
    	mShareService = (ShareService) getActivity().getSystemService("service_share");
    	// The flag is matched in the raw URL; clearing the title makes the branch below hide the
    	// title bar.
    	if(mWebUrl.contains("hideTitleBar=true")){
    		mTitle ="";
    	}
    	if (!TextUtils.isEmpty(mTitle)) {
    		getTitleBar().setTitleVisible(true);
    		if(!TextUtils.isEmpty(mFrom) && "studentRankDetail".equals(mFrom)){
    			getTitleBar().setTitle(mTitle + mPosition + "/"  + mTotal);
    		} else {
    			getTitleBar().setTitle(mTitle);
    		}
		} else {
			getTitleBar().setTitleVisible(false);
		}
    	
    	RelativeLayout container = new RelativeLayout(getContext());
		mWebView = new HybirdWebView(getActivity());
		container.addView(mWebView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setWebView(mWebView);
		// Pins the page text zoom at 100 percent.
		mWebView.getSettings().setTextZoom(100);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				String urlString="";
				try {
					// Decodes the start URL, not the page currently shown, so an encoded
					// hideTitleBar%3Dtrue also matches; on a decode error the string stays empty
					// and the page title is shown.
					urlString = URLDecoder.decode(mWebUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(urlString)&&urlString.contains("hideTitleBar=true")){
					getTitleBar().setTitleVisible(false);
				}else {
					getTitleBar().setTitleVisible(true);
					getTitleBar().setTitle(title);
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		
		// Loads the rewritten URL carrying the token, source, version and network parameters.
		mWebView.loadUrl(mWebUrl);
        return container;
    }

	@Override
	public void onPreAction(int actionId, int type) {
	}

	public void reload() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	@Override
	public void onFail(int action, int loadType, BaseObject result,Object... args) {
		super.onFail(action, loadType, result, args);
		loadDefaultData(2);
	}
	
	@Override
	public boolean onCallMethodImpl(String cmd,
			Hashtable<String, String> argvTable) {
		boolean ret = false;
		// Handles indexchange only for the studentRankDetail source; every other command goes to
		// the base class.
		if (!TextUtils.isEmpty(mFrom)&& mFrom.equals("studentRankDetail") && "indexchange".equals(cmd)) {
			// The page sends a zero-based index that is shown one-based: index "2" gives mPosition
			// "3" and, with title "Rank" and total "10", the title "Rank3/10". A missing or
			// non-numeric index makes parseInt throw.
			mPosition = "" + (Integer.parseInt(argvTable.get("index")) + 1);
    		getTitleBar().setTitle(mTitle + mPosition + "/" + mTotal);
    		ret = true;
		} else {
			ret = super.onCallMethodImpl(cmd, argvTable);
		}
		return ret;
	}
	
	@Override
	public void setVisibleToUser(boolean validate) {
		super.setVisibleToUser(validate);
		if (validate) {
			// The first visible call only sets the flag; each later one calls runJs with
			// handleJSByNative.
			if (mCallBackJs) {
				runJs("handleJSByNative");
			} else {
				mCallBackJs = true;
			}
		}
	}

	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onResume();
		}
	}
	
	@Override
	public void onPauseImpl() {
		super.onPauseImpl();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onPause();
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		if(mWebView!=null){
			mWebView.destroy();
		}
		
	}

	@Override
	protected Animation getAnimationOut() {
		// Returns no animation before the fragment is initialised.
		if (!isInited()) {
			return null;
		}
			// Moves from its own position to one full width to the right, with no vertical
			// movement, over 300 ms at constant speed.
			TranslateAnimation translateAnim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0);
			translateAnim.setDuration(300);
			translateAnim.setInterpolator(new LinearInterpolator());

			return translateAnim;
	}
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
	}

	public interface OnFinishListener{
    }
	private String getUrl(String originalUrl) {
		if (TextUtils.isEmpty(originalUrl)) {
			return "";
		}

		// Appending a '?' when it is absent lets the split below also work for URLs without a
		// query; params is then empty and nothing follows the network value.
		if(!originalUrl.contains("?")){
			originalUrl +="?";
		}
		int startIndex = originalUrl.indexOf("?");
		String url = originalUrl.substring(0, startIndex + 1);
		String params = "";
		if (startIndex + 1 <= originalUrl.length()) {
			params = originalUrl.substring(startIndex + 1,
					originalUrl.length());
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		String token = Utils.getToken();
		if (!params.contains("token")) {
			urlBuilder.append("token=").append(token);
		}
		urlBuilder.append("&source=").append("androidFS");
		urlBuilder.append("&version=").append(VersionUtils.getVersionCode(App.getAppContext()));
		urlBuilder.append("&network=").append(
				NetworkHelpers.isWifiConnected(App.getAppContext()) ? "2" : "1");
		if (!TextUtils.isEmpty(params)) {
			urlBuilder.append("&").append(params);
		}

		return urlBuilder.toString();
	}

}
