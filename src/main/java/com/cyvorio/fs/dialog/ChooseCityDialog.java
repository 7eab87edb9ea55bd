package com.cyvorio.fs.dialog;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CityModel;
import com.cyvorio.fs.modules.profile.searchschool.CityListAdapter;
import com.cyvorio.fs.modules.profile.searchschool.CityListLoader;
import com.cyvorio.fs.modules.profile.searchschool.CityLoadListener;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.DialogUtils;

/**
 * 选择城市
 */
public class ChooseCityDialog extends FrameDialog {

    private TextView cityNameView;
    private View loadingView;
    private View emptyView;
    private ListView listView;

    private CityListAdapter adapter;


    @Override
    public View onCreateContentView(Bundle savedInstanceState) {
        View contentView = View.inflate(getDialogContext(), R.layout.dialog_choose_city, null);
        initViews(contentView);
        return contentView;
    }

    public void initViews(View rootView) {
        TextView titleView = (TextView) rootView.findViewById(R.id.dialog_choose_city_header_title);
        titleView.setText("选择地区");

        cityNameView = (TextView) rootView.findViewById(R.id.dialog_choose_city_name);

        loadingView = rootView.findViewById(R.id.loading);

        emptyView = rootView.findViewById(R.id.empty);

        listView = (ListView) rootView.findViewById(R.id.dialog_choose_city_list);

        adapter = new CityListAdapter(BaseApp.getAppContext());
        listView.setAdapter(adapter);

        rootView.findViewById(R.id.dialog_choose_city_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Back steps up one level; it closes the dialog only at the top, or when nothing
                // is selected.
                CityModel city = adapter.getSelectedCity();
                if (city == null) {
                    dismiss();
                } else {
                    if (city.getParent() != null) {
                        adapter.setSelectedCity(city.getParent());
                        adapter.setData(city.getParent().getChildren());
                        // A parent with id "0" hides the name label.
                        if ("0".equals(city.getParent().getId())) {
                            cityNameView.setVisibility(View.GONE);
                        } else {
                            cityNameView.setVisibility(View.VISIBLE);
                            cityNameView.setText(city.getParent().getPinyin());
                        }
                    } else {
                        dismiss();
                    }
                }
            }
        });

        // The size is fixed at 320 by 450 dp, scaled by density; at density 2 that is 640 by 900
        // px.
        if (getRootView() != null) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Any touch on the root view dismisses the dialog and consumes the event.
                        dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getRootView().getLayoutParams();
            float scale = BaseApp.getAppContext().getResources().getDisplayMetrics().density;
            lp.width = (int)(320f * scale);
            lp.height = (int)(450f * scale);
        }
        setCancelable(false);
    }

    /**
     * A non-null city replaces whatever the loader delivers as the list root.
     */
    public void loadCities(final CityListLoader loader, final CityModel city, final DialogUtils.ChooseCityCallback callback) {
        if (city == null) {
            cityNameView.setVisibility(View.GONE);
        }
        loader.setLoadListener(new CityLoadListener() {
            @Override
            public void onLoadStart() {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onCityLoaded(CityModel mainCity) {
                if (city != null) mainCity = city;
                // A missing root, null children or an empty child list all show the empty view.
                if (mainCity == null || mainCity.getChildren() == null) {
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else if (mainCity.getChildren().size() > 0) {
                    adapter.setData(mainCity.getChildren());
                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                }
            }
        });
        // The listener is set before loading starts so onLoadStart is not missed.
        loader.loadCities();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                CityModel item = (CityModel) parent.getItemAtPosition(position);
                // A leaf item, or a null item, is reported to the callback; otherwise the list
                // moves down into its children.
                if (item == null || item.getChildren() == null || item.getChildren().size() <= 0) {
                    callback.onCitySelected(item);
                } else {
                    adapter.setSelectedCity(item);
                    adapter.setData(item.getChildren());
                    listView.setAdapter(adapter);
                    listView.setSelection(0);
                    cityNameView.setVisibility(View.VISIBLE);
                    cityNameView.setText(item.getPinyin());
                }
            }
        });
    }
}
