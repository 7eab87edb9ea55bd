/*
 * Receives the load start, then the flat school list together with the indexes of its letter
 * header entries.
 */
package com.cyvorio.fs.modules.profile.searchschool;

import com.cyvorio.fs.beans.PinyinIndexModel;

import java.util.ArrayList;
import java.util.List;

public interface SchoolLoadListener {
	void onLoadStart();

	void onLoadFinished(List<PinyinIndexModel> list, ArrayList<Integer> sectionPositions);
}
