/*
 * An AlertDialog that shows a horizontal progress bar, a text line and a bold percentage. The text
 * line gives MB done and total, the current KB per second, and an estimated time left. A Runnable
 * posted on a Handler refreshes these views about once a second. It takes the speed from the bytes
 * read since the last tick and smooths the time estimate with a five-slot moving average. Values
 * from setMax and setMessage that arrive before the view exists are stored and applied in
 * onCreate. onStop resets all estimation state through initFormats and ends the refresh loop.
 */
package jp.rennetix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.rallelor.R;

public class AppProgressDialog extends AlertDialog {
    /**
     * 9999 minutes, or 599,940 seconds. It serves as the remaining time whenever no positive
     * average speed is known.
     */
    private static final int DEFAULT_SECONDS_REMAINING = AppHelper.min2Sec(9999);
    private CharSequence mMessage;
    private ProgressBar mProgress;
    private TextView mProgressNumber;
    private TextView mProgressPercent;
    private Handler mViewUpdateHandler;
    private String mProgressNumberFormat;
    private NumberFormat mProgressPercentFormat;
    private boolean mHasStarted;
    private int mMax;
    private int mSpeed;
    private int mMinute;
    private int mSecond;
    private Context mContext;
    /**
     * A value of -1 means no baseline yet. The first setProgress after a reset sets it, and each
     * tick then moves it to the current progress.
     */
    private int beforeReadByte = 0;
    private int elapsedTime = 0;
    private Runnable mUpdateTask = null;
    private int beforeUpdateProgress = 0;
    int averageSpeed = 0;
    int time = 0;
    /**
     * A ring of per-tick byte deltas, written at elapsedTime % length. The average is taken over
     * all five slots.
     */
    private int[] speedBuffer = null;

    public AppProgressDialog(Context context) {
        super(context);
        this.mContext = context;
        // Handler() binds to the looper of the constructing thread, so the update task runs and
        // touches the views on that thread.
        this.mViewUpdateHandler = new Handler();
        initFormats();
    }

