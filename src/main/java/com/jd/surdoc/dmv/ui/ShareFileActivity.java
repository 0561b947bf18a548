/*
 * Receives files shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE. It turns each
 * shared URI into a file URI string and drops files that are missing, are not regular files, or
 * sit inside the app's own data directory. Accepted paths go to LocalFileListActivity with a
 * share-upload flag. When the user does not stay signed in, the prepared intent is stored in
 * ServiceContainer, a single share in slot 1 and a multiple share in slot 2 with the other slot
 * cleared, the share flag is set, and quick signup (on first start) or login is opened in its
 * place.
 */
package com.jd.surdoc.dmv.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jd.surdoc.R;
import com.jd.surdoc.login.ui.LoginActivity;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.signup.QuickSignupActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

public class ShareFileActivity extends Activity {
	
	/**
	 * Holds the EXTRA_STREAM value as a string, either a content URI or a file URI.
	 */
	private String str_content ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both flags are read up front: stay decides between starting the list activity at once
		// and deferring it behind login, and firstStart decides which sign-in screen opens.
		boolean stay = ServiceContainer.getInstance().getAppStateService().isStaySignIn(this);
		boolean firstStart = ServiceContainer.getInstance().getAppStateService().isFirstStart(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
	    // An intent with no extras or no stream gets the error toast and finishes.
	    if(bundle!=null && bundle.get(Intent.EXTRA_STREAM)!=null){
	    	 	str_content = bundle.get(Intent.EXTRA_STREAM).toString(); 
		    	if(intent.getAction().equals(Intent.ACTION_SEND)){
		    	
		    		// The single file is validated by checkFileExist before its path is resolved,
		    		// so the content branch below relies on that check having found a row with a
		    		// path.
		    		if(checkFileExist(str_content)){
				    	Uri uri = Uri.parse(str_content);
						if( uri.getScheme().toString().compareTo("content") == 0 ){ 
							String[] proj = { MediaStore.Images.Media.DATA };
					        Cursor cursor = managedQuery( uri,proj, null, null, null );
					        cursor.moveToFirst(); 
					        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					       String filePath =  cursor.getString(column_index);
					       cursor.close();
					       File file  =   new File(filePath);
					       // The resolved file is checked again against the app data directory
					       // before it is forwarded.
					       if(isInAppDataDir(file)){
					    	   Toast.makeText(ShareFileActivity.this, getString(R.string.error_message_share_third_file), 5000).show();
					    	   finish();
					    	   return;
					       }
					       // File.toURI percent-encodes the path, so /sdcard/a b.jpg becomes
					       // file:/sdcard/a%20b.jpg, the same escaped form the other branch
					       // produces.
					       String content = file.toURI().toString();
					       Intent i = new Intent(ShareFileActivity.this,LocalFileListActivity.class);  
					       i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					       // LocalFileListActivity receives the share flag and the path under
					       // these two keys.
					       i.putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", true); 
					       i.putExtra("str_share_path", content); 
					       if(stay){
					    	   startActivity(i);
					       }else{
					    		// The single share goes in slot 1 and slot 2 is cleared, so only
					    		// this share is pending when sign-in opens.
					    		ServiceContainer.getInstance().getAppStateService().setShareFlag(this, true);
								ServiceContainer.getInstance().setIntent_share_2(null);
								ServiceContainer.getInstance().setIntent_share_1(i);
	 							if(firstStart)
	 								gotoQuickSignupView();
	 							else
	 								gotoLoginView();
								
					      }
							
						}else{	
							// Any URI that is not a content URI is forwarded with its spaces escaped,
							// as checkFileExist has already checked it.
							Intent i = new Intent(ShareFileActivity.this,LocalFileListActivity.class);  
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    i.putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", true); 
							i.putExtra("str_share_path", str_content.replaceAll(" ", "%20")); 
							if(stay){
								 startActivity(i);
							}else{
								 ServiceContainer.getInstance().setIntent_share_1(i);
								 ServiceContainer.getInstance().setIntent_share_2(null);
								 ServiceContainer.getInstance().getAppStateService().setShareFlag(this, true);
								 if(firstStart)
			 							gotoQuickSignupView();
			 						else
			 							gotoLoginView();
							}
								
						 }
					      
					    // Reached after both the content branch and the file branch forward the
					    // share or defer it.
					    finish();
		    		}else{
						Toast.makeText(ShareFileActivity.this, getString(R.string.error_message_share_third_file), 5000).show();
						finish();
		    		}
		        }else if(intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)){
		        	ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		        	// The extra is a one-element list whose only element is the ArrayList of path
		        	// strings.
		        	ArrayList instance = new ArrayList();
		        	ArrayList <String> imagePaths = new ArrayList<String>();
		        	File  file;
		        	URI uri2;
		        	String filePath;
		        	// Missing files, non-regular files, files in app data and content URIs with no
		        	// row or no path are skipped silently.
		        	for(Uri u : imageUris)
		        	{
		        		if( u.getScheme().toString().compareTo("content") == 0 ){ 
		        			String[] proj = { MediaStore.Images.Media.DATA };
		        			Cursor cursor = managedQuery( u,proj, null, null, null );
		        			if (cursor!=null && cursor.moveToFirst()) {
		        				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		        				filePath = column_index < 0 ? null : cursor.getString(column_index);
		        				cursor.close();
		        				if(filePath == null){
		        					continue;
		        				}
		        				file  =   new File(filePath);
		        				if(!file.exists() || !file.isFile() || isInAppDataDir(file)){
		        					continue;
		        				}
		        				uri2 = file.toURI();
		        				imagePaths.add(uri2.toString());
		        			}
		        		}else{
		        			// URI.create and new File(URI) throw for a string that is not a valid
		        			// absolute hierarchical file URI, and nothing here catches that.
		        			uri2 = URI.create(u.toString().replaceAll(" ", "%20"));
		        			file = new File(uri2);
		        			if(!file.exists() || !file.isFile() || isInAppDataDir(file)){
		        				continue;
		        			}
		        			imagePaths.add(uri2.toString());
		        		}       		
						
		        	}
		        	// When every URI was skipped, the user sees the same error toast as a failed
		        	// single share.
		        	if(imagePaths.size() == 0){
		        		Toast.makeText(ShareFileActivity.this, getString(R.string.error_message_share_third_file), 5000).show();
						finish();
		        	}
		        	else
		        	{ 
		        		instance.add(imagePaths);
			        	Intent i = new Intent(ShareFileActivity.this,LocalFileListActivity.class);  
					    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		i.putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", true); 
			        	i.putExtra("isMultiple", true);
						i.putParcelableArrayListExtra("str_share_path", instance); 
						if(stay){
							 startActivity(i);
						}else{
							// The multiple share goes in slot 2 and slot 1 is cleared, the mirror
							// of the single-share case.
							ServiceContainer.getInstance().setIntent_share_2(i);
							ServiceContainer.getInstance().setIntent_share_1(null);
							ServiceContainer.getInstance().getAppStateService().setShareFlag(this, true);
							 if(firstStart)
		 							gotoQuickSignupView();
		 						else
		 							gotoLoginView();
						}
				        finish(); 
		        	}
		    	}	
		       
	    }
	     else
	     {
		    	Toast.makeText(ShareFileActivity.this, getString(R.string.error_message_share_third_file), 5000).show();
		    	finish();
	     }
	 }
		
		
	
	
	/**
	 * Opens quick signup in a new task, clearing activities above it, and finishes. The pending
	 * share stays in the ServiceContainer slots that the caller filled.
	 */
	private void gotoQuickSignupView(){
		Intent i = new Intent(ShareFileActivity.this, QuickSignupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
	/**
	 * Same as gotoQuickSignupView but opens the login screen.
	 */
	private void gotoLoginView(){
		Intent i = new Intent(ShareFileActivity.this, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	    finish();
	}
	
	
	/**
	 * Returns true only for an existing regular file outside the app data directory. A content URI
	 * with no row or no path, or an exception while building the File, gives false.
	 */
	private boolean checkFileExist(final String str_content){
		URI  uri2 ;
		boolean flag = false;
		Uri uri = Uri.parse(str_content);
		if( uri.getScheme().toString().compareTo("content") == 0 ){ 
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery( uri,proj, null, null, null );
			// A null cursor or an empty result leaves flag false, and a non-null cursor is still
			// closed.
			if (cursor!=null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String filePath = column_index < 0 ? null : cursor.getString(column_index);
				cursor.close();
				// When the DATA column is missing or null, filePath is null and new File(null)
				// throws NullPointerException, which is caught with flag left false.
				try{
					File file  =   new File(filePath);
					if(file.exists() && file.isFile() && !isInAppDataDir(file)){
						flag = true;
					}else{
						flag = false;
					}
				}catch(Exception e){
					
				}
			}else if (cursor != null){
				cursor.close();
			}
		}else{
			try{	
				// Spaces are escaped as in the multiple share; another illegal character is refused.
				uri2 = URI.create(str_content.replaceAll(" ", "%20"));
				File file  =   new File(uri2);
				if(file.exists() && file.isFile() && !isInAppDataDir(file)){
					flag = true;
				}else{
					flag = false;
				}
			}catch(Exception e){
				
			}
		}
		return flag ;
	}
	
	/**
	 * Compares canonical paths, so symlinks and ".." segments resolve before the check. With a
	 * data dir of /d/app, /d/app/files/x is inside, but /d/app2/x is not, because the separator is
	 * added before the prefix test. If either path cannot be resolved, the method returns true, so
	 * the file is treated as inside and refused.
	 */
	private boolean isInAppDataDir(File file){
		try{
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		}catch(IOException e){
			return true;
		}
	}
	
	
	
	

}
