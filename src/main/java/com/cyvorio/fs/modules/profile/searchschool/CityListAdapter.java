/*
 * Turns each CityModel in the inherited item list into one row showing the city name and an arrow
 * icon that showArrows shows or hides. Rows are recycled: a layout is inflated only when no
 * convertView is given, and its child views are kept in a Holder set as the view's tag. The
 * selected city is only stored here for callers to read back.
 */
package com.cyvorio.fs.modules.profile.searchschool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CityModel;

public class CityListAdapter extends SingleTypeAdapter<CityModel> {

	private CityModel selectedCity;
	private boolean showArrows;

	public CityListAdapter(Context context) {
		super(context);
	}

	public void setSelectedCity(CityModel city) {
		selectedCity = city;
	}

	public CityModel getSelectedCity() {
		return selectedCity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dialog_choose_city_item, null);
			holder = new Holder();
			holder.nameView = (TextView) convertView.findViewById(R.id.choose_city_item_txt);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrows);
			convertView.setTag(holder);
		} else {
			// A recycled row must be one this adapter built, because its tag is cast back to
			// Holder.
			holder = (Holder) convertView.getTag();
		}

		CityModel city = getItem(position);
		holder.nameView.setText(city.getName());
		holder.arrowView.setVisibility(showArrows ? View.VISIBLE : View.GONE);

		return convertView;
	}

	class Holder {
		public TextView nameView;
		public ImageView arrowView;
	}

}