    private void initFormats() {
        // The arguments are MB done, MB total, speed in KB, and the minutes and seconds as
        // strings. The last two are strings so that "--" can stand in for them.
        this.mProgressNumberFormat = "%1dMB / %2dMB (%3dKB/秒)\nあと%4s分%5s秒";
        this.mProgressPercentFormat = NumberFormat.getPercentInstance();
        // No fraction digits, so a ratio of 0.456 shows as 46%.
        this.mProgressPercentFormat.setMaximumFractionDigits(0);
        this.mSpeed = 0;
        this.mMinute = AppHelper.sec2Min(DEFAULT_SECONDS_REMAINING);
        this.mSecond = 0;
        this.beforeReadByte = -1;
        this.elapsedTime = 0;
        this.time = 0;
        this.beforeUpdateProgress = 0;
        this.speedBuffer = new int[5];
        for (int i = 0; i < this.speedBuffer.length; i++) {
            this.speedBuffer[i] = -1;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        // On a repeated onCreate, the state is reset and the old task's callbacks are removed
        // before a new Runnable replaces it, so only the new loop keeps posting.
        if (this.mUpdateTask != null) {
            initFormats();
            this.mViewUpdateHandler.removeCallbacks(this.mUpdateTask);
        }
        // Resolved against the library's own AlertDialog styleable, using alertDialogStyle as the
        // default style attribute.
        TypedArray a = this.mContext.obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        // Runs once a second: estimates speed and remaining time from a moving average of bytes read
        this.mUpdateTask = new Runnable() {
            @Override
            public void run() {
                int progress = mProgress.getProgress();
                int max = mProgress.getMax();
                // The loop ends, without reposting, once the bar is full or max is 0, but only
                // after a baseline exists. Before a baseline is set it keeps polling.
                if (progress == max || max == 0) {
                    if (beforeReadByte != -1) {
                        return;
                    }
                }
                // The task reposts itself before doing any work, so ticks continue at one-second
                // spacing.
                mViewUpdateHandler.postDelayed(mUpdateTask, 1000L);
                if (beforeReadByte != -1) {
                    // One tick is about one second, so the bytes read since the last tick, in KB,
                    // serve as KB per second.
                    mSpeed = (int) AppHelper.byte2KByte(progress - beforeReadByte);
                    speedBuffer[elapsedTime % speedBuffer.length] = progress - beforeReadByte;
                    elapsedTime++;
                    int totalSpeed = 0;
                    for (int speedElement : speedBuffer) {
                        totalSpeed += speedElement;
                    }
                    int newAverageSpeed = totalSpeed / speedBuffer.length;
                    // The estimate is refreshed on every tick during the first five, and after
                    // that only on every fifth tick when the new average differs from the old by
                    // at least half of the old. With an old average of 100,000, a new one of
                    // 40,000 (a difference of 60,000, which is at least 50,000) is taken, but
                    // 60,000 (a difference of 40,000) is not.
                    if (elapsedTime < speedBuffer.length || (elapsedTime % 5 == 0 && Math.abs(newAverageSpeed - averageSpeed) >= averageSpeed / 2)) {
                        averageSpeed = newAverageSpeed;
                        if (averageSpeed > 0) {
                            // Remaining bytes divided by bytes per tick. With max 10,000,000,
                            // progress 4,000,000 and an average of 200,000, this gives 30 seconds.
                            time = (max - progress) / averageSpeed;
                        } else {
                            time = DEFAULT_SECONDS_REMAINING;
                        }
                        beforeUpdateProgress = progress;
                    }
                    if (averageSpeed > 0) {
                        // Between refreshes, time counts down one second per averageSpeed bytes
                        // read since the last estimate. With an average of 200,000 and 450,000 new
                        // bytes, it makes two decrements, and the mark advances 400,000.
                        while (beforeUpdateProgress + averageSpeed <= progress) {
                            beforeUpdateProgress += averageSpeed;
                            time--;
                        }
                    }
                    // 125 seconds splits into 2 minutes and 5 seconds.
                    mMinute = AppHelper.sec2Min(time);
                    mSecond = time % 60;
                    beforeReadByte = progress;
                }
                if (mProgressNumberFormat != null) {
                    String text = String.format(mProgressNumberFormat, AppHelper.byte2MByte(progress), AppHelper.byte2MByte(max), mSpeed,
                            (averageSpeed <= 0 || mMinute >= 1000) ? "--" : Integer.toString(mMinute),
                            (averageSpeed <= 0 || mMinute >= 1000) ? "--" : Integer.toString(mSecond));
                    mProgressNumber.setText(text);
                } else {
                    mProgressNumber.setText("");
                }
                if (mProgressPercentFormat != null) {
                    double percent = (double) progress / max;
                    SpannableString percentText = new SpannableString(mProgressPercentFormat.format(percent));
                    percentText.setSpan(new StyleSpan(Typeface.BOLD), 0, percentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mProgressPercent.setText(percentText);
                    return;
                }
                mProgressPercent.setText("");
            }
        };
        // The platform styleable index is looked up by name at run time. The library's
        // alert_dialog_progress layout is the fallback resource.
        int res_AlertDialog_horizontalProgressLayout = Resources.getSystem().getIdentifier("AlertDialog_horizontalProgressLayout", "styleable", "android");
        View view = inflater.inflate(a.getResourceId(res_AlertDialog_horizontalProgressLayout, R.layout.alert_dialog_progress), null);
        this.mProgress = (ProgressBar) view.findViewById(R.id.progress);
        this.mProgressNumber = (TextView) view.findViewById(R.id.progress_number);
        this.mProgressPercent = (TextView) view.findViewById(R.id.progress_percent);
        setView(view);
        // The TypedArray is recycled only after the layout id has been read from it.
        a.recycle();
        // Applies the values buffered while mProgress was still null.
        if (this.mMax > 0) {
            setMax(this.mMax);
        }
        if (this.mMessage != null) {
            setMessage(this.mMessage);
        }
        // Starts the loop. onStart removes this callback and posts it again, so only one copy is
        // queued.
        this.mViewUpdateHandler.post(this.mUpdateTask);
        super.onCreate(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        this.mHasStarted = true;
        // The refresh loop runs again when the dialog is shown again; it is posted once.
        this.mViewUpdateHandler.removeCallbacks(this.mUpdateTask);
        this.mViewUpdateHandler.post(this.mUpdateTask);
    }

    protected void onStop() {
        super.onStop();
        this.mHasStarted = false;
        // Resets the speed state so a later show starts fresh, and ends the refresh loop.
        initFormats();
        this.mViewUpdateHandler.removeCallbacks(this.mUpdateTask);
    }

    public void setProgress(int value) {
        // Before onStart the bar itself is not updated, but the baseline below is still recorded.
        if (this.mHasStarted) {
            this.mProgress.setProgress(value);
        }
        // Only the first call after a reset sets the baseline that both the speed and the
        // countdown measure from.
        if (this.beforeReadByte == -1) {
            this.beforeUpdateProgress = value;
            this.beforeReadByte = value;
        }
    }

    public void setMax(int max) {
        // mProgress exists only after onCreate. Before that, the value waits in mMax.
        if (this.mProgress != null) {
            this.mProgress.setMax(max);
        } else {
            this.mMax = max;
        }
    }

    public void setMessage(CharSequence message) {
        if (this.mProgress != null) {
            super.setMessage(message);
        } else {
            this.mMessage = message;
        }
    }
}
