/*
 * Base activity that connects the CMS parent class's ad callbacks to the layout, the back key and
 * the loading screen, and runs a flow for requesting one runtime permission. onCreate sets the
 * back-button action ID to the Exit string and arms firstInit, so onFirstInit runs once, on the
 * first window focus change. checkPermision saves the permission, request code, messages and an
 * optional callback in fields. onRequestPermissionsResult, the dialog buttons and onActivityResult
 * read those same fields later, so only one request is tracked at a time and a newer call replaces
 * an older one. Each outcome goes to the overridable onRequestedPermission or onDeniedPermission
 * hook, then to the callback if one is set.
 */
package com.bramerel.blender.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.bramerel.blender.template.helpers.Constants;
import com.bramerel.blender.template.helpers.LoadingManager;

public class MasterActivity extends CMSActivity{

    /**
     * Callback passed to the five-argument checkPermision. permissionAllowed or permissionDenied
     * fires when the flow ends, whether through an immediate grant, the prompt result, a dialog
     * button or the return from app settings.
     */
    public interface IPermissionInterface{
        public void permissionAllowed();
        public void permissionDenied();
    }

    /**
     * Container looked up by the resource name "adView" in the subclass layout. It stays null
     * until a banner first becomes available, which is why bannerUnavaibleForActionID checks for
     * null.
     */
    RelativeLayout adView;

    /**
     * Action ID passed to the CMS interstitial calls when back is pressed. An empty string makes
     * back finish directly, and takeoverADhiddenForActionID finishes the activity when the hidden
     * ad's ID matches this one.
     */
    protected String                backButtonId;
    boolean goHome = false;
    /**
     * True from onCreate until the first onWindowFocusChanged, whether focus was gained or lost,
     * so onFirstInit fires once per activity instance.
     */
    boolean firstInit;

