/*
 * Toggles a centered popup with open and close buttons over the given activity, which must be an
 * Activity for the inflater cast. Instance, context and popup live in static fields, so the latest
 * constructor call wins. Open orders purchase type 8, close asks AppActivity to quit, and a touch
 * on the popup dismisses it and resumes the activity.
 */
package com.daldenix.pop;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.alverio.zsxc.mm.AppActivity;
import com.alverio.zsxc.mm.R;

public class ShowLayer {
	
	public static ShowLayer m_ShowLayer;
	private static PopupWindow popupWindow = null;
	public static Context activity = null;
	
	public ShowLayer(Context mActivity){
		m_ShowLayer = this;
		activity = mActivity;
		ShowLayer.getPopupWindow();
	}
	
	protected void initPopuptWindow() {
		Log.v("BBBBBBB", "ShowLayer::initPopuptWindow() " );
		LayoutInflater layoutInflater 
		= ((Activity) activity).getLayoutInflater(); 
		View popupWindow_view = layoutInflater.inflate(R.layout.pop, null,
				false);
		
		popupWindow = new PopupWindow(popupWindow_view);
		// 设置popupWindow的宽高
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置popupWindow出现和消失的动画
		popupWindow.setAnimationStyle(R.anim.popup_enter);
		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The null and isShowing check makes a touch after dismissal do nothing.
				if(popupWindow != null && popupWindow.isShowing()) 
				{
					popupWindow.dismiss();
					popupWindow = null;
					// Undoes the onPause called in AppActivity.onKeyDown.
					AppActivity.activity.onResume();
				}
				return false;
			}
		});
		
		ImageButton open = (ImageButton) popupWindow_view
				.findViewById(R.id.open);
		ImageButton close = (ImageButton) popupWindow_view
				.findViewById(R.id.close);
	
		
		open.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{	
				Log.v("BBBBBBB", "打开操作 " );
				// Unlike the touch handler, this path does not call onResume.
				AppActivity.JavaPay(8,0);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Log.v("BBBBBBB", "关闭操作 " );
				// -1 makes AppActivity show its quit dialog, since the back key that built this
				// popup set isOut.
				AppActivity.JavaPay(-1,0);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	
	}

	private static void getPopupWindow() 
	{

		Log.v("BBBBBBB", "getPopupWindow()  " );

		// A popup still showing is closed instead of rebuilt, so successive constructor calls
		// alternate between opening and closing; this branch does not call onResume.
		if (popupWindow != null) 
		{
			popupWindow.dismiss();
			popupWindow = null;
		} 
		else 
		{
			Log.v("BBBBBBB", "getPopupWindow()  popupWindow==null");
			m_ShowLayer.initPopuptWindow();

		}
	}

	
}
