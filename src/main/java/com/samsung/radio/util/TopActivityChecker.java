package com.samsung.radio.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.List;

/**
 * TopActivity 를 체크
 */
public class TopActivityChecker {

	/** TAG */
	private static final String TAG = TopActivityChecker.class.getSimpleName();
	
    /**
     * 앱 패키지의 Activity 가 TOP 인지 체크하는 함수
     * @param context Context 정보
     * @return 앱 패키지의 Activity 가 top 이면 true, 아니면 false
     */
    public static boolean isActivityOnTop(final Context context) {
        
    	// The check needs the screen to be unlocked, and the running task at the front must belong
    	// to this app's package.
    	boolean isTop = false;
    	
        if (context == null) {
        	Logger.error(TAG, "isUiOnTop", "context is null! so can't check ui is on top");
        	return false;
        }
        
        // While the keyguard restricts input, the app never counts as on top, even if its activity
        // is at the front of the task stack.
        KeyguardManager myKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        
        if( myKeyguardManager.inKeyguardRestrictedInputMode() ) {
            // it is locked
        	isTop = false;
        } else {
            // it is not locked
        	isTop = true;
        }
        
        if (isTop) {

        	List<ActivityManager.RunningTaskInfo> listOfTasks;
        	ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        	// activity list 구함
        	listOfTasks = mActivityManager.getRunningTasks(1);

        	ActivityManager.RunningTaskInfo taskInfo = null;
        	if(listOfTasks != null) {
                try {
                	taskInfo = listOfTasks.get(0);
                	
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        	
            // This uses contains, not equals. Any package name that includes this app's package
            // name as a substring also passes.
            if ((taskInfo != null) && (taskInfo.topActivity != null)
					&& taskInfo.topActivity.getPackageName().contains(context.getPackageName())) {
            	isTop = true;
            } else {
            	isTop = false;
            }

        }

        return isTop;

    }
    
    /**
     * 주어진 context 의 Activity 가 TOP 인지 체크하는 함수
     * @param context Context 정보
     * @return Activity 가 top 이면 true, 아니면 false
     */
    public static boolean isAppOnTop(final Context context) {
        
    	boolean isTop = false;
    	
        if (context == null) {
        	Logger.error(TAG, "isUiOnTop", "context is null! so can't check ui is on top");
        	return false;
        }
        
        KeyguardManager myKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        
        if( myKeyguardManager.inKeyguardRestrictedInputMode() ) {
            // it is locked
        	isTop = false;
        } else {
            // it is not locked
        	isTop = true;
        }
        
        if (isTop) {

        	List<ActivityManager.RunningTaskInfo> listOfTasks;
        	ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        	// activity list 구함
        	listOfTasks = mActivityManager.getRunningTasks(1);

        	ActivityManager.RunningTaskInfo taskInfo = null;
        	if(listOfTasks != null) {
                try {
                	taskInfo = listOfTasks.get(0);
                	
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        	
            // This adds a check to isActivityOnTop: the front activity's class name must match the
            // class of the given context. The context therefore has to be the Activity itself, not
            // the application context.
            if ((taskInfo != null) && (taskInfo.topActivity != null)
					&& taskInfo.topActivity.getPackageName().contains(context.getPackageName())
					&& context.getClass().getName().equals(taskInfo.topActivity.getClassName())) {
            	isTop = true;
            } else {
            	isTop = false;
            }

        }

        return isTop;

    }
    
}
