/*
 * Fills the framework's empty-state view with an image, a hint, an HTML description and an
 * optional button from the inflated layout_empty layout. Every show method ends in showContent,
 * which posts its view changes to the UI thread so callers may be on any thread. That posted step
 * also hides the owning fragment's loading view and makes this view visible. setEmptySpaceHeigh
 * resizes a spacer to move the content up or down.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.R;

public class BoxEmptyView extends EmptyView {

    private View spaceView;
    private ImageView imageView;
    private TextView hintText;
    private TextView descText;
    private TextView button;
    /**
     * Package-private so BoxEmptyViewFaqUpdater can set its text and click listener.
     */
    TextView faqText;

    public BoxEmptyView(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.layout_empty, this);

        imageView = (ImageView) view.findViewById(R.id.emtpy_image);
        hintText = (TextView) view.findViewById(R.id.empty_hint);
        descText = (TextView)view.findViewById(R.id.empty_desc);
        faqText = (TextView)view.findViewById(R.id.empty_faq_text);
        button = (TextView) view.findViewById(R.id.empty_btn);
        spaceView = view.findViewById(R.id.empty_space);
    }

    /**
     * The value is a pixel height written into the spacer's LayoutParams; nothing happens when the
     * layout has no empty_space view.
     */
    public void setEmptySpaceHeigh(int space){
        if(spaceView !=null){
            ViewGroup.LayoutParams lp = spaceView.getLayoutParams();
            lp.height = space;
            spaceView.setLayoutParams(lp);
        }
    }

    @Override
    public void showNoNetwork() {
        showContent(R.drawable.icon_empty_network, "当前网络不佳", "请先检查是否成功连接网络", null, null);
    }

    @Override
    public void showEmpty(String message, String clickMessage) {
        showContent(R.drawable.icon_empty_default, clickMessage, null, null, null);
    }

    public void showMessage(String msg) {
        showEmptyWithIcon(R.drawable.icon_empty_default, msg);
    }

    public void showEmptyWithIcon(int icon, String emptyContent) {
        showContent(icon, emptyContent, null, null, null);
    }

    public void showContent(final int imageRes, final String hint, final String desc,
                               final String faq, final OnClickListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageResource(imageRes);
                }
                if (hintText != null) {
                    // An empty hint uses INVISIBLE so it keeps its space, while an empty
                    // description below uses GONE and collapses.
                    if(hint != null && !TextUtils.isEmpty(hint)){
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText(hint);
                    } else{
                        hintText.setVisibility(View.INVISIBLE);
                    }
                }
                if (descText != null) {
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        descText.setVisibility(View.VISIBLE);
                        // desc is parsed as HTML, so markup in it is rendered rather than shown as
                        // text.
                        descText.setText(Html.fromHtml(desc));
                    } else {
                        descText.setVisibility(View.GONE);
                    }
                }

                if (button != null) {
                    // Only null hides the button; an empty faq string still shows it with no text.
                    // A null listener keeps any click listener set earlier.
                    if (faq != null) {
                        button.setVisibility(View.VISIBLE);
                        button.setText(faq);
                    }else{
                        button.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        button.setOnClickListener(listener);
                    }
                }
                // The loading view is hidden and this view shown only inside a fragment that has a
                // loading view; otherwise visibility is left as it is.
                if (getBaseUIFragment() != null && getBaseUIFragment().getLoadingView() != null) {
                    getBaseUIFragment().getLoadingView().clearAnimation();
                    getBaseUIFragment().getLoadingView().setVisibility(View.INVISIBLE);
                    setVisibility(View.VISIBLE);
                }
            }
        };
        UiThreadHandler.post(r);
    }

}
