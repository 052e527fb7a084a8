package com.pelnenix.bearing.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.contacts.export.ContactExportHandlerFragment;
import com.pelnenix.bearing.client.eventguide.helper.OnBackPressedListener;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.util.CCLogger;

/**
 * The generic host of the fragment screens: shows the screen that {@link IntentBuilder#SCREENS}
 * maps the host of the intent's nx:// url to, in R.id.content_frame. The screen's arguments are
 * the intent's extras and the url's query parameters (as Strings, which win over same-named
 * extras).
 */
public class BaseDrawerOrBottomNavActivity extends BaseToolbarActivity implements ManagedPermissionActivity {
    private static final String TAG = BaseDrawerOrBottomNavActivity.class.getSimpleName();

    private final PermissionManager permissionManager = new PermissionManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // the name of the menu item or launch button that opened the screen
        String title = getIntent().getStringExtra("launch_item_display_name");
        if (title != null) {
            setTitle(title);
        }

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof DialogFragment && !isChangingConfigurations()) {
                    getWindow().getDecorView().post(BaseDrawerOrBottomNavActivity.this::closeWhenDone);
                }
            }
        }, false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new AccessHandler(), "access_handler").commit();
            Fragment screen = createScreen();
            if (screen instanceof DialogFragment) {
                // a dialog screen shows over the host
                getSupportFragmentManager().beginTransaction().add(screen, getIntent().getData().getHost()).commit();
            } else if (screen != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, screen).commit();
            }
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_base_drawer;
    }

    /**
     * @return the screen of the intent's url, or null when there is none (the activity then closes)
     */
    protected Fragment createScreen() {
        Intent intent = getIntent();
        Uri url = intent.getData();
        Class<? extends Fragment> screenClass = url == null ? null : IntentBuilder.SCREENS.get(url.getHost());
        if (screenClass == null) {
            CCLogger.warn(TAG, "createScreen", "No screen for url " + url);
            Toast.makeText(this, R.string.nav_screen_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return null;
        }

        Bundle arguments = new Bundle();
        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        if (!url.isOpaque()) {
            for (String name : url.getQueryParameterNames()) {
                arguments.putString(name, url.getQueryParameter(name));
            }
        }
        Fragment screen = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), screenClass.getName());
        screen.setArguments(arguments);
        return screen;
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        closeWhenDone();
    }

    /**
     * A dialog screen, or a screen without a view that only shows dialogs (the contact export),
     * closes its host once its last dialog has closed and nothing is asked or exported any more, so
     * that the user is back on the screen that opened it.
     */
    private void closeWhenDone() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (isFinishing() || screen != null && screen.getView() != null || permissionManager.isWaiting()) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return;
            }
        }
        if (screen instanceof ContactExportHandlerFragment && ((ContactExportHandlerFragment) screen).isExporting()) {
            // the export may still ask about a duplicate contact: look again once it has ended
            getWindow().getDecorView().postDelayed(this::closeWhenDone, 100);
            return;
        }
        finish();
    }

    public void showUpButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (screen instanceof OnBackPressedListener && ((OnBackPressedListener) screen).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
