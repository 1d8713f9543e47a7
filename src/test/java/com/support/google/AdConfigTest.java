/*
 * Checks that AdConfig.init, given a context without the sdk_config.json asset, leaves the shared
 * config disabled. Its collections are empty but not null, so lookups and AdMaster calls still
 * give answers without failing. The finally block reads the real asset again so later tests see
 * the normal config.
 */
package com.support.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.support.google.ads.AdMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void missingAssetGivesAnEmptyDisabledConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An asset manager with no APK added holds no sdk_config.json.
        final AssetManager emptyAssets = AssetManager.class.getDeclaredConstructor().newInstance();
        // Wraps the application so that only getAssets changes; the rest of the context stays
        // real.
        Context noAsset = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return emptyAssets;
            }
        };
        AdConfig config = AdConfig.getInstance();
        try {
            config.init(noAsset);
            assertFalse(config.isEnabled());
            assertNull(config.appId);
            assertTrue(config.bannerConfigs.isEmpty() && config.fullConfigs.isEmpty()
                    && config.rewardConfigs.isEmpty() && config.nativeConfigs.isEmpty());
            assertTrue(config.trackers.isEmpty() && config.modules.isEmpty() && config.items.isEmpty());
            // The frequency types, bills and remote defaults come back empty but not null when
            // their sections are absent.
            assertEquals(0, config.frequency.types.length);
            assertNotNull(config.paymentConfig.bills);
            assertNotNull(config.remoteConfigOptions.defaults);
            assertFalse(config.needTrack("level_up"));
            assertEquals(0, config.getItemCount(4));
            // Even with nothing configured, initAds must run and report that no ad is ready.
            AdMaster.getInstance().initAds(app, false);
            assertFalse(AdMaster.getInstance().isAdReadyToShow());
        } finally {
            // Reloads from the application's real asset; isEnabled afterwards confirms the reload.
            config.init(app);
        }
        assertTrue(config.isEnabled());
    }
}
