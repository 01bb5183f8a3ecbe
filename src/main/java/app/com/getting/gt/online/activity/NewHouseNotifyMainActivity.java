/*
 * Runs the screen for house-entry notification tasks. It loads point and task rows with a GET
 * request, then shows one of three layouts: a no-task frame, a single-task frame, or a two-task
 * frame when the user holds both notify rights. A task is published by pressing and holding a run
 * button. A worker thread raises a shared angle while UI-thread runnables draw a growing ring, and
 * the publish GET goes out when the ring is full. Every reply comes back through mHandler, keyed
 * by the operation code in message.what. mIntent blocks a second child screen until
 * onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.func.UserRight.RightName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    入户通知页面
*/
public class NewHouseNotifyMainActivity extends AppCompatActivity {
    /**
     * Operation codes passed to the service threads and matched against message.what in mHandler,
     * so each of the three must stay distinct.
     */
    int mGetDataOperate = 10;
    int mPublishTaskOperate = 20;
    int mCancelTaskOperate = 30;
    /**
     * Busy indicator shown before each request and closed by mHandler, sometimes after a delay.
     */
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null from the moment a child screen is started until onActivityResult runs; every click
     * handler that opens a list checks it first, so a second tap shows the busy toast instead of
     * stacking another screen.
     */
    private Intent mIntent = null;
    ImageView mDrawRing = null;
    TextView mCreateTime = null;
    TextView mEndTime = null;
    RelativeLayout mAlreadyCheckFrame=null;
    RelativeLayout mNoCheckFrame=null;
    Button mRunTask=null;
    TextView mNoCheckCount=null;
    Button mAlreadyCheckCount=null;
    ImageView mBrowseNoCheckList=null;
    /**
     * Task IDs and state codes for the two-task layout, filled from the NewHouseNotifyTaskRows
     * whose TaskTypeCode is 1 (disaster) or anything else (cut slope); an empty string means no
     * such row was seen.
     */
    String mDisasterNotifyTaskID="";
    String mCutSlopeNotifyTaskID="";
    String mDisasterTaskStateCode="";
    String mCutSlopeTaskStateCode="";
    /**
     * ID of the single task matched to the user's right in single-task mode; sent as the task
     * parameter of the publish URL from the single run button.
     */
    String mNotifyTaskID="";
    /**
     * True only while a run button is held and the ring has not yet triggered a publish; cleared
     * by ACTION_UP or by the UI runnable when the angle reaches 360.
     */
    boolean mStartProgress=false;
    /**
     * Degrees of ring drawn so far, reset to 0 on each press and raised by 12 per 100 ms tick, so
     * a full ring takes 30 ticks, about three seconds.
     */
    int mRingAngle=0;
    /**
     * Raised on every press; each worker thread keeps the value it started with and stops once
     * they differ, so a thread left over from an earlier press exits instead of advancing the
     * shared angle. Volatile so the worker sees the UI thread's increment.
     */
    volatile int mProgressToken=0;
    Button mMultiRunTask=null;
    ImageView mMultiBrowseNoCheckList=null;
    TextView mMultiNoCheckCount1=null;
    Button mMultiAlreadyCheckCount1=null;
    TextView mMultiNoCheckCount2=null;
    Button mMultiAlreadyCheckCount2=null;
    ImageView mMultiDrawRing1=null;
    ImageView mMultiDrawRing2=null;
    /**
     * Rings to animate in the two-task layout, rebuilt on each press from the options that are
     * visible and selected at that moment.
     */
    ArrayList<ImageView> mDrawRingColl=null;
    /**
     * Selection toggles for the two tasks; the tag holds "1" for selected and "0" for not, and the
     * publish code reads the tag rather than the image.
     */
    ImageView mMultiSelect1=null;
    ImageView mMultiSelect2=null;
    /**
     * Chosen by the last data load; tells the publish-result branch whether to update the
     * single-task frames or the two-task frames.
     */
    boolean mSingleTask=true;
    /**
     * Hides the action bar, locks portrait, colours the status bar on API 21 and later, binds the
     * views and wires every touch and click handler. It ends by starting the first data load,
     * whose reply fills the layout in mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_new_house_notify_main);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();//获取window对象
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }
        // Shown here and closed by the mGetDataOperate branch of mHandler, either one second after
        // the views are filled or at once on an error.
        mLoadDataProgress = new LoadDataProgress(NewHouseNotifyMainActivity.this, this);
        mLoadDataProgress.showProgress();
        mDrawRing=(ImageView)this.findViewById(R.id.imageview_ring);
        mCreateTime=(TextView) this.findViewById(R.id.textview_createtime) ;
        mEndTime=(TextView) this.findViewById(R.id.textview_endtime) ;
        mAlreadyCheckFrame=(RelativeLayout)this.findViewById(R.id.frame_alreadycheck) ;
        mNoCheckFrame=(RelativeLayout)this.findViewById(R.id.frame_nocheck) ;
        mRunTask=(Button)this.findViewById(R.id.button_runtask) ;
        mNoCheckCount=(TextView)this.findViewById(R.id.text_nocheckcount);
        mAlreadyCheckCount=(Button)this.findViewById(R.id.botton_alreadycheckcount);
        mBrowseNoCheckList=(ImageView)this.findViewById(R.id.imagweview_browselist);
        mMultiRunTask=(Button)this.findViewById(R.id.button_multiruntask) ;
        mMultiBrowseNoCheckList=(ImageView)this.findViewById(R.id.imagweview_multibrowselist);
        mMultiNoCheckCount1=(TextView)this.findViewById(R.id.text_multinocheckcount1);
        mMultiAlreadyCheckCount1=(Button) this.findViewById(R.id.botton_alreadycheckcount1);
        mMultiDrawRing1=(ImageView)this.findViewById(R.id.imageview_multiringnocheck1);
        mMultiSelect1=(ImageView)this.findViewById(R.id.imageview_nocheckselect1);
        mMultiNoCheckCount2=(TextView)this.findViewById(R.id.text_multinocheckcount2) ;
        mMultiAlreadyCheckCount2=(Button)this.findViewById(R.id.botton_alreadycheckcount2);
        mMultiDrawRing2=(ImageView)this.findViewById(R.id.imageview_multiringnocheck2);
        mMultiSelect2=(ImageView)this.findViewById(R.id.imageview_nocheckselect2);
        // Both tasks start selected, so holding the two-task run button publishes every pending
        // task unless the user deselects one.
        mMultiSelect1.setTag("1");
        mMultiSelect2.setTag("1");

        //关闭按钮
        Button button_close = (Button) this.findViewById(R.id.button_close) ;
        button_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NewHouseNotifyMainActivity.this.finish();
            }
        });

        // Press-and-hold publish for the single task: ACTION_DOWN starts a fresh animation and
        // ACTION_UP cancels it, so letting go before the ring closes publishes nothing.
        mRunTask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action=motionEvent.getAction();
                if(action== MotionEvent.ACTION_DOWN){
                    mStartProgress=true;
                    mRingAngle=0;
                    // Captured for the worker below; the increment here makes any worker from an
                    // earlier press fail its token check.
                    final int token=++mProgressToken;
                    // Clears the previous press's arc so the ring starts empty.
                    mDrawRing.setImageBitmap(null);
                    mDrawRing.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                // Ends when the angle passes 360, when the button is released, or
                                // when a newer press has taken over. Each pass sleeps 100 ms and
                                // then posts one redraw to the UI thread.
                                while(mRingAngle<=360&&mStartProgress&&token==mProgressToken){
                                    Thread.sleep(100);
                                    // A press that arrives during the sleep changes the token, so
                                    // this thread quits without touching the angle the new press
                                    // just reset.
                                    if(token!=mProgressToken) break;
                                    // Raised on the worker thread; the posted runnable reads the
                                    // field when it runs, so it draws the latest value, which may
                                    // be newer than the one at posting time.
                                    mRingAngle=mRingAngle+12;
                                    NewHouseNotifyMainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Paint paint = new Paint();//注意Paint的属性所在的包和imageview属性所在的包不一样(真想一枪崩咯自己)。
                                            paint.setStrokeWidth(15);
                                            paint.setColor(Color.WHITE);
                                            paint.setStyle(Paint.Style.STROKE);//设置非填充
                                            // A new bitmap the size of the ring view is built on
                                            // every tick and replaces the previous one.
                                            Bitmap bitmap = Bitmap.createBitmap(mDrawRing.getWidth(),mDrawRing.getHeight(), Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            canvas.drawColor(Color.TRANSPARENT);//设置背景色
                                            // The oval is inset by 15 px on each side to match the
                                            // 15 px stroke. Drawing starts at 0 degrees (the three
                                            // o'clock position) and sweeps clockwise by
                                            // mRingAngle, so 180 draws the lower half and 360 a
                                            // full circle.
                                            canvas.drawArc(new RectF(15,15,mDrawRing.getWidth()-15,mDrawRing.getHeight()-15), 0, mRingAngle, false, paint);
                                            mDrawRing.setImageBitmap(bitmap);
                                            // Publishing happens only once the ring is full.
                                            // mStartProgress is cleared first so the worker loop
                                            // stops at its next check, and the one tick it posts
                                            // before that check publishes nothing more.
                                            if(mRingAngle>=360&&mStartProgress){
                                                mStartProgress=false;
                                                mLoadDataProgress.showProgress();
                                                // Publishes only the task found for the user's right
                                                // in single-task mode; the reply is handled by the
                                                // mPublishTaskOperate branch.
                                                GetInterfaceData(mPublishTaskOperate,String.format(ConstantDefine.PUBLISHNOTIFYTASK_FUNC_URL, CommonFunction.EncryptLoginID(),mNotifyTaskID));
                                            }
                                        }
                                    });
                                }
                            }
                            catch(InterruptedException ex){
                                ex.printStackTrace();
                            }

                        }
                    }).start();

                }
                else if(action== MotionEvent.ACTION_UP){
                    // Stops the worker at its next loop check and hides the ring; the angle is
                    // left as is and reset on the next press.
                    mStartProgress=false;
                    mDrawRing.setVisibility(View.GONE);
                }
                // Returning false passes each event on to the button's own touch handling; because
                // the button is clickable it claims the gesture, so this listener still receives
                // the later ACTION_UP.
                return false;
            }
        });
        // Opens the not-yet-signed list. The type extra is "2" when the user holds the 入户通知_削坡建房
        // right and "1" otherwise. Request code 100 brings the result back to onActivityResult.
        mNoCheckCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mIntent==null) {
                    String type = "1";
                    if (UserRight.HaveRight(RightName.入户通知_削坡建房)) {
                        type = "2";
                    }
                    mIntent = new Intent(NewHouseNotifyMainActivity.this, NewHouseNotifyNoCheckSignActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 100);
                }
                else{
                    Toast.makeText(NewHouseNotifyMainActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same launch as the not-yet-signed list, but opens the signed list with the same type
        // rule.
        mAlreadyCheckCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mIntent==null) {
                    String type = "1";
                    if (UserRight.HaveRight(RightName.入户通知_削坡建房)) {
                        type = "2";
                    }
                    mIntent = new Intent(NewHouseNotifyMainActivity.this, NewHouseNotifySignActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 100);
                }
                else{
                    Toast.makeText(NewHouseNotifyMainActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles the first task only while the second is also selectable. Deselecting is allowed
        // only while the second is selected, so at least one stays selected. Trace: both "1", tap
        // first gives "0"; a tap on the second then does nothing; tapping the first again restores
        // "1".
        mMultiSelect1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mMultiSelect2.getVisibility()==View.VISIBLE){
                    if(!mMultiSelect1.getTag().toString().equals("1")){
                        mMultiSelect1.setTag("1");
                        mMultiSelect1.setImageDrawable(getDrawable(R.drawable.select));
                    }
                    else {
                        if(mMultiSelect2.getTag().toString().equals("1")){
                            mMultiSelect1.setTag("0");
                            mMultiSelect1.setImageDrawable(getDrawable(R.drawable.c));
                        }
                    }
                }
            }
        });

        // Mirror of the first toggle, with the roles of the two options swapped.
        mMultiSelect2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mMultiSelect1.getVisibility()==View.VISIBLE){
                    if(!mMultiSelect2.getTag().toString().equals("1")){
                        mMultiSelect2.setTag("1");
                        mMultiSelect2.setImageDrawable(getDrawable(R.drawable.select));
                    }
                    else {
                        if(mMultiSelect1.getTag().toString().equals("1")){
                            mMultiSelect2.setTag("0");
                            mMultiSelect2.setImageDrawable(getDrawable(R.drawable.c));
                        }
                    }
                }
            }
        });

        // Press-and-hold publish for the two-task layout. It follows the single-task handler, but
        // it animates every selected ring and sends the selected task IDs together in one request.
        mMultiRunTask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action=motionEvent.getAction();
                if(action== MotionEvent.ACTION_DOWN){
                    // Rebuilt on each press so the rings match the current selection; ACTION_UP
                    // hides exactly these rings.
                    mDrawRingColl=new ArrayList<>();
                    if(mMultiSelect1.getVisibility()==View.VISIBLE&& mMultiSelect1.getTag().toString().equals("1")){
                        mDrawRingColl.add(mMultiDrawRing1);
                    }
                    if(mMultiSelect2.getVisibility()==View.VISIBLE&& mMultiSelect2.getTag().toString().equals("1")){
                        mDrawRingColl.add(mMultiDrawRing2);
                    }
                    mStartProgress=true;
                    mRingAngle=0;
                    final int token=++mProgressToken;
                    for(int i=0;i<mDrawRingColl.size();i++) {
                        mDrawRingColl.get(i).setImageBitmap(null);
                        mDrawRingColl.get(i).setVisibility(View.VISIBLE);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                // Same loop rules as the single-task worker, and it shares the
                                // same token, angle and running flag, so only one animation of
                                // either kind advances at a time.
                                while(mRingAngle<=360&&mStartProgress&&token==mProgressToken){
                                    Thread.sleep(100);
                                    if(token!=mProgressToken) break;
                                    mRingAngle=mRingAngle+12;
                                    NewHouseNotifyMainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Every selected ring gets the same angle, so the
                                            // rings fill in step.
                                            for(int i=0;i<mDrawRingColl.size();i++) {
                                                Paint paint = new Paint();//注意Paint的属性所在的包和imageview属性所在的包不一样(真想一枪崩咯自己)。
                                                paint.setStrokeWidth(15);
                                                paint.setColor(Color.WHITE);
                                                paint.setStyle(Paint.Style.STROKE);//设置非填充
                                                Bitmap bitmap = Bitmap.createBitmap(mDrawRingColl.get(i).getWidth(), mDrawRingColl.get(i).getHeight(), Bitmap.Config.ARGB_8888);
                                                Canvas canvas = new Canvas(bitmap);
                                                canvas.drawColor(Color.TRANSPARENT);//设置背景色
                                                canvas.drawArc(new RectF(15, 15, mDrawRingColl.get(i).getWidth() - 15, mDrawRingColl.get(i).getHeight() - 15), 0, mRingAngle, false, paint);
                                                mDrawRingColl.get(i).setImageBitmap(bitmap);
                                            }
                                            if(mRingAngle>=360&&mStartProgress){
                                                mStartProgress=false;
                                                // Joins the selected IDs with ";". With both
                                                // selected the value is the disaster ID, then ";",
                                                // then the cut-slope ID; with one selected it is
                                                // that ID alone.
                                                String taskID="";
                                                if(mMultiSelect1.getVisibility()==View.VISIBLE&& mMultiSelect1.getTag().toString().equals("1")){
                                                    taskID=taskID+mDisasterNotifyTaskID;
                                                }
                                                if(mMultiSelect2.getVisibility()==View.VISIBLE&& mMultiSelect2.getTag().toString().equals("1")){
                                                    if(taskID.length()<1) {
                                                        taskID = taskID + mCutSlopeNotifyTaskID;
                                                    }
                                                    else{
                                                        taskID = taskID + ";"+mCutSlopeNotifyTaskID;
                                                    }
                                                }
                                                mStartProgress=false;
                                                mLoadDataProgress.showProgress();
                                                GetInterfaceData(mPublishTaskOperate,String.format(ConstantDefine.PUBLISHNOTIFYTASK_FUNC_URL, CommonFunction.EncryptLoginID(),taskID));
                                            }
                                        }
                                    });
                                }
                            }
                            catch(InterruptedException ex){
                                ex.printStackTrace();
                            }

                        }
                    }).start();

                }
                else if(action== MotionEvent.ACTION_UP){
                    // Hides only the rings chosen at the matching ACTION_DOWN, since the selection
                    // cannot change while the button is held.
                    mStartProgress=false;
                    for(int i=0;i<mDrawRingColl.size();i++) {
                        mDrawRingColl.get(i).setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // Each task's count label opens its own list with a fixed type: "1" for the first
        // (disaster) task and "2" for the second (cut-slope) task, whatever rights the user holds.
        mMultiNoCheckCount1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mIntent==null) {
                    String type = "1";
                    mIntent = new Intent(NewHouseNotifyMainActivity.this, NewHouseNotifyNoCheckSignActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 100);
                }
                else{
                    Toast.makeText(NewHouseNotifyMainActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mMultiNoCheckCount2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mIntent==null) {
                    String type = "2";
                    mIntent = new Intent(NewHouseNotifyMainActivity.this, NewHouseNotifyNoCheckSignActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 100);
                }
                else{
                    Toast.makeText(NewHouseNotifyMainActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mMultiAlreadyCheckCount1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mIntent==null) {
                    String type = "1";
                    mIntent = new Intent(NewHouseNotifyMainActivity.this, NewHouseNotifySignActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 100);
                }
                else{
                    Toast.makeText(NewHouseNotifyMainActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mMultiAlreadyCheckCount2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mIntent==null) {
                    String type = "2";
                    mIntent = new Intent(NewHouseNotifyMainActivity.this, NewHouseNotifySignActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 100);
                }
                else{
                    Toast.makeText(NewHouseNotifyMainActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // First load of point and task rows; the reply fills the layout in the mGetDataOperate
        // branch of mHandler.
        GetInterfaceData(mGetDataOperate, String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(),"","","false",""));
    }

    /**
     * Clears mIntent whatever the outcome, so the list links work again. A result code of 10001
     * from a child screen reloads the data with the same request used in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIntent=null;
        if(resultCode==10001){
            mLoadDataProgress.showProgress();
            GetInterfaceData(mGetDataOperate, String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(),"","","false",""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bound to the main looper, so every branch runs on the UI thread and can change views
     * directly. A negative arg1 is treated as a failure for any operation; otherwise message.what
     * selects the branch that parses the reply.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            // On failure the progress is closed at once and message.obj is shown as text,
            // whichever request produced it.
            if (message.arg1 < 0) {
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
               Toast.makeText(NewHouseNotifyMainActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
            }
            else {
                if (mGetDataOperate == message.what) {
                    try {
                        if (message.arg1 < 0) {
                            Toast.makeText(NewHouseNotifyMainActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(message.obj.toString());
                        }
                        // Reply layout as read here: an object with a NotifyPointInfoRows array,
                        // whose entries carry DisType, and a NewHouseNotifyTaskRows array, whose
                        // entries carry ID, StateCode, TaskTypeCode, CTime and ETime.
                        JSONObject obj = new JSONObject(message.obj.toString());
                        JSONArray arr = obj.getJSONArray("NotifyPointInfoRows");
                        int hiddenCount=0;
                        int cutSlopeCount=0;
                        // A row whose DisType equals "隐患点" counts toward hiddenCount; any other
                        // value counts toward cutSlopeCount.
                        for (int i = 0; i < arr.length(); i++) {
                            if(arr.getJSONObject(i).getString("DisType").equals("隐患点")){
                                hiddenCount++;
                            }
                            else{
                                cutSlopeCount++;
                            }
                        }

                        arr = obj.getJSONArray("NewHouseNotifyTaskRows");
                        // The no-task frame is chosen from the point counts alone, so task rows
                        // are ignored when there are no points.
                        if((hiddenCount+cutSlopeCount)==0){
                            ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_notask)).setVisibility(View.VISIBLE);
                            ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_havetask)).setVisibility(View.GONE);
                        }
                        else{
                            // CTime and ETime of the first task row are cut by character position:
                            // 0–3 year, 5–6 month, 8–9 day, 11–15 hours and minutes. A value
                            // shaped yyyy-MM-dd HH:mm:ss becomes yyyy年MM月dd日HH:mm. A shorter
                            // string throws and lands in the catch below.
                            mCreateTime.setText(arr.getJSONObject(0).getString("CTime").substring(0,4)+"年"+arr.getJSONObject(0).getString("CTime").substring(5,7)+"月"+arr.getJSONObject(0).getString("CTime").substring(8,10)+"日"+arr.getJSONObject(0).getString("CTime").substring(11,16) );
                            mEndTime.setText(arr.getJSONObject(0).getString("ETime").substring(0,4)+"年"+arr.getJSONObject(0).getString("ETime").substring(5,7)+"月"+arr.getJSONObject(0).getString("ETime").substring(8,10)+"日"+arr.getJSONObject(0).getString("ETime").substring(11,16) );
                            ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_notask)).setVisibility(View.GONE);
                            ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_havetask)).setVisibility(View.VISIBLE);
                            // The single-task layout is used unless the user holds both notify
                            // rights.
                            if(!UserRight.HaveRight(RightName.入户通知_削坡建房) ||!UserRight.HaveRight(RightName.入户通知_地质灾害)){
                                mSingleTask=true;
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_singleTask)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTask)).setVisibility(View.GONE);
                                // Stays -1 when no row matches the user's right; then neither
                                // frame is switched and only the ID check below can report a
                                // problem.
                                int checkState=-1;
                                for(int i=0;i<arr.length();i++){
                                    // Takes the first row whose TaskTypeCode matches a held right:
                                    // 2 for 入户通知_削坡建房, 1 for 入户通知_地质灾害.
                                    if((UserRight.HaveRight(RightName.入户通知_削坡建房)&&arr.getJSONObject(i).getInt("TaskTypeCode")==2)||(UserRight.HaveRight(RightName.入户通知_地质灾害)&&arr.getJSONObject(i).getInt("TaskTypeCode")==1)){
                                        mNotifyTaskID=arr.getJSONObject(i).getString("ID");
                                        checkState=arr.getJSONObject(i).getInt("StateCode");
                                        break;
                                    }
                                }
                                // Both labels show the same count, taken from the point type that
                                // matches the user's right.
                                if(UserRight.HaveRight(RightName.入户通知_削坡建房)){
                                    mNoCheckCount.setText(String.valueOf(cutSlopeCount));
                                    mAlreadyCheckCount.setText(String.valueOf(cutSlopeCount));
                                }
                                else{
                                    mNoCheckCount.setText(String.valueOf(hiddenCount));
                                    mAlreadyCheckCount.setText(String.valueOf(hiddenCount));
                                }

                                // An empty task ID means no matching row was found on this or any
                                // earlier load, and an error toast is shown instead of a frame.
                                if(mNotifyTaskID.length()<1){
                                    Toast.makeText(NewHouseNotifyMainActivity.this, "出现不可预料的错误", Toast.LENGTH_LONG).show();
                                }
                                else if(checkState==0){
                                    mAlreadyCheckFrame.setVisibility(View.GONE);
                                    mNoCheckFrame.setVisibility(View.VISIBLE);
                                }else if(checkState==1){
                                    mAlreadyCheckFrame.setVisibility(View.VISIBLE);
                                    mNoCheckFrame.setVisibility(View.GONE);
                                }
                            }
                            else{
                                // Both rights are held, so both task columns are shown, each with
                                // its own selection toggle.
                                mSingleTask=false;
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_singleTask)).setVisibility(View.GONE);
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTask)).setVisibility(View.VISIBLE);
                                // A row with TaskTypeCode 1 fills the disaster fields and any
                                // other code fills the cut-slope fields; when rows repeat a type,
                                // the last one wins.
                                for(int i=0;i<arr.length();i++){
                                    if(arr.getJSONObject(i).getInt("TaskTypeCode")==1) {
                                        mDisasterNotifyTaskID = arr.getJSONObject(i).getString("ID");
                                        mDisasterTaskStateCode = arr.getJSONObject(i).getString("StateCode");
                                    }else{
                                        mCutSlopeNotifyTaskID = arr.getJSONObject(i).getString("ID");
                                        mCutSlopeTaskStateCode= arr.getJSONObject(i).getString("StateCode");
                                    }
                                }
                                // A task is pending, and therefore selectable, only when its state
                                // code is non-empty and not "1". An empty or "1" code shows the
                                // signed frame and hides the toggle. INVISIBLE keeps the toggle's
                                // layout space.
                                if(mDisasterTaskStateCode.length()>=1&&!mDisasterTaskStateCode.equals("1")){
                                    ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTasknocheck1)).setVisibility(View.VISIBLE);
                                    ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTaskalreadycheck1)).setVisibility(View.GONE);
                                    mMultiSelect1.setVisibility(View.VISIBLE);
                                }
                                else{
                                    ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTasknocheck1)).setVisibility(View.GONE);
                                    ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTaskalreadycheck1)).setVisibility(View.VISIBLE);
                                    mMultiSelect1.setVisibility(View.INVISIBLE);
                                }
                                if(mCutSlopeTaskStateCode.length()>=1&&!mCutSlopeTaskStateCode.equals("1")){
                                    ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTasknocheck2)).setVisibility(View.VISIBLE);
                                    ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTaskalreadycheck2)).setVisibility(View.GONE);
                                    mMultiSelect2.setVisibility(View.VISIBLE);
                                }
                                else{
                                    ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTasknocheck2)).setVisibility(View.GONE);
                                    ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTaskalreadycheck2)).setVisibility(View.VISIBLE);
                                    mMultiSelect2.setVisibility(View.INVISIBLE);
                                }

                                // Each column's two labels show the point count for its type.
                                mMultiAlreadyCheckCount1.setText(String.valueOf(hiddenCount));
                                mMultiNoCheckCount1.setText(String.valueOf(hiddenCount));
                                mMultiAlreadyCheckCount2.setText(String.valueOf(cutSlopeCount));
                                mMultiNoCheckCount2.setText(String.valueOf(cutSlopeCount));
                            }
                        }
                        // Closes the progress from a background thread one second after the views
                        // are filled.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    if (mLoadDataProgress.isShow()) {
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        mLoadDataProgress.closeProgress();
                    }
                }
                else if(mPublishTaskOperate == message.what){
                    // The reply text "1" means the publish succeeded; any other text is shown as
                    // the error code.
                    if(message.obj.toString().equals("1")){
                        if(mSingleTask) {
                            mAlreadyCheckFrame.setVisibility(View.VISIBLE);
                            mNoCheckFrame.setVisibility(View.GONE);
                        }
                        else{
                            // Tags and visibility have not changed since the publish was sent, so
                            // this test picks out the same tasks that were included in taskID and
                            // moves each to its signed frame.
                            if(mMultiSelect1.getVisibility()==View.VISIBLE&&mMultiSelect1.getTag().toString().equals("1")) {
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTasknocheck1)).setVisibility(View.GONE);
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTaskalreadycheck1)).setVisibility(View.VISIBLE);
                                mMultiSelect1.setVisibility(View.INVISIBLE);
                            }
                            if(mMultiSelect2.getVisibility()==View.VISIBLE&&mMultiSelect2.getTag().toString().equals("1")){
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTasknocheck2)).setVisibility(View.GONE);
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multiTaskalreadycheck2)).setVisibility(View.VISIBLE);
                                mMultiSelect2.setVisibility(View.INVISIBLE);
                            }
                            // If a task is still pending, both tags and images are reset to
                            // selected after one second, so the remaining option is ready for the
                            // next hold. Once both tasks are published, the all-signed frame
                            // appears and the run button is hidden.
                            if(mMultiSelect1.getVisibility()==View.VISIBLE||mMultiSelect2.getVisibility()==View.VISIBLE){
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            NewHouseNotifyMainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        mMultiSelect1.setTag("1");
                                                        mMultiSelect1.setImageDrawable(getDrawable(R.drawable.select));
                                                        mMultiSelect2.setTag("1");
                                                        mMultiSelect2.setImageDrawable(getDrawable(R.drawable.select));
                                                    }
                                                    catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                        catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            else{
                                ((RelativeLayout) NewHouseNotifyMainActivity.this.findViewById(R.id.frame_multialreadycheck)).setVisibility(View.VISIBLE);
                                mMultiRunTask.setVisibility(View.INVISIBLE);
                            }
                        }
                        Toast.makeText(NewHouseNotifyMainActivity.this, "您可以进行指派任务了", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(NewHouseNotifyMainActivity.this, "任务发布失败，错误代码：" + message.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    // The progress closes three seconds after the publish reply, whether it
                    // succeeded or failed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
                else if(mCancelTaskOperate==message.what){
                    // For the cancel operation, the reply text "1" shows a toast and closes this
                    // screen; any other text is shown as the error code and the screen stays open.
                    if(mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    if(message.obj.toString().equals("1")){
                        Toast.makeText(NewHouseNotifyMainActivity.this, "任务已失效", Toast.LENGTH_LONG).show();
                        NewHouseNotifyMainActivity.this.finish();
                    }
                    else{
                        Toast.makeText(NewHouseNotifyMainActivity.this, "任务设置失败，错误代码：" + message.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Starts a new thread for each request, passing mHandler and the operation code; mHandler's
     * branches match that code against message.what.
     */
    protected void GetInterfaceData(int operate, String url) {
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    /**
     * Same as GetInterfaceData, but the request carries postData as its body.
     */
    protected void PostInterfaceData(int operate, String url, String postData) {
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, postData)).start();
    }
}
