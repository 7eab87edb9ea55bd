/*
 * Callback pair for CityListLoader: a start notice, then the root of the parsed city tree.
 */
package com.cyvorio.fs.modules.profile.searchschool;

import com.cyvorio.fs.beans.CityModel;

public interface CityLoadListener {
	void onLoadStart();

	void onCityLoaded(CityModel cityTree);
}
