/*
 * Shows a list of stored images one at a time. The intent supplies the list, a title, a start
 * index and a mode, and both the large ImageSwitcher and the thumbnail Gallery follow the shared
 * index field. Every way of moving (gallery selection, the prev/next buttons and horizontal
 * flings) changes index and then calls SetInfo, which redraws the large image, re-selects the
 * gallery item and updates the position text. The options menu acts on the image at index.
 * Deleting, and unfavouriting in mode 2, remove it from the list, then either keep index in range
 * or close the screen when the list is empty.
 */
package com.calletor.beautifulimagecollect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.common.DeviceTool;
import com.calletor.beautifulimagecollect.common.DialogTool;
import com.calletor.beautifulimagecollect.common.ImageTool;
import com.calletor.beautifulimagecollect.data.JokeImageDataManger;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class BeautifulImagePreviewActivity extends Activity {
	private ImageSwitcher imageSwitcher = null;
	private Gallery gallery = null;
	private TextView titleView = null;
	private TextView statusView = null;

	/**
	 * Every handler reads this list at index, so it must hold at least one image while the screen
	 * is open.
	 */
	private ArrayList<Image> imageList = null;
	private String groupTitle = null;
	/**
	 * Position of the shown image; the navigation and removal code keep it within 0 to size minus
	 * 1.
	 */
	private int index = 0;
	/**
	 * Mode from the caller, defaulting to 1; 2 means the list holds favourites only, so
	 * unfavouriting also removes the image from it.
	 */
	private int type = 1;

	private ButtonListener buttonListener = new ButtonListener();
	private JokeImageDataManger jokeImageDataManger = new JokeImageDataManger(
			this);

	private GestureDetector gestureDetector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_image_preview_activity);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
		gallery = (Gallery) findViewById(R.id.image_gallery);
		titleView = (TextView) findViewById(R.id.joke_image_info_title_text_view);
		statusView = (TextView) findViewById(R.id.joke_image_info_status_text_view);

		imageList = (ArrayList<Image>) getIntent().getSerializableExtra(
				"imageList");
		groupTitle = getIntent().getStringExtra("groupTitle");
		index = getIntent().getIntExtra("index", 0);
		type = getIntent().getIntExtra("type", 1);

		// A null or blank title falls back to the fixed text; otherwise the title is shown
		// trimmed.
		titleView
				.setText(groupTitle != null && !groupTitle.trim().equals("") ? groupTitle
						.trim() : "无题");

		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		// The factory builds the switcher's child views, so it has to be set before SetInfo hands
		// the switcher a drawable.
		imageSwitcher.setFactory(new MyImageSwitchViewFactory());

		gallery.setAdapter(new ImageAdapter());
		gallery.setOnItemSelectedListener(new GallaryItemSelectedListener());
		// onCreate never draws the large image itself; it appears when the gallery reports this
		// selection to GallaryItemSelectedListener, which calls SetInfo.
		gallery.setSelection(index);

		LinearLayout jokeInfoPrevIcon = (LinearLayout) findViewById(R.id.joke_info_prev_icon);
		jokeInfoPrevIcon.setOnClickListener(buttonListener);
		LinearLayout jokeInfoNextIcon = (LinearLayout) findViewById(R.id.joke_info_next_icon);
		jokeInfoNextIcon.setOnClickListener(buttonListener);

		gestureDetector = new GestureDetector(this,
				new JokeViewOnGestureListener());
		// Only touches on the large image reach the gesture detector; the gallery handles its own.
		imageSwitcher.setOnTouchListener(new ImageViewOnTouchListener());

		DialogTool.CreateTostDialog(BeautifulImagePreviewActivity.this,
				R.string.long_click_image_hint, Toast.LENGTH_SHORT);
	}

	/**
	 * Decodes the current file scaled to fit the screen's height and width, moves the gallery to
	 * match and shows a 1-based position, e.g. index 2 of 5 images reads "3/5". Callers must leave
	 * index in range first.
	 */
	private void SetInfo() {
		imageSwitcher
				.setImageDrawable(ImageTool.GetPartOfImage(getFileStreamPath(
						imageList.get(index).localPath).getAbsolutePath(),
						DeviceTool.GetDisplayMetrics(
								BeautifulImagePreviewActivity.this).heightPixels, // 最大显示的高的像素
						DeviceTool.GetDisplayMetrics(
								BeautifulImagePreviewActivity.this).widthPixels // 最大显示的宽的像素
				));

		gallery.setSelection(index);
		statusView.setText((index + 1) + "/" + imageList.size());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.joke_image_preview_acticity_menu,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.full_image:
			// Opens the current file full screen by its absolute path, as a long press does.
			Intent intent = new Intent(BeautifulImagePreviewActivity.this,
					ImagePopWindow.class);
			intent.putExtra("imagePath",
					getFileStreamPath(imageList.get(index).localPath)
							.getAbsolutePath());
			startActivity(intent);
			return true;
		case R.id.add_to_fav:
			// isFav is 1 for a favourite and 0 otherwise; the local copy is updated right after
			// each change, so repeated menu choices see the new state without reloading.
			if (imageList.get(index).isFav == 1) {
				// 提醒已经添加到收藏夹中
				DialogTool.CreateAlterDialog(
						BeautifulImagePreviewActivity.this, R.string.info_title,
						R.string.has_add_to_fav_error, R.string.ok);
			} else {
				jokeImageDataManger.UpdateJokeImageStatus(2, 1,
						imageList.get(index).id);
				imageList.get(index).isFav = 1;

				// 提醒添加收藏成功
				DialogTool.CreateTostDialog(
						BeautifulImagePreviewActivity.this,
						R.string.has_add_to_fav_success, Toast.LENGTH_SHORT);
			}
			return true;
		case R.id.remove_from_fav:
			if (imageList.get(index).isFav == 0) {
				// 提醒尚未添加到收藏夹中
				DialogTool.CreateAlterDialog(
						BeautifulImagePreviewActivity.this, R.string.info_title,
						R.string.has_not_add_to_fav_error, R.string.ok);
			} else {
				jokeImageDataManger.UpdateJokeImageStatus(2, 0,
						imageList.get(index).id);
				imageList.get(index).isFav = 0;

				// In favourites mode the image no longer belongs in this list, so it is removed
				// and the view re-pointed.
				if (type == 2) {
					imageList.remove(index);

					// With nothing left, SetInfo would index an empty list, so the screen closes
					// instead.
					if (imageList.size() == 0) {
						// 如果已经移除最后一张图片
						DialogTool.CreateTostDialog(
								BeautifulImagePreviewActivity.this,
								R.string.has_remove_from_fav_and_no_left,
								Toast.LENGTH_SHORT);

						BeautifulImagePreviewActivity.this.finish();
						return true;
					}

					((BaseAdapter) gallery.getAdapter())
							.notifyDataSetChanged();

					// If a later image slid into this slot, it is shown at the same index; if the
					// last one was removed, index steps back. E.g. size 3 at index 2 leaves size
					// 2, which is not greater than 2, so index becomes 1.
					if (imageList.size() > index) {
						SetInfo();
					} else {
						index--;
						SetInfo();
					}
				}

				// 提醒已经从收藏夹中移除
				DialogTool
						.CreateTostDialog(BeautifulImagePreviewActivity.this,
								R.string.has_remove_from_fav_success,
								Toast.LENGTH_SHORT);
			}
			return true;
		case R.id.save:
			final ContentResolver cr = getContentResolver();
			try {
				// The media store entry is titled from the group title and the zero-based index,
				// e.g. "图片收藏夹-3".
				MediaStore.Images.Media.insertImage(cr, getFileStreamPath(
						imageList.get(index).localPath).getAbsolutePath(),
						groupTitle + "-" + index,
						"来自美图在线的精彩图片");
			} catch (FileNotFoundException e) {
			}

			DialogTool
					.CreateTostDialog(BeautifulImagePreviewActivity.this,
							R.string.save_success, Toast.LENGTH_SHORT);
			return true;
		case R.id.email:
			// Sends the current file as a file URI attachment with an empty recipient list,
			// leaving the choice of recipient to the receiving app.
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] {});
			// Adds the image title to the subject only when it is not null.
			emailIntent.putExtra(
					Intent.EXTRA_SUBJECT,
					imageList.get(index).title == null ? "图片分享"
							: ("图片分享 - " + imageList.get(index).title));
			emailIntent.putExtra(Intent.EXTRA_TEXT, "你好，这是来自我美图在线的分享");
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getFileStreamPath(
							imageList.get(index).localPath)));
			emailIntent.setType("application/octet-stream");

			// ActivityNotFoundException means no installed app handles ACTION_SEND, which leads to
			// the alert below.
			try {
				startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				// 提示没有可用的电邮配置，请先配置Email
				DialogTool.CreateAlterDialog(
						BeautifulImagePreviewActivity.this, R.string.info_title,
						R.string.email_not_support, R.string.ok);
			}

			return true;
		case R.id.about:
			// 弹出提示窗以告诉用户本页的操作方式
			DialogTool.CreateAlterDialog(BeautifulImagePreviewActivity.this,
					R.string.info_title, R.string.preview_about, R.string.ok);

			return true;
		case R.id.delete:
			// Removes the stored record first, then the file in private storage, then the list
			// entry, and reuses the same empty-list and index-adjust steps as unfavouriting.
			jokeImageDataManger.DeleteJokeImage(imageList.get(index).id);

			try {
				// Any exception while deleting the file is ignored, so the list entry is still
				// removed.
				getFileStreamPath(imageList.get(index).localPath).delete();
			} catch (Exception e) {
			}

			imageList.remove(index);

			if (imageList.size() == 0) {
				// 如果已经删除最后一张图片
				DialogTool.CreateTostDialog(BeautifulImagePreviewActivity.this,
						R.string.delete_success_and_no_left, Toast.LENGTH_SHORT);

				BeautifulImagePreviewActivity.this.finish();
				return true;
			}

			((BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();

			if (imageList.size() > index) {
				SetInfo();
			} else {
				index--;
				SetInfo();
			}

			// 提醒删除成功
			DialogTool.CreateTostDialog(BeautifulImagePreviewActivity.this,
					R.string.delete_success, Toast.LENGTH_SHORT);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class GallaryItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Selecting in the gallery is one of the paths that moves index; SetInfo then
			// re-selects the same position.
			index = position;
			SetInfo();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Adapter for the thumbnail strip: each call builds a new square ImageView sized to the
	 * gallery's current height and decodes a thumbnail at that size, without reusing convertView.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(BeautifulImagePreviewActivity.this);

			Image image = imageList.get(position);
			imageView.setImageDrawable(ImageTool.GetThumbnailOfImage(
					getFileStreamPath(image.localPath).getAbsolutePath(),
					gallery.getHeight(), gallery.getHeight()));
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(gallery
					.getHeight(), gallery.getHeight()));

			return imageView;
		}
	}

	private class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.joke_info_prev_icon:
				// Stops at the first image; a tap there does nothing.
				if (index != 0) {
					index--;
					SetInfo();
				}
				break;
			case R.id.joke_info_next_icon:
				// Stops at the last image; a tap there does nothing.
				if (index != imageList.size() - 1) {
					index++;
					SetInfo();
				}
				break;
			default:
				break;
			}
		}
	}

	private class JokeViewOnGestureListener implements
			GestureDetector.OnGestureListener {
		/**
		 * Minimum horizontal travel, in pixels, between the down and up events for a swipe to
		 * change images.
		 */
		private static final int FLING_MIN_DISTANCE = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the down event keeps the detector receiving the rest of the
			// gesture, which onFling and onLongPress need.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Intent intent = new Intent(BeautifulImagePreviewActivity.this,
					ImagePopWindow.class);
			intent.putExtra("imagePath",
					getFileStreamPath(imageList.get(index).localPath)
							.getAbsolutePath());
			BeautifulImagePreviewActivity.this.startActivity(intent);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean isTouched = false;

			// A leftward swipe shows the next image and a rightward one the previous. E.g. x 400
			// to 250 travels 150, which is over 100, so index grows by one; a 60-pixel swipe
			// either way does nothing and returns false.
			if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE) {
				// 如果是最后一张，则不进行任何操作
				if (index == imageList.size() - 1) {
					// At either end the swipe is still consumed, even though nothing changes.
					isTouched = true;
				} else {
					// Fling left
					index++;
					SetInfo();
					isTouched = true;
				}
			} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE) {
				// 如果是第一张，则不进行任何操作
				if (index == 0) {
					isTouched = true;
				} else {
					// Fling right
					index--;
					SetInfo();
					isTouched = true;
				}
			}

			return isTouched;
		}
	}

	private class MyImageSwitchViewFactory implements ViewSwitcher.ViewFactory {
		@Override
		public View makeView() {
			// Each of the switcher's views fills the frame on black and scales the image to fit
			// while keeping its aspect ratio.
			final ImageView imageView = new ImageView(
					BeautifulImagePreviewActivity.this);
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

			return imageView;
		}
	}

	private class ImageViewOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Passes every touch to the detector; its return value decides whether the switcher
			// keeps getting events for that gesture.
			return gestureDetector.onTouchEvent(event);
		}
	}
}
