/*
 * Feeds a ListView of Songs with two row kinds: plain song rows (type 0) and rows that show a song
 * together with a native ad (type 1). getItemViewType decides which positions carry an ad, and
 * getView inflates or recycles the matching layout through the holder stored in the view tag.
 * Titles are split on "|" into a title and a subtitle. The row at AppConfig.currentIndex is drawn
 * red and italic. In app-list mode each title gets its app name, which is looked up in
 * AppConfig.appEntries and cached on the Song.
 */
package com.calnerel.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.calnerel.core.Song;
import com.calnerel.entity.AppEntry;
import com.calnerel.main.Admob.NativeAdLoader;
import com.minyue.hulusiqu.R;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
	private List<Song> songs;
	/**
	 * When true, only position 0 is an ad row, and titles get the app name appended.
	 */
	private boolean appListMode;
	private Context context;
	private ItemClickListener clickListener;
	AppConfig appState;
	private boolean fromAppList = false;

	
	public PlaylistAdapter(List<Song> songs, Context context, Boolean fromAppList) {
		super();
		this.songs = songs;
		this.context = context;
		appState = AppConfig.getInstance();
		this.fromAppList = fromAppList;
	}

	/**
	 * Called from the title click of ad rows set in getView. setItemClickListener must have been
	 * called before such a click, since clickListener is used without a null check.
	 */
	private void onItemClick(int pos, View v) {
	    clickListener.onItemClick(pos);
	}
	
	public void setItemClickListener(ItemClickListener li) {
	    clickListener = li;
	}
	
	/**
	 * An empty list yields a fresh empty Song, and a position past the end falls back to 0. For
	 * example, position 5 in a list of 3 returns songs.get(0).
	 */
	@Override
	public Song getItem(int position) {
		if(songs.size() == 0) {
			return new Song();
		}
		position = (position >= songs.size()) ? 0 : position;
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public List<Song> getSongs() {
		return songs;
	}
	
	/**
	 * Also switches app-list mode off, unlike setSongsWithMode.
	 */
	public void setSongs(List<Song> songs) {
		this.appListMode = false;
		this.songs = songs;
		notifyDataSetChanged();
	}
	
	
	public void setSongsWithMode(List<Song> songs, boolean appListMode) {
		this.songs = songs;
		notifyDataSetChanged();
		this.appListMode = appListMode;
	}

	@Override
	public int getCount() {
		return (songs==null) ? 0 : songs.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType must only return 0 or 1 to stay within this count.
		return 2;
	}
	
	/**
	 * In normal mode position 0 is never an ad, and positions 26, 52, 78 and so on are. The last
	 * row is also an ad when its position mod 25 exceeds 15: with 43 songs the last position is
	 * 42, and 42 % 25 = 17, so it is an ad; with 40 songs, 39 % 25 = 14, so it is not. It is also
	 * an ad in any list of 2 to 24 songs; with 10 songs, position 9 is one.
	 */
	@Override
	public int getItemViewType(int position) {
		if(appListMode)
			return position==0? 1:0;
		if (position != 0 && position % 26 == 0 ) {
			return 1;
		}
		if(position != 0 && position == songs.size() -1 && position % 25 > 15) {             //补充最后几条广告
			return 1;
		}
		if(position != 0 && position == songs.size() -1 && songs.size() < 25) {             //补充最后几条广告
			return 1;
		}
		return 0;
	}
	
	public static class SongItemHolder {
		public TextView songNumView;
		public TextView titleView;
		public TextView subTitleView;
	}

	/**
	 * nativeAd is inflated once per row view and reused; each bind fills it with a randomly picked
	 * loaded ad.
	 */
	public static class AdItemHolder {
		 NativeAdView  nativeAd;
		public TextView songNumView;
		public TextView titleView;
		LinearLayout adContainer;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Song song = getItem(position);
		int type = getItemViewType(position);
		SongItemHolder songItemHolder = null;
		AdItemHolder adItemHolder = null;

		if (convertView == null)
		{
			if(type != 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
				songItemHolder = new SongItemHolder();
				songItemHolder.songNumView = convertView.findViewById(R.id.songNumTextView);
				songItemHolder.titleView = convertView.findViewById(R.id.songTitle);
				songItemHolder.subTitleView = convertView.findViewById(R.id.songSubTitle);
				convertView.setTag(songItemHolder);
			}else {
				convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item_ads, parent, false);
				adItemHolder = new AdItemHolder();
				adItemHolder.adContainer = convertView.findViewById(R.id.llAds);
				adItemHolder.songNumView = convertView.findViewById(R.id.songNumTextView);
				adItemHolder.titleView =  convertView.findViewById(R.id.songTitle);
				adItemHolder.nativeAd = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_native_ver, adItemHolder.adContainer, false);
				convertView.setTag(adItemHolder);
			}
		} else
			if(type !=1)songItemHolder = (SongItemHolder) convertView.getTag();
			else adItemHolder = (AdItemHolder) convertView.getTag();

		if(type ==1) {
			// Color and typeface are reset first because a recycled row may still carry the red
			// italic highlight.
			adItemHolder.titleView.setTextColor(ResUtil.getColor(context,R.color.itemTitle));
			adItemHolder.songNumView.setText(String.valueOf(position + 1));
			// Only the text before the first "|" is shown, so "A|B" shows "A". Ad rows show no
			// subtitle.
			String songTitle = song.getTitle().split("\\|")[0];
			adItemHolder.titleView.setText(songTitle);
			adItemHolder.titleView.setTypeface(null, Typeface.NORMAL);
			if(appListMode) {
				// The name is written back onto the Song, so the search repeats on later binds
				// only while no entry has matched.
				if(song.getAppName().isEmpty()) {
					for(int i=0; i<appState.appEntries.size(); i++) {
						AppEntry app = appState.appEntries.get(i);
						if(song.getApp().equals(app.getPackageName())) {
							song.setAppName(app.getName());
							break;
						}
					}
				}
				
				if(!song.getAppName().isEmpty())
					adItemHolder.titleView.append("  (" + song.getAppName() + ")");
			}

		if(position == AppConfig.getInstance().currentIndex) {
			adItemHolder.titleView.setTextColor(Color.RED);
			adItemHolder.titleView.setTypeface(null, Typeface.ITALIC);
		}


		// Positions from 99 up show three-digit numbers ("100"), so smaller text is used; a
		// recycled row gets the layout's 18 back below that.
		if(position>=99)adItemHolder.songNumView.setTextSize(15.0F);
		else adItemHolder.songNumView.setTextSize(18.0F);

		adItemHolder.titleView.setOnClickListener((v)->onItemClick(position,v));
		// With no native ads loaded, the container is hidden and the row shows just the song.
		if(NativeAdLoader.Companion.getNativeAds().size()>0){
			NativeAdView adView  =adItemHolder.nativeAd;

			NativeAdLoader.Companion.populateAdView(NativeAdLoader.Companion.getRandomNativeAd(),adView);
			// The same NativeAdView is added again on every bind, and a view can have only one
			// parent, so the old children are removed first.
			adItemHolder.adContainer.removeAllViews();
			adItemHolder.adContainer.addView(adView);
			adItemHolder.adContainer.setVisibility(View.VISIBLE);
		}
		else adItemHolder.adContainer.setVisibility(View.GONE);

		}else
		{
			songItemHolder.titleView.setTextColor(ResUtil.getColor(context,R.color.itemTitle));
			songItemHolder.titleView.setTypeface(null, Typeface.NORMAL);
			songItemHolder.songNumView.setText(String.valueOf(position + 1));
			String songTitle = song.getTitle().split("\\|")[0];
			
			songItemHolder.titleView.setText(songTitle);
			if(position == AppConfig.getInstance().currentIndex) {
				songItemHolder.titleView.setTextColor(Color.RED);
				songItemHolder.titleView.setTypeface(null, Typeface.ITALIC);
			}
			// A subtitle appears only when the title contains "|", for example "A|B" shows
			// subtitle "B". Otherwise the view is hidden so a recycled row drops its old subtitle.
			if(song.getTitle().split("\\|").length>1){
				songItemHolder.subTitleView.setVisibility(View.VISIBLE);
				songItemHolder.subTitleView.setText(song.getTitle().split("\\|")[1]);
			}else songItemHolder.subTitleView.setVisibility(View.GONE);
			if(appListMode) {
				if(song.getAppName().isEmpty()) {
					for(int i=0; i<appState.appEntries.size(); i++) {
						AppEntry app = appState.appEntries.get(i);
						if(song.getApp().equals(app.getPackageName())) {
							song.setAppName(app.getName());
							break;
						}
					}
				}
				
				if(!song.getAppName().isEmpty())
					songItemHolder.titleView.append("  (" + song.getAppName() + ")");
			}

			if(position>=99)songItemHolder.songNumView.setTextSize(15.0F);
			else songItemHolder.songNumView.setTextSize(18.0F);
		}//end 显示实际音频 
		return convertView;
	}
	
	public interface ItemClickListener {
		void onItemClick(int pos);
	}
}
