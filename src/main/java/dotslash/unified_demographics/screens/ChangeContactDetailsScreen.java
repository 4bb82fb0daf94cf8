/*
 * Lets the user edit the email address and cell number of the stored User and send the change to
 * the server. onCreate fills both fields from User.getUser(), and one focus listener checks each
 * field as it loses focus. update checks both fields again and writes them into m_user. If both
 * pass, it shows a blocking progress dialog and starts updateUserAsync with this activity as the
 * callback. onResponse dismisses the dialog, then either saves m_user as the current user and
 * closes the screen, or shows the server's error in a toast.
 */
package dotslash.unified_demographics.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.innovattic.font.FontEditText;

import dotslash.unified_demographics.Application;
import dotslash.unified_demographics.R;
import dotslash.unified_demographics.api.RegistrationAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.results.BaseResult;
import dotslash.unified_demographics.tools.AnalyticsUtils;
import dotslash.unified_demographics.tools.Utilities;

import io.swagger.client.model.User;

public class ChangeContactDetailsScreen extends BaseActivity implements ICallBack
{
    /**
     * Loaded in onCreate, edited in place by update and stored back with User.setUser once the
     * server accepts it.
     */
    private User m_user;
    /**
     * Created only when both fields pass in update; onResponse dismisses it on success and on
     * failure.
     */
    private ProgressDialog m_progressDialog;
    private FontEditText m_edtEmail, m_edtCell;
    /**
     * Error text is shown on these layouts, not on the edit texts; m_tilEmail wraps the email
     * field and m_tilCell wraps the cell field.
     */
    private TextInputLayout m_tilEmail, m_tilCell;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_contact_details_screen);
        AnalyticsUtils.sendScreenName((Application) getApplication(), "ChangeContactDetailsScreen");

        m_edtEmail = findViewById(R.id.etEmail);

        m_edtCell = findViewById(R.id.etCell);

        m_tilEmail = findViewById(R.id.tilUsername);
        m_tilCell = findViewById(R.id.tilPassword);

        ((ImageView)this.findViewById(R.id.chgDet_udpate)).setColorFilter(Color.parseColor("#FFFFFF"));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Sizes the window to its content instead of the whole display.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Null when no user is stored; the fields then stay empty and update returns at once.
        this.m_user = User.getUser();
        if(m_user != null)
        {
            m_edtEmail.setText(m_user.getEmail());
            m_edtCell.setText(m_user.getCellularNumber());
        }

        // One listener serves both fields and tells them apart by comparing the view reference.
        this.m_edtEmail.setOnFocusChangeListener(m_focusListener);
        this.m_edtCell.setOnFocusChangeListener(m_focusListener);
    }

    View.OnFocusChangeListener m_focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Checks run only when a field loses focus, so no error appears while the user is
            // still typing.
            if(hasFocus)
            {
                return;
            }

            if(v == m_edtEmail)
            {
                // Empty text gives "Required", text that fails Utilities.validateEmail gives
                // "Invalid", and anything else clears the error.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (TextUtils.isEmpty(m_edtEmail.getText().toString()))
                        {
                            m_tilEmail.setError("Required");
                        }
                        else
                        {
                            if (!Utilities.validateEmail(m_edtEmail.getText().toString()))
                            {
                                m_tilEmail.setError("Invalid");
                            } else
                            {
                                m_tilEmail.setError(null);
                            }
                        }
                    }
                });
            }
            else if(v == m_edtCell)
            {
                // Same three outcomes as the email branch, using Utilities.validatePhoneNumber.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (TextUtils.isEmpty(m_edtCell.getText().toString()))
                        {
                            m_tilCell.setError("Required");
                        }
                        else
                        {
                            if (!Utilities.validatePhoneNumber(m_edtCell.getText().toString()))
                            {
                                m_tilCell.setError("Invalid");
                            } else
                            {
                                m_tilCell.setError(null);
                            }
                        }
                    }
                });
            }
        }
    };

    public void update(View v)
    {
        AnalyticsUtils.sendAction((Application) getApplication(), "ChangeContactDetailsScreen", "Update Details");
        // without a stored user there is nothing to update
        if (m_user == null)
            return;

        // Hides the keyboard of whichever view holds focus; with no focused view there is no
        // window token, so the step is skipped.
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The values are written into m_user before they are checked, so m_user holds them even
        // when a check fails and nothing is sent.
        m_user.setEmail(m_edtEmail.getText().toString());
        m_user.setCellularNumber(m_edtCell.getText().toString());

        // Both flags start true and each check can only clear its own flag, so both fields show
        // their errors in one pass.
        boolean emailSet, cellSet;
        emailSet = cellSet = true;

        if (TextUtils.isEmpty(m_user.getEmail()))
        {
            m_tilEmail.setError("Required");
            emailSet = false;
        }
        else
        {
            if (!Utilities.validateEmail(m_user.getEmail()))
            {
                m_tilEmail.setError("Invalid");
                emailSet = false;
            } else
            {
                m_tilEmail.setError(null);
            }
        }

        if (TextUtils.isEmpty(m_user.getCellularNumber()))
        {
            m_tilCell.setError("Required");
            cellSet = false;
        }
        else
        {
            if (!Utilities.validatePhoneNumber(m_user.getCellularNumber()))
            {
                m_tilCell.setError("Invalid");
                cellSet = false;
            } else
            {
                m_tilCell.setError(null);
            }
        }

        // The request goes out only when both fields pass; the dialog cannot be cancelled, so the
        // user cannot leave it and press update again while waiting.
        if(emailSet && cellSet)
        {
            m_progressDialog = new ProgressDialog(this);
            m_progressDialog.setMessage("Please Wait...");
            m_progressDialog.setCancelable(false);
            m_progressDialog.show();
            new RegistrationAsyncApi().updateUserAsync(this, m_user);
        }
    }

    public void back(View v)
    {
        super.onBackPressed();
    }

    
    @Override
    public void onResponse(final BaseResult result)
    {
        // The dialog, toast and finish all touch the UI, so the result is handled inside
        // runOnUiThread.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (result.callSuccessful("updateUser"))
                {
                    AnalyticsUtils.sendAction((Application) getApplication(), "ChangeContactDetailsScreen", "Details successfully updated");

                    // The dialog is dismissed only while the activity is not finishing.
                    if(m_progressDialog != null && !isFinishing())
                        m_progressDialog.dismiss();

                    makeToast("Contact details successfully updated", Gravity.NO_GRAVITY, true);
                    // Saved as the current user only after the server confirms, so later reads of
                    // User.getUser see the new details.
                    User.setUser(m_user);
                    finish();
                }
                else
                {
                    AnalyticsUtils.sendAction((Application) getApplication(), "ChangeContactDetailsScreen", "Details failed to update");
                    if(m_progressDialog != null && !isFinishing())
                        m_progressDialog.dismiss();
                    // On failure the screen stays open with the entered values, so the user can
                    // correct them and retry.
                    makeToast(result.errorMessage, Gravity.NO_GRAVITY, true);
                }
            }
        });
    }
}
