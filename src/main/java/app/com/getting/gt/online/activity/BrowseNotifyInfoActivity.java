/*
 * Shows one notification point, picked by the "pid" extra, on an AMap map together with its hazard
 * point, a detail panel and a list of pictures, videos and voice clips. onCreate sets up the
 * views, the audio routing and the map, then starts a background GET whose reply comes back to
 * mHandler as a Message whose what is one of the operate codes. The handler parses the JSON, draws
 * markers, rings and a dotted line, fills the text views, and starts a second thread that builds
 * MediaListInfo rows and sends them back through another message. Voice playback state
 * (mMediaPlayer, mTimer, mTask, mCurrentMediaListInfo) is shared by PlayVoice, StopVoice,
 * onDestroy and the adapter's row views. The audio mode and speakerphone setting saved in onCreate
 * are put back in onDestroy.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.CustomListView;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.MapContainer;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.define.GuestInfoDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that presents a single notification record; all server replies and camera moves go
 * through mHandler so they run on the main thread in the order they were posted.
 */
public class BrowseNotifyInfoActivity
        extends AppCompatActivity {

    /**
     * Operate codes are sent as Message.what and compared in handleMessage, so each must stay
     * distinct; the GET code is also handed to the request thread so its reply can be matched.
     */
    int mGetNotifyInfoOperate = 10; //获取通告信息操作
    int mUpdateMediaListViewOperate = 20; //更新媒体列表视图操作
    int mSetMapCustomFullOperate = 30; //设置地图自定义显示区域操作
    int mDrawCountyBorderOperate = 40;

    private MapView mMapView = null;
    private AMap mMap = null;
    protected int mMapType = 1; //地图类别。1：普通地图。2：卫星地图。3：卫星路网图。
    protected int mZoomFullType = 1; //缩放显示区域类别。0：全图。1：限制在告警点周围。2：限制在隐患点周围。

    EditText mNotifyNotes;
    CustomListView mMediaListView;
    TextView mDisplayDistance; //显示之间距离
    MediaListInfoAdapter mMediaListInfoAdapter;
    /**
     * Divisor in seconds for voice bar width: a clip of this length fills the whole maximum width,
     * and a 30 s clip fills half of it.
     */
    int mRecordVoiceLength = 60;
    MediaPlayer mMediaPlayer;

    LoadDataProgress mLoadDataProgress = null;

    /**
     * Also works as a busy flag: it is non-null while a child screen started for result is open,
     * the hazard-type icon refuses to open another while it is set, and onActivityResult clears
     * it.
     */
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    Marker mDisasterMarker = null; //隐患点标识
    Marker mNotifyMarker = null; //通告点标识
    TextView mNotifyTime; //接到告警时间
    String mSelectPID = ""; //选择的告警点PID

    /**
     * The timer and task belong to the voice clip that is playing; PlayVoice creates them, and
     * StopVoice, the last tick and onDestroy cancel them and set them to null.
     */
    Timer mTimer = null;
    TimerTask mTask = null;
    /**
     * Row whose progress the timer advances; ticks check it for null so that a tick arriving after
     * StopVoice does nothing.
     */
    MediaListInfo mCurrentMediaListInfo = null; //当前播放语音信息
    AudioManager mAudioManager = null;
    /**
     * Flipped by a long press on a voice row; starts true to match the speakerphone being turned
     * on in onCreate.
     */
    boolean mIsSpeakerphoneOn = true;
    /**
     * Audio mode and speakerphone state from before this screen changed them, written back in
     * onDestroy.
     */
    int mSavedAudioMode = AudioManager.MODE_NORMAL;
    boolean mSavedSpeakerphoneOn = false;

    /**
     * Filled from the reply's GNo; while it is still empty, the substring in the hazard-type click
     * throws and the catch there turns the tap into a no-op.
     */
    String mGeoNo = ""; //隐患点编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before any findViewById, and the map must
        // exist before FullMap and the handler try to move its camera.
        super.onCreate(savedInstanceState);

        //隐藏Action Bar
        getSupportActionBar().hide();

        setContentView(R.layout.activity_browse_notify_info);

        //设置屏幕一直是竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //android 5.0以上，设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // The request is asynchronous, and setup carries on without waiting for the user's answer;
        // request code 1 groups every permission into one prompt.
        ActivityCompat.requestPermissions(
                this,
                new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_SETTINGS },
                1);

        mMapView = (MapView) findViewById(R.id.map);
        mNotifyTime = (TextView) findViewById(R.id.textview_notifytime);
        mNotifyNotes = (EditText) findViewById(R.id.edittext_notes);
        mMediaListView = (CustomListView) findViewById(R.id.listview_medialist);
        mDisplayDistance = (TextView) findViewById(R.id.textview_distance);

        ((MapContainer)findViewById(R.id.map_container)).setScrollView((ScrollView)findViewById(R.id.scrollview_list));

        // The pid selects which notification the GET further down asks for.
        mSelectPID = getIntent().getStringExtra("pid");

        // The progress indicator stays up until the handler reports an error, the parse fails, or
        // the media thread finishes.
        mLoadDataProgress = new LoadDataProgress(this,this);
        mLoadDataProgress.showProgress();

        // The map view gets no saved state; its lifecycle is forwarded in onResume, onPause and
        // onDestroy.
        mMapView.onCreate(null);
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // With no argument, FullMap frames the user's own region until the notification reply
        // replaces the view.
        FullMap();
        mMap.setTrafficEnabled(true);

        Message message = mHandler.obtainMessage();
        message.what = mDrawCountyBorderOperate;
        message.obj = "";
        mHandler.sendMessage(message);

        // Removing the key listener stops typing in the remarks box while it still shows the text
        // the server sends back.
        mNotifyNotes.setKeyListener(null);

        // Saves the current routing and then switches to communication mode with the speaker on,
        // so clips play aloud by default; MODE_IN_COMMUNICATION exists only from Honeycomb on, so
        // older systems get MODE_IN_CALL.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSavedAudioMode = mAudioManager.getMode();
        mSavedSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        mAudioManager.setSpeakerphoneOn(true);

        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.button_switchmaptype)).setOnClickListener(onSwitchMapTypeClickListener);

        ((Button) findViewById(R.id.button_switchfullmap)).setOnClickListener(onSwitchFullMapClickListener);

        ((Button) findViewById(R.id.button_locatepos)).setOnClickListener(onLocatePosClickListener);

        // While a finger is down on the map, the outer ScrollView is told not to take the gesture
        // so the map can pan; ACTION_UP hands scrolling back. Returning false leaves the event for
        // the map itself.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //手指离开屏幕时启用scrollView滚动
                    ((ScrollView)findViewById(R.id.scrollview_list)).requestDisallowInterceptTouchEvent(false);
                }else {
                    //手指触碰地图时禁用scrollView滚动
                    ((ScrollView)findViewById(R.id.scrollview_list)).requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // Only voice rows toggle the speaker, but the event is consumed for every row, so a long
        // press never also acts as a click.
        mMediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(position);
                if (mediaListInfo.type.equals("voice")) {
                    mIsSpeakerphoneOn = !mIsSpeakerphoneOn;
                    if (mIsSpeakerphoneOn) {
                        mAudioManager.setSpeakerphoneOn(true);
                        Toast.makeText(BrowseNotifyInfoActivity.this, "声音播放切换为扬声器播放", Toast.LENGTH_SHORT).show();
                    } else {
                        mAudioManager.setSpeakerphoneOn(false);
                        Toast.makeText(BrowseNotifyInfoActivity.this, "声音播放切换为耳机播放", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        ((ImageView) findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                                                                                  @Override
                                                                                  public void onClick(View v) {
                                                                                      // A non-null mIntent means another screen is still
                                                                                      // open, so the tap only shows a toast. Characters
                                                                                      // 6–7 of the hazard number equal to "51" open the
                                                                                      // cut-slope position screen and anything else opens
                                                                                      // the disaster position screen, both with request
                                                                                      // code 100 and the number passed as "geono".
                                                                                      try {
                                                                                          if (mIntent == null) {
                                                                                              if (mGeoNo.substring(6, 8).equals("51")) {
                                                                                                  mIntent = new Intent(BrowseNotifyInfoActivity.this, CutslopePositionActivity.class);
                                                                                                  Bundle bundle = new Bundle();
                                                                                                  bundle.putString("geono", mGeoNo);
                                                                                                  mIntent.putExtras(bundle);
                                                                                                  startActivityForResult(mIntent, 100);
                                                                                              } else {
                                                                                                  mIntent = new Intent(BrowseNotifyInfoActivity.this, DisasterPositionActivity.class);
                                                                                                  Bundle bundle = new Bundle();
                                                                                                  bundle.putString("geono", mGeoNo);
                                                                                                  mIntent.putExtras(bundle);
                                                                                                  startActivityForResult(mIntent, 100);
                                                                                              }
                                                                                          } else {
                                                                                              Toast.makeText(BrowseNotifyInfoActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                                                                                          }
                                                                                      } catch (Exception e) {
                                                                                          // Any failure, including the substring throwing on a
                                                                                          // number shorter than 8 characters, leaves mIntent
                                                                                          // null so the next tap can try again.
                                                                                          mIntent = null;
                                                                                          e.printStackTrace();
                                                                                      }
                                                                                  }
                                                                              }
        );

        //获取通告点位信息
        GetInterfaceData(mGetNotifyInfoOperate, String.format(ConstantDefine.GETNOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectPID));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored: a return from any child screen (codes 19 and 100)
        // simply frees the busy flag.
        mIntent = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed and the audio mode and speakerphone state are restored before the
        // voice resources are released.
        super.onDestroy();
        mMapView.onDestroy();
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerphoneOn);
        mAudioManager.setMode(mSavedAudioMode);

        mAppFunction = null;
        mGuideToMap = null;
        // With the adapter set to null, a timer tick that is already queued on the UI thread sees
        // the null and returns instead of touching the list.
        mMediaListInfoAdapter = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTask = null;

        try {
            // Stop, reset and release run in that order so the native player is freed; any
            // exception is only printed, because the activity is going away anyway.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //地图全屏显示
    private void FullMap(String... ciitycode){
        // The region code comes from the argument when one is given; otherwise it is the first 6
        // characters of the user's region ID padded with "000000", e.g. "123456789" becomes
        // "123456000000". A region ID shorter than 6 characters makes the substring throw.
        String mCode = (ciitycode != null && ciitycode.length > 0) ? ciitycode[0] :ConstantDefine._userRegionID.substring(0, 6) + "000000";
        // Linear search of the default table: the first row whose column 0 equals the code
        // supplies two corners. Columns 2 and 1 are the latitude and longitude of one corner, and
        // columns 4 and 3 those of the other, because LatLng takes latitude first.
        for (int i = 0; i < GuestInfoDefine.defaultLoLa.length; i++) {
            if (GuestInfoDefine.defaultLoLa[i][0].equals(mCode)) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][2]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][1])));
                boundsBuilder.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][4]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][3])));

                // The bounds are posted instead of applied here, so the camera moves only when the
                // main looper reaches the message, after onCreate has returned; if no row matches,
                // nothing is posted and the camera stays where it is.
                Message message = mHandler.obtainMessage();
                message.what = mSetMapCustomFullOperate;
                message.obj = boundsBuilder;
                mHandler.sendMessage(message);

                break;
            }
        }
    }

    //按钮单击-切换地图类型
    View.OnClickListener onSwitchMapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles 1 → 2 → 3 → 1. Types 2 and 3 both show the satellite base map and differ only
            // in whether the traffic layer is drawn.
            mMapType++;
            if (mMapType > 3) {
                mMapType = 1;
            }
            switch (mMapType) {
                case 2: //卫星图
                    mMap.setMapType(2);
                    mMap.setTrafficEnabled(false);
                    break;
                case 3: //卫星路网图
                    mMap.setMapType(2);
                    mMap.setTrafficEnabled(true);
                    break;
                default: //即case 1，普通地图
                    mMap.setMapType(1);
                    mMap.setTrafficEnabled(true);
                    break;
            }
        }
    };

    //按钮单击-切换地图缩放区域
    View.OnClickListener onSwitchFullMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both markers exist only after the notification reply has been drawn; before that the
            // button does nothing and the zoom type is not advanced.
            if (mNotifyMarker == null || mDisasterMarker == null) {
                return;
            }
            // The value is wrapped before it is used and advanced after, so starting from 1 the
            // clicks go 1, 2, 0, 1, 2, 0… The first click therefore narrows to the notification
            // point, because the initial view already covers both points.
            if (mZoomFullType > 2) {
                mZoomFullType = 0;
            }

            // For cases 1 and 2 the bounds hold a single point, so the camera centres on that
            // marker with the 100-pixel padding used in the handler.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            switch (mZoomFullType) {
                case 1: //限制在告警点周围
                    boundsBuilder.include(mNotifyMarker.getPosition());
                    break;
                case 2: //限制在隐患点周围
                    boundsBuilder.include(mDisasterMarker.getPosition());
                    break;
                default: //即case 0，全图
                    boundsBuilder.include(mDisasterMarker.getPosition());
                    boundsBuilder.include(mNotifyMarker.getPosition());
                    break;
            }

            Message message = mHandler.obtainMessage();
            message.what = mSetMapCustomFullOperate;
            message.obj = boundsBuilder;
            mHandler.sendMessage(message);

            mZoomFullType++;
        }
    };

    //按钮单击-定位当前位置
    View.OnClickListener onLocatePosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            locatePos();
        }
    };

    //地图定位
    private void locatePos() {
        // Turns on the map's own location layer with a custom icon and with a transparent accuracy
        // circle and border, so only the icon shows.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置定位蓝点精度范围的填充色
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.locateflag))));//设置自定义定位蓝点图标
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        mMap.setMyLocationStyle(myLocationStyle);
        mMap.setMyLocationEnabled(true);
    }

    //播放图片
    public void PlayPhoto(String picturefile) {
        // Setting mIntent marks a child screen as open; code 19 is shared with PlayVideo, and
        // onActivityResult clears the flag for both.
        mIntent = new Intent(BrowseNotifyInfoActivity.this, PlayPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file", picturefile);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }

    //播放视频
    public void PlayVideo(String videofile) {
        // The argument may be a local path or a remote URL; it is passed unchanged under the "Url"
        // key.
        mIntent = new Intent(BrowseNotifyInfoActivity.this, PlayVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Url", videofile);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }

    //播放语音
    public void PlayVoice(String voicefile, final MediaListInfo currentmedialistinfo){
        // Any earlier player is fully released first, so only one clip plays at a time. prepare()
        // is synchronous and runs on the calling thread.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mMediaPlayer = new MediaPlayer();
            // The completion listener only frees the player; the row's progress display is driven
            // separately by the timer below.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            });

            mMediaPlayer.setDataSource(voicefile);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            // Assigned only after start() succeeds, so a failed prepare leaves the previous value
            // in place for the catch block.
            mCurrentMediaListInfo = currentmedialistinfo;

            // The first tick runs immediately and later ones every 1000 ms. For a 3 s clip, ticks
            // at 0, 1 and 2 s show 1″, 2″ and 3″, and the third tick reaches the total and resets
            // the row.
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    final TimerTask thisTask = this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick compares the current mTask with its own task, so a tick
                            // that was queued before StopVoice or before a newer PlayVoice is
                            // dropped instead of advancing the wrong row.
                            if (mTask != thisTask || mCurrentMediaListInfo == null || mMediaListInfoAdapter == null) {
                                return;
                            }
                            mCurrentMediaListInfo.isplayvoice = true;
                            mCurrentMediaListInfo.currentvoicesecond = mCurrentMediaListInfo.currentvoicesecond + 1;

                            // Picks a random waveform frame: Math.random()*10 gives 0–9, clamped
                            // to 1–8, so 0 becomes 1 and 9 becomes 8, which makes those two frames
                            // twice as likely as the others.
                            int randomnum = (int) (Math.random() * 10);
                            randomnum = (randomnum < 1) ? 1 : randomnum;
                            randomnum = (randomnum > 8) ? 8 : randomnum;
                            mCurrentMediaListInfo.currentvoicesize = randomnum;

                            mMediaListInfoAdapter.notifyDataSetChanged();

                            // The end of the display is decided by counting seconds against the
                            // server's Length value, not by the player's position; on reaching it,
                            // the row is reset and the timer and task are cancelled and set to
                            // null.
                            if (mCurrentMediaListInfo.currentvoicesecond >= mCurrentMediaListInfo.totalvoicesecond) {
                                //播放完后停止播放
                                mCurrentMediaListInfo.isplayvoice = false;
                                mCurrentMediaListInfo.currentvoicesize = 0;
                                mCurrentMediaListInfo.currentvoicesecond = 0;
                                mMediaListInfoAdapter.notifyDataSetChanged();

                                mTimer.cancel();
                                mTimer = null;
                                mTask.cancel();
                                mTask = null;
                                mCurrentMediaListInfo = null;
                            }
                        }
                    });
                }
            };
            mTimer.schedule(mTask, 0, 1000);
        } catch (IOException e) {
            // Only IOException from setDataSource or prepare is caught here; the player exists at
            // that point, so it is released, and the row and adapter are reset.
            Toast.makeText(BrowseNotifyInfoActivity.this, "播放语音失败，信息：" + e.getMessage(), Toast.LENGTH_LONG).show();

            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            if (mCurrentMediaListInfo != null) {
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
                mCurrentMediaListInfo.isplayvoice = false;
            }

            //计时器在准备播放失败时尚未创建
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            mMediaListInfoAdapter.notifyDataSetChanged();
            mCurrentMediaListInfo = null;
        }
    }

    //停止播放语音
    private void StopVoice() {
        // The timer and task are always created and cleared together, so checking mTimer alone is
        // enough to cancel both.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTask.cancel();
            mTask = null;

            if (mCurrentMediaListInfo != null) {
                mCurrentMediaListInfo.isplayvoice = false;
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
            }
        }
        // Clears the playing flag on every row, not only the current one, so no row keeps its
        // progress drawing. This needs the adapter to exist, which holds because only row views
        // call this method.
        for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
            MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(i);
            mediaListInfo.isplayvoice = false;
        }
        mMediaListInfoAdapter.notifyDataSetChanged();
        mCurrentMediaListInfo = null;

        // The player is released last; exceptions from stopping a player in an odd state are only
        // printed.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    //实时更新用的媒体信息类
    public class MediaPicAndVideoTempInfo{
        public String id = "";
        public String file = "";
        public String url = "";
        public String type = "";
        public Bitmap bitmap = null;
        public int totalvideosecond = 0;
    }

    //实时更新用的媒体信息类
    public class MediaListInfo {
        public String id1 = "";
        public String file1 = "";
        public String url1 = "";
        public String type1 = "";
        public Bitmap bitmap1 = null;
        public int totalvideosecond1 = 0;
        public String id2 = "";
        public String file2 = "";
        public String url2 = "";
        public String type2 = "";
        public Bitmap bitmap2 = null;
        public int totalvideosecond2 = 0;

        public String id = ""; //语音ID
        public String file = ""; //语音录音文件
        public String url = ""; //上传后的录音文件URL
        public String type = ""; //“voice”表示语音
        /**
         * Comes from the reply's Length; it sets the width of the voice bar and the second at
         * which the timer stops.
         */
        public int totalvoicesecond = 0;
        public boolean isplayvoice = false; //正在播放此语音
        public int currentvoicesecond = 0; //播放此语音当前秒数
        public int currentvoicesize = 0; //当前声波大小，范围1-8
    }

    //自定义实时更新用的媒体信息列表适配器
    private class MediaListInfoAdapter extends BaseAdapter {
        private List<MediaListInfo> mData;

        public MediaListInfoAdapter(List<MediaListInfo> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new view is inflated on every call, so the listeners
            // set below always capture this call's info and view.
            final MediaListInfo info = mData.get(position);
            final View view = View.inflate(BrowseNotifyInfoActivity.this, R.layout.item_browsemedialist, null);
            if (info.type.length() > 0 && info.type.equals("voice")) {
                ((RelativeLayout) view.findViewById(R.id.frame_picture)).setVisibility(View.GONE);
                ((RelativeLayout) view.findViewById(R.id.frame_voice)).setVisibility(View.VISIBLE);

                ImageView imageview_voicelength = ((ImageView) view.findViewById(R.id.imageview_voicelength));
                imageview_voicelength.setVisibility(View.VISIBLE);
                // Maximum bar width is 5/6 of the display width. The cast applies to maxwidth
                // only, then the math is integer: on a 1080-pixel display, maxwidth is 900.0, and
                // a 15 s clip gives 900*15/60 = 225.
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                double maxwidth = display.getWidth() / 6.0 * 5;
                double voicewidth = (int) maxwidth * info.totalvoicesecond / mRecordVoiceLength;
                ViewGroup.LayoutParams voicelengthParams = imageview_voicelength.getLayoutParams();
                voicelengthParams.width = (int) voicewidth;
                imageview_voicelength.setLayoutParams(voicelengthParams);

                ImageView imageview_sourcevoicelength = ((ImageView) view.findViewById(R.id.imageview_sourcevoicelength));
                // The progress background is at least as wide as the layout's base bar, so short
                // clips still get a usable width; viewwidth is reused below for the blue progress
                // fill.
                double viewwidth = imageview_sourcevoicelength.getLayoutParams().width;
                viewwidth = (viewwidth > voicewidth) ? viewwidth : voicewidth;
                ViewGroup.LayoutParams voiceplayParams = ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).getLayoutParams();
                voiceplayParams.width = (int) viewwidth;
                ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setLayoutParams(voiceplayParams);

                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) view.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });

                ((ImageView) view.findViewById(R.id.imageview_sourcevoicelength)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) view.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });

                ((ImageView) view.findViewById(R.id.imageview_voice)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is playing stops it. Any other row first stops the
                        // current clip, then plays its local file, or downloads the clip into
                        // gtOnline/images on a worker thread and plays it back on the UI thread.
                        // An empty returned name means the download failed and nothing plays.
                        if (mCurrentMediaListInfo != null && mCurrentMediaListInfo.id.equals(info.id)) {
                            StopVoice();
                        } else {
                            StopVoice();
                            if (info.file.length() > 0) {
                                PlayVoice(info.file, info);
                            } else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File dir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                        String lastFilestr = mAppFunction.DownloadUrlFile(info.url, dir.getAbsolutePath());
                                        if (lastFilestr.length() > 0) {
                                            final File localFile = new File(dir, lastFilestr);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayVoice(localFile.getAbsolutePath(), info);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                });

                // Idle rows show only the total length and the first icon frame; playing rows show
                // elapsed/total, the progress bars and the waveform frame set by the timer.
                if (!info.isplayvoice) {
                    ((TextView) view.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.totalvoicesecond) + "″");
                    ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice0));
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.currentvoicesecond) + "″/" + String.valueOf(info.totalvoicesecond) + "″");
                    ImageView imageview_blueleft = ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft));
                    double bluestart = imageview_blueleft.getLayoutParams().width;
                    ImageView imageview_blue = ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue));
                    ViewGroup.LayoutParams bluelengthParams = imageview_blue.getLayoutParams();
                    // Blue width grows from the left cap's width to the full bar width, using
                    // integer math, e.g. cap 20, bar 225, 3 of 15 s gives 20 + 205*3/15 = 61. It
                    // relies on totalvoicesecond being non-zero while the row is marked as
                    // playing.
                    bluelengthParams.width = (int) bluestart + (int) (viewwidth - bluestart) * info.currentvoicesecond / info.totalvoicesecond;
                    imageview_blue.setLayoutParams(bluelengthParams);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.VISIBLE);

                    // Frames 2–8 have their own drawables; 1, and any other value, show
                    // playvoice1.
                    switch (info.currentvoicesize) {
                        case 2:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice2));
                            break;
                        case 3:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice3));
                            break;
                        case 4:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice4));
                            break;
                        case 5:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice5));
                            break;
                        case 6:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice6));
                            break;
                        case 7:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice7));
                            break;
                        case 8:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice8));
                            break;
                        default:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice1));
                            break;
                    }
                }
            } else {
                ((RelativeLayout) view.findViewById(R.id.frame_picture)).setVisibility(View.VISIBLE);
                ((RelativeLayout) view.findViewById(R.id.frame_voice)).setVisibility(View.GONE);

                //显示图片和视频信息
                if (info.type1.equals("picture")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.GONE);
                    if (info.bitmap1 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                // Opens the local file when there is one; otherwise it downloads
                                // into the same folder as voice clips and calls PlayPhoto from the
                                // download thread.
                                if (info.file1.length() > 0) {
                                    PlayPhoto(info.file1);
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File dir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String lastFilestr = mAppFunction.DownloadUrlFile(info.url1, dir.getAbsolutePath());
                                            if (lastFilestr.length() > 0) {
                                                File localFile = new File(dir, lastFilestr);
                                                PlayPhoto(localFile.getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                } else if (info.type1.equals("video")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.VISIBLE);
                    if (info.bitmap1 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        // The duration is shown only as seconds after "0:": 7 gives 0:07″ and 42
                        // gives 0:42″.
                        String second = String.valueOf(info.totalvideosecond1);
                        second = (info.totalvideosecond1 < 10) ? "0" + second : second;
                        ((TextView) view.findViewById(R.id.textview_videoduration1)).setText("0:" + second + "″");
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).callOnClick();
                            }
                        });
                        ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file1.length() > 0) {
                                    PlayVideo(info.file1);
                                } else {
                                    // Videos are not downloaded first; the remote URL is handed
                                    // straight to the player screen.
                                    try {
                                        PlayVideo(info.url1);
                                    } catch (Exception e) {
                                        Toast.makeText(BrowseNotifyInfoActivity.this, "播放视频失败，信息：" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else {
                        ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.INVISIBLE);
                    }
                }

                // Second slot, same rules as the first; in the last row of an odd count, type2 is
                // empty, so neither branch runs and the slot stays as inflated.
                if (info.type2.equals("picture")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);
                    if (info.bitmap2 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file2.length() > 0) {
                                    PlayPhoto(info.file2);
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File dir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String lastFilestr = mAppFunction.DownloadUrlFile(info.url2, dir.getAbsolutePath());
                                            if (lastFilestr.length() > 0) {
                                                File localFile = new File(dir, lastFilestr);
                                                PlayPhoto(localFile.getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                } else if (info.type2.equals("video")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.VISIBLE);
                    if (info.bitmap2 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        String second = String.valueOf(info.totalvideosecond2);
                        second = (info.totalvideosecond2 < 10) ? "0" + second : second;
                        ((TextView) view.findViewById(R.id.textview_videoduration2)).setText("0:" + second + "″");
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).callOnClick();
                            }
                        });
                        ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file2.length() > 0) {
                                    PlayVideo(info.file2);
                                } else {
                                    try {
                                        PlayVideo(info.url2);
                                    } catch (Exception e) {
                                        Toast.makeText(BrowseNotifyInfoActivity.this, "播放视频失败，信息：" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else {
                        ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.INVISIBLE);
                    }
                }
            }
            return view;
        }

        /**
         * Appends to the shared list and refreshes; any exception is only printed.
         */
        public void addNewData(List<MediaListInfo> info) {
            try {
                mData.addAll(info);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Matches the voice id field only, not id1 or id2, and removes just the first match. The
         * list is refreshed even when nothing matched.
         */
        public void removeItem(String id) {
            for (int i = 0; i < mData.size(); i++) {
                MediaListInfo info = mData.get(i);
                if (info.id.equals(id)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void removeItem(int itemNo) {
            // An index outside the list throws from List.remove.
            mData.remove(itemNo);
            notifyDataSetChanged();
        }
    }

    //Handler回调更新UI
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 < 0) {
                //接口出错，则停止动画并显示错误信息
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(BrowseNotifyInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else if (mSetMapCustomFullOperate == msg.what) {
                LatLngBounds.Builder boundsBuilder = (LatLngBounds.Builder) msg.obj;
                // Moves the camera without animation to fit the posted bounds, with 100 pixels of
                // padding.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
            } else if (mGetNotifyInfoOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        throw new Exception("读取数据出错");
                    } else {
                        // A missing field makes getDouble or getString throw, which skips
                        // everything after it in this branch and goes to the catch, where the
                        // progress indicator is closed.
                        final JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        final double mLongitude = jsonObject.getDouble("Lo");
                        final double mLatitude = jsonObject.getDouble("La");
                        // Converts the GPS coordinates before drawing, since AMap draws in GCJ-02.
                        // The result is used as [latitude, longitude].
                        final double[] glPos = TransLoLaUtil.gps84_To_Gcj02(mLatitude, mLongitude);

                        //绘制隐患点
                        BitmapDescriptor bitmapDescriptor = null;
                        Bitmap bitMap = null;
                        // The marker icon comes from characters 6–7 of the hazard number: "00" to
                        // "06" each have their own drawable, and any other value uses the
                        // cut-slope icon.
                        if (jsonObject.getString("GNo").substring(6, 8).equals("00")) {
                            bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype00));
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("01")) {
                            bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype01));
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("02")) {
                            bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype02));
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("03")) {
                            bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype03));
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("04")) {
                            bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype04));
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("05")) {
                            bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype05));
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("06")) {
                            bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype06));
                        } else {
                            bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.cutslope));
                        }
                        bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitMap);
                        MarkerOptions markerOpitons = new MarkerOptions();
                        markerOpitons.icon(bitmapDescriptor).position(new LatLng(glPos[0], glPos[1]));
                        mDisasterMarker = mMap.addMarker(markerOpitons);
                        mDisasterMarker.setAnchor(0.5f, 0.5f); //标识中心为0.5*宽，0.5*高
                        mDisasterMarker.setVisible(true);

                        LatLng bfsLatlng = new LatLng(glPos[0], glPos[1]);
                        // Five rings in metres (100, 200, 500, 1000, 10000) with zero-alpha fill
                        // and a red 3-pixel stroke around the hazard point; the 100 m and 1000 m
                        // rings line up with the distance icon thresholds further down.
                        mMap.addCircle(new CircleOptions().center(bfsLatlng).radius(100).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(0xFF, 0xFF, 0, 0)).strokeWidth(3));
                        mMap.addCircle(new CircleOptions().center(bfsLatlng).radius(200).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(0xFF, 0xFF, 0, 0)).strokeWidth(3));
                        mMap.addCircle(new CircleOptions().center(bfsLatlng).radius(500).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(0xFF, 0xFF, 0, 0)).strokeWidth(3));
                        mMap.addCircle(new CircleOptions().center(bfsLatlng).radius(1000).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(0xFF, 0xFF, 0, 0)).strokeWidth(3));
                        mMap.addCircle(new CircleOptions().center(bfsLatlng).radius(10000).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(0xFF, 0xFF, 0, 0)).strokeWidth(3));

                        //绘制告警点
                        double[] glNPos;
                        double mNLongitude = jsonObject.getDouble("NLo");
                        double mNLatitude = jsonObject.getDouble("NLa");
                        // The notification point goes through the same coordinate conversion as
                        // the hazard point, so the two markers line up.
                        glNPos = TransLoLaUtil.gps84_To_Gcj02(mNLatitude, mNLongitude);

                        bitMap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.whitenotify));
                        bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitMap);
                        MarkerOptions nMarkerOpitons = new MarkerOptions();
                        nMarkerOpitons.icon(bitmapDescriptor).position(new LatLng(glNPos[0], glNPos[1]));
                        mNotifyMarker = mMap.addMarker(nMarkerOpitons);
                        mNotifyMarker.setAnchor(0.5f, 0.5f);
                        mNotifyMarker.setVisible(true);

                        //绘制点距离线条
                        List<LatLng> mLatLngList = new ArrayList();
                        // The dotted line joins the two markers' converted positions.
                        mLatLngList.add(mDisasterMarker.getPosition());
                        mLatLngList.add(mNotifyMarker.getPosition());
                        mMap.addPolyline(new PolylineOptions().transparency(0.5f).addAll(mLatLngList).width(5).setDottedLine(true).color(Color.argb(0xFF, 1, 1, 0xFF)));

                        //设置地图显示区域为画点区域
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        // The first view frames both points; it is posted, so the camera moves
                        // after this message has been fully handled.
                        boundsBuilder.include(mDisasterMarker.getPosition());
                        boundsBuilder.include(mNotifyMarker.getPosition());
                        Message message = mHandler.obtainMessage();
                        message.what = mSetMapCustomFullOperate;
                        message.obj = boundsBuilder;
                        mHandler.sendMessage(message);

                        //隐患点编号及复制
                        ((TextView)findViewById(R.id.textview_geono)).setText(jsonObject.getString("GNo"));
                        ((ImageView)findViewById(R.id.imageview_copy)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String shareText = "统一编号:" + jsonObject.getString("GNo") + "\n";
                                    shareText = shareText + "名称:" + jsonObject.getString("Name") + "\n";
                                    shareText = shareText + "位置:" + jsonObject.getString("BelongCounty") + jsonObject.getString("BelongTown") + jsonObject.getString("BelongVillage") + "\n" + jsonObject.getString("GroupName") + "\n" + jsonObject.getString("Location") + "\n";
                                    shareText = shareText + "经纬度:" + jsonObject.getString("Lo") + "，" + jsonObject.getString("La");
                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setPrimaryClip(ClipData.newPlainText(null, shareText));
                                    Toast.makeText(BrowseNotifyInfoActivity.this, "已复制，可通过微信、QQ等方式向他人分享隐患点信息", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Once this is set, a tap on the hazard-type icon can open the position
                        // screen.
                        mGeoNo = jsonObject.getString("GNo"); //统一编码：隐患点编号
                        String geonoType = ""; //隐患点类型名称
                        // Icon and type label follow the same character 6–7 mapping as the map
                        // marker, with every unmatched value falling to the cut-slope entry.
                        if (jsonObject.getString("GNo").substring(6, 8).equals("00")) {
                            ((ImageView) findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                            geonoType = "不稳定斜坡";
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("01")) {
                            ((ImageView) findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                            geonoType = "滑坡";
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("02")) {
                            ((ImageView) findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                            geonoType = "崩塌";
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("03")) {
                            ((ImageView) findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                            geonoType = "泥石流";
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("04")) {
                            ((ImageView) findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                            geonoType = "地面塌陷";
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("05")) {
                            ((ImageView) findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                            geonoType = "地裂缝";
                        } else if (jsonObject.getString("GNo").substring(6, 8).equals("06")) {
                            ((ImageView) findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                            geonoType = "地面沉降";
                        } else {
                            ((ImageView) findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                            geonoType = "削坡建房";
                        }

                        //具体信息
                        ((TextView) findViewById(R.id.textview_name)).setText(geonoType + ":" + jsonObject.getString("Name"));
                        ((TextView) findViewById(R.id.textview_location)).setText(jsonObject.getString("BelongCounty") + jsonObject.getString("BelongTown") + jsonObject.getString("BelongVillage") + jsonObject.getString("GroupName") + jsonObject.getString("Location"));
                        ((ImageView) findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Guidance receives the unconverted Lo and La from the reply,
                                    // with a label made from the place fields and the name.
                                    mGuideToMap.StartGuide(BrowseNotifyInfoActivity.this,jsonObject.getString("BelongCounty") + jsonObject.getString("BelongTown") + jsonObject.getString("BelongVillage") + jsonObject.getString("Name"), jsonObject.getDouble("Lo"), jsonObject.getDouble("La"));
                                }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                            }
                        });

                        // Only grades 1–3 change the text and icon; any other grade shows "无" and
                        // leaves the icon as the layout sets it.
                        String alarmgrade = "无"; //告警点等级
                        if (jsonObject.getInt("Grade") == 1) {
                            alarmgrade = "一级（风险很高）";
                            ((ImageView) findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm1));
                        } else if (jsonObject.getInt("Grade") == 2) {
                            alarmgrade = "二级（风险高）";
                            ((ImageView) findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm2));
                        } else if (jsonObject.getInt("Grade") == 3) {
                            alarmgrade = "三级（风险较高）";
                            ((ImageView) findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm3));
                        }

                        ((TextView) findViewById(R.id.textview_alarmgrade)).setText(alarmgrade);
                        ((TextView) findViewById(R.id.textview_createtime)).setText(jsonObject.getString("CTime").substring(0, 4) + "年" + jsonObject.getString("CTime").substring(5, 7) + "月" + jsonObject.getString("CTime").substring(8, 10) + "日 " + jsonObject.getString("CTime").substring(11, 16));
                        ((TextView) findViewById(R.id.textview_endtime)).setText(jsonObject.getString("ETime").substring(0, 4) + "年" + jsonObject.getString("ETime").substring(5, 7) + "月" + jsonObject.getString("ETime").substring(8, 10) + "日 " + jsonObject.getString("ETime").substring(11, 16));
                        ((TextView) findViewById(R.id.textview_notifytime)).setText(jsonObject.getString("NTime").substring(0, 4) + "年" + jsonObject.getString("NTime").substring(5, 7) + "月" + jsonObject.getString("NTime").substring(8, 10) + "日 " + jsonObject.getString("NTime").substring(11, 16));

                        // Icon thresholds in metres: under 100 good, 100 to 1000 ok, over 1000
                        // error; exactly 1000 counts as ok.
                        double distance = jsonObject.getDouble("Distance"); //告警点与隐患点的距离
                        if (distance < 100) {
                            ((ImageView) findViewById(R.id.imageview_good)).setImageDrawable(getDrawable(R.drawable.distancegood));
                        } else {
                            if (distance > 1000) {
                                ((ImageView) findViewById(R.id.imageview_good)).setImageDrawable(getDrawable(R.drawable.distanceerr));
                            } else {
                                ((ImageView) findViewById(R.id.imageview_good)).setImageDrawable(getDrawable(R.drawable.distanceok));
                            }
                        }
                        // Under 1000, the raw double is shown with "m", e.g. 250.0 gives "250.0m";
                        // otherwise kilometres with one decimal, e.g. 1234 gives "1.2km".
                        String strdistance = (distance < 1000) ? String.valueOf(distance) + "m" : new DecimalFormat("0.0").format(distance / 1000) + "km";
                        ((TextView) findViewById(R.id.textview_distance)).setText(strdistance);
                        ((TextView) findViewById(R.id.textview_userinfo)).setText(jsonObject.getString("DutyRealName") + ":" + jsonObject.getString("DutyMobile"));

                        final String mobile = jsonObject.getString("DutyMobile");
                        ((ImageView) findViewById(R.id.imageview_mobile)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still has to place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + mobile));
                                startActivity(intent);
                            }
                        });

                        ((EditText) findViewById(R.id.edittext_notes)).setText(jsonObject.getString("Remark"));

                        //获取媒体信息
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<MediaPicAndVideoTempInfo> mMediaPicAndVideoTempInfoList = new ArrayList<>();
                                    JSONArray pictureJSONArray = jsonObject.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                    // The small-picture array is read at the same index as the
                                    // picture array, so it needs at least as many entries;
                                    // otherwise getJSONObject throws and no media list is shown.
                                    JSONArray smallpictureJSONArray = jsonObject.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                    for (int i = 0; i < pictureJSONArray.length(); i++) {
                                        JSONObject picturejsonobj = pictureJSONArray.getJSONObject(i);
                                        MediaPicAndVideoTempInfo mediaInfo = new MediaPicAndVideoTempInfo();
                                        mediaInfo.id = picturejsonobj.getString("MNo");
                                        mediaInfo.type = "picture";
                                        mediaInfo.url = picturejsonobj.getString("Url");
                                        mediaInfo.bitmap = mAppFunction.GetBitmap(smallpictureJSONArray.getJSONObject(i).getString("Url"));
                                        mMediaPicAndVideoTempInfoList.add(mediaInfo);
                                    }

                                    JSONArray videoJSONArray = jsonObject.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                    JSONArray smallvideoJSONArray = jsonObject.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
                                    for (int i = 0; i < videoJSONArray.length(); i++) {
                                        JSONObject videojsonobj = videoJSONArray.getJSONObject(i);
                                        MediaPicAndVideoTempInfo mediaInfo = new MediaPicAndVideoTempInfo();
                                        mediaInfo.id = videojsonobj.getString("MNo");
                                        mediaInfo.type = "video";
                                        mediaInfo.totalvideosecond = videojsonobj.getInt("Length");
                                        mediaInfo.url = videojsonobj.getString("Url");
                                        mediaInfo.bitmap = mAppFunction.GetBitmap(smallvideoJSONArray.getJSONObject(i).getString("Url"));
                                        mMediaPicAndVideoTempInfoList.add(mediaInfo);
                                    }

                                    List<MediaListInfo> mMediaListInfoList = new ArrayList<>();
                                    // Pictures come first, then videos, packed two to a row: 3
                                    // pictures and 2 videos give rows (p1,p2), (p3,v1) and (v2,
                                    // empty).
                                    for (int i = 0; i < mMediaPicAndVideoTempInfoList.size(); i += 2) {
                                        MediaListInfo mediaListInfo = new MediaListInfo();
                                        mediaListInfo.id1 = mMediaPicAndVideoTempInfoList.get(i).id;
                                        mediaListInfo.type1 = mMediaPicAndVideoTempInfoList.get(i).type;
                                        mediaListInfo.totalvideosecond1 = mMediaPicAndVideoTempInfoList.get(i).totalvideosecond;
                                        mediaListInfo.url1 = mMediaPicAndVideoTempInfoList.get(i).url;
                                        mediaListInfo.bitmap1 = mMediaPicAndVideoTempInfoList.get(i).bitmap;

                                        if (i + 1 < mMediaPicAndVideoTempInfoList.size()) {
                                            mediaListInfo.id2 = mMediaPicAndVideoTempInfoList.get(i + 1).id;
                                            mediaListInfo.type2 = mMediaPicAndVideoTempInfoList.get(i + 1).type;
                                            mediaListInfo.totalvideosecond2 = mMediaPicAndVideoTempInfoList.get(i + 1).totalvideosecond;
                                            mediaListInfo.url2 = mMediaPicAndVideoTempInfoList.get(i + 1).url;
                                            mediaListInfo.bitmap2 = mMediaPicAndVideoTempInfoList.get(i + 1).bitmap;
                                        }
                                        mMediaListInfoList.add(mediaListInfo);
                                    }

                                    JSONArray voiceJSONArray = jsonObject.getJSONObject("VoiceRows").getJSONArray("MediaInfoRows");
                                    // The result is discarded, but the call still throws if this
                                    // key is missing, which skips the whole media list.
                                    jsonObject.getJSONObject("VoiceSmallPicRows").getJSONArray("MediaInfoRows");
                                    // Voice clips come after all picture/video rows, one per row,
                                    // with no local file, so playing one first downloads it.
                                    for (int i = 0; i < voiceJSONArray.length(); i++) {
                                        JSONObject voicejsonobj = voiceJSONArray.getJSONObject(i);
                                        MediaListInfo mediaListInfo = new MediaListInfo();
                                        mediaListInfo.id = voicejsonobj.getString("MNo");
                                        mediaListInfo.type = "voice";
                                        mediaListInfo.totalvoicesecond = voicejsonobj.getInt("Length");
                                        mediaListInfo.url = voicejsonobj.getString("Url");
                                        mMediaListInfoList.add(mediaListInfo);
                                    }

                                    //更新列表
                                    mMediaListInfoAdapter = new MediaListInfoAdapter(mMediaListInfoList);
                                    Message message = mHandler.obtainMessage();
                                    message.what = mUpdateMediaListViewOperate;
                                    message.obj = "";
                                    // A positive arg1 keeps the message out of the error branch,
                                    // which checks arg1 before what.
                                    message.arg1 = 1;
                                    mHandler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                }
            } else if (mUpdateMediaListViewOperate == msg.what) {
                //等列表显示后，将滚动条滚动到顶部位置
                ((ScrollView) findViewById(R.id.scrollview_list)).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView) findViewById(R.id.scrollview_list)).fullScroll(ScrollView.FOCUS_UP);
                    }
                });

                // Attaches the adapter built by the media thread; this message is sent only after
                // that assignment.
                mMediaListView.setAdapter(mMediaListInfoAdapter);
                mMediaListInfoAdapter.notifyDataSetChanged();
                //按内容重设列表高度
                mAppFunction.SetCustomListViewHeight(mMediaListView, getWindowManager().getDefaultDisplay().getWidth());
            }
        }
    };

    //调用异步接口读取并回写数据
    protected void GetInterfaceData(int operatetype,String url){
        // Runs the request on a new thread, giving it the handler and operate code so the reply
        // arrives in handleMessage under that what.
        new Thread(new GetRestfulServiceThread(mHandler, operatetype, url)).start();
    }

    //调用异步接口执行操作并回写数据
    protected void PostInterfaceData(int operatetype,String url,String submitdata){
        // Same pattern as the GET, with the submitted data as the request body.
        new Thread(new PostRestfulServiceThread(mHandler, operatetype, url, submitdata)).start();
    }
}
