/*
 * Extends the Media3 PlayerView with previous and next episode buttons, a one-time seek to a start
 * position and a resize-mode cycle. After inflation it wires the buttons, found by id, to
 * caller-set listeners, which are read at click time so they may be set before or after inflation.
 * Setting a player registers a listener that, on the first ready state while play-when-ready is
 * on, seeks to startTime if it is positive, so setStartTime must run before playback first becomes
 * ready.
 */
package com.jalsalor.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

public class CustomPlayerView extends PlayerView {
    private Player player;
    private OnPrevClickListener prevClickListener;
    private OnNextClickListener nextClickListener;
    /**
     * Set once on the first ready-and-playing state and never reset, so the start seek happens at
     * most once per view, even if another player is set later.
     */
    private boolean hasStarted = false;
    /**
     * Any value of zero or less, such as this default of -1, means no seek.
     */
    private long startTime = -1;


    /**
     * INVISIBLE hides the button but keeps its layout space, so the remaining controls do not
     * shift.
     */
    public void firstEpis() {
        View prevButton = findViewById(R.id.exo_prev1);  // التأكد من أن المعرف موجود
        if (prevButton != null) {
            prevButton.setVisibility(INVISIBLE);  // إخفاء الزر
        }
    }


    public void lastEpis() {
        View nextButton = findViewById(R.id.exo_next1);  // التأكد من أن المعرف موجود
        if (nextButton != null) {
            nextButton.setVisibility(INVISIBLE); // إخفاء الزر
        }
    }



    public interface OnPrevClickListener {
        void onPrevClicked();
    }

    public interface OnNextClickListener {
        void onNextClicked();
    }

    // تسجيل مستمع لحدث الضغط على زر "السابق"
    public void setOnPrevClickListener(OnPrevClickListener listener) {
        this.prevClickListener = listener;
    }

    // تسجيل مستمع لحدث الضغط على زر "التالي"
    public void setOnNextClickListener(OnNextClickListener listener) {
        this.nextClickListener = listener;
    }


    public CustomPlayerView(Context context) {
        this(context, null);
    }

    public CustomPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public CustomPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View prevButton = findViewById(R.id.exo_prev1);
        View nextButton = findViewById(R.id.exo_next1);

        if (prevButton != null) {
            // The listener field is read when the click happens, so a click with no listener set
            // is ignored rather than failing.
            prevButton.setOnClickListener(v -> {
                if (prevClickListener != null) {
                    prevClickListener.onPrevClicked();
                }
            });
        } else {
            Log.w("CustomPlayerView", "زر السابق غير موجود في الواجهة!");
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(v -> {
                if (nextClickListener != null) {
                    nextClickListener.onNextClicked();
                }
            });
        } else {
            Log.w("CustomPlayerView", "زر التالي غير موجود في الواجهة!");
        }
    }



        @Override
    public void setPlayer(Player player) {
        super.setPlayer(player);
        this.player = player;
        // Every call registers a new listener on the given player, so setting the same player
        // twice makes each state change handled twice.
        addListener();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        Log.d("CustomPlayerView", "تم تعيين startTime إلى: " + startTime);

    }
    public void addListener() {
        if (this.player != null) {
            this.player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // Requires both readiness and play-when-ready, so a player that is ready but
                    // paused does not trigger the start seek until it is told to play.
                    if (playbackState == Player.STATE_READY && player.getPlayWhenReady() && !hasStarted) {
                        hasStarted = true;
                        if(startTime>0) {
                            // The position is in milliseconds; for example, a startTime of 90000
                            // jumps to 1:30.
                            player.seekTo(startTime);
                            Log.d("CustomPlayerView", "الانتقال إلى وقت البداية المحدد: " + startTime + " ms");
                        }
                        Log.d("CustomPlayerView", "تم بدء تشغيل الفيديو!");
                    } else if (playbackState == Player.STATE_ENDED) {
                        Log.d("CustomPlayerView", "تم الانتهاء من تشغيل الفيديو.");
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e("CustomPlayerView", "فشل تشغيل الفيديو: " + error.getMessage());
                }
            });
        }
    }

    // دالة لتسجيل نص مخصص في السجل
    public static void showText(CustomPlayerView playerView, String text, long duration) {
        Log.d("CustomPlayerView", "نص مخصص: " + text);
    }

    // إصدار آخر من الدالة بدون مدة
    public static void showText(CustomPlayerView playerView, String text) {
        // Passes 2000 as the default duration to the three-argument overload.
        showText(playerView, text, 2000); // استخدام مدة افتراضية
    }

    public void toggleResizeMode() {
        // Returns without change if the layout has no content frame with this id.
        AspectRatioFrameLayout aspectRatioFrameLayout = findViewById(R.id.exo_content_frame);
        if (aspectRatioFrameLayout == null) {
            return;
        }

        int currentResizeMode = aspectRatioFrameLayout.getResizeMode();
        int nextResizeMode;

        // Cycles FIT to ZOOM to FILL to FIXED_WIDTH to FIXED_HEIGHT; FIXED_HEIGHT and any unknown
        // mode fall to default, so FIXED_HEIGHT returns to FIT.
        switch (currentResizeMode) {
            case AspectRatioFrameLayout.RESIZE_MODE_FIT:
                nextResizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                nextResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT;
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                nextResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                nextResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                break;
            default:
                nextResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                break;
        }

        aspectRatioFrameLayout.setResizeMode(nextResizeMode);
        Log.d("ResizeMode", "الوضع الجديد: " + nextResizeMode);
    }


}
