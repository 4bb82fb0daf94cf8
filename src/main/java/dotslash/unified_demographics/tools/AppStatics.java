/*
 * Static helpers for avatars and for logging out. getInitials and the Person overload of
 * drawCircleInitials build initials text. loadImage fetches an image with auth headers through
 * Glide and shows a grey bitmap with the given name, drawn by the private drawCircleInitials,
 * while loading or when loading fails. logUserOut clears the lock password, stored preferences and
 * the cached user, then starts LoginScreen in a fresh task.
 */
package dotslash.unified_demographics.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.screens.LoginScreen;

import io.swagger.client.ApiClient;
import io.swagger.client.model.Person;
import io.swagger.client.model.User;

import org.wordpress.passcodelock.AppLockManager;

public class AppStatics {
    /**
     * Takes the first letter of each whitespace-separated word of the first name and then of the
     * last name, upper-cased: "mary ann" and "van dyke" give "MAVD".
     */
    public static String getInitials(String firstName, String lastName) {
        String initials = "";

        if (!TextUtils.isEmpty(replaceIncorrectValue(firstName))) {
            for (String word : replaceIncorrectValue(firstName).split("\\s+"))
                initials += word.substring(0, 1).toUpperCase();
        }

        if (!TextUtils.isEmpty(replaceIncorrectValue(lastName))) {
            for (String word : replaceIncorrectValue(lastName).split("\\s+")) {
                if (word.length() > 0)
                    initials += word.substring(0, 1).toUpperCase();
            }
        }

        return initials;
    }

    /**
     * Treats null and the literal text "null" (any case, padded or not) as empty; other values
     * come back trimmed.
     */
    private static String replaceIncorrectValue(String value) {
        if (value == null || value.trim().toLowerCase().equals("null"))
            return "";
        else
            return value.trim();
    }

    public static void loadImage(Context context, String path, ImageView imageView, String name) {
        // The fallback is drawn before any early return; a literal "null" inside the name is
        // blanked out first.
        Drawable defDrawable = drawCircleInitials(context, name.replace("null", " "));

        // Paths for patient id -1 return without starting a load, so the image view keeps whatever
        // it showed.
        if (path.contains("patient/-1/")) {
            return;
        }

        if (defDrawable == null)
            defDrawable = ContextCompat.getDrawable(context, R.color.light_gray);


        String basePath = ApiClient.getBasePath();

        // Paths that carry the logboxrest_v2 segment themselves have it removed from the base
        // path, so the segment is not doubled once the base is prepended below.
        if (path.contains("logboxrest_v2")) {
            basePath = basePath.replace("logboxrest_v2", "");
        }

        String glideUrl;
        // A path that already contains the base path is used as given; otherwise it is treated as
        // relative to the base.
        if (path.contains(basePath)) {
            glideUrl = path;
        } else {
            glideUrl = basePath + path;
        }

        Log.i("IMAGE_URL", glideUrl);

        // The headers go with the image request, so the server sees the same client type and
        // authorization as the API calls.
        GlideUrl glideModel = new GlideUrl(glideUrl, new LazyHeaders.Builder()
                .addHeader("ClientType", "android")
                .addHeader("Authorization", User.getAuthorizationHeader())
                .build());

        Glide.with(context).load(glideModel).centerCrop().dontAnimate()
                .placeholder(defDrawable).error(defDrawable)
                .into(imageView);
    }

    private static Drawable drawCircleInitials(Context context, final String initials) {
        // A 50 dp square bitmap; the first circle is centred in it with a 25 dp radius.
        Bitmap bitmap = Bitmap.createBitmap(Utilities.dpToPx(context, 50), Utilities.dpToPx(context, 50), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int cx = Utilities.dpToPx(context, 25);
        int radius = Utilities.dpToPx(context, 25);
        int length = 100;
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);

        circlePaint.setColor(context.getResources().getColor(R.color.lightGrey));
        circlePaint.setAntiAlias(true);

        canvas.drawCircle(cx, cx, radius, circlePaint);
        // This circle has a 100 dp radius around the same centre, so it covers the whole 50 dp
        // bitmap and fills it grey.
        canvas.drawCircle(cx, cx, Utilities.dpToPx(context, length), circlePaint);

        Bitmap textOverlayBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas textOverlay = new Canvas(textOverlayBmp);
        Paint tp = new Paint();
        // Text size is 20 raw pixels, not scaled by density.
        tp.setTextSize(20);
        tp.setColor(Color.WHITE);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textOverlay.drawBitmap(bitmap, 0, 0, null);

        Rect bounds = new Rect();
        tp.getTextBounds(initials, 0, initials.length(), bounds);
        float w = bounds.width();
        float h = bounds.height();

        // Centres the text with its baseline placed at half the height plus half the text height:
        // a 100 px bitmap and 30 by 14 px bounds give x 35 and y 57.
        float x = (bitmap.getWidth() - w) / 2;
        float y = (bitmap.getHeight() + h) / 2;


        textOverlay.drawText(initials, x, y, tp);


        return new BitmapDrawable(context.getResources(), textOverlayBmp);
    }

    public static void drawCircleInitials(Person user, ImageView imageView, TextView txtInitials) {
        // The grey background is set before the null check, so it is shown even when there is no
        // user.
        imageView.setImageResource(R.color.lightGrey);
        if (user == null) {
            return;
        }

        String initials = "";
        if (!TextUtils.isEmpty(user.getInitials())) {
            initials += user.getInitials();
        }
        // Appends the first letter of the last name to the stored initials: "J" and "Smith" give
        // "JS".
        if (!TextUtils.isEmpty(user.getLastname())) {
            initials += user.getLastname().substring(0, 1);
        }

        txtInitials.setText(initials);

    }

    public static void logUserOut(Context context) {
        // Removing the lock password before the stored data is cleared.
        AppLockManager.getInstance().getCurrentAppLock().setPassword(null);

        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.easter_preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();
        // the connection type chosen in Settings outlives the logout
        editor.putInt("type", preferences.getInt("type", ApiClient.LIVE_CODE));
        editor.apply();
        editor.commit();

        User.clearUser();

        Intent intent = new Intent(context, LoginScreen.class);
        // NEW_TASK lets this start from a non-activity context, and CLEAR_TASK removes every
        // screen of the signed-in session from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
