/*
 * Feeds one page of expression images to a GridView, plus a trailing cell that shows a fixed icon.
 * Views are reused through a ViewHolder stored in each view's tag, and the images load from local
 * file paths.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.expression.ImagePiece;

import java.util.List;

public class ExpressionAdapter extends BaseAdapter {

    private Context context;
    private List<ImagePiece> pieces;

    public ExpressionAdapter(Context context, List<ImagePiece> pieces) {
        this.context = context;
        this.pieces = pieces;
    }

    @Override
    public int getCount() {
        // one extra cell after the expressions
        return pieces.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return pieces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new view is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.dialog_expression_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_expression);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position equal to the piece count is the extra cell, so it gets the fixed drawable
        // instead of a file image.
        if(position == pieces.size()) {
            holder.image.setImageResource(R.drawable.icon_home_work);
        } else {
            ImageFetcher.getInstance().loadImage("file://" + pieces.get(position).filePath, holder.image, 0);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }
}
