/*
 * Lets the user write a message and attach a photo, then posts both as one JSON body to the hub's
 * feed of the selected event. On first creation the intent's uri decides whether a camera fragment
 * comes first. When the camera returns a photo or is cancelled, showPhotoFragment swaps in the
 * photo fragment, which reports its current uri back through onStateChanged into photoUri. send
 * reads that field and the message, uploads on a background thread and hands the result to onSent
 * on the UI thread, which either re-enables the button or broadcasts and closes the screen.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.click.CameraHolderFragment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The social-post screen (nx://socialpost): a message and a photo (SocialPostPhotoFragment),
 * posted to the selected event's feed on the hub. With nx://socialpost?camera=1 it starts with
 * the camera (CameraHolderFragment) and takes the photo it returns.
 */
public class SocialPostActivity extends AppCompatActivity implements ManagedPermissionActivity,
        SocialPostPhotoFragment.StateListener, CameraHolderFragment.OnPhotoChosenCallback {

    private static final String TAG = "SocialPostActivity";

    /**
     * Created in onCreate and handed to the permission framework through getPermissionManager;
     * permission results are forwarded to it.
     */
    private PermissionManager permissionManager;

    /**
     * Last uri reported by the photo fragment; null until it reports, or when it holds no photo.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_post_activity);
        setTitle(R.string.social_post_title);
        permissionManager = new PermissionManager(this);
        findViewById(R.id.social_post_send).setOnClickListener(view -> send());

        // Only on first creation: after a recreation the fragment manager restores the fragments
        // already added, so adding them again would duplicate them.
        if (savedInstanceState == null) {
            Uri url = getIntent().getData();
            // The query is read only from a hierarchical uri, since getQueryParameter throws on
            // opaque ones; no uri, or any value other than "1", opens the photo fragment straight
            // away.
            if (url != null && !url.isOpaque() && "1".equals(url.getQueryParameter("camera"))) {
                // Added without a container, under the tag that showPhotoFragment later looks up
                // to remove it.
                getSupportFragmentManager().beginTransaction().add(new CameraHolderFragment(), "camera").commit();
            } else {
                showPhotoFragment();
            }
        }
    }

    private void showPhotoFragment() {
        // The camera fragment, if present, is removed in its own transaction before the photo
        // fragment replaces whatever is in the container.
        Fragment camera = getSupportFragmentManager().findFragmentByTag("camera");
        if (camera != null) {
            getSupportFragmentManager().beginTransaction().remove(camera).commit();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.social_post_photo_container, new SocialPostPhotoFragment()).commit();
    }

    @Override
    public void onPhotoChose(String filePath) {
        // SocialPostPhotoFragment starts with the intent's photo
        getIntent().putExtra("photo_uri", Uri.fromFile(new File(filePath)));
        showPhotoFragment();
    }

    @Override
    public void onCancelPhotoChosen() {
        showPhotoFragment();
    }

    @Override
    public void onStateChanged(SocialPostPhotoFragmentViewModel viewModel) {
        // Keeps the field in step with the fragment on every change, so send uses the photo shown
        // when the button is tapped.
        photoUri = viewModel.getUri();
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that requests made through the manager receive their answers.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void send() {
        // Leading and trailing whitespace is dropped, so a message of only spaces counts as empty.
        final String message = ((EditText) findViewById(R.id.social_post_message)).getText().toString().trim();
        // Copied to a local before the thread starts, so a later photo change cannot alter this
        // post.
        final Uri photo = photoUri;
        // At least one of message and photo is required; with neither, a toast is shown and
        // nothing is sent.
        if (message.isEmpty() && photo == null) {
            Toast.makeText(this, R.string.social_post_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled while the upload runs so the post cannot be sent twice; onSent re-enables it
        // only on failure.
        findViewById(R.id.social_post_send).setEnabled(false);
        final String eventOid = Event.getSelectedEventOid();
        final String author = User.getInstance().displayName();
        new Thread(() -> {
            boolean posted;
            try {
                JSONObject post = new JSONObject().put("author_name", author).put("message", message);
                if (photo != null) {
                    // The uri's path is read as a file; its bytes go base64-encoded without line
                    // breaks into "photo", which makes the body about four thirds the photo's
                    // size.
                    byte[] bytes = Files.readAllBytes(new File(photo.getPath()).toPath());
                    post.put("photo", Base64.encodeToString(bytes, Base64.NO_WRAP));
                }
                // Posts to feed/<eventOid> with the JSON as UTF-8 bytes; a HubError, JSON failure
                // or read failure ends in the catch below.
                CompassHttpClient.getInstance().request("POST", "feed/" + eventOid, null,
                        post.toString().getBytes(StandardCharsets.UTF_8));
                posted = true;
            } catch (HubError | JSONException | IOException e) {
                CCLogger.error(TAG, "send", "Unable to post", e);
                posted = false;
            }
            final boolean done = posted;
            // Handed back to the UI thread because onSent touches views.
            runOnUiThread(() -> onSent(done));
        }).start();
    }

    private void onSent(boolean posted) {
        if (!posted) {
            findViewById(R.id.social_post_send).setEnabled(true);
            Toast.makeText(this, R.string.social_post_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // A local broadcast lets other screens of the app react to the new post before this one
        // closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnenix.socialPostShared"));
        finish();
    }
}
