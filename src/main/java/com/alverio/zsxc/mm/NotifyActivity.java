/*
 * Cocos2d-x activity whose only code is a static main that logs one line.
 */
package com.alverio.zsxc.mm;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NotifyActivity extends Cocos2dxActivity {
	
	public static void main(String[] args)
	{
		Log.v("MMDebug", "NotifyActivity:...");
		
		
	}

}
