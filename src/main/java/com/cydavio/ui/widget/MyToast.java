/*
 * Gives one shared Toast instance, created lazily with double-checked locking.
 */
package com.cydavio.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义Toast
 * 
 */
public class MyToast  extends Toast {
	//单例模式，全局就这一个Toast
	private static  MyToast mInstance;
	@SuppressWarnings("unused")
	private Context  ctx;
	
	private MyToast(Context context) {
		super(context);
		ctx=context;
	}
	
	/**
	 * Only the first call's context is used to build the Toast; contexts passed on later calls are
	 * ignored.
	 */
	public static MyToast getInstance(Context ctx){
		if(mInstance==null){
			synchronized (MyToast.class) {
				if(mInstance==null)
					mInstance=new MyToast(ctx);	
				
			}
		}
		return mInstance;
	}

}
