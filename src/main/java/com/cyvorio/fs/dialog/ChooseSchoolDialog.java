package com.cyvorio.fs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CityModel;
import com.cyvorio.fs.beans.PinyinIndexModel;
import com.cyvorio.fs.modules.profile.searchschool.SchoolListLoader;
import com.cyvorio.fs.modules.profile.searchschool.SchoolLoadListener;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.pinned.IndexBarView;
import com.cyvorio.fs.widgets.pinned.PinnedHeaderAdapter;
import com.cyvorio.fs.widgets.pinned.PinnedHeaderListView;
import com.cyvorio.fs.xutils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校弹出框
 */
public class ChooseSchoolDialog extends FrameDialog {

    private TextView notFoundView;

    private TextView cityNameView;
    private View loadingView;
    private View emptyView;
    private PinnedHeaderListView listView;

    private float scale;

    @Override
    public View onCreateContentView(Bundle savedInstanceState) {
        View contentView = View.inflate(getDialogContext(), R.layout.dialog_choose_school, null);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View rootView) {
        // Density is cached here because the section header height and the dialog size are both
        // scaled by it.
        scale = BaseApp.getAppContext().getResources().getDisplayMetrics().density;
        TextView titleView = (TextView) rootView.findViewById(R.id.dialog_choose_school_header_title);
        titleView.setText("选择学校");

        notFoundView = (TextView) rootView.findViewById(R.id.dialog_choose_school_not_found);

        rootView.findViewById(R.id.dialog_choose_school_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        cityNameView = (TextView) rootView.findViewById(R.id.dialog_choose_school_city_name);

        loadingView = rootView.findViewById(R.id.loading);

        emptyView = rootView.findViewById(R.id.empty);

        listView = (PinnedHeaderListView) rootView.findViewById(R.id.dialog_choose_school_list);
        setCancelable(false);
    }

    /**
     * city must be non-null; its pinyin and id are read without a check.
     */
    public void loadSchools(final CityModel city, final DialogUtils.ChooseSchoolCallback callback) {
        notFoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The "not found" entry reports the city itself instead of a school.
                callback.onCitySelected(city);
            }
        });
        cityNameView.setText(city.getPinyin());
        // The loader gets the city id; an empty or null result shows the empty view.
        new SchoolListLoader(new SchoolLoadListener() {
            @Override
            public void onLoadStart() {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFinished(List<PinyinIndexModel> schools, ArrayList<Integer> sections) {
                if (schools != null && schools.size() > 0) {
                    final PinnedHeaderAdapter adapter = new PinnedHeaderAdapter(BaseApp.getAppContext(), schools, sections);
                    listView.setAdapter(adapter);
                    LayoutInflater inflater = (LayoutInflater) BaseApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.dialog_choose_school_section_row_view, listView, false);
                    // Pinned headers are 23 dp tall, about 69 px at density 3.
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(23 * scale)));
                    listView.setPinnedHeaderView(view);

                    IndexBarView indexBar = (IndexBarView)inflater.inflate(R.layout.index_bar_view, listView, false);
                    // The index bar needs the same schools and sections as the adapter, so that
                    // index positions match the rows.
                    indexBar.setData(listView, schools, sections);
                    listView.setIndexBarView(indexBar);

                    View preview = inflater.inflate(R.layout.index_bar_preview_view, listView, false);
                    listView.setPreviewView(preview);
                    // The adapter also listens for scrolling, which drives the pinned header.
                    listView.setOnScrollListener(adapter);

                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }).execute(city.getId());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                callback.onPinyinSelected((PinyinIndexModel) parent.getItemAtPosition(position));
            }
        });

        if (getRootView() != null) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the root view sends a null selection; returning false leaves
                    // the event to other handlers.
                    callback.onPinyinSelected((PinyinIndexModel) null);
                    return false;
                }
            });

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getRootView().getLayoutParams();
            lp.width = (int)(320f * scale);
            lp.height = (int)(450f * scale);
        }
    }

}
