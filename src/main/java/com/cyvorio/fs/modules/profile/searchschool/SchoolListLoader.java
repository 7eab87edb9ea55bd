/*
 * Fetches the school list for the city key passed as the first execute argument and sorts it by
 * pinyin, ignoring case. It then builds a flat list with a header entry before each run of schools
 * that share a first letter. The header indexes are collected in sectionPositions, and both lists
 * go to the SchoolLoadListener once the task ends.
 */
package com.cyvorio.fs.modules.profile.searchschool;

import android.os.AsyncTask;

import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.beans.OnlineSearchSchoolInfo;
import com.cyvorio.fs.beans.PinyinIndexModel;
import com.cyvorio.fs.xutils.OnlineServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolListLoader extends AsyncTask<String, Void, Void> {

	private SchoolLoadListener loadListener;
	private ArrayList<PinyinIndexModel> models = new ArrayList<PinyinIndexModel>();

	private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

	public SchoolListLoader(SchoolLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	@Override
	protected void onPreExecute() {
		// The listener is called without a null check, so the constructor needs a non-null one.
		loadListener.onLoadStart();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		models.clear();
		sectionPositions.clear();
		String url = OnlineServices.getCitySchoolsUrl(params[0]);
		OnlineSearchSchoolInfo result = new DataAcquirer<OnlineSearchSchoolInfo>().acquire(url,
				new OnlineSearchSchoolInfo(), -1L);
		String str = "";
		if (result != null && result.isAvailable()) {
			List<PinyinIndexModel> list = result.schoolList;
			if (list.size() > 0) {
				Collections.sort(list, new SortIgnoreCase());
				for (PinyinIndexModel pojo : list) {
					String section = pojo.getFirstLetter();
					// a new letter starts: insert a section header before the item
					if (!str.equals(section)) {
						PinyinIndexModel model = new PinyinIndexModel("", section);
						model.setPinyin(section);
						models.add(model);
						models.add(pojo);

						sectionPositions.add(Integer.valueOf(models.indexOf(model)));
						str = section;
					} else {
						models.add(pojo);
					}
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	protected void deliverResult(Void data) {
		if (!isCancelled()) {
			loadListener.onLoadFinished(models, sectionPositions);
		}
		super.onPostExecute(data);
	}

	/**
	 * Orders entries by getPinyin() using compareToIgnoreCase, so upper and lower case forms of a
	 * letter stay together.
	 */
	class SortIgnoreCase implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			return compareByKey((PinyinIndexModel) o1, (PinyinIndexModel) o2);
		}
		
		public int compareByKey(PinyinIndexModel o1, PinyinIndexModel o2) {
			String key1 = o1.getPinyin();
			String key2 = o2.getPinyin();
			return key1.compareToIgnoreCase(key2);
		}
	}
}
