/*
 * Retries loading reward ads for one store id on a background HandlerThread until one is ready or
 * five loads have been requested. start posts a loop that begins after one second. Each pass
 * checks RewardAdStore.get(adId).hasValidAd(); when that is false, it asks the UI thread to run
 * loadAll on that store and then waits 10 seconds. stop only logs and sets a flag that the loop
 * reads at its next check.
 */
package com.support.google.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.android.common.SdkEnv;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** Implementation of interstical ad fetcher. */
public class InterstitialFetcher {

  static final String TAG = InterstitialFetcher.class.getName();

  /**
   * Written by stop and read by the loop thread, which checks it after each 10-second wait.
   */
  private boolean stopped;
  private final Lock lock = new ReentrantLock();
  private final Condition condition = lock.newCondition();
  private Handler handler = null;
  /**
   * Set by the loop itself once it runs, so start can skip posting a second loop while one is
   * active.
   */
  private boolean running = false;
  String adId = "default";

  public InterstitialFetcher() {
    final HandlerThread handlerThread = new HandlerThread(getClass().getName());
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  /** Stops the ad fetching. */
  public final void stop() {
    if (running) {
      Log.d(TAG, "Interstitial fetcher stopping ");
    } else {
      Log.d(TAG, "Interstitial fetcher was not started. Doing nothing");
    }
    stopped = true;
  }

  /** Starts the ad fetching. */
  public final void start(String adId) {
    if (running) {
      Log.d(TAG, "Fetching thread already running...");
      return;
    }
    stopped = false;
    this.adId = adId;

    handler.postDelayed(
        new Runnable() {

          @Override
          public void run() {
            running = true;
            Log.d(TAG, "Fetching interstitial started.");
            int iteration = 0;
            // Example: with no ad ever loading, passes 0 to 4 each request a load, pass 5 stops
            // the fetcher, and the loop exits after that pass's wait, about 61 seconds after
            // start.
            while (!stopped) {
              boolean isRewardAvailable = RewardAdStore.get(InterstitialFetcher.this.adId).hasValidAd();
              if (isRewardAvailable) {
                Log.d(TAG, "Got an reward ad!");
                stop();
              }

              // apply roller to fetcher.
              if (!isRewardAvailable) {
                Log.d(TAG, "Roller Fetching interstitial now. Iteration: " + iteration);
                if (iteration > 4) {
                  Log.d(TAG, "fetched max times, but still no ad loaded, stop trying");
                  stop();
                } else {

                  try {
                    // If there is no activity or posting fails, the exception is printed and the
                    // pass still counts toward the limit.
                    SdkEnv.getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        RewardAdStore rewardAdStore = RewardAdStore.get(InterstitialFetcher.this.adId);
                        if (rewardAdStore != null) {
                          rewardAdStore.loadAll(new Ad2.AdListener2() {
                            @Override
                            public void onAdLoadSuccess(Ad2 ad) {
                              Log.d(TAG, "reward ad fetched success");
                              if (ad != null) {
                                ad.reportClose();
                              }
                            }

                            @Override
                            public void onAdLoadFails(Ad2 ad) {
                              Log.d(TAG, "reward ad fetched failed");
                            }
                          });
                        }
                      }
                    });
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

              }
              iteration++;
              lock.lock();
              try {
                if (stopped) {
                  Log.d(TAG, "Reward ad fetcher stopped");
                }
                // The condition is private and nothing here signals it, so this acts as a
                // 10-second sleep; a stop during it takes effect only after the wait ends.
                condition.await(10 * 1000, TimeUnit.MILLISECONDS);
              } catch (InterruptedException e) {
                e.printStackTrace();
              } finally {
                lock.unlock();
              }
            }

            running = false;
          }
        },
        1 * 1000);
  }
}
