/*
 * Holds the SDK's single configuration, which init rebuilds from a JSON asset through reflection.
 * fill walks the public fields and convert turns each JSON value into the field's declared type,
 * recursing into nested config classes, lists, maps and arrays. After loading, init completes each
 * placement group, giving it a placement name and its items an event type, and marks every named
 * ad platform as waiting in the shared initStatus map. House-ad items are read back by type with
 * getItem and getItemCount, which both skip items of other types.
 */
package com.support.google;

import android.content.Context;

import com.android.common.SdkCache;
import com.android.common.SdkLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's configuration, read from the app's asset sdk_config.json, whose keys are the field
 * names below. A missing or broken asset leaves an empty, disabled config.
 */
public final class AdConfig {

    /** Platform id to 0 (waiting for its Init), 1 (supported) or 2 (not supported). */
    public static final HashMap<String, Integer> initStatus = new HashMap<>();

    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public String appId;
    public String shareUrl;
    /** The back end that AdFullManager asks for the server extra. */
    public String extraUrl;
    public boolean enabled;
    /** Event names that needTrack accepts. */
    public ArrayList<String> trackEvents = new ArrayList<>();
    public HashMap<String, GroupConfig> bannerConfigs = new HashMap<>();
    public HashMap<String, GroupConfig> fullConfigs = new HashMap<>();
    public HashMap<String, GroupConfig> rewardConfigs = new HashMap<>();
    public HashMap<String, NativeConfig> nativeConfigs = new HashMap<>();
    public AdFrequency frequency = new AdFrequency();
    public ArrayList<TrackerOptions> trackers = new ArrayList<>();
    public ArrayList<ModuleInfo> modules = new ArrayList<>();
    public RemoteConfigOptions remoteConfigOptions = new RemoteConfigOptions();
    public ConsentInfo consentConfig = new ConsentInfo();
    /** House-ad items, picked by their type with getItem / getItemCount. */
    public ArrayList<AdData> items = new ArrayList<>();
    public LoginConfig loginConfig = new LoginConfig();
    public PaymentConfig paymentConfig = new PaymentConfig();

    /**
     * Transient, so fill neither sets it from JSON nor resets it to a default.
     */
    public transient PurchaseListener purchaseListener;

    public interface PurchaseListener {
        void onPurchase();
    }

    public static class AdType {
        /**
         * The indices match the event types setupGroups assigns: 1 full, 2 reward, 3 banner, 4
         * native.
         */
        private static final String[] NAMES = {"none", "full", "video", "banner", "native", "home", "icon"};

        public static String nameOf(int type) {
            // Any type outside 0..6 gives "unknown", for example nameOf(7) or nameOf(-1).
            return type >= 0 && type < NAMES.length ? NAMES[type] : "unknown";
        }
    }

    public static class AdFrequency {
        public String[] types = new String[0];
        public String[] placements = new String[0];
        public int interval;
    }

    public static class TrackerOptions {
        public String name;
        public String appId;
    }

    public static class ModuleInfo {
        public String name;
    }

    public static class RemoteConfigOptions {
        public HashMap<String, Object> defaults = new HashMap<>();
    }

    public static class ConsentInfo {
    }

    public static class LoginConfig {
        public boolean requestFriends;
    }

    public static class PaymentConfig {
        public HashMap<String, Bill> bills = new HashMap<>();
        public String publicKey;
        public String verifyUrl;
        public boolean strictVerify;

        public static class Bill {
            public String sku;
            public boolean inApp;
            public float price;
        }
    }

    /** A house-ad item; type 3 are banners (and house natives), 4 icons, 5 videos. */
    public static class AdData {
        public int type;
        public int id;
        public String tag;
        public String icon;
        public String iconName;
        public String title;
        public String description;
        public String body;
        public String actionText;
        public String image;
        public String packageName;
        public String videoId;

        public String getStoreId() {
            return packageName;
        }
    }

    /** One placement: the ads that may fill it. */
    public static class GroupConfig {
        public String placement;
        public boolean enabled = true;
        public boolean autoReload;
        public boolean loadAll;
        public ArrayList<AdConfigItem> items = new ArrayList<>();

        public static class AdConfigItem {
            public String platform;
            public String placementId;
            public String unitId;
            public String bannerSize;
            public int width;
            public int height;
            /** The AdType reported with this ad's events. */
            public int eventTag;
            public JSONObject params;
        }
    }

    /** A native placement; its items are NativeTimeoutConfig objects. */
    public static class NativeConfig extends GroupConfig {
        public int maxAds = 1;

        public static class NativeTimeoutConfig extends GroupConfig.AdConfigItem {
            public int timeoutMs = 10000;
            public int cacheSize = 1;
            public boolean portraitImage;
            public boolean limitClick;

