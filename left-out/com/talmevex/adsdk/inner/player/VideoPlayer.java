/*
 * Wraps an Android MediaPlayer that plays one video URL onto a Surface and forwards its callbacks
 * to a single PlayerListener. Loading the source and starting preparation run as a TaskRunner
 * task, and play only succeeds once onPrepared has fired while a surface is attached. Failures in
 * loading, preparing, surface setup or playback release the player and rebuild it in another task,
 * which replays the saved surface and URL, at most three times per instance. While playback is
 * active, a runnable that reschedules itself reports progress every 500 ms.
 */
package com.talmevex.adsdk.inner.player;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Surface;

import com.talmevex.adsdk.base.common.task.TaskRunner;
import com.talmevex.adsdk.base.common.utils.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
   // Set when a player instance has been released, cleared when a new one is created.
   static final AtomicBoolean playerReleased = new AtomicBoolean(false);
   MediaPlayer player;
   VideoPlayer.PlayerListener listener;
   private long prepareStartTime;
   String sourceUrl;
   private Surface surface;
   boolean surfaceReady;
   /**
    * Lifecycle code: 0 idle or released, 1 prepared, 2 playing, 3 paused, 4 stopped, 5 completed;
    * states 3 to 5 end the progress loop.
    */
   int state = 0;
   final Runnable progressUpdater = new Runnable() {
      public final void run() {
         if(VideoPlayer.this.listener != null) {
            VideoPlayer.this.listener.onProgress();
         }

         // Keep reporting progress unless paused, stopped or completed
         if(VideoPlayer.this.state != 3 && VideoPlayer.this.state != 4 && VideoPlayer.this.state != 5) {
            // Each run queues the next one 500 ms later, so a single chain ticks twice a second
            // until the state becomes 3, 4 or 5 or the runnable is cancelled.
            TaskRunner.runDelayed(2, VideoPlayer.this.progressUpdater, 500L);
         }

      }
   };
   private boolean started = false;
   boolean prepared;
   private boolean retryPending = false;
   /**
    * Only scheduleRecovery increments this count, and it never goes past 3, so each instance gets
    * three rebuilds in total.
    */
   int retryCount = 0;

   public VideoPlayer() {
      this.initPlayer();
   }

   /**
    * Returns false without preparing when no surface has been set, so a source given before
    * setSurface is dropped rather than queued. The caller prepares only on true.
    */
   private boolean loadDataSource(String url) {
      try {
         if(this.surfaceReady) {
            this.player.reset();
            this.player.setDataSource(url);
            return true;
         }
      } catch (Exception e) {
         // While retries remain, the failure stays silent and recovery retries it; once exhausted,
         // the listener gets a network-style error and the recovery call does nothing.
         if(this.listener != null && this.retriesExhausted()) {
            this.listener.onPlayerError(1, -1004);
         }

         this.scheduleRecovery(9);
      }

      return false;
   }

   /**
    * Runs on construction and again for every recovery, since a released MediaPlayer cannot be
    * reused and each new one needs all six listeners registered.
    */
   private void initPlayer() {
      this.player = new MediaPlayer();
      playerReleased.set(false);
      this.player.setOnCompletionListener(this);
      this.player.setOnErrorListener(this);
      this.player.setOnInfoListener(this);
      this.player.setOnPreparedListener(this);
      this.player.setOnVideoSizeChangedListener(this);
      this.player.setOnBufferingUpdateListener(this);
   }

   private boolean retriesExhausted() {
      return this.retryCount >= 3;
   }

   private boolean startPreparing() {
      try {
         // Records when preparation began; no shown code reads this value.
         this.prepareStartTime = SystemClock.elapsedRealtime();
         this.player.prepareAsync();
         return true;
      } catch (Exception e) {
         this.scheduleRecovery(10);
         return false;
      }
   }

   public final int getDuration() {
      // Reading duration or position before preparation would throw, so 0 is returned until
      // onPrepared has set the flag.
      if(!this.prepared) {
         return 0;
      }
      try {
         return this.player.getDuration();
      } catch (IllegalStateException e) {
         return 0;
      }
   }

   public final int getPosition() {
      if(!this.prepared) {
         return 0;
      }
      try {
         return this.player.getCurrentPosition();
      } catch (IllegalStateException e) {
         return 0;
      }
   }

   public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
   }

   public final void onCompletion(MediaPlayer mediaPlayer) {
      TaskRunner.cancel(this.progressUpdater);
      if(this.listener != null) {
         this.state = 5;
         this.listener.onCompleted();
      }

   }

   /**
    * Until retries are exhausted, errors are swallowed (returning true) so MediaPlayer does not
    * also call onCompletion, and a recovery is scheduled; only the fourth round of failure reaches
    * the listener.
    */
   public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      // With no listener attached, even exhausted retries take the else branch; recovery then does
      // nothing and the error is still swallowed.
      if(this.retriesExhausted() && this.listener != null) {
         return this.listener.onPlayerError(what, extra);
      } else {
         TaskRunner.cancel(this.progressUpdater);
         this.scheduleRecovery(15);
         return true;
      }
   }

   public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
      return this.listener != null && this.listener.onPlayerInfo(what);
   }

   public final void onPrepared(MediaPlayer mediaPlayer) {
      // A preparation that finishes without a surface leaves prepared false, so play keeps
      // refusing.
      if(this.surfaceReady) {
         this.state = 1;
         this.prepared = true;
         if(this.listener != null) {
            this.listener.onPlayerPrepared(mediaPlayer);
         }
      }

   }

   public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
      if(this.listener != null) {
         this.listener.onVideoSize();
      }

   }

   public final boolean pause() {
      try {
         this.player.pause();
         TaskRunner.cancel(this.progressUpdater);
         this.state = 3;
         if(this.listener != null) {
            this.listener.onPaused();
         }

         return true;
      } catch (IllegalStateException e) {
         return false;
      }
   }

   /**
    * Returns false until both preparation and a surface are in place, and returns true without
    * side effects if playback is already running.
    */
   public final boolean play() {
      try {
         if(!this.prepared || !this.surfaceReady) {
            return false;
         }

         if(!this.player.isPlaying()) {
            this.player.start();
            // The started flag is never reset, even by release, so onStarted fires once per
            // VideoPlayer while onPlaying fires on every resume.
            if(!this.started) {
               this.started = true;
               if(this.listener != null) {
                  this.listener.onStarted();
               }
            }

            this.state = 2;
            // Cancelling before posting keeps a single progress chain, even after repeated pause
            // and play.
            TaskRunner.cancel(this.progressUpdater);
            TaskRunner.run(2, this.progressUpdater);
            if(this.listener != null) {
               this.listener.onPlaying();
            }

            return true;
         }
      } catch (IllegalStateException e) {
         return false;
      }

      return true;
   }

   public final boolean seek(int position) {
      try {
         this.player.seekTo(position);
         return true;
      } catch (IllegalStateException e) {
         return false;
      }
   }

   public final void setSource(final String url) {
      // An empty URL is ignored and the previous sourceUrl is kept for recovery.
      if(!StringUtils.isEmpty(url)) {
         this.sourceUrl = url;
         TaskRunner.run(1, new Runnable() {
            public final void run() {
               if(VideoPlayer.this.loadDataSource(url)) {
                  VideoPlayer.this.startPreparing();
               }

            }
         });
      }
   }

   public final void setSurface(Surface surface) {
      try {
         this.surface = surface;
         this.player.setSurface(this.surface);
         this.surfaceReady = true;
      } catch (Exception e) {
         this.scheduleRecovery(12);
      }

   }

   public final boolean stop() {
      try {
         this.player.stop();
         TaskRunner.cancel(this.progressUpdater);
         this.state = 4;
         return true;
      } catch (IllegalStateException e) {
         return false;
      }
   }

   public final void release() {
      try {
         this.player.release();
         playerReleased.set(true);
         TaskRunner.cancel(this.progressUpdater);
      } catch (IllegalStateException e) {
      }

      // These are reset even if release threw, so a later play refuses until the player has been
      // prepared again.
      this.state = 0;
      this.prepared = false;
   }

   /**
    * Reason codes: 9 data source failure, 10 prepare failure, 12 surface failure, 15 playback
    * error. For 9, 10 and 15, the rebuilt player gets the saved surface and then the saved URL,
    * which starts loading again. For 12, it gets only the surface back. Any other code only
    * recreates the player.
    */
   public final void scheduleRecovery(final int reason) {
      if(this.retryCount < 3) {
         ++this.retryCount;
         // The old player is released before the new one is built in the queued task, so callers
         // must not use player between these two steps.
         this.release();
         TaskRunner.run(2, new Runnable() {
            public final void run() {
               VideoPlayer.this.initPlayer();
               if(reason != 9 && reason != 10) {
                  if(reason == 12) {
                     VideoPlayer.this.setSurface(VideoPlayer.this.surface);
                     return;
                  }

                  if(reason != 15) {
                     return;
                  }
               }

               VideoPlayer.this.setSurface(VideoPlayer.this.surface);
               VideoPlayer.this.setSource(VideoPlayer.this.sourceUrl);
            }
         });
      }
   }

   public final boolean setMuted(boolean muted) {
      try {
         float volume = muted ? 0.0F : 1.0F;
         this.player.setVolume(volume, volume);
      } catch (IllegalStateException e) {
      }

      // Returns the requested mute flag, whether or not the volume change succeeded.
      return muted;
   }

   public interface PlayerListener {
      void onCompleted();

      /**
       * The return value is passed back from onError once retries are exhausted; true stops
       * MediaPlayer from also calling onCompletion.
       */
      boolean onPlayerError(int what, int extra);

      boolean onPlayerInfo(int what);

      void onPaused();

      void onPlaying();

      void onPlayerPrepared(MediaPlayer mediaPlayer);

      void onProgress();

      void onStarted();

      void onVideoSize();
   }
}
