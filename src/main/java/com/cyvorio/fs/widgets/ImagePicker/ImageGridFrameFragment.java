/*
 * Hosts the image grid as a child fragment inside a frame that has a back button and a confirm
 * button, and turns grid taps and button presses into calls on the shared ImagePicker singleton.
 * The arguments carry the caller's mode and an image path, and the grid receives them unchanged.
 * When the view is created, the picker's selection is cleared, the button is set up for the select
 * mode, the grid is attached, and a change listener is registered and fired once so the button
 * matches the empty selection. A pick is delivered through finishPick, together with finish, using
 * the last original-image flag received in onFriendsDataChange.
 */
package com.cyvorio.fs.widgets.ImagePicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;

public class ImageGridFrameFragment extends BaseUIFragment {
    @AttachViewId(R.id.btn_ok)
    private TextView okButton;
    @AttachViewId(R.id.btn_backpress)
    private ImageView backButton;

    private ImagesGridFragment gridFragment;

    private ImagePicker picker;

    private String picPath;

    /**
     * Whether the original image was chosen. It changes only through the origin-change notice in
     * onFriendsDataChange, stays false until one arrives, and is passed to every finishPick call.
     */
    private boolean imageIsOrigin;

    // 1: the confirm button sends, otherwise it completes
    private int selectFrom = 2;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments selectFrom keeps its default of 2. With arguments but no select_from
        // key, Bundle.getInt returns 0 instead.
        if (getArguments() != null) {
            picPath = getArguments().getString("key_pic_path");
            selectFrom = getArguments().getInt("select_from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with no parent. The layout must provide R.id.container, because the grid
        // transaction below replaces into it.
        return View.inflate(getActivity(), R.layout.layout_images_grid_frame, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        picker = ImagePicker.getInstance();
        // The picker is a shared singleton, so its earlier selection is cleared here and each
        // opening of this screen starts with nothing selected.
        picker.clearSelectedImages();
        okButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Mode 0 finishes on the first tap (see the item listener), so it needs no confirm button.
        // Any other mode shows the button, labelled send when selectFrom is 1 and done otherwise.
        if (picker.getSelectMode() == 0) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            if (selectFrom == 1) {
                okButton.setText("发送");
            } else {
                okButton.setText("完成");
            }
        }

        // Copied into a final local so the anonymous listener can read it. Later changes to
        // picker.imageFlag are not seen by that listener.
        final boolean imageFlag = picker.imageFlag;

        gridFragment = new ImagesGridFragment();
        gridFragment.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                // the grid has one leading item before the images
                i = picker.hasHeaderItem() ? (i - 1) : i;
                // Mode 1 goes to selectItem. Mode 0 with imageFlag false replaces the selection
                // with the tapped image, then delivers it and closes: with a header item, tap
                // position 3 becomes image index 2. Mode 0 with imageFlag true does nothing here.
                if (picker.getSelectMode() == 1) {
                    selectItem(i);
                } else if (picker.getSelectMode() == 0 && !imageFlag) {
                    picker.clearSelectedImages();
                    picker.addSelectedImageItem(i, picker.getImageItems().get(i));
                    picker.finishPick(imageIsOrigin);
                    finish();
                }
            }
        });
        // The grid gets the same Bundle, so it sees the same keys read in onCreateImpl.
        gridFragment.setArguments(getArguments());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // transaction.replace is evaluated as an argument before VdsAgent is called, so the grid
        // replaces whatever is in R.id.container regardless of what the agent does.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.container, gridFragment, transaction.replace(R.id.container, gridFragment));
        transaction.commit();

        picker.setOnImageSelectedChangeListener(imageSelectListener);
        int num = picker.getSelectImageCount();
        // Fired by hand so the button starts in the right state. After the clear above the count
        // is normally 0, which disables the button.
        imageSelectListener.onImageSelectChange(0, null, num, picker.getSelectLimit());
    }

    private void selectItem(int position) {

    }

    private ImagePicker.OnImageSelectedChangeListener imageSelectListener = new ImagePicker.OnImageSelectedChangeListener() {
        @Override
        @SuppressLint("StringFormatMatches")
        public void onImageSelectChange(int position, ImageItem item, int curselectCnt, int maxselectCnt) {
            // Skips updates once the screen is closing, so a late selection change does not touch
            // the button.
            if (!isFinishing()) {
                // selectFrom 2 uses the done format and any other value uses the send format, both
                // filled with the current and maximum counts; 3 selected of 9 formats the string
                // with 3 and 9. A count of 0 restores the plain label and disables the button.
                if (selectFrom == 2) {
                    if (curselectCnt > 0) {
                        okButton.setEnabled(true);
                        okButton.setText(getResources().getString(R.string.select_complete, curselectCnt, maxselectCnt));
                    } else {
                        okButton.setText("完成");
                        okButton.setEnabled(false);
                    }
                } else {
                    if (curselectCnt > 0) {
                        okButton.setEnabled(true);
                        okButton.setText(getResources().getString(R.string.select_complete_send, curselectCnt, maxselectCnt));
                    } else {
                        okButton.setText("发送");
                        okButton.setEnabled(false);
                    }
                }
                Log.i("dev_tag", "=====EVENT:onImageSelectChange");
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Two actions matter: an origin toggle that updates imageIsOrigin, and a finish notice.
        // Any other action is ignored.
        String action = intent.getStringExtra("friend_action");
        switch (action) {
            case "action_notice_image_is_origin_change":
                // Falls back to false when the extra is absent.
                imageIsOrigin = intent.getBooleanExtra("friend_params_image_is_origin", false);
                break;
            case "action_notice_image_frame_fragment_finish":
                // sent when the preview is confirmed: the selection is picked
                picker.finishPick(imageIsOrigin);
                finish();
                break;
            default:
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.btn_ok:
                    // Closes the screen and delivers the current selection with the origin flag.
                    // Here finish runs before finishPick, the reverse of the other two delivery
                    // paths.
                    finish();
                    picker.finishPick(imageIsOrigin);
                    break;
                case R.id.btn_backpress:
                    // Back closes without calling finishPick, so nothing is delivered from this
                    // path.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
