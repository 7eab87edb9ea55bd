/*
 * Shows the device's local images as a three-column grid in which the user can switch folders,
 * mark images up to a limit, open a preview, toggle an "origin" flag and take a new photo.
 * onViewCreatedImpl starts an asynchronous load from LocalDataSource, and onImagesLoaded stores
 * the returned sets and shows the first one. The folder popup later swaps the grid's items.
 * Selection state lives in the shared ImagePicker singleton, which the check taps, the preview and
 * the camera result all read or write. The origin flag is kept in step with ImageGridFrameFragment
 * through the framework's friend notifications.
 */
package com.cyvorio.fs.widgets.ImagePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageSet;
import com.cyvorio.fs.widgets.ImagePicker.data.OnImagesLoadedListener;
import com.cyvorio.fs.widgets.ImagePicker.data.impl.LocalDataSource;
import com.cyvorio.fs.widgets.ImagePicker.views.CheckView;
import com.cyvorio.fs.xutils.ActionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagesGridFragment extends BaseUIFragment implements
		ImagePicker.OnImageCropCompleteListener, OnImagesLoadedListener {

	/**
	 * Used only as the tag for the log line written when a captured photo has no path.
	 */
	private static final String logTag = ImagesGridFragment.class
			.getSimpleName();
	@AttachViewId(R.id.gridview)
	private GridView gridView;

	private Activity activity;

	private ImageGridAdapter gridAdapter;

	private ListPopupWindow folderPopup;

	// 每个图像大小
	private int thumbSize;

	@AttachViewId(R.id.footer_panel)
	private View footerPanel;

	// 显示选择 目录
	@AttachViewId(R.id.btn_dir)
	private Button dirButton;

	// 图片data源
	private List<ImageSet> imageSets;

	private ImageSetAdapter folderAdapter;

	private ImagePicker picker;

	/**
	 * Receives thumbnail taps and is called without a null check, so it must be set before any
	 * image cell can be tapped.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	@AttachViewId(R.id.iv_img_origin)
	private CheckView originCheck;

	@AttachViewId(R.id.rl_origin)
	private RelativeLayout originLayout;

	@AttachViewId(R.id.tv_preview)
	private TextView previewView;

	/**
	 * Chooses the load mode: 2, also the default when the argument is absent, loads images only,
	 * and any other value loads everything.
	 */
	private int selectFrom;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		activity = getActivity();
		picker = ImagePicker.getInstance();
		// The crop listener is added only in crop mode, and onDestroyImpl removes it under the
		// same test, so the pairing relies on cropMode not changing while the fragment lives.
		if (picker.cropMode) {
			picker.addOnImageCropCompleteListener(this);
		}
		if (getArguments() != null) {
			selectFrom = getArguments().getInt("select_from", 2);
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(),
				R.layout.layout_images_grid, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Screen width minus two 2dp gaps, split across three columns; for example, with a 1080 px
		// width and dip2px returning 6, the result is (1080 - 12) / 3 = 356.
		thumbSize = (activity.getWindowManager().getDefaultDisplay().getWidth() - UIUtils
				.dip2px(activity, 2.0F) * 2) / 3;
		// MODE_IMAGES is requested when select_from is 2, which is also the default when the
		// argument is missing. Any other value requests MODE_ALL. Results arrive later through
		// onImagesLoaded.
		new LocalDataSource(activity).loadImageSets(selectFrom == 2 ? LocalDataSource.MODE_IMAGES : LocalDataSource.MODE_ALL, this);
		dirButton.setOnClickListener(clickListener);
		folderAdapter = new ImageSetAdapter(activity);
		folderAdapter.setImageSets(imageSets);
		originCheck.setOnClickListener(clickListener);
		previewView.setOnClickListener(clickListener);
		originLayout.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View view) {
			VdsAgent.onClick(this, view);
			switch (view.getId()) {
				case R.id.rl_origin:
				case R.id.iv_img_origin:
					// Toggles the flag and broadcasts the new value to the friend fragment;
					// incoming notices in onFriendsDataChange set the box directly without
					// re-broadcasting.
					if (originCheck.isChecked()) {
						originCheck.setChecked(false);
					} else {
						originCheck.setChecked(true);
					}
					ActionUtils.notifyNoticeImageOriginChange(ImagesGridFragment.this, originCheck.isChecked());
					break;

				case R.id.btn_dir:
					int width = getResources().getDisplayMetrics().widthPixels;
					int height = getResources().getDisplayMetrics().heightPixels;

					if (folderPopup == null) {
						createFolderPopup(width, height);
					}
					// The window is dimmed before the show/dismiss decision, so a tap that closes
					// the popup is undone by the dismiss listener, which restores full alpha.
					setBackgroundAlpha(0.3f);
					folderAdapter.setImageSets(imageSets);
					folderPopup.setAdapter(folderAdapter);
					if (folderPopup.isShowing()) {
						folderPopup.dismiss();
					} else {
						folderPopup.show();
						// Scrolls the list so that one row above the selected folder stays
						// visible; with selected index 3 the list opens at row 2, and index 0
						// stays at 0.
						int index = folderAdapter.getSelectedIndex();
						if (index != 0) {
							index = index - 1;
						}
						folderPopup.getListView().setSelection(index);
					}
					break;
				case R.id.tv_preview:
					BaseUIFragment fragment = newFragment(getContext(), ImagePreviewFragment.class);
					// Reuses the fragment's own argument bundle, adding the current selection, a
					// start index of 0 and the origin flag before handing it to the preview.
					Bundle bundle = getArguments();
					bundle.putParcelableArrayList("param_pic_list", (ArrayList) ImagePicker.getInstance().getSelectedImages());
					bundle.putInt("param_pic_index", 0);
					bundle.putBoolean("is_origin", originCheck.isChecked());
					fragment.setArguments(bundle);
					showFragment(fragment);
					break;
				default:
					break;
			}
		}
	};

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private boolean isSingleMode() {
		return (picker.getSelectMode() == 1);
	}

	private boolean isCameraShown() {
		return picker.isShowCamera();
	}

	@Override
	public void onImagesLoaded(List<ImageSet> imageSets) {
		this.imageSets = imageSets;
		dirButton.setText(imageSets.get(0).name);
		gridAdapter = new ImageGridAdapter(activity,
				imageSets.get(0).imageItems);
		gridView.setAdapter(gridAdapter);
	}

	// build the folder list popup
	private void createFolderPopup(int width, int height) {
		folderPopup = new ListPopupWindow(activity);
		folderPopup.setAdapter(folderAdapter);
		// The content width and the window width both use the full screen width, and the height
		// uses five eighths of the screen; for example, a 1920 px tall screen gives a 1200 px
		// popup.
		folderPopup.setContentWidth(width);
		folderPopup.setWidth(width);
		folderPopup.setHeight(height * 5 / 8);
		folderPopup.setAnchorView(footerPanel);
		folderPopup.setModal(true);
		folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroundAlpha(1.0f);
			}
		});
		folderPopup
				.setAnimationStyle(R.style.popupwindow_anim_style);

		folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The popup position indexes imageSets directly, with no camera offset, and is
				// mirrored into the picker so that the choice survives outside this adapter.
				folderAdapter.setSelectedIndex(position);
				picker.setSelectedImageSetIndex(position);
				folderPopup.dismiss();
				ImageSet imageSet = imageSets.get(position);
				// The grid keeps its old items when the chosen set is null, but it still scrolls
				// back to the top.
				if (imageSet != null) {
					gridAdapter.setItems(imageSet.imageItems);
					dirButton.setText(imageSet.name);
				}
				gridView.smoothScrollToPosition(0);
			}
		});
	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for Back leaves the key unconsumed by this fragment, while every other
		// key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		if (picker.cropMode) {
			picker.removeOnImageCropCompleteListener(this);
		}
	}

	/**
	 * Adapts the current folder's images to grid cells, adding one extra leading cell for the
	 * camera when the picker shows it.
	 */
	class ImageGridAdapter extends BaseAdapter {

		List<ImageItem> items;

		Context context;

		@Override
		public Object getItem(int i) {
			return getImageItem(i);
		}

		public ImageGridAdapter(Context context, List<ImageItem> list) {
			items = list;
			this.context = context;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the recycler from handing a camera cell to the image branch,
			// whose recycled views are expected to carry a ViewHolder tag.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (isCameraShown() && position == 0 ? 0 : 1);
		}

		@Override
		public int getCount() {
			// With the camera shown, 10 images give 11 positions: position 0 is the camera, and
			// position i maps to items[i - 1].
			return isCameraShown() ? items.size() + 1 : items.size();
		}

		public ImageItem getImageItem(int i) {
			if (isCameraShown())
				return i == 0 ? null : items.get(i - 1);
			else
				return items.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			// Camera cells are inflated fresh on every call and tagged null, so they never reuse a
			// ViewHolder.
			if (getItemViewType(i) == 0) {
				view = LayoutInflater.from(context).inflate(
						R.layout.grid_item_camera, viewgroup, false);
				view.setTag(null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View view) {
						VdsAgent.onClick(this, view);
						try {
							// The request code 1431 must match the check in onActivityResult,
							// which handles the captured photo.
							picker.takePicture(ImagesGridFragment.this, 1431);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				final ViewHolder itemHolder;
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.image_grid_item, null);
					itemHolder = new ViewHolder();
					itemHolder.thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
					// 处理高度
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.thumbView
							.getLayoutParams();
					params.width = thumbSize;
					params.height = thumbSize;
					itemHolder.thumbView.setLayoutParams(params);
					itemHolder.checkView = (CheckView) view.findViewById(R.id.iv_thumb_check);
					itemHolder.checkPanel = view.findViewById(R.id.thumb_check_panel);
					view.setTag(itemHolder);
				} else {
					itemHolder = (ViewHolder) view.getTag();
				}
				final ImageItem item = getImageItem(i);
				if (isSingleMode()) {
					if (item.selectOrder != -1) {
						itemHolder.checkView.setCountable(true);
						itemHolder.checkView.setCheckedNum(item.index + 1);
					} else {
						itemHolder.checkView.setCountable(true);
						itemHolder.checkView.setCheckedNum(Integer.MIN_VALUE);
						itemHolder.checkView.setCountable(false);
					}
				} else {
					itemHolder.checkView.setVisibility(View.GONE);
				}
				itemHolder.checkView.setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);

						// A numbered check means the image is selected; tapping it clears the
						// number, resets selectOrder to -1, removes the image from the picker and
						// redraws the grid.
						if (itemHolder.checkView.hasCheckedNum()) {
							itemHolder.checkView.setCheckedNum(Integer.MIN_VALUE);
							itemHolder.checkView.setCountable(false);
							item.selectOrder = -1;
							picker.removeSelectedImage(i,item);
							ImageGridAdapter.this.notifyDataSetChanged();
						} else{
							// Once the picker already holds the limit, a toast is shown and the
							// tap changes nothing; for example, a limit of 9 with 9 selected
							// blocks a tenth image.
							if(picker.getSelectImageCount() >= picker.getSelectLimit()){
								String warning = getResources().getString(R.string.you_have_a_select_limit, picker.getSelectLimit());
								Toast toast = Toast.makeText(context, warning, Toast.LENGTH_SHORT);
								toast.show();
								VdsAgent.showToast(toast);
								return;
							}
							itemHolder.checkView.setCountable(true);
							// The new number is one past the current count; with 3 selected, the
							// image shows 4 and gets selectOrder 4 before being added, which
							// raises the count to 4.
							itemHolder.checkView.setCheckedNum(picker.getSelectImageCount()+1);
							itemHolder.thumbView.setSelected(true);
							item.selectOrder = picker.getSelectImageCount() + 1;
							picker.addSelectedImageItem(i, item);
						}
					}
				});
				ViewGroup.LayoutParams params = itemHolder.thumbView.getLayoutParams();
				// Resets the thumbnail size on every bind, including recycled views, so each cell
				// stays square at thumbSize.
				params.width = params.height = thumbSize;
				View thumb = view.findViewById(R.id.iv_thumb);
				thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// Passes the adapter position, which counts the camera cell, as both the
						// position and the id.
						itemClickListener.onItemClick(gridView, thumb, i, i);
					}
				});
				ImageFetcher.getInstance().loadImage("file://"+getImageItem(i).path, itemHolder.thumbView, R.drawable.default_img);
			}
			return view;
		}


		/**
		 * A null or empty list keeps the previous items, but the grid is still refreshed.
		 */
		public void setItems(List<ImageItem> list) {
			if (list != null && list.size() > 0)
				items = list;
			notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView thumbView;
			CheckView checkView;
			View checkPanel;
		}


	}

	/**
	 * Lists the image folders for the popup, showing each folder's cover, name and image count,
	 * and marking the currently selected folder.
	 */
	class ImageSetAdapter extends BaseAdapter {

		private Context context;
		int coverSize;

		private List<ImageSet> imageSets = new ArrayList<ImageSet>();
		private LayoutInflater inflater;

		@Override
		public Object getItem(int i) {
			return getImageSet(i);
		}

		public ImageSetAdapter(Context context) {
			this.context = context;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Converts the cover size from 72dp to pixels once, when the adapter is built.
			coverSize = UIUtils.dip2px(getContext(), 72f);
		}

		/**
		 * A null or empty argument empties the list this adapter currently holds instead of
		 * replacing it.
		 */
		public void setImageSets(List<ImageSet> list) {
			if (list != null && list.size() > 0)
				imageSets = list;
			else
				imageSets.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imageSets.size();
		}

		public ImageSet getImageSet(int i) {
			return imageSets.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder viewholder;
			if (view == null) {
				view = inflater.inflate(
						R.layout.list_item_folder, viewgroup, false);
				viewholder = new ViewHolder(view);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}
			viewholder.bind(getImageSet(i));

			// Only the row at selectedIndex shows the indicator; INVISIBLE rather than GONE keeps
			// the other rows' layout unchanged.
			if (selectedIndex == i)
				viewholder.indicatorView.setVisibility(View.VISIBLE);
			else
				viewholder.indicatorView.setVisibility(View.INVISIBLE);
			return view;
		}

		class ViewHolder {

			ImageView coverView;

			TextView nameView;

			TextView sizeView;

			ImageView indicatorView;

			ViewHolder(View view) {
				coverView = (ImageView) view.findViewById(R.id.cover);
				nameView = (TextView) view.findViewById(R.id.name);
				sizeView = (TextView) view.findViewById(R.id.size);
				indicatorView = (ImageView) view.findViewById(R.id.indicator);
				view.setTag(this);
			}

			void bind(ImageSet imageset) {
				nameView.setText(imageset.name);
				sizeView.setText((new StringBuilder()).append(
						imageset.imageItems.size()).append("\u5f20").toString());
				ImageFetcher.getInstance().loadImage("file://" + imageset.cover.path, coverView, R.drawable.default_img);
			}
		}

		int selectedIndex = 0;

		/**
		 * Re-selecting the same index returns early and skips the redraw.
		 */
		public void setSelectedIndex(int i) {
			if (selectedIndex == i)
				return;
			else {
				selectedIndex = i;
				notifyDataSetChanged();
				return;
			}
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}
	}

	@Override
	public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
		// Names ImageGridFrameFragment as the only peer whose friend notifications reach
		// onFriendsDataChange.
		return new Class[] { ImageGridFrameFragment.class };
	}

	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		String action = intent.getStringExtra("friend_action");
		// Only the origin-change action is handled; the flag defaults to false when the extra is
		// missing, and every other action is ignored.
		switch (action) {
		case "action_notice_image_is_origin_change": {
			boolean isOrigin = intent
					.getBooleanExtra("friend_params_image_is_origin", false);
			originCheck.setChecked(isOrigin);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the camera request started from the grid, and only when the capture
		// succeeded.
		if (requestCode == 1431 && resultCode == Activity.RESULT_OK) {
			String imagePath = picker.getTakeImagePath();
			if (!TextUtils.isEmpty(imagePath)) {
				// notify system
				ImagePicker.galleryAddPic(activity, picker.getTakeImagePath());
				// The activity is finished before the pick completes; outside crop mode the
				// captured photo replaces the whole selection and is delivered together with the
				// current origin flag.
				getActivity().finish();
				if (!picker.cropMode) {
					ImageItem imageItem = new ImageItem(imagePath, "", -1L);
					picker.clearSelectedImages();
					picker.addSelectedImageItem(-1, imageItem);
					picker.finishPick(originCheck.isChecked());
				}
			} else {
				Log.i(logTag, "didn't save to your path");
			}
		}
	}

}
