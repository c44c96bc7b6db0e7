/*
 * AppCompat-based twin of MasterActivity, with the same ad wiring, first-focus hook and
 * single-permission request flow built on the CMS AppCompat parent. backButtonId has no default
 * here, so back press finishes until a subclass sets an ID, and it never uses the exit
 * interstitial. The permission callback is typed as MasterActivity.IPermissionInterface, so one
 * callback object works with both base classes. Several CMS callbacks for rewarded video, native
 * ads, options and takeover display are given empty bodies. The settings-page message falls back
 * to no_storage_permission.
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

import com.kovacnicaCmsLibrary.CMSAppCompatActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.bramerel.blender.template.helpers.Constants;
import com.bramerel.blender.template.helpers.LoadingManager;

public class MasterAppCombatActivity extends CMSAppCompatActivity {

    public interface IPermissionInterface{
        public void permissionAllowed();
        public void permissionDenied();
    }

    /**
     * Banner container, resolved by name when a banner becomes available. It stays null before
     * that, which is why the unavailable callback checks for it.
     */
    RelativeLayout adView;

    /**
     * Null until setBackButtonId is called, because onCreate sets no default. onBackPressed
     * handles null like the empty string.
     */
    protected String                backButtonId;

    /**
     * Set in onCreate and cleared after the first focus change, so onFirstInit runs once per
     * instance.
     */
    boolean firstInit;

    /**
     * Pending request state, shared by checkPermision, onRequestPermissionsResult, the dialog
     * buttons and onActivityResult. A later checkPermision call overwrites it.
     */
    MasterActivity.IPermissionInterface             instance;
    private String                  permission;
    private int                     permissionCode;
    private String                  message;
    private String                  message2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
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
     * Empty hook for subclasses, run once on the first window focus change.
     */
    protected void onFirstInit(){

    }

    public int getRes(String name)
    {
        // Returns 0 when no drawable of that name exists in this package.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    @Override
    public void bannerAvaiableForActionID(String actionID){

        ViewGroup adViewGroup;
        // The Banner string is used as the action ID regardless of the callback's argument, so all
        // banner events fill the same container.
        adViewGroup = CMSMain.bannerViewForActionID(this,getString(R.string.Banner));

        // Returns null when the current layout has no view named adView, and then nothing is
        // added.
        adView = (RelativeLayout) findViewById(getResources().getIdentifier("adView", "id", getPackageName()));

        if(adViewGroup != null && adView != null)
        {
            // Emptying the container before adding keeps one banner in it when the callback
            // repeats. The container is made visible before the banner goes in.
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(adViewGroup);
            adView.requestFocus();
        }


    }

    /**
     * Empty CMS overrides for rewarded video. Subclasses override these to react to those events.
     */
    @Override
    public void videoRewardedForActionID(String actionID) {

    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionId) {

    }

    @Override
    public void bannerUnavaibleForActionID(String actionID){
        if(adView != null)
            adView.setVisibility(View.GONE);
    }

    /**
     * Connected only when an active network exists and reports connected. A null active network
     * gives false.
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

        // Null or empty IDs finish at once. Any other ID asks the CMS for a normal interstitial:
        // when none is shown, the activity finishes now, and otherwise it waits for
        // takeoverADhiddenForActionID.
        if(getBackButtonId() != null && getBackButtonId().equals("")){
            finish();
        }else if(getBackButtonId() == null){
            finish();
       }else if(!CMSMain.showInterstitialForActionID(this,getBackButtonId())){
           finish();
       }
    }

    /**
     * Empty overrides for options-ready, takeover-displayed and native-ad events, so those events
     * do nothing here.
     */
    @Override
    public void optionsReady() {

    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID){
        // Unlike MasterActivity, super is not called. The activity closes when the hidden ad's ID
        // matches the back ID, ignoring case. A null back ID never matches, because
        // equalsIgnoreCase returns false for null.
        if(actionID.equalsIgnoreCase(getBackButtonId())){
            finish();
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {

    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {

    }

    public void checkPermision(String permission, int permissionCode, String message){

        // The three-argument form clears any earlier callback, so only the hooks hear this
        // request's outcome.
        this.instance = null;

        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        // An empty rationale falls back to the storage text. The settings-page message is always
        // no_storage_permission here.
        if(this.message.equals("")){
            this.message = getString(R.string.permission_storage);
        }
        this.message2 = getString(R.string.no_storage_permission);

        // An existing grant calls onRequestedPermission directly. Otherwise the system prompt
        // answers through onRequestPermissionsResult with permissionCode.
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    permissionCode);
        }else
        {
            onRequestedPermission(permission, permissionCode);
        }
    }

    public void checkPermision(String permission, int permissionCode, String message, String message2, MasterActivity.IPermissionInterface instance){

        this.instance = instance;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.message2 = message2;

        // Callers may pass "" for either message to get the default texts.
        if(this.message.equals("")){
            this.message = getString(R.string.permission_storage);
        }

        if(this.message2.equals("")){
            this.message2 = getString(R.string.no_storage_permission);
        }

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ permission },
                    permissionCode);
        }else
        {
            // For an existing grant, the hook runs and then the callback, in the same order as
            // every other path.
            onRequestedPermission(permission, permissionCode);
            if(this.instance != null )
                this.instance.permissionAllowed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grant array means the interaction was interrupted. Nothing is reported, and the
        // fields keep the pending request.
        if (grantResults.length <= 0) {
            return;
        }

        // Only the first result is read, since each request asks for one permission. Other request
        // codes are ignored.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == permissionCode) {

                onRequestedPermission(permission, permissionCode);
                if(instance != null )
                    instance.permissionAllowed();
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (requestCode == permissionCode) {

                // True after a plain denial: Yes re-requests with the same code and No reports the
                // denial. False after the user chose not to be asked again, when only the app
                // settings page can grant the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.permission_denied));
                    alertDialog.setMessage(message);

                    alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            ActivityCompat.requestPermissions(MasterAppCombatActivity.this,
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
                            // Starting settings with permissionCode lets onActivityResult match
                            // the return and read the grant state again.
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
        // Matches only the request code of the current request. Other activity results are
        // ignored, and super is not called.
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
     * Empty hooks for subclasses. Each outcome reaches them before the optional callback.
     */
    protected void onRequestedPermission(String permission, int permissionCode){

    }

    protected void onDeniedPermission(String permission, int permissionCode){

    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID){
        super.startInterstitialAvaiableForActionID(actionID);
        // LoadingManager is notified after the CMS parent processes the event.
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
        // Passes the Start action ID and whether the constant showLoadingAfterCMSRestart is YES,
        // compared without regard to case.
        LoadingManager.getInstance().cmsStarted(this,getString(R.string.Start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

}
