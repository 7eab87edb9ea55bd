/*
 * Shows the expression pieces held by the ExpressionParser singleton as swipeable pages inside a
 * FrameDialog. createContentView inflates the layout, splits the piece list into pages of five
 * with paginate, and gives those pages to an ExpressPackageAdapter on the ViewPager.
 * setExpressionClickListener passes the listener on to that adapter, so it needs createContentView
 * to have run first.
 */
package com.cyvorio.fs.modules.publish;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.publish.adapter.ExpressPackageAdapter;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.expression.ExpressionParser;
import com.cyvorio.fs.widgets.expression.ImagePiece;

import java.util.ArrayList;
import java.util.List;

public class ExpressionDialog extends FrameDialog{
    private ViewPager viewPager;
    private List<List<ImagePiece>> pages;
    private ExpressPackageAdapter adapter;
    private ExpressionClickListener clickListener;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        View view  = View.inflate(getDialogContext(), R.layout.dialog_expression,null);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        pages = paginate(ExpressionParser.getInstance().imagePieces,5);
        adapter = new ExpressPackageAdapter(getDialogContext(),pages);
        viewPager.setAdapter(adapter);
        return view;
    }


    /**
     * Cuts the list into consecutive subList views of at most pieceCount items, so 12 pieces with
     * a count of 5 give pages of 5, 5 and 2 pieces; an empty list gives no pages.
     */
    public static List<List<ImagePiece>> paginate(List<ImagePiece> imagePieces,int pieceCount){
        List<List<ImagePiece>> basePage = new ArrayList<List<ImagePiece>>();
        for(int i=0;i<imagePieces.size();i+=pieceCount){
            int endIndex = i+pieceCount;
            if(endIndex>imagePieces.size())
                endIndex = imagePieces.size();
            List<ImagePiece> subList = imagePieces.subList(i,endIndex);
            // With a pieceCount of zero, i never advances and every sublist is empty, so this
            // break ends the loop and no pages are returned.
            if(subList.size()==0)
                break;
            basePage.add(subList);
        }
        return basePage;

    }

    public void setExpressionClickListener(ExpressionClickListener clickListener){
        this.clickListener =clickListener;
        adapter.setClickListener(this.clickListener);
    }

    /**
     * Callback for the dialog's pieces: an expression chosen by id and content, or a backspace
     * press.
     */
    public interface ExpressionClickListener{
        public void onExpressionSelected(int id,CharSequence content);
        public void onBackspace();
    }
}
