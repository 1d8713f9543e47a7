/*
 * Static entry point that starts the SDK. init, from an Activity, or initWithContext sets up
 * SdkEnv and AdConfig, loads the AES key, initialises configured modules and ad-network providers
 * by reflection on com.support.<id>.Init classes, starts trackers, registers an AdFullManager
 * callback and creates the Firebase remote config once. encrypt and decrypt use AES/CBC with the
 * iv array and the key from readKey, so one init path must run first; both return null on any
 * failure. resume and pause forward lifecycle calls to an ironsource Init class if one exists. All
 * state is static and unsynchronised.
 */
package com.support.google;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.tracking.TrackerHub;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final public class SdkManager {


    /**
     * Set only by init; initWithContext leaves it unchanged.
     */
    public static ServerExtraListener extraListener;

    /**
     * Null until an init path creates it. It stays null if creation fails and is retried on the
     * next init call.
     */
    public static RemoteConfig remoteConfig;


    /**
     * Serves both as the cipher IV and as the padding source for short keys in readKey.
     */
    private static byte [] iv = {'0','0', '0', '0',
            '0','0', '0', '0',
            '0','0', '0', '0',
            '0', '0', '0', '0'};



    /**
     * Null until readKey runs or when SdkEnv.k() returns null. A null key makes encrypt and
     * decrypt fail inside their try blocks and return null.
     */
    private static String aesKey;

    private static void readKey() {
        aesKey = SdkEnv.k();
        // A key shorter than 32 chars is filled up to 32 from the start of iv; a 20-char key, for
        // example, gets 12 iv bytes appended. Longer keys are kept as they are, and AES init then
        // fails unless their byte length is 16, 24 or 32.
        if (aesKey != null && aesKey.length() < 32) {
            byte [] partKey = new byte[32 - aesKey.length()];
            System.arraycopy(iv, 0, partKey, 0, partKey.length );
            aesKey += new String(partKey);
        }
    }



    public static String encrypt(String msg) {

        return encryptWith(msg, aesKey);
    }


    public static String decrypt(String msg, String key) {
        try {
            // URL-safe Base64 without line wrapping, the same encoding encryptWith produces.
            byte [] data = Base64.decode(msg, Base64.URL_SAFE | Base64.NO_WRAP);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte[] results = cipher.doFinal(data);

            // Decoded with the platform default charset, matching the msg.getBytes() call in
            // encryptWith.
            return  new String(results);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }




    /**
     * Guards only initCore. init never sets it, so a later initCore call would repeat SdkEnv and
     * AdConfig setup.
     */
    private static boolean initialized = false;

    public static void initCore(Context context) {

        if ( initialized) return ;

        SdkEnv.onCreate(context, "android", ".cache");
        AdConfig.getInstance().init(context);
        initialized = true;
    }



    public static void initWithContext(Context context) {

        SdkManager.initCore(context);
        // The same key as init sets, so encrypt and decrypt work on this path too.
        readKey();
        // Modules are initialised before providers, the same order init uses.
        initModules(context);

        initProviders(context);

        SdkEnv.setAppId(AdConfig.getInstance().appId);

        TrackerHub.getInstance().initTrackers(context);


        // Registers a callback whose handlers all ignore the outcome, since this path has no
        // listener.
        AdFullManager.getInstance().addCallback(new AdFullManager.Callback() {
            @Override
            public void onSuccess(String extra) { }

            @Override
            public void onFailure(String msg) { }

            @Override
            public void onUntouched(String extra) {

            }
        });

        // Created once per process; later init calls keep the existing instance.
        if (remoteConfig == null) {
            remoteConfig = createRemoteConfig(context);
        }

    }
    public static void init(final Activity activity, final ServerExtraListener listener) {

        SdkEnv.onCreate(activity, "android", ".cache");

        readKey();

        // Stored before setup continues, so extraListener is already set while modules and
        // providers initialise.
        extraListener = listener;
        AdConfig.getInstance().init(activity);
        initModules(activity);

        initProviders(activity);

        SdkEnv.setAppId(AdConfig.getInstance().appId);
        TrackerHub.getInstance().initTrackers(activity);
        AdFullManager.getInstance().addCallback(new AdFullManager.Callback() {
            @Override
            public void onSuccess(String extra) {

                // All three outcomes pass their string to the same listener method; with a null
                // listener they are dropped.
                if (listener != null)
                        listener.onReceiveServerExtra(extra);

            }

            @Override
            public void onFailure(String msg) {
                if (listener != null)
                    listener.onReceiveServerExtra(msg);
            }

            @Override
            public void onUntouched(String extra) {
                if (listener != null)
                    listener.onReceiveServerExtra(extra);
            }
        });


        if (remoteConfig == null) {
            remoteConfig = createRemoteConfig(activity);
        }

    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static boolean getEnabled() {
        return enabled;
    }
    /**
     * Only stored and returned here, and false until setEnabled is called.
     */
    private static boolean enabled;

    public static void share() {

        SdkEnv.share(AdConfig.getInstance().shareUrl);
    }

    private static String encryptWith(String msg,  String key) {

        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte [] crypt = cipher.doFinal(msg.getBytes());
            // Encodes as URL-safe Base64 without wrapping so that decrypt can read the result
            // back.
            return Base64.encodeToString(crypt, Base64.URL_SAFE | Base64.NO_WRAP).trim();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    private static void initProviders(Context context) {

        // Only ids whose status is 0 are tried. A false init result keeps 0, so the id is retried
        // on the next call; support returning true sets 1, and anything else, including exceptions
        // such as a missing class, sets 2.
        for (String id : AdConfig.initStatus.keySet()) {

           try {
               // A null status value fails unboxing, is caught below and marks the id 2.
               if (AdConfig.initStatus.get(id) == 0) {
                   Class<?> clazz = Class.forName(String.format("com.support.%s.Init", id));
                   Method method = clazz.getDeclaredMethod("init", Context.class);
                   method.setAccessible(true);
                   Object flag = method.invoke(null, context);

                   // A non-Boolean result, such as from a void init, goes on to the support check.
                   if (flag instanceof Boolean && !((Boolean) flag))  {
                       SdkLog.log("Init#require activity " + id);
                       AdConfig.initStatus.put(id, 0);
                       continue;
                   }

                   method = clazz.getDeclaredMethod("support");
                   method.setAccessible(true);
                   flag = method.invoke(null);
                   if (flag instanceof Boolean && (boolean) flag)
                       AdConfig.initStatus.put(id, 1);
                   else
                       AdConfig.initStatus.put(id, 2);
               }
           }catch (Exception | Error e) {
               e.printStackTrace();
               SdkLog.log("Init#fails " + id + " : " + e.getLocalizedMessage());
               AdConfig.initStatus.put(id, 2);
           }


        }
    }

    public static void resume(Activity activity) {
        notifyIronSource(activity, false);
    }


    public static void pause(Activity activity) {
        notifyIronSource(activity, true);

    }

    public static String decrypt(String msg) {

        return  decrypt(msg, aesKey);
    }

    private static void initModules(Context context) {
        ArrayList<AdConfig.ModuleInfo> list = AdConfig.getInstance().modules;
        // list must be non-null. A missing class or method for a module is silently skipped, and
        // the remaining modules still run.
        if (list.size() > 0) {

            for (AdConfig.ModuleInfo moduleInfo : list) {

                try {
                    final Class<?> clazz = Class.forName(String.format("com.support.%s.Init", moduleInfo.name));
                    final Method method = clazz.getDeclaredMethod("init", Context.class, AdConfig.ModuleInfo.class);
                    method.setAccessible(true);
                    method.invoke(null, context, moduleInfo);
                } catch (Exception ier) {

                }
            }
        }
    }

    private static void notifyIronSource(Activity activity, boolean pause) {
        String id = "ironsource";
        String className = String.format("com.support.%s.Init", id);
        try {
            // Logs the pause flag on both paths. A missing class or method is ignored, so apps
            // without this provider are unaffected.
            SdkLog.log("ironsource pause " + pause);
            Class<?> clazz = Class.forName(className);
            Method m = clazz.getDeclaredMethod(pause ? "onPause" : "onResume", Activity.class);
            m.setAccessible(true);
            m.invoke(null, activity);
        }catch (Exception ignored) { }
    }

    private static RemoteConfig createRemoteConfig(Context ctx) {
        String id = "firebase";
        String className = String.format("com.support.%s.Config", id);

        try {
            SdkLog.log("config#create: fire");
            // Needs a public no-argument constructor, which Config has implicitly. Any failure is
            // printed and yields null.
            RemoteConfig config = Class.forName(className).asSubclass(RemoteConfig.class).newInstance();
            config.create(ctx, AdConfig.getInstance().remoteConfigOptions);
            return config;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