            public boolean limitClickArea() {
                return limitClick;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean needTrack(String event) {
        return trackEvents.contains(event);
    }

    public AdData getItem(int type, int index) {
        for (AdData item : items) {
            // The index counts down only on matching items, so for types [3, 4, 3], getItem(3, 1)
            // returns the third item. An index past the last match gives null.
            if (item.type == type && index-- == 0) {
                return item;
            }
        }
        return null;
    }

    public int getItemCount(int type) {
        int count = 0;
        for (AdData item : items) {
            if (item.type == type) count++;
        }
        return count;
    }

    /** Reloads everything from the asset; the purchase listener is kept. */
    public synchronized void init(Context context) {
        // Kept aside because init rewrites the other fields, and this is put back at the end.
        PurchaseListener listener = purchaseListener;
        JSONObject json = null;
        try {
            // Any failure here, such as no asset, an unreadable one or bad JSON, only logs and
            // leaves json null, so the config falls back to defaults below.
            json = new JSONObject(SdkCache.readText(context.getAssets().open("sdk_config.json")));
        } catch (Exception e) {
            SdkLog.log("config#init: no config " + e.getMessage());
        }
        try {
            // Resets every field to a fresh AdConfig's value first, so nothing from an earlier
            // init survives a key that the new JSON lacks.
            fill(this, new AdConfig(), new JSONObject());
            // Here defaults is the target itself, so keys absent from the JSON keep the values
            // just reset.
            if (json != null) fill(this, this, json);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // A failure midway may already have set some fields, and resetting again leaves a
                // complete default config instead of a mix.
                fill(this, new AdConfig(), new JSONObject());
            } catch (Exception ignored) {
            }
        }
        purchaseListener = listener;
        // Runs even when loading failed, on whatever groups the fields now hold.
        setupGroups(bannerConfigs, 3);
        setupGroups(fullConfigs, 1);
        setupGroups(rewardConfigs, 2);
        setupGroups(nativeConfigs, 4);
    }

    private static void setupGroups(HashMap<String, ? extends GroupConfig> groups, int eventTag) {
        for (Map.Entry<String, ? extends GroupConfig> entry : groups.entrySet()) {
            GroupConfig group = entry.getValue();
            // A group without a placement takes its map key, so key "home" gives placement "home".
            if (group.placement == null) group.placement = entry.getKey();
            for (GroupConfig.AdConfigItem item : group.items) {
                // An eventTag given in the JSON is kept, while 0 means unset and gets the group's
                // type.
                if (item.eventTag == 0) item.eventTag = eventTag;
                // A platform already at 1 stays at 1, and any other, 2 included, goes back to 0 to
                // wait for its Init. init never removes entries, so platforms from an earlier
                // config stay in the map.
                if (item.platform != null && !Integer.valueOf(1).equals(initStatus.get(item.platform))) {
                    initStatus.put(item.platform, 0);
                }
            }
        }
    }

    /** Sets each public field of target from json (a field json lacks is copied from defaults). */
    private static void fill(Object target, Object defaults, JSONObject json) throws Exception {
        for (Field field : target.getClass().getFields()) {
            int mod = field.getModifiers();
            // Static, final and transient fields are skipped, so constants, the shared initStatus
            // and purchaseListener are never written.
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)) continue;
            if (json.has(field.getName())) {
                Type type = field.getGenericType();
                // NativeConfig inherits items typed as AdConfigItem. Swapping in the generic type
                // of nativeItems makes the elements NativeTimeoutConfig, so their timeout and
                // cache fields are read too.
                if (target instanceof NativeConfig && field.getName().equals("items")) {
                    type = AdConfig.class.getDeclaredField("nativeItems").getGenericType();
                }
                field.set(target, convert(json.get(field.getName()), type));
            } else if (defaults != target) {
                field.set(target, field.get(defaults));
            }
        }
    }

    // Only used for its generic type: a NativeConfig's items are NativeTimeoutConfig objects.
    @SuppressWarnings("unused")
    private static ArrayList<NativeConfig.NativeTimeoutConfig> nativeItems;

    private static Object convert(Object value, Type type) throws Exception {
        // A key set to JSON null gives null, so a collection field given null stays null rather
        // than empty.
        if (value == JSONObject.NULL) return null;
        // Generic types are reduced to their raw class for the checks below, and the full type is
        // still passed on for element types.
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == String.class) return value.toString();
        // Numbers are narrowed by Number's methods, so 30.7 given for an int field becomes 30.
        if (raw == int.class || raw == Integer.class) return ((Number) value).intValue();
        if (raw == long.class || raw == Long.class) return ((Number) value).longValue();
        if (raw == float.class || raw == Float.class) return ((Number) value).floatValue();
        if (raw == double.class || raw == Double.class) return ((Number) value).doubleValue();
        // Booleans, plain Object fields and JSONObject fields take the parsed value as it is.
        if (raw == boolean.class || raw == Boolean.class) return value;
        if (raw == Object.class || raw == JSONObject.class) return value;
        if (raw.isArray()) {
            JSONArray array = (JSONArray) value;
            Object result = Array.newInstance(raw.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, convert(array.get(i), raw.getComponentType()));
            }
            return result;
        }
        if (raw == ArrayList.class) {
            // The element type is the list's one type argument, so ArrayList<TrackerOptions> makes
            // each array entry a TrackerOptions.
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            ArrayList<Object> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result.add(convert(array.get(i), element));
            }
            return result;
        }
        if (raw == HashMap.class) {
            // Index 1 is the map's value type, and the keys stay the JSON object's string keys.
            Type element = ((ParameterizedType) type).getActualTypeArguments()[1];
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> result = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, convert(object.get(key), element));
            }
            return result;
        }
        // Any other class is treated as a config object. It is built by its no-argument
        // constructor and filled with itself as defaults, so keys the JSON lacks keep the
        // constructor's values, and a NativeTimeoutConfig without timeoutMs keeps 10000.
        Object result = raw.newInstance();
        fill(result, result, (JSONObject) value);
        return result;
    }
}
