/*
 * Process-wide singleton holding two integer IDs, one for a capture activity and one for a capture
 * dialog, each -1 until set. getInstace is synchronized so concurrent first calls share one
 * instance.
 */
package com.sun.studios.model;

public class Globals {
	private static Globals instance = null;
	private int mCaptureDialogID = -1;
	private int mCaptureActivityId = -1;
	
	private Globals()
	{
	}
	 public static synchronized Globals getInstace(){
	       if(instance == null){
	    	   instance = new Globals();
	       }
	       
	       return instance;
	   }

	 public void setCaptureActivityId(int Id)
	 {
		 mCaptureActivityId = Id;		 
	 }
	 
	 public int getCaptureActivityId()
	 {
		 return mCaptureActivityId;
	 }
	 
	 public void setCaptureDialogId(int Id)
	 {
		 mCaptureDialogID = Id;		 
	 }
	 
	 public int getCaptureDialogId()
	 {
		 return mCaptureDialogID;
	 }
}
