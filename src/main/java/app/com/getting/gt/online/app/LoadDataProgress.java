/*
 * Wraps one lazily created ProgressDialog. showProgress creates the dialog if needed, sets up a
 * spinner with the current text and shows it. setmDisplayText changes the text, isShow reports
 * whether the dialog is visible, and closeProgress dismisses it. The same dialog is reused across
 * shows, and text that has been set stays for later shows.
 */
package app.com.getting.gt.online.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

public class LoadDataProgress {

    Context mContext = null;
    String mDisplayText = "正在加载数据，请稍等...";
    ProgressDialog mProgressDialog = null;
    AppCompatActivity mThis = null;

    public LoadDataProgress(AppCompatActivity activity,Context context) {
        this.mContext = context;
        this.mThis = activity;
    }

    public LoadDataProgress(AppCompatActivity activity,Context context, String sDisplayText) {
        this.mContext = context;
        this.mDisplayText = sDisplayText;
        this.mThis = activity;
    }

    /**
     * Returns false before any dialog exists.
     */
    public Boolean isShow() {
        if (mProgressDialog == null) {
            return false;
        }
        else {
            return mProgressDialog.isShowing();
        }
    }

    /**
     * Also creates the dialog if needed, so the message is set even before the first show. It does
     * not show the dialog.
     */
    public void setmDisplayText(String mDisplayText) {
        this.mDisplayText = mDisplayText;

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setMessage(mDisplayText);
    }

    public void showProgress() {
        this.showProgress("");
    }

    public void showProgress(String sDisplayText) {
        // 参数设置
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        // An empty string keeps the previous text, so showProgress() reuses the last message. A
        // null argument throws here.
        if (sDisplayText.length() > 0) {
            mDisplayText = sDisplayText;
        }
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMessage(mDisplayText);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圆形
        // With cancelable off, back and outside taps leave the dialog up, so only closeProgress
        // ends it.
        mProgressDialog.setCancelable(false);     //点击屏幕，进度条不消失
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return false;    //不拦截按键
            }
        });
        // 显示
        mProgressDialog.show();
    }

    public void closeProgress() {
        // 终止对话框
        try {
            // Before any show the field is null; the resulting exception is caught and printed.
            mProgressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
