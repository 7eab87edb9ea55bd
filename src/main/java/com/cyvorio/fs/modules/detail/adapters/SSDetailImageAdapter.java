/*
 * Dynamic-view adapter that shows a list of image URLs. It reuses or inflates a row view, then
 * asks the shared ImageFetcher to load the URL into the row's ImageView with rounded corners.
 */
package com.cyvorio.fs.modules.detail.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.dynamicview.DynamicBaseAdapter;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

import java.util.List;

public class SSDetailImageAdapter extends DynamicBaseAdapter<String> {
	
	public SSDetailImageAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int pos, String item, View convertView, ViewGroup parent) {
		
		// Inflates only when no view is offered for reuse; a reused view keeps its layout and just
		// gets a new image.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_ss_detail_image, parent, false);
        }
		
		ImageView source = (ImageView) convertView.findViewById(R.id.image_detail);
		// The corner radius is 10 dp, converted to pixels for the device density.
		ImageFetcher.getInstance().loadImage(item, new RoundedBitmapDisplayer(source,
                UIUtils.dip2px(10), 1.0f), 0);
		
		return convertView;
	}

}
