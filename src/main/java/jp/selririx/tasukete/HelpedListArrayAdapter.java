/*
 * Builds each row of a list of BindData items in one of four looks: a large ad, a native ad, a
 * group header, or a person entry with picture, name and a heart-shaped favor gauge. Every row
 * comes from one layout that holds all four sections, and getView shows one section and hides the
 * rest, with child views cached in a ViewHolder kept in the row's tag. The ad code casts the
 * context to Activity, and on native-ad failure to MainActivity, so the adapter must be built with
 * a MainActivity.
 */
package jp.selririx.tasukete;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData;

public class HelpedListArrayAdapter extends ArrayAdapter<BindData> {
	// データをバインドするViewを生成するためのインフレータ
	private LayoutInflater inflater;
	// 大きいバナーの表示/非表示
	private boolean isBigBannerShow = false;
	/**
	 * Resource id 0 is passed because getView inflates and fills every row itself, so
	 * ArrayAdapter's default TextView binding is never used.
	 */
	public HelpedListArrayAdapter(Context context, List<BindData> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isBigBannerShow = false;
	}
	// 有効要素か？ グループタイトルが無ければ項目
	@Override
	public boolean isEnabled(int position) {
		// An item is a header when groupTitle is non-null, and returning false keeps the ListView
		// from treating such rows as clickable; getView reuses this check to choose the header
		// branch.
		return (getItem(position).groupTitle == null);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v(getClass().getName(), "getView position =" + position);
		// 1行分の画面（View)がすでに生成されていれば再利用する
		BindData data = getItem(position);
		ViewHolder holder;
		View localView;
		// A new row looks up its child views once and stores them in a holder through setTag, and
		// a recycled convertView gives back the same holder through getTag. A recycled row may
		// last have shown another look, so every branch below sets the visibility of all seven
		// top-level sections.
		if (convertView == null) {
			localView = inflater.inflate(R.layout.helped_list_person_item, parent, false);
			 holder = new ViewHolder();
			 holder.groupTitle = (TextView) localView.findViewById(R.id.textViewGroupTitle);
			 holder.personPic = (ImageView) localView.findViewById(R.id.imageViewPic);
			 holder.personName = (TextView) localView.findViewById(R.id.textViewPersonName);
			 holder.personLayout = (LinearLayout) localView.findViewById(R.id.profileLayout);
			 holder.favoriteView = (FrameLayout) localView.findViewById(R.id.favorite_view);
			 holder.favoriteViewBack = (FrameLayout) localView.findViewById(R.id.favorite_view_back);
			 holder.favoriteMask = (HeartMaskImageView) localView.findViewById(R.id.favorite_mask);
			 holder.favoriteMaskFore = (HeartMaskImageView) localView.findViewById(R.id.favorite_mask_fore);
			 holder.adMid = (FrameLayout) localView.findViewById(R.id.helped_list_mid_ad);
			 holder.nativeAdLayout = (FrameLayout) localView.findViewById(R.id.helped_list_native_ad);
			 holder.imageAd = (ImageView) localView.findViewById(R.id.helped_list_imageAd);
			 holder.txtTitle = (TextView) localView.findViewById(R.id.helped_list_txt);
			 holder.nativeAdLayoutIm = (LinearLayout) localView.findViewById(R.id.helped_list_native_ad_im);
			 holder.nativeAdLayoutAmo = (RelativeLayout) localView.findViewById(R.id.helped_list_native_ad_amo);
			 holder.isBigAd = false;
			 localView.setTag(holder);
		} else {
			localView = convertView;
			holder = (ViewHolder) localView.getTag();
		}
		// 大きい広告か
		if (data.isMidAd) {
			Log.i(getClass().getName(), "helpedListAd adapter BigAd");
			 holder.groupTitle.setVisibility(View.GONE);
			 holder.personPic.setVisibility(View.GONE);
			 holder.personName.setVisibility(View.GONE);
			 holder.personLayout.setVisibility(View.GONE);
			 holder.favoriteView.setVisibility(View.GONE);
			 holder.nativeAdLayout.setVisibility(View.GONE);
			// 大きい広告表示
			 holder.adMid.setVisibility(View.VISIBLE);
			 ViewGroup vGroup = holder.adMid;
			 // The ad view belongs to the BindData item and a view can have only one parent, so it
			 // is first detached from whatever row showed it before; addView on a view that still
			 // has a parent throws IllegalStateException.
			 if (data.viewGroup != null) {
				// 親に追加された状態ならばremove
				ViewGroup vp = (ViewGroup) data.viewGroup.getParent();
				if (vp != null) {
					Log.i(getClass().getName(), "helpedListAd adapter BigAd vp remove");
					vp.removeView(data.viewGroup);
				}
				Log.i(getClass().getName(), "helpedListAd adapter BigAd add");
				// 大きい広告
				vGroup.addView(data.viewGroup);
				data.viewGroup.invalidate();
				vGroup.invalidate();

	        	}  else {
	        		Log.i(getClass().getName(), "helpedListAd adView = null");
	        	}
	        	// ネイティブ広告か
	        } else if (data.isNativeAd) {
        		holder.groupTitle.setVisibility(View.GONE);
 			 	holder.personPic.setVisibility(View.GONE);
 			 	holder.personName.setVisibility(View.GONE);
 			 	holder.personLayout.setVisibility(View.GONE);
 			 	holder.favoriteView.setVisibility(View.GONE);
 			 	holder.nativeAdLayout.setVisibility(View.VISIBLE);
 			 	holder.adMid.setVisibility(View.GONE);
 			 	// Both inner ad layouts start invisible, and only the callback that fires reveals
 			 	// one: the i-mobile layout on success, the fallback layout on failure.
 			 	holder.nativeAdLayoutIm.setVisibility(View.INVISIBLE);
 			 	holder.nativeAdLayoutAmo.setVisibility(View.INVISIBLE);
				// The holder's views are copied into final locals so the anonymous listener can
				// still reach them when the response arrives after getView has returned.
				final TextView nativeAdTitle = holder.txtTitle;
				final ImageView nativeAdImage = holder.imageAd;
				final ViewGroup layoutNativeAd = holder.nativeAdLayout;
				final ViewGroup layoutNativeAdImo = holder.nativeAdLayoutIm;
            	final ViewGroup layoutNativeAdAmo = holder.nativeAdLayoutAmo;
	        	ImobileSdkAdListener listener = new ImobileSdkAdListener() {
				    @Override
				    public void onNativeAdDataReciveCompleted(List nativeAdDatas) {
					    // i-mobile広告成功
				    	Log.i(getClass().getName(), "nativeAd onNativeAdDataReciveCompleted");
				        layoutNativeAdImo.setVisibility(ViewGroup.VISIBLE);
				    	Iterator it = nativeAdDatas.iterator();
				        // Only the first entry of the returned list is used, and an empty list
				        // leaves the i-mobile layout visible with whatever title and image it held
				        // before. The image comes from a second asynchronous request and is set
				        // when it arrives, and the click handler is bound to the whole native ad
				        // frame.
				        if (it.hasNext()) {
				        	// ネイティブ広告データ
				            ImobileSdkAdsNativeAdData data = (ImobileSdkAdsNativeAdData) it.next();
				            // タイトルの設定
				            nativeAdTitle.setText(data.getTitle());
				            // 広告画像の取得
				            data.getAdImage((Activity) HelpedListArrayAdapter.this.getContext(), new ImobileSdkAdListener() {
				                @Override
				                public void onNativeAdImageReciveCompleted(Bitmap bitmap) {
				                    // ダウンロードした画像をImageViewに設定します。
				                	nativeAdImage.setImageBitmap(bitmap);
				                }
				            });
				            // リンクの設定
				            data.setClickEvent(layoutNativeAd);
				        }
				    }
				    @Override
				    public void onFailed(FailNotificationReason failNotificationReason) {
				    	// i-mobile広告失敗
				    	Log.i(getClass().getName(), "nativeAd onFailed");
				    	// The failure path makes the fallback layout visible and then hands it to
				    	// MainActivity's amoadNativeRead to fill.
				    	MainActivity mainAct = (MainActivity) HelpedListArrayAdapter.this.getContext();
				    	layoutNativeAdAmo.setVisibility(ViewGroup.VISIBLE);
				    	mainAct.amoadNativeRead(layoutNativeAdAmo);
				    }
				};

				// A fresh request is sent each time this row is bound, and its results reach the
				// row only through the listener above.
				ImobileSdkAd.getNativeAdData((Activity)this.getContext(), "656224", listener);
	        } else {
	        	// 項目か
	        	if (!isEnabled(position)) {
	        		// グループタイトルのとき
	        		 holder.groupTitle.setVisibility(View.VISIBLE);
	        		 holder.groupTitle.setText(data.groupTitle);
	        		 holder.personPic.setVisibility(View.GONE);
	        		 holder.personName.setVisibility(View.GONE);
	        		 holder.personLayout.setVisibility(View.GONE);
	        		 holder.favoriteView.setVisibility(View.GONE);
	        		 holder.adMid.setVisibility(View.GONE);
	        		 holder.nativeAdLayout.setVisibility(View.GONE);
	        	} else {
	        		// 項目のとき
	        		 holder.groupTitle.setVisibility(View.GONE);
	        		 holder.personPic.setVisibility(View.VISIBLE);
	        		 // The gauge below is set on both paths, so a recycled row never keeps the
	        		 // gauge of an earlier person.
	        		 holder.personPic.setImageBitmap(data.helpedPic);
	        		 holder.personName.setVisibility(View.VISIBLE);
	        		 holder.personName.setText(data.helpedPersonName);
	        		 holder.personLayout.setVisibility(View.VISIBLE);
	        		 holder.adMid.setVisibility(View.GONE);
	        		 holder.nativeAdLayout.setVisibility(View.GONE);
	        		// 好感度 表示
	        		 Log.i(getClass().getName(), "好感度 = " + data.favoriteForeRate);
	        		// A rate of -1 hides the gauge; INVISIBLE, unlike GONE, keeps its space in the
	        		// layout.
	        		if (data.favoriteForeRate == -1) {
	        			 holder.favoriteView.setVisibility(View.INVISIBLE);
	        			 holder.favoriteMask.setVisibility(View.INVISIBLE);
	        			 holder.favoriteMaskFore.setVisibility(View.INVISIBLE);
	        		} else {
	        			 holder.favoriteMask.setVisibility(View.VISIBLE);
	        			 holder.favoriteMaskFore.setVisibility(View.VISIBLE);
	        			 holder.favoriteView.setVisibility(View.VISIBLE);
	        			// ハートのマスクの高さ
	        			ViewGroup.LayoutParams fvLayoutParams = holder.favoriteView.getLayoutParams();
	        			ViewGroup.LayoutParams fvBackLayoutParams = holder.favoriteViewBack.getLayoutParams();
	    	   			int fvBackHeight = fvBackLayoutParams.height;
	    	   			// The foreground height is the back frame's height times
	    	   			// favoriteForeRate/100, so a back height of 120 with a rate of 50 gives
	    	   			// (int)(120 × 0.5) = 60. This only works when the back frame has a fixed
	    	   			// pixel height, because MATCH_PARENT and WRAP_CONTENT are negative
	    	   			// constants. The new height is written into the existing LayoutParams
	    	   			// object.
	    	   			fvLayoutParams.height = (int)(fvBackHeight * (data.favoriteForeRate * 0.01));
	    	   			Log.i("heartMask","高さ" + fvLayoutParams.height);
	        		}
	        	}
	        }

		return localView;
	}
}
