/*
 * Hosts the Cocos2d-x game and routes in-game purchases through the SMS purchase SDK. A pay
 * request enters through the static JavaPay. Type -1 goes to the quit dialog, and any other type
 * is posted to myHandler, which maps it to an order code and calls smsOrder. onBillingFinish then
 * reports success or failure to native code through payBack on the GL thread. The static activity
 * and purchase fields are set in onCreate, so onCreate must run before JavaPay or ShowLayer use
 * them. The back key sets isOut and toggles a ShowLayer popup, and isOut decides whether onExit
 * shows the quit dialog.
 */
package com.alverio.zsxc.mm;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.daldenix.pop.ShowLayer;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity implements
		OnSMSPurchaseListener 
{
	
	/**
	 * Null until onCreate runs; JavaPay and ShowLayer reach the live activity only through this
	 * field.
	 */
	public static AppActivity activity;
	/**
	 * Keeps its last value when handleMessage gets a type outside 1 to 9, so such a type orders
	 * the previous code again, or the empty string if nothing was ordered yet.
	 */
	private String mVacCode = "";//记录指令
	/**
	 * Created in initMM on the main thread, so every message, and with it every smsOrder call,
	 * runs on the main looper.
	 */
	public Handler myHandler = null;
	
	static final String DBG_TAG = "MMDebug";
	// MM网站申请的AppId
	private static final String APPID = "YOUR_MM_APP_ID";
	// MM网站申请的AppKey
	private static final String APPKEY = "YOUR_MM_APP_KEY";
	public static SMSPurchase purchase;
	/**
	 * Written by handleMessage before each order and read by payBack, so a billing result is
	 * reported with the type of the most recent order.
	 */
	private int payType = 0;
	/**
	 * Set by the back key. onExit shows the quit dialog only while this is true, and cancelling the
	 * dialog clears it.
	 */
	private Boolean isOut = false;
	
	static {
		// Loaded when the class initializes, ahead of any call to the native jniPayBack.
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		this.initMM();
	}
	/**
	 * Public so that ShowLayer can undo the onPause called in onKeyDown.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		// The chooser arguments below are red 5, green 6, blue 5, alpha 0, depth 16 and stencil 8
		// bits, in GLSurfaceView's order.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// request a stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	
	
	/**
	 * Builds the handler first, then fetches the SDK instance, sets the app info and calls smsInit
	 * with this activity as both context and listener. Each SDK step catches its own exception, so
	 * a failing setAppInfo still lets smsInit run.
	 */
	private void initMM()
	{	
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// For example, jniPay(3, g) posts arg1 3, which selects the third code below
				// before ordering; the result comes back to onBillingFinish.
				payType = msg.arg1;
				switch(payType){
					case 1:
						mVacCode = "30000883417410";
						break;
					case 2:
						mVacCode = "30000883417411";
						break;
					case 3:
						mVacCode = "30000883417412";
						break;
					case 4:
						mVacCode = "30000883417413";
						break;
					case 5:
						mVacCode = "30000883417414";
						break;
					case 6:
						mVacCode = "30000883417415";
						break;
					case 7:
						mVacCode = "30000883417416";
						break;
					case 8:
						mVacCode = "30000883417417";
						break;
					case 9:
						mVacCode = "30000883417409";
						break;
				}
				// 购买商品
				try {
					Log.v(DBG_TAG, "handleMessage()" + mVacCode);
					purchase.smsOrder(AppActivity.this, mVacCode, AppActivity.this);
				} catch (Exception e) {
					Log.e(DBG_TAG, "smsOrder:" + e.getMessage());
				}
			}
		};
		
		// 获得短信计费对象
		purchase = SMSPurchase.getInstance();
		
		// 设置应用程序的信息
		try {
			Log.v(DBG_TAG, "purchase.setAppInfo(" + APPID + ",...).");
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 设置短信计费监听器
		try {
			Log.v(DBG_TAG, "purchase.init(" + this + "," + this + ").");
			purchase.smsInit(AppActivity.this, AppActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Thread mThread;
	/**
	 * Starts at most one thread per activity instance; once mThread is set, later calls return at
	 * once.
	 */
	protected void httpJiHuo() {
		if (mThread == null) {
			mThread = new Thread(runnable);
			mThread.start();
		}
	}
	
	Runnable runnable = new Runnable() {
		public void run() {
		}
	};
	

	/**
	 * Type -1 reaches onExit, which shows the dialog only while isOut is set, so outside the
	 * back-key flow it has no visible effect. gameID is only logged.
	 */
	public static void JavaPay(final int m_payType,final int gameID){
		Log.v(DBG_TAG, "JavaPay("+m_payType+","+gameID+")");
		if(m_payType==-1){
			AppActivity.activity.onExit();
		}else{
			AppActivity.activity.jniPay(m_payType,gameID);
		}
	}
	/**
	 * Posting rather than ordering directly moves smsOrder onto myHandler's thread, whatever
	 * thread JavaPay was called from; handleMessage reads only arg1.
	 */
	protected void jniPay(final int payType,int gameID){		
		Message msg= new Message();
		msg.what = 1;
		msg.arg1 = payType;
		Log.v(DBG_TAG, "jniPay(payType,gameID)"+payType+","+gameID);
		activity.myHandler.sendMessage(msg);
	}
	
	
	public static native void jniPayBack(int payType,int paySucc);
	
	/**
	 * Takes payType from the field, not from a parameter, so the result is paired with the last
	 * order handleMessage started.
	 */
	public void payBack(int paySucc){
		Log.v(DBG_TAG, "payBack(paySucc)"+paySucc);
    	    this.jniPayBack(payType,paySucc);
	}
	
	/**
	 * Ends the activity and the process when the running package name differs from packName; equal
	 * names only log.
	 */
	protected void checkName(String packName){
		Log.v(DBG_TAG, "LOG IN CHECKNAME");
    	String name=AppActivity.activity.getPackageName();
    	Log.v(DBG_TAG,"name = "+name);
    	Log.v(DBG_TAG,"packName = "+packName);

    	if(false==name.equals(packName)){
    		AppActivity.activity.finish();
        	Log.v(DBG_TAG, "异常包名！");
    		System.exit(0);
    	}
    }
	
	@Override
	public void onInitFinish(int code) {

	}

	@Override
	public void onBillingFinish(int code, HashMap orderInfo) {
		Log.d("mmmmmmm", "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		if (code == 1001) {
			if (orderInfo != null) {
				// 计费成功，用户可直接获得通过应用获得收益
				String payCode = (String) orderInfo.get("Paycode");
				if (payCode != null && payCode.trim().length() != 0) {
					result += ",Paycode:" + payCode;
				}
				String tradeID = (String) orderInfo.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += ",tradeid:" + tradeID;
				}
				// queueEvent runs payBack on the GL render thread instead of the thread delivering
				// this callback.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {
						payBack(1);
					}
				});
				onExit();
				return;
			}
		} else {
			// 用户没有获得应用所提供的收益，有可能是计费过程中取消了，也有可能是支付失败，详细原因可从code的结果中看出，具体见SMSPurchase.getReason(int
			// resultCode).
			result = "订购结果：" + SMSPurchase.getReason(code);
		}
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				payBack(0);
			}
		});
		onExit();
		
		// Printed only on this path, because the success branch returns before reaching it.
		System.out.println(result);
	}

	public void onQueryFinish(int code, HashMap orderInfo) {

	}

	public void onUnsubscribeFinish(int code) {

	}

	public void onBeforeApply() {

	}

	public void onAfterApply() {

	}

	public void onBeforeDownload() {

	}

	public void onAfterDownload() {

	}

	// 退出弹出框
	private void onExit(){
		// Both the cancel button and a back-key or outside-touch cancel resume the activity and
		// clear isOut, so a later billing result does not reopen the dialog.
		if(isOut){
		Log.v(DBG_TAG, "退出游戏");
		AlertDialog alertDialog = new AlertDialog.Builder(this) 
		.setTitle("确定退出吗？")  
		.setIcon(android.R.drawable.ic_dialog_info)  
		.setPositiveButton(
				"确定",  
		        new DialogInterface.OnClickListener() {  
		  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {
				    	AppActivity.this.finish();
				    	System.exit(0);
		            }  
		        })  
		.setNegativeButton(
				"取消",  
		        new DialogInterface.OnClickListener() {  
		  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {
		            	AppActivity.this.onResume();
		    	    	isOut = false;
		            }  
		        })  
		.setOnCancelListener(
		        new DialogInterface.OnCancelListener() {  
		  
		            @Override  
		            public void onCancel(DialogInterface dialog) {
		            	// Back key or a touch outside: the same as the cancel button.
		            	AppActivity.this.onResume();
		    	    	isOut = false;
		            }  
		        })  
		.show();
		
		}
		
	}
	
	/**
	 * Only ACTION_DOWN of the back key opens the popup, other back actions return false, and every
	 * other key goes to the superclass. A back press while the popup is up makes ShowLayer close
	 * it, and onPause runs again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean flag = true; 
		    //当用户按下返回键时弹出退出浮层并消费掉该事件   
		if(KeyEvent.KEYCODE_BACK == keyCode) { 		   
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				isOut = true;
				new ShowLayer(AppActivity.activity);
				this.onPause();
			} else {
				flag = false;
			}
		}else{	
			flag =  super.onKeyDown(keyCode, event);
		}
		return flag;  
		  
	}  
	
	
	//通知栏模块
	private void jinNotify(){
		// Notify runs off the UI thread; any exception it throws is printed and the thread ends.
		Thread th = new Thread(){
			public void run() {
				try {
					AppActivity.activity.Notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		th.start();
		
	}
	private void Notify(){
		long when = System.currentTimeMillis();
		Log.v("MMDebug", "System.currentTimeMillis():"+when);

		NotificationManager mNotificationManager =
			(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		
	    int icon = R.drawable.icon;
	    
	    String contentTitle = "功夫熊猫通知您：";
	    String contentText = "海量礼包，快来领取吧！@%￥￥￥￥";
	    
	    Intent notificationIntent = new Intent(activity, AppActivity.class);
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    notificationIntent.putExtra("content", contentText);  // 设置启动intent需要传递的参数
	    notificationIntent.putExtra("title", contentTitle);  // 设置启动intent需要传递的参数
	    // With FLAG_UPDATE_CURRENT and request code 0, a later call replaces the extras of the
	    // existing pending intent.
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 

	    Notification notification = new Notification(icon, contentTitle, when);
	    notification.tickerText = "开始登陆系统- -!.....";
	    notification.defaults |= Notification.DEFAULT_SOUND;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
		
	    notification.setLatestEventInfo(activity, contentTitle, contentText, contentIntent);
	    // A fixed id means each call replaces the same notification rather than adding another.
	    final int MSG_ID = 10;
	    mNotificationManager.notify(MSG_ID, notification);
		
	}
}
