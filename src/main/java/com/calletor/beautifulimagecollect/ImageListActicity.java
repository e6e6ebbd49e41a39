/*
 * Shows saved image groups in a list framed by a header row that fetches newer groups and a footer
 * row that fetches older ones, and opens a group's images in a preview screen when tapped. The
 * list is read from the local store through dataManipulate, while fetching and image downloads go
 * through jokeImageDataManger, whose results come back to JokeImageInfoObserver. That observer
 * clears the loading flags and rereads the list from the store, and the adapter draws header and
 * footer rows from those flags. The observer is registered in onCreate and removed in onDestroy.
 */
package com.calletor.beautifulimagecollect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calletor.beautifulimagecollect.bean.Image;
import com.calletor.beautifulimagecollect.bean.JokeImageGroup;
import com.calletor.beautifulimagecollect.common.DateTool;
import com.calletor.beautifulimagecollect.common.DeviceTool;
import com.calletor.beautifulimagecollect.common.DialogTool;
import com.calletor.beautifulimagecollect.common.ImageTool;
import com.calletor.beautifulimagecollect.common.Result2Class;
import com.calletor.beautifulimagecollect.common.ResultClass;
import com.calletor.beautifulimagecollect.common.WebOperator;
import com.calletor.beautifulimagecollect.data.DataManipulate;
import com.calletor.beautifulimagecollect.data.JokeImageDataManger;
import com.calletor.beautifulimagecollect.data.SettingData;
import com.calletor.beautifulimagecollect.data.SqliteDataManipulate;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ImageListActicity extends Activity{

	/**
	 * Reads jokeImageGroupList on every call, so replacing that list and then calling
	 * notifyDataSetChanged is how new data reaches the screen.
	 */
	private JokeImageListAdapter jokeListAdapter = new JokeImageListAdapter();
	private ListView listView = null;
	private ArrayList<JokeImageGroup> jokeImageGroupList = new ArrayList<JokeImageGroup>();
	/**
	 * Chooses between the spinner layout and the tap-to-load layout for the header row at position
	 * 0; the next flag does the same for the footer row.
	 */
	private boolean ifDisplayLoadingNewDataIcon = false;
	private boolean ifDisplayLoadingOlderDataIcon = false;
	private DataManipulate dataManipulate = new SqliteDataManipulate(this);
	private JokeImageDataManger jokeImageDataManger = new JokeImageDataManger(this);
	private boolean isNeedRefresh = false;
	private JokeImageInfoObserver jokeImageInfoObserver = new JokeImageInfoObserver();
	/**
	 * Screen density factor used to scale the 55-unit thumbnail edge; it stays 1.0 until onCreate
	 * reads it from DeviceTool.
	 */
	private float density = 1.0f; 

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.image_list_acticity);

        // Registered before any request below is sent, so their results reach this activity;
        // paired with CancelObserver in onDestroy.
        this.jokeImageDataManger.RegisterObserver(this.jokeImageInfoObserver);
        
        // 获得图片列表
    	this.jokeImageGroupList = this.dataManipulate.GetJokeImageGroupList();

        // With an empty store the first fetch goes "down" from GetID(2), the same call the footer
        // row makes; otherwise newer groups are fetched "up" from GetID(1), and only when the
        // auto-refresh setting is on. In either case the header shows the spinner until the
        // observer clears the flag.
        if (this.jokeImageGroupList.size() == 0) {
        	this.jokeImageDataManger.GetJokeImageList(this.dataManipulate.GetID(2), "down");
        	this.ifDisplayLoadingNewDataIcon = true;
        } else {
        	// 判断是否自动更新列表中的数据
            boolean isAutoRefresh = SettingData.isAutoRefresh(this);
            if (isAutoRefresh) {
    			this.jokeImageDataManger.GetJokeImageList(this.dataManipulate.GetID(1), "up");
    			this.ifDisplayLoadingNewDataIcon = true;
            }
        }
        
        // The adapter is attached after the flag is set, so the first draw already shows the
        // spinner in the header row.
        this.listView = (ListView)this.findViewById(R.id.joke_image_group_list_view);
        this.listView.setAdapter(this.jokeListAdapter);
        this.listView.setOnItemClickListener(new ListItemClicked());
        this.listView.setOnCreateContextMenuListener(new ListViewOnCreateContextMenuListener());
        this.density = DeviceTool.GetDensityRate(this);
    }


	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Set by the delete and status-update notifications. The list is reloaded from the store
		// only when the activity comes back to the front.
		if (this.isNeedRefresh) {
			// 更新列表
	    	this.jokeImageGroupList = this.dataManipulate.GetJokeImageGroupList();
		    ((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
			this.isNeedRefresh = false;
		}
	}


	@Override
	protected void onDestroy() {
		
		this.jokeImageDataManger.CancelObserver(this.jokeImageInfoObserver);
		
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.image_list_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean isHandle = false;
        // Only the about item is handled here, by showing an info dialog; any other item goes to
        // the base class.
        switch (item.getItemId()) {
			case R.id.about:
				DialogTool.CreateAlterDialog(this, R.string.info_title, R.string.main_about, R.string.ok);
				isHandle = true;
				break;        	
        	default:
        		isHandle = super.onOptionsItemSelected(item);
        		break;
        }

        return isHandle;
    }	
    
    @Override
    public boolean onContextItemSelected(MenuItem item) { 
    	
        boolean isHandle = false;
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        
        // Adapter positions are shifted by one because of the header row. With 3 groups, position
        // 0 is the header, positions 1 to 3 are groups and position 4 is the footer; header and
        // footer are handed to the base class here.
        if (this.jokeImageGroupList == null || 
        	this.jokeImageGroupList.size() <= 0 ||
        	position > this.jokeImageGroupList.size() ||
        	position == 0) // 适配器的第一个视图为 “点击更新” 或者 “正在更新中” 
        	return super.onContextItemSelected(item);
        
        // 除去第一个项后，从 0 开始算起
        position --;
        
        switch (item.getItemId()) {
        	case R.id.delete:
        		JokeImageGroup jokeImageInfo = this.jokeImageGroupList.get(position);
        		if (jokeImageInfo == null) {
        			isHandle = true;
        			break;
        		}
        		// A group whose images are still downloading can't be deleted; the user gets the
        		// same notice as when tapping such a group.
        		if (!jokeImageInfo.IsAllImagesLoaded()) {
        			DialogTool.CreateAlterDialog(this, R.string.info_title, R.string.image_is_loading_not_to_see, R.string.ok);
        			isHandle = true;
        			break;
        		}
        		// Each image's database record is removed first, then its file in the app's
        		// private files directory; an exception while deleting the file is ignored, so the
        		// record is gone even if the file remains.
        		for (Image imageInfo : jokeImageInfo.imageList) {
        			// 删除数据库中的记录
        			this.dataManipulate.DeleteJokeImage(imageInfo.id);
        			// 删除本地文件
        			try {
            			File localFile = this.getFileStreamPath(imageInfo.localPath);
	        			localFile.delete();	
        			} catch (Exception e) {
					}
        		}
        	
        		// The group is dropped from the in-memory list directly instead of rereading the
        		// store, and the adapter is told to redraw.
        		this.jokeImageGroupList.remove(position);
        		
        		DialogTool.CreateTostDialog(this, R.string.delete_success, Toast.LENGTH_SHORT);
        		((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();	
        		isHandle = true;
    			break;
        	default:
        		isHandle = super.onContextItemSelected(item);
        		break;
        }

        return isHandle;
    } 
    
    
    /**
     * Receives Result2Class results from the data manager. An inner STATE_CODE_NETWORK_ERROR is
     * shown as a network error.
     */
    private class JokeImageInfoObserver implements Observer{

		@Override
		public void update(Observable observable, Object data) {
			
			// The payload is a Result2Class whose state names which manager task finished and
			// whose obj is the inner ResultClass carrying that task's own state and data.
			Result2Class<Object> result2 = (Result2Class<Object>)data;
			ResultClass<Object> resultClass = result2.obj;
			
			if (result2.state == JokeImageDataManger.TASK_GET_JOKE_IMAGE_LIST) {
				if (resultClass.state == WebOperator.STATE_CODE_NETWORK_ERROR) {
					DialogTool.CreateTostDialog(ImageListActicity.this, R.string.network_error, Toast.LENGTH_LONG);
					ImageListActicity.this.ifDisplayLoadingNewDataIcon = false;
					ImageListActicity.this.ifDisplayLoadingOlderDataIcon = false;
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				} else {
					// On success obj holds the groups just fetched; here they are only counted,
					// while the rows themselves are reread from the store.
					ArrayList<JokeImageGroup> jokeImageList = (ArrayList<JokeImageGroup>)resultClass.obj;
					// An empty result leaves the list as it is but still clears both spinners, so
					// the header or footer returns to its tap-to-load layout.
					if (jokeImageList.size() == 0) {
						ImageListActicity.this.ifDisplayLoadingNewDataIcon = false;
						ImageListActicity.this.ifDisplayLoadingOlderDataIcon = false;
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					} else {
						// 更新数据
						ImageListActicity.this.ifDisplayLoadingNewDataIcon = false;
						ImageListActicity.this.ifDisplayLoadingOlderDataIcon = false;
						ImageListActicity.this.jokeImageGroupList = ImageListActicity.this.dataManipulate.GetJokeImageGroupList();
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					}
					// The count toast follows both branches, so a fetch with zero new groups also
					// shows a message.
					String str = ImageListActicity.this.getString(R.string.new_jokes_num);
			        str = String.format(str, jokeImageList.size());
					DialogTool.CreateTostDialog(ImageListActicity.this, str, Toast.LENGTH_LONG);
				}
			} else if (result2.state == JokeImageDataManger.TASK_DOWNLOAD_IMAGES) {
				// Image download results: on STATE_OK the list is reread so the group's thumbnail
				// replaces the download animation; states other than these two are ignored.
				if (resultClass.state == WebOperator.STATE_CODE_NETWORK_ERROR) {
					DialogTool.CreateTostDialog(ImageListActicity.this, R.string.network_error, Toast.LENGTH_LONG);
				} else if (resultClass.state == WebOperator.STATE_OK) {
					ImageListActicity.this.jokeImageGroupList = ImageListActicity.this.dataManipulate.GetJokeImageGroupList();
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			} else if(result2.state == JokeImageDataManger.TASK_DELETE_JOKE_IMAGE_LIST) {
				ImageListActicity.this.isNeedRefresh = true;
			} else if(result2.state == JokeImageDataManger.TASK_UPDATE_JOKE_IMAGE_STATUS) {
				ImageListActicity.this.isNeedRefresh = true;
			}
		}  	
    }
    
    /**
     * Rows are laid out as header, one row per group, then footer. getCount gives 1 with no groups
     * (header only, no footer) and size + 2 otherwise; for example 3 groups give 5 rows with the
     * footer at position 4.
     */
    private class JokeImageListAdapter extends BaseAdapter {

    	
		@Override
		public int getCount() {
			
			return (ImageListActicity.this.jokeImageGroupList == null || ImageListActicity.this.jokeImageGroupList.size() == 0) ? 1 : ImageListActicity.this.jokeImageGroupList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is not reused; every call inflates a fresh layout.
			View view = null;
			
			// Tags tell ListItemClicked what was tapped: -101 and -201 are spinners and do
			// nothing, -102 fetches newer groups, -202 fetches older ones, and a value of zero or
			// more is the group's index in jokeImageGroupList.
			if (position == 0){
				if (ImageListActicity.this.ifDisplayLoadingNewDataIcon) {
					view = ImageListActicity.this.getLayoutInflater().inflate(R.layout.loading_data_progress_in_list, null);
					view.setTag(-101);
				} else {
					view = ImageListActicity.this.getLayoutInflater().inflate(R.layout.click_to_get_new_data_in_list, null);
					view.setTag(-102);
				}
			} else if (position > ImageListActicity.this.jokeImageGroupList.size()){
				if (ImageListActicity.this.ifDisplayLoadingOlderDataIcon) {
					view = ImageListActicity.this.getLayoutInflater().inflate(R.layout.loading_data_progress_in_list, null);
					view.setTag(-201);
				} else {
					view = ImageListActicity.this.getLayoutInflater().inflate(R.layout.click_to_get_older_data_in_list, null); 
					view.setTag(-202);
				}
			} else {
				view = ImageListActicity.this.getLayoutInflater().inflate(R.layout.joke_image_group_info_in_list, null);
				
				JokeImageGroup jokeImageGroupInfo = ImageListActicity.this.jokeImageGroupList.get(position - 1);
				
				view.setTag(position - 1);
				
				TextView titleTextView  = (TextView)view.findViewById(R.id.joke_image_group_info_title_text_view);
				
				String title = jokeImageGroupInfo.title;
				titleTextView.setText(title);
				titleTextView.getPaint().setFakeBoldText(true);
				
				TextView timeTextView = (TextView)view.findViewById(R.id.joke_image_group_info_time_text_view);
				if(jokeImageGroupInfo.createTime != null){
					// Shows the creation date in DateTool.basicDateFormat followed by the number
					// of images; with no creation time the view is hidden but keeps its space.
					timeTextView.setText(DateTool.DateToString(jokeImageGroupInfo.createTime, DateTool.basicDateFormat) + " - "+jokeImageGroupInfo.imageList.size() + "张");
				} else {
					timeTextView.setVisibility(View.INVISIBLE);
				}
				
				final ImageView imageView = (ImageView)view.findViewById(R.id.joke_image_icon);
				// While the group's images aren't all stored locally, the row shows the download
				// animation and asks the manager to download them; this happens each time the row
				// is built, and the later TASK_DOWNLOAD_IMAGES result rereads the list.
				if (!jokeImageGroupInfo.IsAllImagesLoaded()) {
					imageView.setImageResource(R.drawable.animation_download);
					imageView.setAdjustViewBounds(true);
					Handler handler = new Handler();
					// The animation is started 50 ms later through a Handler on the current
					// thread, after getView has returned the view to the list, rather than at
					// once.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
							frameAnimation.start();
						}
					}, 50);
					ImageListActicity.this.jokeImageDataManger.DownloadImages(jokeImageGroupInfo);
				} else {
					// The thumbnail comes from the group's first image file, 55 times the density
					// on each side, e.g. 110 by 110 at density 2.0; the status text is set to GONE
					// so it takes no space.
					BitmapDrawable bd = ImageTool.GetThumbnailOfImage(ImageListActicity.this.getFileStreamPath(jokeImageGroupInfo.imageList.get(0).localPath).getAbsolutePath()
																	  , (int)(55 * ImageListActicity.this.density)
																	  , (int)(55 * ImageListActicity.this.density));
					imageView.setImageDrawable(bd);
					TextView tv = (TextView)view.findViewById(R.id.joke_image_group_info_status_text_view);
					tv.setVisibility(View.GONE);
				}
			}
			
			return view;
		}
    	
    }
    
    private class ListItemClicked implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Every row the adapter builds carries an Integer tag, so this cast holds for any row.
			int type = (Integer)view.getTag();
			
			if (type < 0){
				if (type == -102) {
					int idR = ImageListActicity.this.dataManipulate.GetID(1);
					ImageListActicity.this.jokeImageDataManger.GetJokeImageList(idR, "up");
					ImageListActicity.this.ifDisplayLoadingNewDataIcon = true;
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				} else if (type == -202) {
					int idR = ImageListActicity.this.dataManipulate.GetID(2);
					ImageListActicity.this.jokeImageDataManger.GetJokeImageList(idR, "down");
					ImageListActicity.this.ifDisplayLoadingOlderDataIcon = true;
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			} else {
				// Group rows use position - 1 because of the header row, matching the tag set in
				// getView.
				JokeImageGroup jokeImageGroup = ImageListActicity.this.jokeImageGroupList.get(position - 1);
				if (!jokeImageGroup.IsAllImagesLoaded()) {
    				DialogTool.CreateAlterDialog(ImageListActicity.this, R.string.info_title, R.string.image_is_loading_not_to_see, R.string.ok);
    			} else {
    				
    				// The preview activity receives type 1, the group title, start index 0 and the
    				// group's image list.
    				Intent intent = new Intent(ImageListActicity.this, BeautifulImagePreviewActivity.class);
    				intent.putExtra("type", 1);
    				intent.putExtra("groupTitle", jokeImageGroup.title);
    				intent.putExtra("index", 0);
    				intent.putExtra("imageList", jokeImageGroup.imageList);
    				ImageListActicity.this.startActivity(intent);
    			}
			}
		}    	
    }
    
    private class ListViewOnCreateContextMenuListener implements View.OnCreateContextMenuListener {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			// The same menu is inflated for every row, header and footer included;
			// onContextItemSelected ignores those two.
			MenuInflater inflater = ImageListActicity.this.getMenuInflater();
	        inflater.inflate(R.menu.image_list_activity_context_menu, menu);			
		} 
    }
}
