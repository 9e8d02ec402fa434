/*
 * Builds and immediately shows a light-themed dialog that offers four lock durations, then reports
 * the chosen one to the caller's Handler. The constructor calls the no-argument initView, which
 * creates the AlertDialog, inflates the item layout and passes it to initView(View). That method
 * wires the four PopLinear items to this listener and marks the preselected one. A click
 * highlights the chosen item, sends a message carrying its minute tag, and cancels the dialog 250
 * ms later through the same Handler.
 */
package com.dalrira.healthguard.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.view.PopLinear;

import java.util.ArrayList;
import java.util.List;

public class SleepLockVDialog implements  android.view.View.OnClickListener{

	private static final String TAG = "SleepLockVDialog";
	public static final int DRAG_IMG_SHOW = 1;
	public static final int DRAG_IMG_NOT_SHOW = 0;
	private AlertDialog mAlertDialog;
	private final Context mContext;
	private final Handler mHandler ;
	private PopLinear mFifteenItem;
	private PopLinear mThirtyItem;
	private PopLinear mFortyfiveItem;
	private PopLinear mSixtyItem;
    /**
     * Holds the four items in display order so selection can be updated in one loop; the list is
     * raw, so each read is cast back to PopLinear.
     */
    private final List mViewList;
	/**
	 * Compared against item tags, not array positions, so only 15, 30, 45 or 60 makes an item
	 * start selected.
	 */
	private final int mLockTimeIndex;
	
	/**
	 * Label resources, matched by position to the minute tags below.
	 */
	public final int[] SLEEPING_SETTING_LOCK_TIME_ARRAY = {
		    R.string.remind_mode_time_0,
		    R.string.remind_mode_time_1,
		    R.string.remind_mode_time_2,
		    R.string.remind_mode_time_3,
           };
	/**
	 * Minute values stored as each item's tag and sent back on click; entry i pairs with label i.
	 */
	public final int[] SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY = {
			 15,
			 30,
			 45,
	         60,
	     }; 
	 
    /**
     * Constructing the object is enough to show the dialog; there is no separate show call.
     */
    public SleepLockVDialog(Context context,Handler handler,int index){
    	mContext = context;
    	mHandler = handler;
    	mLockTimeIndex = index;
        mViewList = new ArrayList();
    	initView();
    }
 

	private void initView(View view) {
		// Cleared first so a repeated call does not leave items from an earlier layout in the
		// list.
		mViewList.clear();
		//init fifteenmin item
		mFifteenItem = (PopLinear) view.findViewById(R.id.fifteen_item);
		mFifteenItem.setOnClickListener(this);
		mFifteenItem.setTag(SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY[0]);
		mFifteenItem.setItemName(SLEEPING_SETTING_LOCK_TIME_ARRAY[0]);
		mViewList.add(mFifteenItem);

		//init thirtymin item
		mThirtyItem = (PopLinear) view.findViewById(R.id.thirty_item);
		mThirtyItem.setOnClickListener(this);
		mThirtyItem.setTag(SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY[1]);
		mThirtyItem.setItemName(SLEEPING_SETTING_LOCK_TIME_ARRAY[1]);
		mViewList.add(mThirtyItem);

		//init fortyfivemin item
		mFortyfiveItem = (PopLinear) view.findViewById(R.id.fortyfive_item);
		mFortyfiveItem.setOnClickListener(this);
		mFortyfiveItem.setTag(SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY[2]);
		mFortyfiveItem.setItemName(SLEEPING_SETTING_LOCK_TIME_ARRAY[2]);
		mViewList.add(mFortyfiveItem);

		//init sixtymin item
		mSixtyItem = (PopLinear) view.findViewById(R.id.sixty_item);
		mSixtyItem.setOnClickListener(this);
		mSixtyItem.setTag(SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY[3]);
		mSixtyItem.setItemName(SLEEPING_SETTING_LOCK_TIME_ARRAY[3]);
		mViewList.add(mSixtyItem);
		
		for(int i = 0 ; i < mViewList.size() ; i++){
			  PopLinear popline = (PopLinear) mViewList.get(i);
			Log.d(TAG," mLockTimeIndex="+mLockTimeIndex+","+"(Integer)popline.getTag()="+(Integer)popline.getTag());
			// The tag is unboxed to int for the comparison; e.g. a value of 30 selects only the
			// thirty-minute item and clears the other three.
			if(mLockTimeIndex == (Integer)popline.getTag()){
				popline.setItemChoice(true);
			}else{
				popline.setItemChoice(false);
			} 
			}
		}
		
	private void setChoiceFunc(View view) {
		// send the chosen lock time to the handler
		int name = (Integer) view.getTag();
		Log.d(TAG," item name is ="+name);
		Message msg = Message.obtain();
		// what = 2 is the code the receiving Handler must check; obj carries the boxed minutes.
		msg.what = 2;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Exactly one listed item ends up chosen, because every other one is explicitly cleared.
	 */
	private void setModeChoiceItem(View view) {
		for(int i=0;i<mViewList.size();i++){
			PopLinear popLinear = (PopLinear) mViewList.get(i);
			if(popLinear.equals(view)){
				((PopLinear) view).setItemChoice(true);
			}else{
				popLinear.setItemChoice(false);
			}
		}
	} 


public void cancel() {
	  if (mAlertDialog != null) {
	      mAlertDialog.cancel();
	  }
	}
    
     
	       
	void initView()
	{
		// The dialog is created before its content view exists; the inflated view is attached
		// later with setView.
		mAlertDialog = new AlertDialog.Builder(mContext,
	              AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
	              .setTitle(R.string.remind_mode_lock_time)
	              .setNegativeButton(R.string.cancel,
	                      new DialogInterface.OnClickListener(){
	         @Override
	         public void onClick(DialogInterface dialog, int which){
	             dialog.dismiss();
	         }
	              
	          })
	          .setPositiveButton(null, null)
	          .create();
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogView = inflater.inflate(
	              R.layout.sleep_locktime_dialog_view,null);
		   
		// Items are populated and preselected before the view is attached and before show is
		// called.
		initView(dialogView);
	
		mAlertDialog.setView(dialogView);
		mAlertDialog.setCancelable(true);
	    mAlertDialog.setCanceledOnTouchOutside(true);
	    mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
	 
	        @Override
	        public void onDismiss(DialogInterface dialog){
	        }
	        
	    });
	    mAlertDialog.show();
	   
	}

	@Override
	public void onClick(View view) {
		setModeChoiceItem(view);
		setChoiceFunc(view);
       
        // Cancel is deferred 250 ms on the caller's Handler, so the highlight set above stays
        // visible briefly before the dialog closes.
        mHandler.postDelayed(new Runnable(){
           public void run(){
               cancel();
              
           }
          }, 250);
	}
	
}
