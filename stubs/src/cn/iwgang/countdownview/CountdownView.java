// Stand-in for CountdownView (cn.iwgang.countdownview): a TextView that counts down from start(millis), shows the
// remaining time as [D天 ]HH:MM:SS[.mmm] and reports intervals and the end.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * In this stub the view is a TextView and the time is set with setText, while the library's
 * CountdownView extends View and draws the time on its own canvas.
 */
public class CountdownView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showDay = true, showHour = true, showMinute = true, showSecond = true, showMillisecond;
    private long endAt;
    private long remainTime;
    private boolean running;
    private OnCountdownEndListener endListener;
    private OnCountdownIntervalListener intervalListener;
    private long interval;
    private long lastIntervalRemain;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            remainTime = Math.max(0, endAt - SystemClock.elapsedRealtime());
            updateText();
            if (intervalListener != null && lastIntervalRemain - remainTime >= interval) {
                lastIntervalRemain = remainTime;
                intervalListener.onInterval(CountdownView.this, remainTime);
            }
            if (remainTime == 0) {
                running = false;
                if (endListener != null) {
                    endListener.onEnd(CountdownView.this);
                }
                return;
            }
            // Next tick just after the shown second changes.
            long step = showMillisecond ? 10 : remainTime % 1000 + 1;
            handler.postDelayed(this, step);
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    /**
     * This stub does not read the countdown attributes in attrs and passes them only to TextView,
     * while the library's view takes its day, hour, minute, second and millisecond display and its
     * styling from them.
     */
    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Counts down millis from now. */
    public void start(long millis) {
        handler.removeCallbacks(tick);
        remainTime = Math.max(0, millis);
        endAt = SystemClock.elapsedRealtime() + remainTime;
        lastIntervalRemain = remainTime;
        running = true;
        updateText();
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void customTimeShow(boolean isShowDay, boolean isShowHour, boolean isShowMinute, boolean isShowSecond,
                               boolean isShowMillisecond) {
        showDay = isShowDay;
        showHour = isShowHour;
        showMinute = isShowMinute;
        showSecond = isShowSecond;
        showMillisecond = isShowMillisecond;
        updateText();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        endListener = listener;
    }

    /** The listener hears the remaining time each time another interval millis have passed. */
    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        this.interval = interval;
        this.intervalListener = listener;
        lastIntervalRemain = remainTime;
    }

    private void updateText() {
        long rest = remainTime;
        StringBuilder sb = new StringBuilder();
        if (showDay) {
            sb.append(rest / 86400000L).append("天 ");
            rest %= 86400000L;
        }
        if (showHour) {
            append(sb, rest / 3600000L);
            rest %= 3600000L;
        }
        if (showMinute) {
            append(sb, rest / 60000L);
            rest %= 60000L;
        }
        if (showSecond) {
            append(sb, rest / 1000L);
            rest %= 1000L;
        }
        if (showMillisecond) {
            sb.append('.').append(String.format(Locale.US, "%03d", rest));
        }
        setText(sb.toString().trim());
    }

    private static void append(StringBuilder sb, long value) {
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
            sb.append(':');
        }
        sb.append(String.format(Locale.US, "%02d", value));
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView cv, long remainTime);
    }
}
