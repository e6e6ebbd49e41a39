/*
 * Grid of favourite images. onCreate loads the list from SqliteDataManipulate, and ImageAdapter
 * reads it on every draw. An observer registered with JokeImageDataManger marks the list stale
 * after delete or status-update tasks, and onResume reloads and redraws only when that flag is
 * set. Tapping a cell sends the whole list and the tapped position to the preview screen in
 * favourites mode (type 2).
 */
package com.calletor.beautifulimagecollect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.common.DeviceTool;
import com.calletor.beautifulimagecollect.common.ImageTool;
import com.calletor.beautifulimagecollect.common.Result2Class;
import com.calletor.beautifulimagecollect.data.DataManipulate;
import com.calletor.beautifulimagecollect.data.JokeImageDataManger;
import com.calletor.beautifulimagecollect.data.SqliteDataManipulate;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class BeautifulImageFavThumbnailActivity extends Activity {
	private ArrayList<Image> imageList = new ArrayList<Image>();
	private DataManipulate dataManipulate = new SqliteDataManipulate(this);
	private JokeImageDataManger jokeImageDataManger = new JokeImageDataManger(
			this);

	/**
	 * Set by the observer and consumed and cleared in onResume, so the reload waits until the grid
	 * is visible again.
	 */
	private boolean isNeedRefresh = false;
	private JokeImageInfoObserver jokeImageInfoObserver = new JokeImageInfoObserver();
	
	private GridView gridView = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_image_fav_thumbnail_activity);

		// Paired with CancelObserver in onDestroy.
		jokeImageDataManger.RegisterObserver(jokeImageInfoObserver);
		imageList = dataManipulate.GetJokeImageFavList();

		gridView = (GridView) findViewById(R.id.image_thumbnail_grid_view);
		gridView.setAdapter(new ImageAdapter());
		gridView
				.setOnItemClickListener(new GridItemClickListioner());
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isNeedRefresh) {
			// Replaces the list object; the adapter reads the imageList field on each call, so
			// notifyDataSetChanged picks up the new list.
			imageList = dataManipulate.GetJokeImageFavList();
			((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();

			isNeedRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		jokeImageDataManger.CancelObserver(jokeImageInfoObserver);
		super.onDestroy();
	}

	private class GridItemClickListioner implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			Intent intent = new Intent(BeautifulImageFavThumbnailActivity.this,
					BeautifulImagePreviewActivity.class);
			// Type 2 tells the preview screen the list holds favourites, so removing a favourite
			// there also drops it from the list it shows.
			intent.putExtra("type", 2);
			intent.putExtra("groupTitle", "图片收藏夹");
			intent.putExtra("index", position);
			// The whole list goes along as a serializable extra with the position, so the preview
			// can page through every favourite.
			intent.putExtra("imageList", imageList);
			startActivity(intent);

		}
	}

	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Thumbnail size scales with screen density: 80 times the density rate, then 1.5 times
			// that. For example, a rate of 2 gives 160 and a 240 by 240 thumbnail.
			int unitLength = (int) (80 * DeviceTool
					.GetDensityRate(BeautifulImageFavThumbnailActivity.this));

			// Inflates only when no recycled cell is supplied; the image is decoded again on every
			// call either way.
			if (convertView == null)
				convertView = BeautifulImageFavThumbnailActivity.this
						.getLayoutInflater().inflate(
								R.layout.joke_image_thumbnail_in_grid_view,
								null);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.joke_image_icon);

			// localPath names a file in the app's private files directory and is turned into an
			// absolute path for decoding.
			BitmapDrawable bitmapDrawable = ImageTool.GetThumbnailOfImage(
					BeautifulImageFavThumbnailActivity.this.getFileStreamPath(
							imageList.get(position).localPath)
							.getAbsolutePath(), (int) (unitLength * 1.5),
					(int) (unitLength * 1.5));
			imageView.setImageDrawable(bitmapDrawable);

			return convertView;
		}
	}

	private class JokeImageInfoObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			Result2Class<Object> result = (Result2Class) data;

			// Deletes and status updates both mark the list stale; any other task is ignored.
			if (result.state == JokeImageDataManger.TASK_DELETE_JOKE_IMAGE_LIST) {
				isNeedRefresh = true;
			} else if (result.state == JokeImageDataManger.TASK_UPDATE_JOKE_IMAGE_STATUS) {
				isNeedRefresh = true;
			}
		}
	}
}