    /**
     * State of the pending permission request, kept so the asynchronous result, the dialog buttons
     * and onActivityResult can act on it. instance is null when the three-argument checkPermision
     * started the request.
     */
    IPermissionInterface            instance;
    private String                  permission;
    private int                     permissionCode;
    private String                  message;
    private String                  message2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // By default, back shows the exit interstitial. Subclasses switch to another action ID, or
        // to an empty one for a plain finish, through setBackButtonId.
        backButtonId = getString(R.string.Exit);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(firstInit){
            onFirstInit();
            firstInit = false;
        }
    }

    /**
     * Empty hook for subclasses, called once after the window first changes focus.
     */
    protected void onFirstInit(){

    }

    /**
     * getIdentifier returns 0 when this package has no drawable with that name.
     */
    public int getRes(String name)
    {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    @Override
    public void bannerAvaiableForActionID(String actionID){

        ViewGroup adViewGroup;
        // The banner is requested for the Banner action ID rather than the actionID argument, so
        // every availability callback shows the same placement.
        adViewGroup = CMSMain.bannerViewForActionID(MasterActivity.this,getString(R.string.Banner));

        // The container is resolved by name at runtime. If the current layout has no such view,
        // findViewById returns null and the banner is not shown.
        adView = (RelativeLayout) findViewById(getResources().getIdentifier("adView", "id", getPackageName()));

        if(adViewGroup != null && adView != null)
        {
            // Clearing first keeps a single banner in the container when this callback fires more
            // than once.
            adView.removeAllViews();
            adView.addView(adViewGroup);
            adView.setVisibility(View.VISIBLE);
        }

        super.bannerAvaiableForActionID(actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID){
        if(adView != null)
            adView.setVisibility(View.GONE);
    }

    /**
     * True only when there is an active network that reports itself connected.
     * getActiveNetworkInfo returns null when there is no default network.
     */
    public static boolean isOnline(Context con)
    {
        ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    @Override
    public void onBackPressed() {

        // An empty ID finishes at once, the Exit ID asks for the exit interstitial, and any other
        // ID asks for a normal interstitial. When the CMS call returns false, the activity
        // finishes now. When it returns true, finishing waits for takeoverADhiddenForActionID.
        if(getBackButtonId().equals("")){
            finish();
        }else if(getBackButtonId().equalsIgnoreCase(getString(R.string.Exit))){
            if(!CMSMain.showExitInterstitialForActionID(this,getBackButtonId())){
               finish();
            }
        }else if(!CMSMain.showInterstitialForActionID(this,getBackButtonId())){
           finish();
       }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID){
        super.takeoverADhiddenForActionID(actionID);
        // The match ignores case. The activity closes only after the ad started by a back press is
        // dismissed; hidden ads with other IDs leave it open.
        if(actionID.equalsIgnoreCase(getBackButtonId())){
            finish();
        }
    }

    public void checkPermision(String permission, int permissionCode, String message){

        // Clearing the callback stops a callback from an earlier five-argument call from firing
        // for this request, so only the hooks hear the result.
        this.instance = null;

        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        // An empty message falls back to the storage rationale text. The settings message is
        // always the storage settings text in this overload.
        if(this.message.equals("")){
            this.message = getString(R.string.permission_storage);
        }
        this.message2 = getString(R.string.permission_storage_save_settings);

        // If the permission is already granted, onRequestedPermission runs synchronously with no
        // prompt. Otherwise the answer arrives in onRequestPermissionsResult under permissionCode.
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    permissionCode);
        }else
        {
            onRequestedPermission(permission, permissionCode);
        }
    }

    public void checkPermision(String permission, int permissionCode, String message, String message2, IPermissionInterface instance){

        this.instance = instance;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.message2 = message2;

        // Empty strings in either message fall back to the storage texts, so callers can pass ""
        // to keep the defaults.
        if(this.message.equals("")){
            this.message = getString(R.string.permission_storage);
        }

        if(this.message2.equals("")){
            this.message2 = getString(R.string.permission_storage_save_settings);
        }

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ permission },
                     permissionCode);
        }else
        {
            // For an existing grant, the hook runs first and the callback second, in the same
            // order as every other path.
            onRequestedPermission(permission, permissionCode);
            if(this.instance != null )
                this.instance.permissionAllowed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grant array is empty when the permission interaction was interrupted. Nothing is
        // reported then, and the request stays pending in the fields.
        if (grantResults.length <= 0) {
            return;
        }

        // Only the first entry is read, because each request made here asks for a single
        // permission. Results with a different request code fall through untouched.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == permissionCode) {

                onRequestedPermission(permission, permissionCode);
                if(instance != null )
                    instance.permissionAllowed();
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (requestCode == permissionCode) {

                // True when the user denied without choosing not to be asked again. The rationale
                // dialog's Yes re-requests with the same code, which comes back through this
                // method, and No reports the denial. Otherwise the system will not prompt again,
                // so the second dialog offers the app's settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.permission_denied));
                    alertDialog.setMessage(message);

                    alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            ActivityCompat.requestPermissions(MasterActivity.this,
                                    new String[]{ permission },
                                    permissionCode);
                        }
                    });

                    alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onDeniedPermission(permission, permissionCode);
                            if(instance != null )
                                instance.permissionDenied();
                        }
                    });
                    alertDialog.show();
                }
                else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.permission_denied));
                    alertDialog.setMessage(message2);
                    alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getPackageName(), null);
                            intent.setData(uri);
                            // The settings screen is started with permissionCode so that
                            // onActivityResult recognises the return and checks the grant again.
                            startActivityForResult(intent, permissionCode);
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onDeniedPermission(permission, permissionCode);
                            if(instance != null )
                                instance.permissionDenied();
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any activity result that carries this request code triggers the recheck, so other
        // startActivityForResult calls in subclasses need different codes.
        if(requestCode == permissionCode){
            // Rechecks the permission that was asked for and reports the outcome like a prompt
            // would.
            if(ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED){
                onRequestedPermission(permission, permissionCode);
                if(instance != null )
                    instance.permissionAllowed();
            }else{
                onDeniedPermission(permission, permissionCode);
                if(instance != null )
                    instance.permissionDenied();
            }
        }
    }

    /**
     * Empty hooks for subclasses. They run before the optional callback in each path.
     */
    protected void onRequestedPermission(String permission, int permissionCode){

    }

    protected void onDeniedPermission(String permission, int permissionCode){

    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID){
        super.startInterstitialAvaiableForActionID(actionID);
        // The loading screen is told after the CMS parent has handled the callback.
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID)
    {
        super.startInterstitialUnavaiableForActionID(actionID);
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
    }

    @Override
    public void cmsStarted(){
        super.cmsStarted();
        // Passes the Start action ID and whether the constant showLoadingAfterCMSRestart equals
        // YES, ignoring case.
        LoadingManager.getInstance().cmsStarted(this,getString(R.string.Start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

}
