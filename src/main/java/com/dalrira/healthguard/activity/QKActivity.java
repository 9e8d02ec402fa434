/*
 * Gives swipe-back activities a custom title bar in place of the platform action bar. onCreate
 * first lays content out under the system bars, then hides the platform bar and inflates the
 * custom bar. The custom bar gets a status-bar-height strip, a title, a back button, tab, guide
 * and right-button views, and is inserted into the decor view. Content is padded down by
 * screen_margin_top so that it starts below the bar.
 */
package com.dalrira.healthguard.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.android.widget.QkSwipeBackBaseActivity;
import com.dalrira.healthguard.R;

public class QKActivity extends QkSwipeBackBaseActivity {

    private LinearLayout rightButtonLayout;
    private ImageView rightButtonIcon;
    private TextView rightButtonText;
    private View actionBarView;
    private FrameLayout contentLayout;
    private TextView titleView;
    private ImageView backButton;
    private LinearLayout tabBarLayout;
    private TextView guidTextView1;
    private TextView guidTextView2;
    private LinearLayout statusBarLayout;
    
    /**
     * Does nothing past hiding the platform bar if the content frame or the inflated layout is
     * missing.
     */
    private void initCustomActionBar() {
		final ActionBar bar = getActionBar();
		if (bar != null) {
			bar.hide();
		}

		contentLayout = (FrameLayout) getWindow().getDecorView().
				findViewById(android.R.id.content);
		if (contentLayout != null) {
			actionBarView = this.getLayoutInflater().inflate(R.layout.qk_actionbar, null);
			if (actionBarView != null) {
				RelativeLayout.LayoutParams lp;
				statusBarLayout = (LinearLayout) actionBarView.findViewById(R.id.status_bar_layout);
				// Because of setFullScreenLayout, the bar extends under the status bar, and this
				// strip reserves that height.
				lp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
				statusBarLayout.setLayoutParams(lp);
				// title text view
				titleView = (TextView) actionBarView.findViewById(R.id.topbar_title);
				// left back button
				backButton = (ImageView) actionBarView.findViewById(R.id.topbar_back);	
				// tab bar layout
				tabBarLayout = (LinearLayout) actionBarView.findViewById(R.id.tabbar);
				// textview guide
				guidTextView1 = (TextView) actionBarView.findViewById(R.id.tv_guid1);
				guidTextView2 = (TextView) actionBarView.findViewById(R.id.tv_guid2);
				
				rightButtonLayout = (LinearLayout) actionBarView.findViewById(R.id.topbar_rightbuttonlayout);
				rightButtonIcon = (ImageView) actionBarView.findViewById(R.id.topbar_rightbuttonIcon);
				rightButtonText = (TextView) actionBarView.findViewById(R.id.topbar_rightbuttontext);

				titleView.setText(getTitle());

				backButton.setOnClickListener(new QKActivityBackClickListener(this));

				// Unspecified width and height specs let the detached view report its natural
				// height, which then becomes the fixed height of its layout params.
				int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				actionBarView.measure(wSpec, hSpec);
				
				int measuredHeight = actionBarView.getMeasuredHeight();

                lp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight);			
				actionBarView.setLayoutParams(lp);
				
			    View decorView = getWindow().getDecorView();  
		        // The bar is added as child index 1 of the decor view, so it sits above the
		        // content frame instead of inside it.
		        if (decorView != null) {
		        	((ViewGroup) decorView).addView(actionBarView, 1);
		        }
		        
		        contentLayout.setPadding(0,(int) getResources().getDimension(R.dimen.screen_margin_top),0,0);
		        
		        
			}
		}
	}
    
    // 使contentView布局全屏
    public static void setFullScreenLayout(Activity activity) {
        int flag = 0;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(flag);

    }
    
    /**
     * Uses the top of the window's visible display frame as the status bar height.
     */
    public static int getStatusBarHeight(Activity activity) {

        Rect outRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int top = outRect.top;
        // When the frame top is 0, the height is read by reflection from the framework dimension
        // status_bar_height. Any of the caught exceptions leaves the result at 0.
        if(top == 0){
            // fall back to the framework's status_bar_height dimension
            int statusBarHeight = 0;
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int dimenId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(dimenId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return statusBarHeight;
        }
        return top;
    }
    
    /**
     * Has no effect until initCustomActionBar has found the title view.
     */
    public void setTitleResource(int resId){
		if (titleView != null) {
			titleView.setText(resId);
		}
      }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The layout flags are set before the custom bar is built, so the bar and its status strip
	    // are laid out under the status bar.
	    setFullScreenLayout(this);
	    initCustomActionBar();
	    setSwipeBackEnableOnCreate(true);
	}

}
