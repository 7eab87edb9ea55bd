/*
 * Lists classes as selectable name items. Selection is stored in each ClassInfo's isSelected flag.
 * A click changes the flags in the caller's list, and notifyDataSetChanged redraws every row from
 * them. getSelectedClasses reads the same flags and expects setClasses to have been called first.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.ClassInfo;

import java.util.ArrayList;
import java.util.List;

public class PublishClassAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only returns the inner ClassHolder, so this cast matches it.
        bindHolder((ClassHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClassHolder(parent, viewType);
    }

    /**
     * Separate from the package's ClassHolder; this one holds only the class name view and stores
     * itself as the item's tag.
     */
    class ClassHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ClassHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_class_name);
            itemView.setTag(this);
        }
    }

    private final Context context;

    private List<ClassInfo> classes;

    private OnClickClassListener clickListener;

    public PublishClassAdapter(Context context) {
        this.context = context;
    }

    public void setClasses(List<ClassInfo> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    public ClassHolder createClassHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.horizontal_ch_clsss_list_item, parent, false);
        ClassHolder holder = new ClassHolder(itemView);
        return holder;
    }

    public void bindHolder(ClassHolder holder, int position) {
        // Rows whose list or entry is null are not bound.
        if (classes != null && classes.get(position) != null) {
            final ClassInfo info = classes.get(position);
            holder.nameView.setText(info.className);
            holder.nameView.setSelected(info.isSelected);
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Clicking the selected class clears it and leaves none selected. Clicking any
                    // other class clears every flag first, then sets this one. For example, with A
                    // selected, tapping B leaves only B selected.
                    if(info.isSelected) {
                        info.isSelected = false;
                        notifyDataSetChanged();
                    } else {
                        // single selection: clear the others first
                        for (int i = 0; i < classes.size(); i++) {
                            classes.get(i).isSelected = false;
                        }
                        // isSelected is false at this point, so negating it sets it to true.
                        info.isSelected = !info.isSelected;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Returns a new list of the flagged classes in list order. After clicks handled above, it
     * holds zero or one entry.
     */
    public List<ClassInfo> getSelectedClasses() {
        List<ClassInfo> selected = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            if(classes.get(i).isSelected) {
                selected.add(classes.get(i));
            }
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return classes == null ? 0 : classes.size();
    }

    public void setOnClickClassListener(OnClickClassListener listener) {
        this.clickListener = listener;
    }

    public static interface OnClickClassListener {
    }
}
