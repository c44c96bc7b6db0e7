/*
 * Lets the user fill two image slots, each from GalleryActivity, which returns a file path, or
 * from the camera, which writes into a FileProvider-backed file, and hands both cropped bitmaps to
 * EditorActivity. A pick or capture result arrives in onActivityResult, which points the shared
 * output field at the picture and calls doCrop1 or doCrop2. These decode it and show a CropDialog.
 * When the dialog closes with cropDone set, croppedImage is stored in the slot and
 * cropFromCamera1/2 shows the preview, marks the slot added and removes the camera temp file. The
 * next button appears once both slots are added. Back goes through an exit dialog that can delete
 * the slot files in a DeleteFiles task before leaving.
 */
package com.bramerel.blender.template;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;
import com.bramerel.blender.template.customComponents.CropDialog;
import com.bramerel.blender.template.customComponents.CustomDialog;
import com.bramerel.blender.template.helpers.Constants;
import com.bramerel.blender.template.helpers.ExifUtil;
import com.bramerel.blender.template.helpers.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends MasterActivity implements View.OnClickListener
{
	/**
	 * Request codes sent with startActivityForResult and matched in onActivityResult to tell slot
	 * 1 from slot 2 and a gallery pick from a camera capture.
	 */
	private static final int PICK_FROM_FILE_1 = 1;
	private static final int PICK_FROM_FILE_2 = 2;
	
	private static final int PICK_FROM_CAMERA_1 = 3;
	private static final int PICK_FROM_CAMERA_2 = 4;
	
	private static final int CROP_FROM_CAMERA_1 = 6;
	private static final int CROP_FROM_CAMERA_2 = 7;
	/**
	 * Content URIs given to the camera as EXTRA_OUTPUT for slot 1 and slot 2.
	 */
	private Uri mImageCaptureUri1; 
	private Uri mImageCaptureUri2;
	/**
	 * The file the next doCrop call decodes. getImageFileUri sets it for a capture and
	 * onActivityResult sets it for a gallery pick, so a crop always reads whatever was set last.
	 */
	private File output = null;
	/**
	 * Per-slot copies of output made when a capture starts, so the capture file can be deleted
	 * after a successful crop or a cancelled capture, and then set back to null.
	 */
	private File output1 = null;
	private File output2 = null;
	
	boolean holderready = false;
	
	ImageView backButton;
	ImageView nextButton;
	
	/**
	 * Set true only when a crop for that slot is accepted. These flags decide whether the next
	 * button shows, which exit path back takes, and which files get deleted.
	 */
	boolean picture1added;
	boolean picture2added;
	
	
	
	Bitmap imageOne;
	Bitmap imageTwo;
	
	/**
	 * Static paths of the slot files. An empty string means the slot has no file, and
	 * deleteImageOne/Two skip it.
	 */
	public static String imageOnePath	= "";
	public static String imageTwoPath	= "";
	
	
	/**
	 * Cleared by a camera result. While false, cmsStarted no longer calls through to the
	 * superclass.
	 */
	boolean showFakeLoading = true;
		
	ImageView addPicture1;
	ImageView addPicture2;
	
	ImageView picturePreview1;
	ImageView picturePreview2;

	ImageView cameraBtn1;
	ImageView cameraBtn2;
	ImageView galleryBtn1;
	ImageView galleryBtn2;

	
	Drawable addImageDrawable;
	Drawable replaceImageDrawable;

	
	LinearLayout imageMode1;
	LinearLayout imageMode2;
	

    File path;
    public ProgressDialog pDialog;
    
    /**
     * Static flag read in onResume. When another screen sets it, the slots are cleared on return
     * and the flag is reset.
     */
    public static boolean 				RETURN_INTENT_FROM_EDITOR = false;
    
    /**
     * Static hand-off from CropDialog. The dismiss listeners in doCrop1/2 copy croppedImage into
     * the slot only when cropDone is true.
     */
    public static Bitmap croppedImage = null;
    public static boolean cropDone = false;
    /**
     * Static answer read when the exit CustomDialog is dismissed. Only the value 1 starts the
     * deletion and exit.
     */
    public static int DIALOG_RESPONSE = 0;
	    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout has to be set before initialize, because every findViewById call there
		// depends on it.
		setContentView(R.layout.activity_main);
		initialize();
		setBackButtonId(getString(R.string.Back));
	}
	

	public void initialize()
	{
	
		this.holderready = true;

		this.picture1added = false;
		this.picture2added = false;
		
		path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		
		backButton = (ImageView) findViewById(R.id.image_picker_back);
		backButton.setOnClickListener(this);
		
		nextButton = (ImageView) findViewById(R.id.image_picker_next);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.INVISIBLE);

		picture1added = false;
		picture2added = false;

		// From Lollipop on, the drawables are loaded with the activity theme. Older versions use
		// the one-argument lookup.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			addImageDrawable = getResources().getDrawable(R.drawable.btn_add_image, getTheme());
			replaceImageDrawable = getResources().getDrawable(R.drawable.btn_replace, getTheme());
		}
		else
		{
			addImageDrawable = getResources().getDrawable(R.drawable.btn_add_image);
			replaceImageDrawable = getResources().getDrawable(R.drawable.btn_replace);


		}
		
		
		addPicture1 = (ImageView) findViewById(R.id.add_image_1);
		addPicture1.setOnClickListener(this);
		addPicture2 = (ImageView) findViewById(R.id.add_image_2);
		addPicture2.setOnClickListener(this);

		picturePreview1 = (ImageView) findViewById(R.id.image_1_preview);
		picturePreview2 = (ImageView) findViewById(R.id.image_2_preview);

		// The mode panels start fully transparent so that openPicker1/2 can fade them in from 0.
		imageMode1 = (LinearLayout) findViewById(R.id.image_1_mode);
		imageMode1.setAlpha(0);
		imageMode2 = (LinearLayout) findViewById(R.id.image_2_mode);
		imageMode2.setAlpha(0);

		cameraBtn1 = (ImageView) findViewById(R.id.camera_btn_1);
		cameraBtn1.setOnClickListener(this);
		cameraBtn2 = (ImageView) findViewById(R.id.camera_btn_2);
		cameraBtn2.setOnClickListener(this);
		galleryBtn1 = (ImageView) findViewById(R.id.gallery_btn_1);
		galleryBtn1.setOnClickListener(this);
		galleryBtn2 = (ImageView) findViewById(R.id.gallery_btn_2);
		galleryBtn2.setOnClickListener(this);

		
	}
	
	/**
	 * Puts both slots back to their empty state: add icons, hidden mode panels, placeholder
	 * previews, cleared flags, paths and bitmaps, and a hidden next button. The files on disk are
	 * not touched.
	 */
	public void resetViews()
	{
		addPicture1.setImageDrawable(addImageDrawable);
		addPicture2.setImageDrawable(addImageDrawable);	
		imageMode1.setAlpha(0);
		imageMode1.setVisibility(View.GONE);
		imageMode2.setAlpha(0);
		imageMode2.setVisibility(View.GONE);
		
		picturePreview1.setImageResource(R.drawable.bg_image);
		picturePreview2.setImageResource(R.drawable.bg_image);
		
		
		picture1added = false;
		picture2added = false;
		nextButton.setVisibility(View.INVISIBLE);
		
		imageOnePath = "";
		imageTwoPath = "";
		
		imageOne = null;
		imageTwo = null;
	}
	
	@Override
	public void onResume() 
	{
		// The reset happens before super.onResume, so the views are already empty when the
		// activity resumes.
		if(RETURN_INTENT_FROM_EDITOR == true)
		{
			resetViews();
			RETURN_INTENT_FROM_EDITOR = false;
		}
		
		super.onResume();
	}
	
	public void showExitDialog()
	{	
			
					
			
			// With no picture added, nothing needs confirming and the activity leaves at once.
			// Otherwise the user is asked first.
			if(picture1added == false && picture2added == false)
			{		   

			    // When the call returns false, the activity finishes itself. When it returns true,
			    // it stays open.
			    if(CMSMain.showInterstitialForActionID(MainActivity.this, getString(R.string.Back))==false)
			    {
			    	finish();
			    }
			   
			}	
			else
			{
		        // The dismiss listener reads the static DIALOG_RESPONSE. Any value other than 1
		        // leaves the activity open and the files in place.
		        CustomDialog dialog = new CustomDialog(this, 0);
		        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		        {
		            
		            @Override
		            public void onDismiss(DialogInterface dialog) 
		            {
		                if (DIALOG_RESPONSE == 1)
		                {
		                	// DeleteFiles shows the Back interstitial, or finishes, in onPostExecute.
		                	new DeleteFiles().execute();
		                	
		                }
		                
		            }
		        });
		        dialog.show();
			}		
		
	}
	
	
	/**
	 * Removes the MediaStore entries for the slots flagged as added and clears those flags. Empty
	 * slots are skipped.
	 */
	public void deleteCroppedImages()
	{
		if(picture1added == true)
		{
			File i1 = new File(imageOnePath);
			deleteFileFromMediaStore(getContentResolver(), i1);
        	picture1added = false;
		}
		
		if(picture2added == true)
		{			
			File i2 = new File(imageTwoPath);
			deleteFileFromMediaStore(getContentResolver(), i2);
        	picture2added = false;	
		}
		
	}
	
	/**
	 * Removes MediaStore rows whose DATA column equals the file's canonical path. If the canonical
	 * path cannot be resolved, the absolute path is used instead.
	 */
	public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) 
	{
	    String canonicalPath;
	    try 
	    {
	        canonicalPath = file.getCanonicalPath();
	    } 
	    catch (IOException e) 
	    {
	        canonicalPath = file.getAbsolutePath();
	    }
	    final Uri uri = MediaStore.Files.getContentUri("external");
	    final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
	    // If no row matched and the absolute path spells the file differently, for example through
	    // a symbolic link, the delete is tried a second time with the absolute path.
	    if (result == 0) 
	    {
	        final String absolutePath = file.getAbsolutePath();
	        if (!absolutePath.equals(canonicalPath)) 
	        {
	            contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
	        }
	    }
	}
	
	
	/**
	 * Elapsed-realtime time of the last accepted click. Ignored clicks do not update it.
	 */
	private long mLastClickTime = 0;
	
	@Override
    public void onClick(View v) 
	{
		// Clicks less than one second after the last accepted one are dropped. An accepted click
		// at 5000 ms blocks one at 5600 ms, and one at 6100 ms goes through.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
        {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        
		switch (v.getId()) 
		{	
		
			case R.id.image_picker_back:
								
			   showExitDialog();
				
			break;
			
			case R.id.image_picker_next:
			{
				startEditorActivityIntent();

			break;
			}
			
			
			// Opens the chooser panel of slot 1 and closes the one of slot 2, so only one panel
			// shows at a time.
			case R.id.add_image_1:
				openPicker1();
				closePicker2();
			break;
			
			case R.id.camera_btn_1:
			{

				// The old slot file is deleted only after storage permission is granted, right
				// before the capture starts. A refusal leaves the slot unchanged.
				checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
		            @Override
		            public void permissionAllowed() {
		            	deleteImageOne();
		         		cameraCropIntent(1);                
             	}

		            @Override
		            public void permissionDenied() {
		            	
		            }
		        });


				
			break;
			}
			
			case R.id.gallery_btn_1:
			{
				// Here the old slot file is deleted before permission is asked for, so it is gone
				// whether or not the permission is then granted.
				deleteImageOne();				
				checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
		            @Override
		            public void permissionAllowed() {
		         		galleryCropIntent(1);                
             	}

		            @Override
		            public void permissionDenied() {
		            	
		            }
		        });

				
				
			break;
			}
			case R.id.add_image_2:
				openPicker2();
				closePicker1();
				
			break;
			
			
			case R.id.camera_btn_2:
			{

				checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
		            @Override
		            public void permissionAllowed() {
		            	deleteImageTwo();
		         		cameraCropIntent(2);                
             	}

		            @Override
		            public void permissionDenied() {
		            	
		            }
		        });

				
			break;
			}
			
			case R.id.gallery_btn_2:
			{
				
				// Same order as the slot 1 gallery case: the file is deleted first, then
				// permission is asked for.
				deleteImageTwo();

				checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
		            @Override
		            public void permissionAllowed() {
		            	galleryCropIntent(2);                
             	}

		            @Override
		            public void permissionDenied() {
		            	
		            }
		        });

				
			break;
			}
			
		    default:
		    	

		        break;
		    
		    }
	}
	

	
	/**
	 * Deletes the file at imageOnePath if there is one, then rescans that file's path. The log
	 * line prints the Pictures directory, not the deleted file.
	 */
	public void deleteImageOne()
	{
		
		// An empty path means there is nothing to delete. A path whose file no longer exists is
		// also skipped without logging.
		if(imageOnePath.equals("") == false)
		{
			
			File fdelete = new File(imageOnePath);
			if (fdelete.exists() == true)
			{
				if (fdelete.delete()) 
				{
				    Log.e("DELETE_TEST", "file Deleted :" + path);
				    
				    // From API 14, only the deleted file is rescanned so the media index drops it.
				    // Older versions broadcast MEDIA_MOUNTED for the whole external storage root.
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
				    {
				        Log.e("-->", " >= 14");
				        MediaScannerConnection.scanFile(this, new String[]
				        { fdelete.getAbsolutePath() }, null,
				               
				               new MediaScannerConnection.OnScanCompletedListener() 
				               {
				            @Override
				            public void onScanCompleted(String path, Uri uri)
				            {
				                Log.e("ExternalStorage", "Scanned " + path + ":");
				                Log.e("ExternalStorage", "-> uri=" + uri);
				            }
				        });
				        
				    } 
				    else
				    {
				        Log.e("-->", " < 14");
				        sendBroadcast(new Intent(
				                Intent.ACTION_MEDIA_MOUNTED, Uri
				                        .parse("file://"
				                                + Environment
				                                        .getExternalStorageDirectory())));
				    }
				    
				    
				    
				} else 
				{
				    Log.e("DELETE_TEST", "file not Deleted :" + path);
				}
				
			}

			
		}
	    
	}
	
	/**
	 * Mirrors deleteImageOne for the slot 2 path.
	 */
	public void deleteImageTwo()
	{
		
		if(imageTwoPath.equals("") == false)
		{

			File fdelete = new File(imageTwoPath);
			if (fdelete.exists() == true)
			{
				if (fdelete.delete()) 
				{
				    Log.e("DELETE_TEST", "file Deleted :" + path);
				    
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
				    {
				        Log.e("-->", " >= 14");
				        MediaScannerConnection.scanFile(this, new String[]
				        { fdelete.getAbsolutePath() }, null,
				                new MediaScannerConnection.OnScanCompletedListener() {
				            @Override
				            public void onScanCompleted(String path, Uri uri)
				            {
				                Log.e("ExternalStorage", "Scanned " + path + ":");
				                Log.e("ExternalStorage", "-> uri=" + uri);
				            }
				        });
				        
				    } 
				    else
				    {
				        Log.e("-->", " < 14");
				        sendBroadcast(new Intent(
				                Intent.ACTION_MEDIA_MOUNTED, Uri
				                        .parse("file://"
				                                + Environment
				                                        .getExternalStorageDirectory())));
				    }
				    
				    
				} else 
				{
				    Log.e("DELETE_TEST", "file not Deleted :" + path);
				}
				
			}

			
		}
			    
	}


	/**
	 * Hides the add button of slot 1 and shows its camera/gallery panel, animated from Honeycomb
	 * MR1 on and set directly before that.
	 */
	public void openPicker1()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			// A ViewPropertyAnimator keeps its last listener. Each fade therefore sets its own
			// listener, replacing the opposite fade's one, whose onAnimationEnd would otherwise
			// hide the view again after a fade-in.
			addPicture1.animate().alpha(0).setListener(new AnimatorListenerAdapter() 
			{
				@Override
                public void onAnimationEnd(Animator animation) 
				{
                    addPicture1.setVisibility(View.GONE);
                }
				@Override 
				public void onAnimationCancel(Animator animation) 
				{ 
					addPicture1.setAlpha(0);
					addPicture1.setVisibility(View.GONE);
				}
			});
			
			// The panel is made visible before its fade-in starts. Otherwise the alpha change
			// would run on a GONE view and never be seen.
			imageMode1.setVisibility(View.VISIBLE);
			imageMode1.animate().alpha(1).setListener(new AnimatorListenerAdapter() 
			{
				@Override 
				public void onAnimationCancel(Animator animation) 
				{ 
					imageMode1.setVisibility(View.VISIBLE);
					imageMode1.setAlpha(1);
				}
			});				
		}
		else
		{
			// Without the animation API, the end states are applied straight away.
			addPicture1.setVisibility(View.GONE);
			addPicture1.setAlpha(0);
			
			imageMode1.setAlpha(1);
			imageMode1.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * The reverse of openPicker1: the panel fades out and becomes GONE, and the add button fades
	 * back in. A cancelled animation snaps each view to its final state.
	 */
	public void closePicker1()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			imageMode1.animate().alpha(0).setListener(new AnimatorListenerAdapter() 
			{
				@Override
                public void onAnimationEnd(Animator animation) 
				{
                    imageMode1.setVisibility(View.GONE);
                }
				@Override 
				public void onAnimationCancel(Animator animation) 
				{ 
					imageMode1.setAlpha(0);
					imageMode1.setVisibility(View.GONE);
				}
			});
			
			addPicture1.setVisibility(View.VISIBLE);
			addPicture1.animate().alpha(1).setListener(new AnimatorListenerAdapter() 
			{
				@Override 
				public void onAnimationCancel(Animator animation) 
				{ 
					addPicture1.setVisibility(View.VISIBLE);
					addPicture1.setAlpha(1);
				}
			});	
		}
		else
		{
			imageMode1.setAlpha(0);
			imageMode1.setVisibility(View.GONE);
			
			addPicture1.setVisibility(View.VISIBLE);
			addPicture1.setAlpha(1);
		}

		
	}
	
	/**
	 * Same as openPicker1, applied to the slot 2 views.
	 */
	public void openPicker2()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			addPicture2.animate().alpha(0).setListener(new AnimatorListenerAdapter() 
			{
				@Override
                public void onAnimationEnd(Animator animation) 
				{
                    addPicture2.setVisibility(View.GONE);
                }
				@Override 
				public void onAnimationCancel(Animator animation) 
				{ 
					addPicture2.setAlpha(0);
					addPicture2.setVisibility(View.GONE);
				}
			});
			
			imageMode2.setVisibility(View.VISIBLE);
			imageMode2.animate().alpha(1).setListener(new AnimatorListenerAdapter() 
			{
				@Override 
				public void onAnimationCancel(Animator animation) 
				{ 
					imageMode2.setVisibility(View.VISIBLE);
					imageMode2.setAlpha(1);
				}
			});				
		}
		else
		{
			addPicture2.setAlpha(0);
			addPicture2.setVisibility(View.GONE);
			
			imageMode2.setAlpha(1);
			imageMode2.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Same as closePicker1, applied to the slot 2 views.
	 */
	public void closePicker2()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			imageMode2.animate().alpha(0).setListener(new AnimatorListenerAdapter() 
			{
				@Override
                public void onAnimationEnd(Animator animation) 
				{
                    imageMode2.setVisibility(View.GONE);
                }
				@Override 
				public void onAnimationCancel(Animator animation) 
				{ 
					imageMode2.setAlpha(0);
					imageMode2.setVisibility(View.GONE);
				}
			});
			
			addPicture2.setVisibility(View.VISIBLE);
			addPicture2.animate().alpha(1).setListener(new AnimatorListenerAdapter() 
			{
				@Override 
				public void onAnimationCancel(Animator animation) 
				{ 
					addPicture2.setVisibility(View.VISIBLE);
					addPicture2.setAlpha(1);
				}
			});	
		}
		else
		{
			imageMode2.setAlpha(0);
			imageMode2.setVisibility(View.GONE);
			
			addPicture2.setAlpha(1);
			addPicture2.setVisibility(View.VISIBLE);
		}

		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results never reach the crop step. The cleanup below runs, and the
		// method returns before the success switch.
		if(resultCode != RESULT_OK)
		{
			Log.v("RESULT_TEST", "res not OK!!!");
			
			switch (requestCode) 
			{
				// When a pick or capture is cancelled or fails, the file at the slot's current
				// path is removed, and so is the empty file made for a capture.
				case PICK_FROM_FILE_1:
				case PICK_FROM_CAMERA_1:
				{
					Helper.deleteImageFile(MainActivity.this, imageOnePath);
					if(requestCode == PICK_FROM_CAMERA_1 && output1 != null)
						output1.delete();
			   
				break;
				}
				
				case PICK_FROM_FILE_2:
				case PICK_FROM_CAMERA_2:
				{
					Helper.deleteImageFile(MainActivity.this, imageTwoPath);
					if(requestCode == PICK_FROM_CAMERA_2 && output2 != null)
						output2.delete();
				break;
				}
			}
			
			return;
		}
		
		switch (requestCode) 
		{
		
			// GalleryActivity returns the chosen file path in the "result" extra. That path
			// becomes both the slot URI and output, which doCrop1 decodes.
			case PICK_FROM_FILE_1: 
			{ 
		        Log.v("FILE_TEST", "PICK_FROM_FILE_1");

		        
		        mImageCaptureUri1 = Uri.fromFile(
						new File(Environment.getExternalStorageDirectory(), "tmp_avatar_1_" 
						+ String.valueOf(System.currentTimeMillis()) + ".jpg")
				);
		        mImageCaptureUri1 = Uri.fromFile(
						new File(data.getStringExtra("result")));
		        
		        output = new File(data.getStringExtra("result"));

	        
		        doCrop1();  
	        	
		        break; 
		        
			}
		     
			case PICK_FROM_FILE_2: 
			{  
				Log.v("FILE_TEST", "PICK_FROM_FILE_2");
		        
				mImageCaptureUri2 = Uri.fromFile(
						new File(Environment.getExternalStorageDirectory(), "tmp_avatar_2_" 
						+ String.valueOf(System.currentTimeMillis()) + ".jpg")
				);
		        mImageCaptureUri2 = Uri.fromFile(
						new File(data.getStringExtra("result")));
		        
		        output = new File( data.getStringExtra("result") );
		        doCrop2();
	        
		         
				break; 
			}  
			       
			// A capture returns nothing that is used here. The picture is in output, which
			// getImageFileUri set when the capture was started.
			case PICK_FROM_CAMERA_1: 
			{  
		        // Once a camera result comes back, cmsStarted stops calling through to the
		        // superclass. Nothing shown here sets the flag back to true.
		        showFakeLoading = false;	
				doCrop1();   
		        
				break; 
			}  
		        
			case PICK_FROM_CAMERA_2: 
			{   
		        showFakeLoading = false;				
				doCrop2();
		        
				break; 
			} 
			
		}
	}
	/**
	 * Finishes an accepted crop for slot 2: shows the bitmap, swaps the add icon for the replace
	 * icon, marks the slot added, deletes the capture file and then checks the next button.
	 */
	public void cropFromCamera2()
	{
	        if(imageTwo !=null)
	        {
	        	// Scaled to a square of SplashActivity.CROPPED_DIMENSION on both sides without
	        	// filtering. A 900x600 crop and a 600x900 crop both end up square.
	        	imageTwo = Bitmap.createScaledBitmap(imageTwo, SplashActivity.CROPPED_DIMENSION, SplashActivity.CROPPED_DIMENSION, false);
	        	picturePreview2.setImageBitmap(imageTwo);
	        }
	        
			picturePreview2.setVisibility(View.VISIBLE);
			closePicker2();
			
			addPicture2.setImageDrawable(replaceImageDrawable);
			
			picture2added = true;
			
			// output2 is only set for camera captures, so a gallery pick skips this. It is nulled
			// afterwards so a later cancel does not delete it again.
			if(output2 != null)
			{
				Log.v("FILE_TEST", "1. URI 2 = " + output2.getPath());
				try
				{
					output2.delete();
					Log.v("FILE_TEST", "try to delete uri 2");
				}catch(Exception e)
				{
					Log.v("FILE_TEST", "failed to delete uri 2");
				}
				Log.v("FILE_TEST", "2. URI 2 = " + output2.getPath());
				
				output2 = null;
			}

			activateNextButton();
		
	}
	
	/**
	 * Same as cropFromCamera2, for slot 1 with imageOne and output1.
	 */
	public void cropFromCamera1()
	{

        if(imageOne !=null)
        {
        	imageOne = Bitmap.createScaledBitmap(imageOne, SplashActivity.CROPPED_DIMENSION, SplashActivity.CROPPED_DIMENSION, false);
        	picturePreview1.setImageBitmap(imageOne);
        }
        
		picturePreview1.setVisibility(View.VISIBLE);
		closePicker1();
		
		addPicture1.setImageDrawable(replaceImageDrawable);
		
		picture1added = true;
		
		if(output1 != null)
		{
			Log.v("FILE_TEST", "1. URI 1 = " + output1.getPath());
			try
			{
				output1.delete();
				Log.v("FILE_TEST", "try to delete uri 1");
			}catch(Exception e)
			{
				Log.v("FILE_TEST", "failed to delete uri 1");
			}
			Log.v("FILE_TEST", "2. URI 1 = " + output1.getPath());
			
			output1 = null;
		}

		activateNextButton();

	}
	
	/**
	 * Looks up the file path of a MediaStore URI by reading the DATA column of the first row.
	 */
	public String getPath(Uri uri) 
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Opens the app's own gallery screen. The request code records which slot the picked path
	 * belongs to.
	 */
	public void galleryCropIntent(final int numberOfImage)
	{
		Intent intent = new Intent(this, GalleryActivity.class);

	    if(numberOfImage == 1)
	    {
	    	startActivityForResult(intent, PICK_FROM_FILE_1);
	    }
	    else
	    {
	    	startActivityForResult(intent, PICK_FROM_FILE_2);
	    }

	}
	
	/**
	 * Starts an external camera that writes into a new file from getImageFileUri. The slot decides
	 * which URI and output copy are set and which request code is used.
	 */
	public void cameraCropIntent(int numberOfImage)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	   
	    if(numberOfImage == 1)
	    {
	    	Log.v("FILE_TEST", "CAMERA CROP INTENT tmp 1");
	    	
	    	// getImageFileUri replaces output as a side effect. Copying it into output1 right
	    	// after the call ties the capture file to slot 1.
	    	Uri uri = getImageFileUri();
		    mImageCaptureUri1 = uri;
		    output1 = output;
		    
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri1);
		    
		    
		    // The FileProvider URI is not readable or writable by other apps by default, so every
		    // activity that can handle the capture intent is granted read and write access to it.
		    List<ResolveInfo> resInfoList=getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    for (ResolveInfo resolveInfo : resInfoList) {
		        String packageName = resolveInfo.activityInfo.packageName;
		        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    }

		    
		    try {

		        intent.putExtra("return-data", true);

		        startActivityForResult(intent, PICK_FROM_CAMERA_1);

		    } catch (ActivityNotFoundException e) {

		        e.printStackTrace();
		        Toast.makeText(this, R.string.no_camera_app, Toast.LENGTH_SHORT).show();

		    }
	    }
	    else
	    {
	    	Log.v("FILE_TEST", "CAMERA CROP INTENT tmp 2");
	    	
		    mImageCaptureUri2 = getImageFileUri();
		    output2 = output;
		    Log.v("FILE_TEST", "mImageCaptureUri2: " + mImageCaptureUri2);
		    
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri2);
		    
		    for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
		        grantUriPermission(resolveInfo.activityInfo.packageName, mImageCaptureUri2, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    }
		    
		    try {

		        intent.putExtra("return-data", true);

		        startActivityForResult(intent, PICK_FROM_CAMERA_2);

		    } catch (ActivityNotFoundException e) {

		        e.printStackTrace();
		        Toast.makeText(this, R.string.no_camera_app, Toast.LENGTH_SHORT).show();

		    }
	    }
		    

	}
	
    /**
     * Creates an empty timestamped JPEG in the app-named folder under the public Pictures
     * directory, stores it in output and returns its FileProvider URI. The authority is the
     * package name plus ".provider".
     */
    private Uri getImageFileUri() {

        // First check the file that is holding the images is present, if not create it.
        output = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        Uri uri;
        // If the folder is missing and cannot be created, the method returns null, and output is
        // left pointing at the folder rather than at a file.
        if (!output.exists() && !output.mkdirs())
        {
            uri = null;
        }
        else
        {
            // The name has a resolution of one second. Two captures in the same second get the
            // same name, and the existing file is reused without being created again.
            String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            // create a File object for the output file
            output = new File(output, "IMAGE_" + ts + ".jpeg");

            if (!output.exists()) {
                // create the file
                try {
                    output.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Now we need to get the URI of the image file we created
            uri = FileProvider.getUriForFile(MainActivity.this,
                    getPackageName() + ".provider",
                    output);
        }

        return uri;
    }

	
	/**
	 * Decodes the picture behind res, reduced with a sample size from CMSHelperFunctions, and
	 * turns it to match its EXIF orientation.
	 */
	public Bitmap decodeSampledBitmapFromResource(
            Uri res,int reqWidth, int reqHeight, int mode) throws IOException {

		// Mode 1 reads the EXIF data from the MediaStore path of res. Any other mode reads it from
		// output, so output must already name the same picture.
		String imgPath = mode==1 ? getPath(res) : output.getAbsolutePath();
		ExifInterface exif = new ExifInterface(imgPath);
		
        
	    Log.v("ROTATION_TEST", "res.getPath() = " + res.getPath());

		
		String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		// A picture with no orientation tag is treated as normal, which means no rotation.
		int orientation = orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;

		InputStream imageStream = getContentResolver().openInputStream(res);
	    // The stream is read into memory once, so the same bytes can be decoded twice: first for
	    // the bounds, then for the pixels.
	    byte[] bytes = convertInputStreamToByteArray(imageStream);
	    if (bytes == null) throw new IOException("The image could not be read");
	    
	    // First decode with inJustDecodeBounds=true to check dimensions
    	
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills in only the width and height in options, which the sample size
        // calculation needs. No pixels are decoded.
        options.inJustDecodeBounds = true;

      	BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        
        // Calculate inSampleSize
        options.inSampleSize = CMSHelperFunctions.calculateInSampleSize(options, reqWidth, reqHeight);
        
        imageStream.close();
        
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

    	
    	  // Only the three plain rotations are turned. Any other orientation, including the
    	  // mirrored ones, is left unrotated.
    	  int rotationAngle = 0;
          // Example: a 4000x3000 picture tagged ROTATE_90 gets an angle of 90, and after the
          // createBitmap below it becomes 3000x4000, before any sampling.
          if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
          if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
          if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
          
          
      	  Log.v("ROTATION_TEST", "rotation angle = " + rotationAngle);

	    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	    
    	
        if(rotationAngle != 0)
        {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationAngle);
                    // The rotation creates a new bitmap with filtering enabled, and it replaces
                    // bmp.
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        
        return bmp;

    }
	
	


	/**
	 * Reads the whole stream into a byte array in chunks of 1024 bytes and closes the stream.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream inputStream) 
	{
	    byte[] bytes = null;
	    try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        byte[] data = new byte[1024];

	        int count;
	        // read returns -1 at the end of the stream. Each loop copies only the count bytes
	        // actually read into the buffer.
	        while ((count = inputStream.read(data)) != -1) {
	            bos.write(data, 0, count);
	        }
	        bos.flush();
	        bos.close();
	        inputStream.close();

	        bytes = bos.toByteArray();
	        return bytes;
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    // Reached only after an IOException, and bytes is still null then.
	    // decodeSampledBitmapFromResource turns that null into an IOException.
	    return bytes;
	}
	
	/**
	 * Decodes output at full size, rotates it with ExifUtil and shows it in a crop dialog. If
	 * the picture can't be decoded or anything throws, a toast says so and no dialog appears.
	 */
	private void doCrop1() 
	{

	    try {
            Bitmap b = ExifUtil.rotateBitmap(this, output.getAbsolutePath(),
                    BitmapFactory.decodeFile(output.getAbsolutePath()));
            if (b == null) {
                throw new IOException("Cannot decode " + output);
            }

            CropDialog cropDialog = new CropDialog(this, b);
            cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    System.gc();
                    // When the dialog closes without cropDone, the slot stays as it was, including
                    // any old picture and flag.
                    if (cropDone) {
                        imageOne = croppedImage;
                        cropFromCamera1();
                    }
                }
            });

            cropDialog.show();
        }catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(this, R.string.picture_not_opened, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Same as doCrop1, except that an accepted crop goes to imageTwo and cropFromCamera2.
	 */
	private void doCrop2() 
	{

	    try {
            Bitmap b = ExifUtil.rotateBitmap(this, output.getAbsolutePath(),
                    BitmapFactory.decodeFile(output.getAbsolutePath()));
            if (b == null) {
                throw new IOException("Cannot decode " + output);
            }

            CropDialog cropDialog = new CropDialog(this, b);
            cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    System.gc();
                    if (cropDone) {
                        imageTwo = croppedImage;
                        cropFromCamera2();
                    }
                }
            });

            cropDialog.show();
        }catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(this, R.string.picture_not_opened, Toast.LENGTH_SHORT).show();
        }
	}
	
	
	
	/**
	 * Only ever shows the button. Hiding it again is left to resetViews and initialize.
	 */
	public void activateNextButton()
	{
		if(picture1added == true && picture2added == true)
		{
			nextButton.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Deletes the files of the added slots off the main thread while a progress dialog blocks the
	 * screen, then takes the same exit path as showExitDialog does for empty slots.
	 */
	class DeleteFiles extends AsyncTask<Integer, Void, String>
    {

        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            // pPreExecute runs on the UI thread, so the dialog is created and shown there. It
            // cannot be cancelled, so the user cannot interrupt the exit.
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Going back...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String s) 
        {
            super.onPostExecute(s);

            if (pDialog != null) 
            {
            	if(pDialog.isShowing())
                	pDialog.dismiss();
            	
                pDialog = null;
            }
            
            
        	// Runs only after the deletion in doInBackground has finished, so the activity never
        	// leaves while files are still being removed.
        	if(CMSMain.showInterstitialForActionID(MainActivity.this, getString(R.string.Back))==false)
		    {
        		finish();
		    }
            
        }

    	@Override
        protected String doInBackground(Integer... params) 
	    {
	
			// These deletes call File.delete directly. Unlike deleteCroppedImages, they do not
			// remove MediaStore entries.
			if(picture1added == true)
			{
				File i1 = new File(imageOnePath);
				i1.delete();
				
				Log.v("IMAGE_DELETE_TEST", "image one deleted");
				
	        	picture1added = false;
			}
			
			if(picture2added == true)
			{			
				File i2 = new File(imageTwoPath);
				i2.delete();		

				
				Log.v("IMAGE_DELETE_TEST", "image two deleted");
	
	        	picture2added = false;	
			}

	        return null;
	    }

    }	
	
	/**
	 * The intent carries no extras. Both bitmaps go through the fields of the Constants singleton
	 * and are set just before EditorActivity starts.
	 */
	public void startEditorActivityIntent()
	{

		Constants.getInstance().cropImage1	= imageOne;
		Constants.getInstance().cropImage2	= imageTwo;

		Intent i = new Intent(MainActivity.this,EditorActivity.class);
		
		startActivity(i);
		
	}
	
	@Override
	public void onBackPressed() 
	{
	   // Back goes through the exit dialog instead of the default finish, so added pictures can be
	   // confirmed and deleted first.
	   showExitDialog();		
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		super.nativeAvaiableForActionID(actionID);
	}

	@Override
	public void cmsStarted() {
		// Calls through to the superclass only while showFakeLoading is still true, meaning no
		// camera result has come back yet.
		if(showFakeLoading)
			super.cmsStarted();
	}
}
