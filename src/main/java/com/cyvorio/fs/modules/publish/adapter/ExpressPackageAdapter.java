/*
 * Pages a set of expression images in a ViewPager, with one GridView per page backed by an
 * ExpressionAdapter. Each grid cell maps to an ImagePiece of that page, and the extra cell after
 * the last piece acts as backspace. A click on a piece turns its file name into a CharSequence
 * scaled to 20dp through ExpressionParser and passes it to the ExpressionClickListener. The
 * listener is ignored while null.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.publish.ExpressionDialog;
import com.cyvorio.fs.widgets.expression.ExpressionParser;
import com.cyvorio.fs.widgets.expression.ImagePiece;

import java.util.List;

public class ExpressPackageAdapter extends PagerAdapter {

    private Context context;
    private List<List<ImagePiece>> expressionPages;
    private ExpressionDialog.ExpressionClickListener clickListener;

    public ExpressPackageAdapter(Context context, List<List<ImagePiece>> expres) {
        this.context = context;
        this.expressionPages = expres;
    }

    @Override
    public int getCount() {
        // A null or empty page list gives zero pages.
        return expressionPages != null && expressionPages.size() > 0 ? expressionPages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the GridView itself as the page key, so the same object is
        // removed here and matched in isViewFromObject.
        container.removeView((GridView) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page
        // instead of keeping the existing grids.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    public GridView createPage(ViewGroup container, int page) {
        // The click listener captures this list, so a cell index always maps to the pieces of the
        // page as it was when the page was built.
        final List<ImagePiece> pieces = expressionPages.get(page);
        final GridView gridView = (GridView) View.inflate(context, R.layout.layout_expression_gridview, null);
        gridView.setAdapter(new ExpressionAdapter(context, expressionPages.get(page)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // ExpressionAdapter adds one cell after the pieces. For a page of 20 pieces,
                // positions 0–19 select an expression and position 20 triggers backspace.
                if(position < pieces.size()) {
                    ImagePiece imagePiece = pieces.get(position);
                    CharSequence cs = ExpressionParser.getInstance().applyExpressionsScaled(imagePiece.fileName, UIUtils.dip2px(20f), UIUtils.dip2px(20f));
                    if(clickListener != null) {
                        clickListener.onExpressionSelected(position, cs);
                    }
                } else {
                    // the extra last cell of the page
                    if(clickListener != null) {
                        clickListener.onBackspace();
                    }
                }
            }
        });
        // The page is attached to the container here because PagerAdapter expects instantiateItem
        // to add its view.
        container.addView(gridView);
        return gridView;
    }

    /** 设置表情点击监听器 */
    public void setClickListener(ExpressionDialog.ExpressionClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
