/*
 * Carries out commands that a web page sends as JSON strings: opening mail, SMS, dialer, browser
 * or Facebook page and group targets, sharing and inviting through FacebookManager, copying text,
 * forwarding tracking labels, and collecting photos for an issue report. A single lazily created
 * instance holds the state these calls share: the map of picked photos and the web fragment that
 * receives image data. Photos move through selectImage (keeps the fragment and launches the picker
 * under REQUEST_CODE_PICKER), then handleResult (downscales the image, passes it to the page's
 * getImageData and stores it under a key), then deleteAnh or clearImageData to prune, and getLoitn
 * to upload what is left for an issue id. Most handlers report parse or launch failures with a
 * generic "something went wrong" toast. Social actions can POST to a callback URL and, on success,
 * broadcast category "reload" on Constants.INTENT_FILTER.
 */
package com.evsavio.firstsdk.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.share.widget.GameRequestDialog;
import com.evsavio.firstsdk.Library;
import com.evsavio.firstsdk.R;
import com.evsavio.firstsdk.api.PostTask;
import com.evsavio.firstsdk.api.UploadBitmapTask;
import com.evsavio.firstsdk.component.FacebookManager;
import com.evsavio.firstsdk.component.GameConfigManager;
import com.evsavio.firstsdk.gui.MobileWebFragment;
import com.evsavio.firstsdk.utils.Constants;
import com.evsavio.firstsdk.utils.LibraryAppsFlyerUtil;
import com.evsavio.firstsdk.utils.PermissionUtils;
import com.evsavio.firstsdk.utils.Res;
import com.evsavio.firstsdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class CmdDashboard {
	private static final String TAG = "CmdDashboard";
	
	/**
	 * The one shared instance, so issuePhotos and webFragment keep their values between separate
	 * commands from the page.
	 */
	private static CmdDashboard INSTANCE;
	public static CmdDashboard getInstance() {
		if (INSTANCE == null){
			INSTANCE = new CmdDashboard();
		}
		return INSTANCE;
	}

	private CmdDashboard() {
		// private constructor to avoid instantiating this class from outside
	}

	
    /**
     * Picked photos keyed by the same index string that is handed to the page. It is null until
     * the first pick and is set back to null after getLoitn uploads the photos.
     */
    private HashMap<String,Bitmap> issuePhotos;

    
	// report issue image from webpage data
	private MobileWebFragment webFragment;
	
	/**
	 * Only requests whose code is REQUEST_CODE_PICKER are handled. That is the code selectImage
	 * uses, and selectImage must run first so that webFragment is set. A null data intent throws
	 * inside the try, so the failure is only printed.
	 */
	public void handleResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode == Constants.REQUEST_CODE_PICKER) {
			try {
				// On any decode failure this returns a blank 100x100 white bitmap instead of null,
				// so a placeholder is still sent to the page and stored.
				Bitmap bmpImage = getCompressedBitmapFromUri(data.getData());
				
				// encode image data
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes the already downscaled bitmap as full-quality JPEG, and the bytes go
                // to Base64 for the JavaScript call.
                bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] bytes = stream.toByteArray();
                String encodedBitmap = Base64.encodeToString(bytes, Base64.DEFAULT);
                
                // The key is "img" followed by the current epoch milliseconds. The page gets this
                // key and passes it back to deleteAnh to remove this photo.
                String index = "img" + Calendar.getInstance().getTimeInMillis();
				
				// Builds a call of the form getImageData('<base64>', '<key>') and runs it in the
				// stored fragment.
				String javascriptFunction = String.format("getImageData('%s', '%s');", encodedBitmap, index);
				
				webFragment.invokeJavascript(javascriptFunction);
				
				// The map is created lazily here because getLoitn resets it to null after each
				// upload.
				if(issuePhotos == null){
					issuePhotos = new HashMap<String,Bitmap>();
				}
				
				issuePhotos.put(index, bmpImage);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Reads "support_email" and opens a mailto: view for it. A missing key or no app to handle the
	 * intent lands in the catch and shows the generic toast.
	 */
	void moDanB(final Activity activity, String param)
	{
		Log.i(TAG, param+"");
    	try {
    		JSONObject obj = new JSONObject(param);
    		String email = obj.getString("support_email");
    		activity.startActivity(new Intent(
    				Intent.ACTION_VIEW, Uri.parse("mailto:"+email)
    				));
			     	
    	} catch (Exception e) {
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Reads "body" and opens an SMS composer with it prefilled through the "sms_body" extra.
	 */
	void sendTn(Activity activity, String param) 
	{
		Log.i(TAG, "sendTn:"+param);
		
		Intent in = null;
    	try {
    		JSONObject obj = new JSONObject(param);
    		String body = obj.getString("body");
    		in = new Intent(Intent.ACTION_VIEW);
		    // setType is applied to an intent that has no data URI, so the target is chosen by the
		    // MMS/SMS MIME type alone.
		    in.setType("vnd.android-dir/mms-sms");
		    in.putExtra("sms_body", body);
		    activity.startActivity(in);
			     	
    	} catch (Exception e) {
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
		
	}
	
	/**
	 * Reads "subject" and "body" and offers a chooser of apps that can send the message. The body
	 * goes through Html.fromHtml first, so HTML markup in it becomes styled text.
	 */
	void senthu(Activity activity, String param) {
		Log.i(TAG, "senthu:"+param);
		
		
		
		Intent emailIntent; 
		
    	try {
    		JSONObject obj = new JSONObject(param);
    		String subject = obj.getString("subject");
    		String body = obj.getString("body");
    		emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
    		emailIntent.setType("text/plain");
    		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
    		activity.startActivity( Intent.createChooser(emailIntent, "Choose an email client from...") );
			     	
    	} catch (Exception e) {
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}

	/**
	 * Sends an app invite. "applinkurl" and "previewimageurl" are optional and are set only when
	 * present. On success, if a "callbackUrl" was given, it is POSTed, and if that succeeds a
	 * "reload" broadcast follows.
	 */
	void moiBBFB(final Activity activity, String param)
	{
		Log.i(TAG, param+"");
    	try {
    		JSONObject obj = new JSONObject(param);
    		
    		String callbackUrl = null;
    		if (obj.has("callbackUrl"))
    		{
    			callbackUrl = obj.getString("callbackUrl");
    		}
    		
    		String appLinkUrl = null;
    		String previewImageUrl = null;
    		FacebookManager.InviteContent invite = new FacebookManager.InviteContent();
    		
    		if (obj.has("applinkurl")) {
    			appLinkUrl = obj.getString("applinkurl");
    			invite.setApplinkUrl(appLinkUrl);
    		}
			if (obj.has("previewimageurl")) {
				previewImageUrl = obj.getString("previewimageurl");
				invite.setPreviewImageUrl(previewImageUrl);
			}
			
			final String url = callbackUrl;
			
			// The callback URL is copied into the final local url so the anonymous callbacks can
			// read it.
			FacebookManager.getInstance().invite(activity, invite, new FacebookManager.InviteCallback() {
				
				@Override
				public void onSuccess(Bundle result) {
					
					// Without a callback URL a successful invite does nothing more. Cancel is
					// silent, and error shows the generic toast.
					if(!TextUtils.isEmpty(url))
					{
						PostTask task = new PostTask(activity, url, null, false, new PostTask.Callback() {
							
							@Override
							public void onSuccess(String response) {
								
								// The reload broadcast is sent whenever the callback POST
								// succeeds. Unlike the share and fan-page handlers, there is no
								// isSocial check here.
								Intent in = new Intent(Constants.INTENT_FILTER);
				        		in.putExtra("category", "reload");
								LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
								
							}
							
							@Override
							public void onFailure(Throwable e) {
								
							}
						});
						task.execute();
					}
					
				}
				
				@Override
				public void onError(Throwable error) {
					
					Toast.makeText(activity,
							Res.string(activity, R.string.something_went_wrong),
							Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onCancel() {
					
					
				}
			});
			     	
    	} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}

    /**
     * Shares a link built from the optional "url", "content_title" and "content" fields.
     * "callbackUrl" and "isSocial" control what happens after a successful share.
     */
    void libraryAppShare(final Activity activity, String param) {
		Log.i(TAG, "libraryAppShare:"+param);
		
    	try {
    		boolean isSocial = false;
    		JSONObject obj = new JSONObject(param);
    		
    		String callbackUrl = null;
    		if (obj.has("callbackUrl"))
    			callbackUrl = obj.getString("callbackUrl");
    		
    		if (obj.has("isSocial"))
    			isSocial = obj.getBoolean("isSocial");
    		
    		final String url = callbackUrl;
    		final boolean hasSocial = isSocial;
    		
    		FacebookManager.ShareContent content = new FacebookManager.ShareContent();
    		if (obj.has("url"))
    			content.setContentUrl(obj.getString("url"));
    		if (obj.has("content_title"))
    			content.setContentTitle(obj.getString("content_title"));
    		if (obj.has("content"))
    			content.setContentDescription(obj.getString("content"));
			     	
    		// Success POSTs to the callback URL if one was given. Error shows the generic toast,
    		// and cancel shows a short "Cancel" toast.
    		FacebookManager.getInstance().shareLink(activity, content, new FacebookManager.ShareCallback() {
				
				@Override
				public void onSuccess(String result) {
					
					if (!TextUtils.isEmpty(url))
					{
						PostTask task = new PostTask(activity, url, null, false, new PostTask.Callback() {
							
							@Override
							public void onSuccess(String response) {
								
								// When isSocial is true the reload broadcast is skipped even after
								// the callback POST succeeds. isSocial defaults to false when the
								// field is absent.
								if(!hasSocial){
									Intent in = new Intent(Constants.INTENT_FILTER);
									in.putExtra("category", "reload");
									LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
								}
								
							}
							
							@Override
							public void onFailure(Throwable e) {
								
							}
						});
						task.execute();
					}
				}
				
				@Override
				public void onError(Throwable error) {
					
					Toast.makeText(activity,
							Res.string(activity, R.string.something_went_wrong),
							Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onCancel() {
					Toast.makeText(activity,
							"Cancel",
							Toast.LENGTH_SHORT).show();
				}
			});
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Public JSON entry point. It extracts "url" and hands it to the Uri overload below, which has
	 * its own try.
	 */
	public void opentrinhduyes(Activity activity,String param)
	{
		Log.i(TAG, "opentrinhduyes:"+param);
		
    	try {
    		JSONObject obj = new JSONObject(param);
    		opentrinhduyes(activity,Uri.parse(obj.getString("url")));
    	} catch (Exception e) {
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Opens the Uri with ACTION_VIEW, and the system picks the handler. The page and group
	 * handlers also use it as their fallback.
	 */
	private void opentrinhduyes(Activity activity,Uri param)
	{
		Log.i(TAG, "opentrinhduyes:"+param);
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,param));
    	} catch (Exception e) {
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}

    /**
     * Opens the page given by "pageid", then POSTs the optional "callbackUrl". The POST runs
     * whether the app or the browser fallback opened the page.
     */
    public void  libraryOpenFBFanpage(final Activity activity, String param) {
		Log.i(TAG, ""+param);
		
    	try {
    		JSONObject obj = new JSONObject(param);
			String pageid = obj.getString("pageid");
			
			String callbackUrl = null;
			if(obj.has("callbackUrl"))
				callbackUrl = obj.getString("callbackUrl");
			
			boolean isSocial = false;
			if (obj.has("isSocial"))
				isSocial = obj.getBoolean("isSocial");
			
			try {
				// getPackageInfo throws when the Facebook app is not installed, which sends
				// control to the browser fallback. A failing startActivity also falls back.
				activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				
				activity.startActivity(
						new Intent(Intent.ACTION_VIEW,
								Uri.parse("fb://page/"+pageid)));
				
			} catch (Exception e) {
				// Web profile URL built from the same pageid, opened through the private
				// opentrinhduyes overload.
				opentrinhduyes(activity, Uri.parse("https://m.facebook.com/profile.php?id="+pageid));
				
			}
			     	
			// An empty or missing callbackUrl skips the POST entirely.
			if(!TextUtils.isEmpty(callbackUrl))
			{
				// A URL with no domain is treated as a path and is prefixed with
				// Constants.BASE_URL_DOMAIN.
				if (!Utils.hasDomain(callbackUrl)) {
					callbackUrl = Constants.BASE_URL_DOMAIN + callbackUrl;
				}
				
				final String url = callbackUrl;
				
				final boolean hasSocial = isSocial;
				PostTask task = new PostTask(activity,url,null,false, new PostTask.Callback() {
					
					@Override
					public void onSuccess(String response) {
						
						// Same isSocial rule as libraryAppShare: when the flag is true there is no
						// reload broadcast.
						if(!hasSocial)
						{
							Intent in = new Intent(Constants.INTENT_FILTER);
			        		in.putExtra("category", "reload");
							LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
						}
					}
					
					@Override
					public void onFailure(Throwable e) {
						
					}
				});
				task.execute();
			}
			
		} catch (Exception e) {
			Toast.makeText(activity,
					Res.string(activity, R.string.something_went_wrong),
					Toast.LENGTH_LONG).show();
		}
		
    	
	}

	
	
	/**
	 * Opens the group given by "groupid", using the same installed-app check and web fallback as
	 * the fan-page handler, with no callback step.
	 */
	public void libraryopennhomkinfb(Activity activity, String param) {
		Log.i(TAG, "opennhomkinfb:"+param);
		
    	try {
    		
    		JSONObject obj = new JSONObject(param);
    		String groupid = obj.getString("groupid");
    		try {
				activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				
				activity.startActivity(
						new Intent(Intent.ACTION_VIEW,
								Uri.parse("fb://group/"+groupid)));
				
			} catch (Exception e) {
				opentrinhduyes(activity, Uri.parse("https://facebook.com/groups/"+groupid));
				
			}
    	} catch(Exception e) {
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Does not open anything itself. It broadcasts category "dashboard" with the given URL, and
	 * whichever receiver listens on INTENT_FILTER acts on it.
	 */
	public void openModel(Activity activity, String param) {
		Log.i(TAG, "openModel:"+param);
		
    	try {
    		JSONObject obj = new JSONObject(param);
    		
			  Intent intent = new Intent(Constants.INTENT_FILTER);
			  intent.putExtra("category", "dashboard");
			  // Builds a one-element array string with single quotes, for example url "a/b"
			  // becomes [{'action':'a/b'}], by plain concatenation and with no escaping.
			  intent.putExtra("urls", "[{'action':'"+obj.getString("url")+"'}]");
			  LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    	} catch(Exception e) {
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed without
	 * the user.
	 */
	void makephoneGoi(Activity activity,String param)
	{
		Log.i(TAG, "makephoneGoi:"+param);
		
    	try {
    		JSONObject obj = new JSONObject(param);
    		
    		Intent intent_call = new Intent(android.content.Intent.ACTION_DIAL);
			// The "number" value is parsed as-is to form the dial URI.
			intent_call.setData(Uri.parse(""+obj.getString("number")));
			activity.startActivity(intent_call);
    	} catch(Exception e) {
    		Toast.makeText(activity, Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}
	
	
	/**
	 * Copies the trimmed "data" text to the clipboard and confirms with a "copied" toast.
	 */
	void copycomm(Activity activity,String param)
	{
		
    	try {
    		int sdk = android.os.Build.VERSION.SDK_INT;
    		JSONObject obj = new JSONObject(param);
    		String copyText = obj.getString("data").trim();
    		// Below Honeycomb the older text clipboard API is used. Otherwise the text is stored
    		// as a plain-text ClipData labelled "clipboard".
    		if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB)
    		{
		        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE); 
		        clipboard.setText(copyText);
		    } else {
		         android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE); 
		         android.content.ClipData clip = android.content.ClipData.newPlainText("clipboard",copyText);
		         clipboard.setPrimaryClip(clip);
    		}
    		
    		Toast.makeText(activity, Res.string(activity, R.string.copied),
    				Toast.LENGTH_LONG).show();
    	} catch(Exception e) {
    		Toast.makeText(activity,
    				Res.string(activity, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Uploads every stored photo for the issue id read from param, then forgets them. If parsing
	 * fails, the photos are kept and the toast is shown.
	 */
	public void getLoitn(Activity context,MobileWebFragment webPageFragment,String param)
	{
		Log.i(TAG, "getLoitn:"+param);
		
		try {
    		
			JSONObject jobj = new JSONObject(param);
			long issueId = Long.parseLong(jobj.getString(""));
			
			// An id of 0 leaves the photos untouched for a later call.
			if(issueId != 0){
				// upload the collected issue photos for this issue
				if(issuePhotos!= null){
					for (Map.Entry<String, Bitmap> entry : issuePhotos.entrySet()) {
			    	    Bitmap value = entry.getValue();
		                // Each photo gets its own upload task, and the issue id is appended
		                // directly to the upload URL. For example, id 42 posts to
		                // URL_UPLOAD_ISSUE_IMAGE + "42".
		                new UploadBitmapTask(Constants.URL_UPLOAD_ISSUE_IMAGE + issueId, value).execute();
			    	}
				}
				// The map is dropped right after the tasks start, so the next pick starts a fresh
				// set.
				issuePhotos = null;
			}
			
		} catch (Exception e) {
			Toast.makeText(context,
    				Res.string(context, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Removes the photo whose key matches "index". With no photos stored it returns before
	 * parsing, so no error toast is shown.
	 */
	public void deleteAnh(Activity context,MobileWebFragment webPageFragment,String param)
	{
		Log.i(TAG, "deleteAnh:"+param);
		if(issuePhotos == null){
			return;
		}
		if(issuePhotos.isEmpty()){
			return;
		}
		
		try {
    		
			JSONObject jobj = new JSONObject(param);
			// optString gives a default instead of throwing when "index" is absent, and a key that
			// is not stored is ignored.
			String index = jobj.optString("index");
			if(issuePhotos.containsKey(index)){
				issuePhotos.remove(index);
			}
			
			Log.d(TAG, "issue photo size:" + issuePhotos.size());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context,
    				Res.string(context, R.string.something_went_wrong),
    				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Empties the map but keeps it allocated, unlike getLoitn, which sets it to null.
	 */
	public void clearImageData(Activity context){
		Log.d(TAG, "clearImageData");
		if(issuePhotos == null){
			return;
		}
		if(issuePhotos.isEmpty()){
			return;
		}
		issuePhotos.clear();
	}
	
	
	
	/**
	 * Opens the picker for one more issue photo, unless the limit has been reached or read
	 * permission is missing.
	 */
	public void selectImage(Activity activity, MobileWebFragment webPageFragment,String param){
		
		try{
			
			Log.d(TAG, "mSelectImage: " + param);
			if(issuePhotos != null){
				// The alert appears once three photos are stored. Picks happen only while two or
				// fewer are stored, so at most three accumulate this way.
				if(issuePhotos.size() > 2){
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
					alertBuilder.setMessage(activity.getString(R.string.alert_image_validate));
					alertBuilder.setNegativeButton("", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			    	Dialog requestDialog = alertBuilder.create();
			    	requestDialog.setCancelable(false);
			    	requestDialog.show();
					return;
				}
			}
			
			// Stored before the permission check so that handleResult can reach the page when the
			// picker returns.
			this.webFragment = webPageFragment;
			// open choose photo screen.
			boolean hasRead =  PermissionUtils.hasPermission("android.permission.READ_EXTERNAL_STORAGE");
			// The permission request goes through Library.currentActivity, not the activity
			// argument.
			if(!hasRead){
				PermissionUtils.requestPermission(Library.currentActivity, "android.permission.READ_EXTERNAL_STORAGE");
			}
			// When permission was missing, the picker is not opened, and the page has to call
			// selectImage again after it is granted.
			if (hasRead){
				
					    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                    photoPickerIntent.setType("image/*");
	                    activity.startActivityForResult(Intent.createChooser(photoPickerIntent, "Choose photo"), Constants.REQUEST_CODE_PICKER);
          
					    
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Resolves the picked Uri to a file path through the media store, reads only the image bounds,
	 * then decodes with a power-of-two sample size.
	 */
	private Bitmap getCompressedBitmapFromUri(Uri uri){
		
		Bitmap bitmap;
		try{
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			
			// Takes the first row's DATA column as the file path, so the picked item must be one
			// the media store knows.
			Cursor cursor = Library.currentActivity.managedQuery(uri, filePathColumn, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        String picturePath = cursor.getString(column_index);
	        
	        // read the image bounds only
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        options.inSampleSize = 6;
	        BitmapFactory.decodeFile(picturePath, options);	        
	        int sampleSize = 1;
            // Doubles the sample size while half the scaled width and height both stay at least
            // 75. For bounds of 1000x600: 1→2 (500,300), 2→4 (250,150), 4→8 (125,75), and stops at
            // 8 because 1000/8/2 = 62. That decodes to about 125x75.
            while (options.outWidth / sampleSize / 2 >= 75 && options.outHeight / sampleSize / 2 >= 75) {
                sampleSize *= 2;
            }
            // Decode bitmap with inSampleSize set
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(picturePath, decodeOptions);
			
		}catch(Exception e){
			e.printStackTrace();
			// The fallback bitmap comes from any exception above, such as a missing cursor row or
			// path.
			bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
		}
		
		return bitmap;
	}

	/**
	 * Shows a game request dialog with a fixed title and message. On success it POSTs the chosen
	 * recipients and the current account id to "callbackUrl". Errors and cancels are only logged.
	 */
	public void chonBanb(final Activity activity, String param) {
		
    	try {
    		JSONObject obj = new JSONObject(param);
    		FacebookManager.InviteGameContent invite = new FacebookManager.InviteGameContent();
    		invite.setTitle("Invite friend play game");
    		invite.setMessage("Play game with me");
    		String callbackUrl = null;
    		if (obj.has("callbackUrl"))
    		{
    			callbackUrl = obj.getString("callbackUrl");
    		}
    		
    		final String url = callbackUrl;
    		
    		FacebookManager.getInstance().inviteGameRequest(activity, invite, new FacebookManager.InviteGameCallback() {
				
				@Override
				public void onSuccess(GameRequestDialog.Result result) {
					Log.i(TAG, "invite onSuccess");
					// getRequestRecipients returns the ids the user picked in the dialog.
					List<String> list = result.getRequestRecipients();
					final HashMap<String, String> params = new HashMap<String, String>();
					// Ids are joined with a comma after each one, so ["11","22"] becomes "11,22,".
					String friendIds = "";
					for (int i = 0; i < list.size(); i++) {
						friendIds += list.get(i) + ",";
					}
					Log.d("STR", "str:" + friendIds);
					String accountId = GameConfigManager.getInstance().getUserInfo().getUser().getAccountId();
					params.put("account_id", accountId);
					params.put("fbid_friends", friendIds);
					
					// This PostTask constructor takes the params map, two true flags and the
					// account id. Both callbacks ignore the outcome.
					PostTask task = new PostTask(activity, url, params, true, true, accountId, new PostTask.Callback() {
						
						@Override
						public void onSuccess(String response) {
							
							
						}
						
						@Override
						public void onFailure(Throwable e) {
							
						}
					});
					task.execute();
				}
				
				@Override
				public void onError(Throwable error) {
					Log.i(TAG, "invite onError");
				}
				
				@Override
				public void onCancel() {
					Log.i(TAG, "invite onCancel");
				}
			});
    	}
    	catch(Exception e){
    		
    	}
	}

	
	/**
	 * Forwards a "label" and a name to LibraryAppsFlyerUtil. Failures are only printed.
	 */
	public void trackingFromWeb(Activity activity,String params){
		
		try{
							
			Log.d(TAG, "label : params - " + params);
			
			JSONObject jobj = new JSONObject(params);
			String label = jobj.getString("label");
			String value = jobj.getString("value");
			
			// "value" is itself a JSON string that is parsed again to read its "name". For
			// example, {"label":"x","value":"{\"name\":\"y\"}"} tracks label x with name y.
			value = new JSONObject(value).getString("name");
			
			Log.d(TAG, "label :" + label + " , name : " + value);
			
			
			LibraryAppsFlyerUtil.getInstance().trackPayment_RegisterClick(activity, label, value);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
