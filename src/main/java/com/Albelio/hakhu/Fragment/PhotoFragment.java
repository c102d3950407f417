/*
 * Shows one zoomable photo whose URL comes in the arguments under PhotoActivity.LINK_PHOTO, using
 * a PhotoViewAttacher on the image view. A cached bitmap is shown at once, otherwise it is
 * downloaded, and a missing URL shows a placeholder.
 */
package com.Albelio.hakhu.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.Albelio.hakhu.Activity.PhotoActivity;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment {
	private AQuery aq;
	private View view;
	private PhotoViewAttacher mAttacher;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_photo, container, false);
		aq   = new AQuery(getActivity(), view);
		// The attacher wraps the image view before any image is set, so every later scale change
		// goes through it.
		mAttacher = new PhotoViewAttacher(aq.id(R.id.userPhoto).getImageView());
		
		Bundle b = getArguments();
		if(b !=  null){
			String imageURL = b.getString(PhotoActivity.LINK_PHOTO);
			BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.img_loading);
			if(imageURL != null){			
				// Looks in AQuery's memory cache first to skip the download when the bitmap is
				// already loaded.
				Bitmap cached = aq.getCachedImage(imageURL);
				if(cached != null){
					aq.id(R.id.userPhoto).image(cached);
					
				}else{
					aq.id(R.id.userPhoto).image(imageURL, false,true ,0 , 0, new BitmapAjaxCallback() {
						
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						
							// The callback sets the bitmap itself, then sets FIT_CENTER on both
							// view and attacher so zoom starts from the fitted picture.
							iv.setImageBitmap(bm);
							aq.id(R.id.userPhoto).getImageView().setScaleType(ScaleType.FIT_CENTER);
							mAttacher.setScaleType(ScaleType.FIT_CENTER);
						}
					});
					
				}
			}else{
				aq.id(R.id.userPhoto).image(R.drawable.img_noimage);
			}
		}
		
		return view;
	}
	
	/**
	 * Lets the activity reset the zoom to fit; it does nothing before onCreateView has made the
	 * attacher.
	 */
	public void setFitCenter(){
		if(mAttacher != null){
			mAttacher.setScaleType(ScaleType.FIT_CENTER);
		}
	}
}
