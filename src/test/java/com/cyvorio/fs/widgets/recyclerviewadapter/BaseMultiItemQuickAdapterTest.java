/*
 * Checks BaseMultiItemQuickAdapter with a header view and two item types inside a three-column
 * GridLayoutManager. The RecyclerView is measured and laid out at 1080x1920 so its holders are
 * created and bound. The test can then check the item count, the header's wrapper and span, each
 * type's layout, the text bound by convert, and the data index a click reports.
 */
package com.cyvorio.fs.widgets.recyclerviewadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.fs.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The clock-in template grid's rules (ClockInTaskFragment): a header row above typed rows, each type in its own
 * layout and holder class, the header across the grid, and a click giving the index into getData().
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMultiItemQuickAdapterTest {

    /**
     * getItemType picks the layout registered for that type through addItemType.
     */
    static class Item implements MultiItemEntity {
        final int type;
        final String title;

        Item(int type, String title) {
            this.type = type;
            this.title = title;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    /**
     * Both registered layouts contain android.R.id.text1, so title is found in either; only the
     * two-line layout has text2.
     */
    static class TitleHolder extends BaseViewHolder {
        final TextView title;

        TitleHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(android.R.id.text1);
        }
    }

    static class TemplateAdapter extends BaseMultiItemQuickAdapter<Item, TitleHolder> {
        TemplateAdapter(List<Item> data) {
            super(data);
            // Type 0 maps to the one-line layout and type 1 to the two-line one, which the text2
            // assertions below tell apart.
            addItemType(0, android.R.layout.simple_list_item_1);
            addItemType(1, android.R.layout.simple_list_item_2);
        }

        @Override
        protected void convert(TitleHolder helper, Item item) {
            helper.title.setText(item.title);
        }
    }

    @Test
    public void typedRowsUnderAHeaderBindTheirItemsAndClickByDataIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        recycler.setLayoutManager(grid);
        List<Item> items = new ArrayList<>(Arrays.asList(new Item(0, "blank"), new Item(1, "read"), new Item(1, "run")));
        TemplateAdapter adapter = new TemplateAdapter(items);
        // A one-element array, so the anonymous listener can write the position the test reads
        // afterwards.
        final int[] clicked = {-1};
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View v, int position) {
                clicked[0] = position;
            }
        });
        TextView header = new TextView(activity);
        adapter.addHeaderView(header);
        recycler.setAdapter(adapter);
        // Without a measure and layout pass no holders are created, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);

        // Three data items plus the header row give 4.
        assertEquals(4, adapter.getItemCount());
        // The header is not the holder's item view itself but the first child of the ViewGroup
        // that wraps it at adapter position 0.
        assertSame(header, ((ViewGroup) recycler.findViewHolderForAdapterPosition(0).itemView).getChildAt(0));
        // The header takes all 3 columns, and a typed row takes 1.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));

        TitleHolder blank = (TitleHolder) recycler.findViewHolderForAdapterPosition(1);
        TitleHolder read = (TitleHolder) recycler.findViewHolderForAdapterPosition(2);
        assertEquals("blank", blank.title.getText().toString());
        assertNull(blank.itemView.findViewById(android.R.id.text2));
        assertEquals("read", read.title.getText().toString());
        assertNotNull(read.itemView.findViewById(android.R.id.text2));

        recycler.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Adapter position 3 minus the one header row gives data index 2, the "run" item, so the
        // position is usable directly with getData().
        assertEquals(2, clicked[0]);
        assertSame(items.get(2), adapter.getData().get(clicked[0]));
    }
}
