/*
 * Builds a CityModel tree from a JSON city list on an AsyncTask and passes the root to a
 * CityLoadListener, calling onLoadStart before the work and onCityLoaded after it. The JSON is
 * read from the file Utils.getCityJsonFile() when that file exists and yields text, and otherwise
 * from the bundled city.json asset. The root is kept in cityTree and reused by later calls on the
 * same loader.
 */
package com.cyvorio.fs.modules.profile.searchschool;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.fs.beans.CityModel;
import com.cyvorio.fs.xutils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListLoader {
	private Context context;
	private CityLoadListener loadListener;
	private CityModel cityTree;

	public CityListLoader(Context context) {
		this.context = context;
	}

	public void setLoadListener(CityLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public void loadCities() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				if (loadListener != null)
					loadListener.onLoadStart();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// cityTree is set before parsing. After any first run, even one whose parse threw,
				// later calls deliver the existing root without reading again.
				if (cityTree == null) {
					cityTree = new CityModel();
					try {
						InputStreamReader inputStreamReader = null;
						String cityJson = "";
						if (Utils.getCityJsonFile().exists()) {
							try {
								// Read or decoding errors are only printed, so cityJson stays
								// empty and the asset is read instead.
								cityJson = new String(FileUtils.readFile(Utils.getCityJsonFile()), "UTF-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// fall back to the bundled city list
						if (TextUtils.isEmpty(cityJson)) {
							inputStreamReader = new InputStreamReader(context.getAssets().open("city.json"), "UTF-8");
							BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = bufferedReader.readLine()) != null) {
								sb.append(line);
							}
							bufferedReader.close();
							inputStreamReader.close();
							cityJson = sb.toString();
						}

						// A JSON error here leaves the root without the parsed children, and the
						// catch blocks below only print it.
						cityTree.setChildren(parseCities(cityTree, new JSONArray(cityJson)));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			// In each element "v" is the name, "k" is the first constructor argument, and an
			// optional "l" array holds children, which are parsed recursively with this node as
			// parent. Pinyin accumulates down the tree: a node named B under a parent with pinyin
			// P gets P followed by B.
			private List<CityModel> parseCities(CityModel parent, JSONArray json) throws JSONException {
				int length = json.length();
				ArrayList<CityModel> providers = new ArrayList<CityModel>(length);
				for (int i = 0; i < length; i++) {
					JSONObject item = json.getJSONObject(i);
					String name = item.getString("v");
					CityModel model = new CityModel(item.getString("k"), name);
					model.setPinyin(parent.getPinyin() + name);
					model.setParent(parent);
					if (item.has("l"))
						model.setChildren(parseCities(model, item.getJSONArray("l")));
					providers.add(model);
				}
				return providers;
			}

			@Override
			protected void onPostExecute(Void result) {
				deliverResult(result);
			}

			protected void deliverResult(Void data) {
				if (!isCancelled()) {
					if (loadListener != null)
						loadListener.onCityLoaded(cityTree);
				}
				super.onPostExecute(data);
			}

		}.execute();
	}
}
