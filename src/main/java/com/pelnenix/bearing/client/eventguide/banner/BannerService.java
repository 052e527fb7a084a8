package com.pelnenix.bearing.client.eventguide.banner;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Banner;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.List;

/**
 * Rotates the selected event's banners: each tick of its timer asks the bound delegate to show the
 * next banner. Bound while a banner strip is started.
 */
public class BannerService extends Service {

    public class BannerServiceBinder extends Binder {
        public BannerService getService() {
            return BannerService.this;
        }
    }

    private final IBinder binder = new BannerServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBannerServiceDelegate delegate;
    private int nextIndex;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (delegate != null) {
                delegate.bannerTimerFired();
                handler.postDelayed(this, getResources().getInteger(R.integer.banner_rotation_millis));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        pauseBannerRotation();
        delegate = null;
        return false;
    }

    /**
     * @return the banner after the last one given (read anew, so changed banners show), or null
     */
    public Banner getNextBanner() {
        List<Banner> banners = SyncObject.findByCriteria(Banner.class, null, null);
        if (banners.isEmpty()) {
            return null;
        }
        Banner banner = banners.get(nextIndex % banners.size());
        nextIndex = (nextIndex + 1) % banners.size();
        return banner;
    }

    public void setDelegate(IBannerServiceDelegate delegate) {
        this.delegate = delegate;
    }

    public void resumeBannerRotation() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, getResources().getInteger(R.integer.banner_rotation_millis));
    }

    public void pauseBannerRotation() {
        handler.removeCallbacks(tick);
    }
}
