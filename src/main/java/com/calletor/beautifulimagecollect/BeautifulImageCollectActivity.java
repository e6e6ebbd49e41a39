/*
 * Home screen. A static block sets up the ad SDK when the class loads. onCreate then starts the
 * offers SDK, gives SettingData the application context and wires five tiles to one shared click
 * listener. The listener switches on the tapped view's id to open the image list, favourites,
 * settings or about screens, or to show the offer wall.
 */
package com.calletor.beautifulimagecollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calletor.beautifulimagecollect.data.SettingData;

import net.youmi.android.AdManager;
import net.youmi.android.appoffers.AppOffersManager;

/**
 * 主Activity
 */
public class BeautifulImageCollectActivity extends Activity
{
	/**
	 * Runs once when the class is loaded, before any instance's onCreate, so AdManager is set up
	 * once however often this screen is recreated.
	 */
	static
	{
		//第一个参数是应用ID，第二个是应用密码，第三个字段表示预览广告的时间间隔（单位秒），最后一个参数true表示打开调试开关，false表示关闭调试开关。
		AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 10, false);
	}

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState );
        setContentView( R.layout.main );

		// Set up on every onCreate, before any tile click can reach showAppOffers.
		AppOffersManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", false);

        // Gives SettingData the application context rather than this activity, and does it before
        // the tiles are wired, so it is set before any tile can open another screen.
        Initialze();

        LinearLayout homeAllImagesIcon = (LinearLayout) findViewById( R.id.home_all_images_icon );
        homeAllImagesIcon.setOnClickListener( buttonListener );

        LinearLayout homeFavouriteImagesIcon = (LinearLayout) findViewById( R.id.home_favourite_images_icon );
        homeFavouriteImagesIcon.setOnClickListener( buttonListener );

        LinearLayout homeSettingIcon = (LinearLayout) findViewById( R.id.home_setting_icon );
        homeSettingIcon.setOnClickListener( buttonListener );

        LinearLayout homeAboutIcon = (LinearLayout) findViewById( R.id.home_about_icon );
        homeAboutIcon.setOnClickListener( buttonListener );

		LinearLayout homeRecommendSoft = (LinearLayout) findViewById( R.id.home_recommend_soft_icon );
        homeRecommendSoft.setOnClickListener( buttonListener );
    }

	/**
	 * One listener instance serves all five tiles and tells them apart by view id.
	 */
	private ButtonListener buttonListener = new ButtonListener();
    private class ButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            switch ( v.getId() )
            {
                case R.id.home_all_images_icon:
                    startActivity( new Intent(BeautifulImageCollectActivity.this,ImageListActicity.class) );
                    break;
                case R.id.home_favourite_images_icon:
					startActivity( new Intent(BeautifulImageCollectActivity.this,BeautifulImageFavThumbnailActivity.class) );
                    break;
                case R.id.home_setting_icon:
                    startActivity( new Intent(BeautifulImageCollectActivity.this,SettingActivity.class) );
                    break;
                // This is the only tile that does not start an activity; it passes this activity
                // to AppOffersManager to display offers.
                case R.id.home_recommend_soft_icon:
					// 显示推荐
					AppOffersManager.showAppOffers(BeautifulImageCollectActivity.this);
                    break;
                case R.id.home_about_icon:
                    startActivity( new Intent(BeautifulImageCollectActivity.this,ApplicationAboutActivity.class) );
                    break;
                default:break;
            }
        }
    }

    private void Initialze()
    {
		SettingData.setContext( getApplicationContext() );
    }
}
