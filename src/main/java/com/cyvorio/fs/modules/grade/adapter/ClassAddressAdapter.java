/*
 * Shows class address members as list rows, inflating the same item layout for every view type and
 * giving each row's member and click listener to a ClassHolder.
 */
package com.cyvorio.fs.modules.grade.adapter;

import android.view.ViewGroup;

import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassAddressInfo;
import com.cyvorio.fs.modules.publish.adapter.ClassHolder;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;

import java.util.List;

public class ClassAddressAdapter extends BaseMultiItemQuickAdapter<ClassAddressInfo.AddressMemberInfo, ClassHolder> {

    public ClassAddressAdapter(List<ClassAddressInfo.AddressMemberInfo> dataList) {
        super(dataList);
    }

    public void setData(List<ClassAddressInfo.AddressMemberInfo> data) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list appear
        // on the next redraw; the full refresh rebinds every visible row.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    protected ClassHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ClassHolder(mLayoutInflater.inflate(R.layout.layout_home_class_address_item, parent, false));
    }

    @Override
    protected void convert(ClassHolder holder, ClassAddressInfo.AddressMemberInfo addressMemberInfo) {
        // The listener is handed over on each bind, so rows bound after
        // setClassAddressClickListener get the new listener while rows already on screen keep the
        // old one until they are rebound.
        holder.setClassAddressClickListener(mClickListener);
        holder.setData(addressMemberInfo);
    }

    private ClassAddressClickListener mClickListener;

    public void setClassAddressClickListener(ClassAddressClickListener listener) {
        mClickListener = listener;
    }

    public interface ClassAddressClickListener {
        void onMemberSelected(ClassAddressInfo.AddressMemberInfo memberInfo);

        void onChatClicked(ClassAddressInfo.AddressMemberInfo addressMemberInfo);
    }
}
