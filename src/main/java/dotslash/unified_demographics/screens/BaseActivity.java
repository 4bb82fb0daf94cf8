/*
 * Common base for the app's screens. While resumed, each instance records itself as the
 * Application's current activity, and it clears that on pause or destroy only if it is still the
 * one recorded. The navigation overloads compare simple class names case-insensitively and do
 * nothing when the target matches the current screen. The data variants funnel into the version
 * that takes a flag. Back on a task root needs two presses within two seconds to exit. A new
 * intent that arrives while the app lock is password-locked opens the passcode screen for a
 * result. Toasts and list dialogs are posted to the UI thread.
 */
package dotslash.unified_demographics.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;

import java.util.ArrayList;

import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Set in onCreate and used in onResume, onPause and onDestroy, so subclasses must call
     * super.onCreate first.
     */
    protected Application m_thisApp;
    /**
     * onDestroy dismisses it only if a subclass stores a dialog here; showProgressDialog returns
     * its dialog without storing it.
     */
    protected ProgressDialog m_progDialog;
    private static final String TAG = "BaseActivity";

    /**
     * True only during the two-second window after the first back press on a task root.
     */
    private boolean m_doubleBackToExitPressedOnce = false;
    /**
     * Holds the dialog from the most recent showListDialog call; each new call replaces it.
     */
    private AlertDialog m_alertDialog;
    /**
     * Request code that marks the passcode screen's result in onActivityResult.
     */
    private static final int PASSCODESCREEN_CODE = 19999;

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_thisApp = (Application) getApplicationContext();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        System.out.println();
        //Show the passcode screen if the app is locked

        if(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked()){
            Intent i = new Intent(this, PasscodeUnlockActivity.class);
            startActivityForResult(i, PASSCODESCREEN_CODE);
        }

    }

    //go to next activity
    public void goToActivity(BaseActivity thisActivity, Class<? extends Activity> nextActivity,
            int flag, boolean doFinish)
    {
        // Matching simple names make this a no-op, even for same-named classes in different
        // packages or names differing only in case.
        if (!thisActivity.getClass().getSimpleName()
                .equalsIgnoreCase(nextActivity.getSimpleName()))
        {
            Intent intent = new Intent(thisActivity, nextActivity);
            // A flag of 0 keeps the intent's default flags; any other value replaces them all.
            if (flag != 0)
                intent.setFlags(flag);
            startActivity(intent);

            if (doFinish)
            {
                finish();
            }
        }
    }

    //go to next activity with data bundle
    public void goToActivityWithData(BaseActivity thisActivity, Class<? extends BaseActivity> nextActivity, Bundle extras)
    {
        // Forwards with doFinish false; the next overload repeats the same name check.
        if (!thisActivity.getClass().getSimpleName().equalsIgnoreCase(nextActivity.getSimpleName())) {
            goToActivityWithData(thisActivity, nextActivity, extras, false);
        }
    }

    //go to next activity with data bundle, optionally finishing the current activity
    public void goToActivityWithData(BaseActivity thisActivity, Class<? extends BaseActivity> nextActivity, Bundle extras, Boolean doFinish)
    {
        if (!thisActivity.getClass().getSimpleName().equalsIgnoreCase(nextActivity.getSimpleName())) {
            // Passes 0 so the flag-taking version adds no intent flags.
            goToActivityWithData(thisActivity, nextActivity, 0, extras, doFinish);
        }
        else{
            Log.i("","");
        }
    }

    //go to next activity with data bundle and flag, optionally finishing the current activity
    public void goToActivityWithData(BaseActivity thisActivity, Class<? extends BaseActivity> nextActivity, int flag, Bundle extras, Boolean doFinish)
    {
        if (!thisActivity.getClass().getSimpleName().equalsIgnoreCase(nextActivity.getSimpleName())) {
            Intent intent = new Intent(thisActivity, nextActivity);
            // Null extras are allowed and simply start the target without data.
            if (extras != null)
                intent.putExtras(extras);
            if (flag != 0)
                intent.setFlags(flag);

            startActivity(intent);

            if (doFinish) {
                finish();
            }
        }
    }

    //go to next activity with data bundle
    public void goToActivityWithDataForResult(BaseActivity thisActivity, Class<? extends BaseActivity> nextActivity, Bundle extras, int requestCode)
    {
        // There is no same-class check here, so this can start another instance of the current
        // screen. It never finishes this one.
        Intent i = new Intent(thisActivity, nextActivity);
        if (extras != null)
            i.putExtras(extras);
        startActivityForResult(i, requestCode);
    }

    //show toast on the UI thread
    public void makeToast(final CharSequence msg, final int gravity, final boolean longDuration)
    {
        // Posting to the UI thread lets background threads call this; on the UI thread it runs at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast;
                if (longDuration) {
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                }
                // The offsets are zero, so the toast sits exactly at the requested gravity.
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }

    //show toast on the UI thread
    public void makeToast(final CharSequence msg, final  boolean longDuration) {
          // Short form that always centres the toast.
          makeToast(msg, Gravity.CENTER, longDuration);
    }

    public void showListDialog(final Context context, final ArrayList<String> list, final String title
            , final DialogInterface.OnClickListener clickListener, final String negativeButton
            , final DialogInterface.OnClickListener negativeClickListener, final Boolean cancelable)
    {

        // The whole build is posted so callers off the UI thread can show the dialog; the passed
        // context, not this activity, backs the builder.
        runOnUiThread(new Runnable() {
                          public void run() {
                              AlertDialog.Builder builder = new AlertDialog.Builder(context);

                              View customTitleView = View.inflate(context, R.layout.custom_popup_title, null);
                              TextView tvTitle = customTitleView.findViewById(R.id.tvTitle);
                              tvTitle.setText(title);

                              builder.setCustomTitle(customTitleView);

                              ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.dialog_text_row);
                              arrayAdapter.addAll(list);
                              builder.setNegativeButton(negativeButton, negativeClickListener);

                              builder.setAdapter(arrayAdapter, clickListener);

                              // A null cancelable falls back to cancelable.
                              if (cancelable != null)
                                  builder.setCancelable(cancelable);
                              else
                                  builder.setCancelable(true);

                              // The list view is fetched from the created dialog so its divider
                              // can be styled before it is shown.
                              m_alertDialog = builder.create();
                              ListView listView = m_alertDialog.getListView();
                              // Rows are split by a one-pixel divider in the lightestGrey colour.
                              listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.lightestGrey)));
                              listView.setDividerHeight(1);
                              m_alertDialog.show();
                          }
                      }
        );
    }

    public void showListDialog(final Context context, final ArrayList<String> list, final String title
            , final DialogInterface.OnClickListener clickListener, final String negativeButton
            , final DialogInterface.OnClickListener negativeClickListener)
    {
        // Passes null, which the full version treats as cancelable.
        showListDialog(context, list, title, clickListener, negativeButton, negativeClickListener, null);
    }

    /**
     * Unlike the list dialog, this is built and shown on the calling thread, so it must be called
     * from the UI thread.
     */
    public void showConfirmationDialog(final Context context, final DialogInterface.OnClickListener onYesClickListener, final DialogInterface.OnClickListener onNoClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Are you sure?");

        builder.setPositiveButton("YES", onYesClickListener);

        builder.setNegativeButton("NO", onNoClickListener);

        builder.show();
    }

    public ProgressDialog showProgressDialog(final Context context, final String message)
    {

        // A null or empty message falls back to the default text.
        String msg = message;
        if(TextUtils.isEmpty(message))
            msg = "Please Wait...";

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // It cannot be cancelled by the user; the caller keeps the returned dialog and must
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    //return alert dialog if it is shown on the activity using showListDialog function
    public AlertDialog getDialog(){
        return m_alertDialog;
    }

    //ask user to press back again to exit when this activity is root, otherwise just close it
    @Override
    public void onBackPressed()
    {
        // Example: a press at 0 s sets the flag, and a second press at 1.5 s exits. If the second
        // press comes at 2.5 s, the flag was already reset at 2 s, so the toast shows again.
        if(isTaskRoot()) {
            if (m_doubleBackToExitPressedOnce)
            {
                super.onBackPressed();
                return;
            }

            this.m_doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please press BACK again to EXIT", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    m_doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
        else{
            // A screen that is not the root just closes with the right-slide animation.
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onResume()
    {
        System.out.println("AppLock-" + getClass().getSimpleName() + "-onResume");
        super.onResume();
        // Marks this screen as current so the Application can reach the foreground activity.
        m_thisApp.setCurrentActivity(this);
    }

    @Override
    protected void onPause()
    {
        System.out.println("AppLock-" + getClass().getSimpleName() + "-onPause");
        // Clearing happens before super.onPause, while this is still the recorded activity.
        clearReferences();
        super.onPause();
    }

    public String shouldSetError(TextView textView){
        String errorStr = null;

        // Whitespace-only text counts as empty. The result is null when the field is filled and
        // "Required" otherwise, ready for use as an error message.
        if (TextUtils.isEmpty(textView.getText().toString().trim())){
            errorStr = "Required";
        }
        return  errorStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The passcode result is only logged; every result still reaches super.
        if (requestCode == PASSCODESCREEN_CODE) {
            System.out.println(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        clearReferences();
        dismissProgressDialog();
        super.onDestroy();
    }

    public void dismissProgressDialog()
    {
        if (m_progDialog != null && m_progDialog.isShowing())
            m_progDialog.dismiss();
    }

    private void clearReferences()
    {
        // Clears only when this instance is still recorded, so it does not erase an activity that
        // has already set itself in its own onResume.
        if (this.equals(m_thisApp.getCurrentActivity()))
            m_thisApp.setCurrentActivity(null);
    }
}
