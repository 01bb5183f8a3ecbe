/*
 * Shows the latest rainfall per station for a chosen time window in three ways: as a numbered
 * list, as a chart in a WebView and as a level icon. onCreate wires the views, shows a progress
 * indicator and, one second later, calls GetInterfaceData, which runs GetRestfulServiceThread on a
 * new thread with mHandler. mHandler parses RainStationRows into ListInfo rows for
 * ListInfoAdapter, builds the chart URL and picks the icon from the largest rainfall. The popup
 * opened from the type label sets mRainType and repeats the request. The map button hands
 * mJSONArray and mRainType to RainMapActivity, and mIntent blocks a second launch until
 * onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UserRight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RainListActivity extends AppCompatActivity {

    /**
     * 包含有获取雨量列表接口
     * 以及封装的界面
     * 包含雨量的显示类型 （3小时6小时12小时24小时）
     *
     */
    int             mGetListOperate         = 10;
    ListView        mListView               = null;
    RelativeLayout  mFrameNoData;
    /**
     * Last station array parsed from a response. Each successful list response replaces it, and
     * the map button reads it when launching the map.
     */
    JSONArray       mJSONArray;
    TextView        mTextViewRainType;
    ImageView       mRainLevel;
    WebView         mWebView;
    //===================================================
    LoadDataProgress    mLoadDataProgress       = null;
    /**
     * Non-null from the moment the map is launched until onActivityResult runs; while set, the map
     * button shows a busy toast instead of launching again.
     */
    protected Intent    mIntent                 = null;
    /**
     * Codes 1, 2, 3 and 4 stand for the 3, 6, 12 and 24 hour windows set from the popup. The code
     * selects the icon thresholds, goes into the request URL and is sent to the map as the
     * raintype extra.
     */
    int                 mRainType               = 4;    //默认24小时
    //右边弹出菜单对象
    protected Dialog    mPopuDialog     = null;
    AppFunction         mAppFunction    = new AppFunction(this);
    //当前适配器对象
    ListInfoAdapter     mAdapter;


    /**
     * One list row. no is the 1-based position in response order, and rainfall is the station
     * value that the row shows with one decimal.
     */
    public class ListInfo {
        public int      no          = 0;
        public String   name        = "";
        public double   rainfall    = 0;
    }

    /**
     * Bound to the main looper, so results posted by the request thread are handled on the UI
     * thread, where the views may be changed.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request, and msg.obj then holds the message to show.
            // A failed list request closes the progress here, without the delay used below.
            if (msg.arg1 < 0) {
                Toast.makeText(RainListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                // Only list responses close the progress here; a failure with any other what value
                // only shows the toast.
                if (mGetListOperate == msg.what) {
                    mLoadDataProgress.closeProgress();
                }
            } else {
                //==========================
                //雨量列表查询
                if (mGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            // RainStationRows is read with getString and parsed again with new
                            // JSONArray. This accepts it either as an embedded array or as JSON
                            // text.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());

                            //列表数据信息
                            mJSONArray = new JSONArray(jsonObject.getString("RainStationRows"));
                            //加载至ListView
                            List<ListInfo> data = new ArrayList<>();
                            // Starts at 0, so a response in which no station is above zero leaves
                            // the maximum at 0 and the icon at rainfall0.
                            double          maxRainForDraw  =   0;
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                JSONObject subObject = mJSONArray.getJSONObject(i);
                                ListInfo listInfo = new ListInfo();
                                // Numbering follows response order, starting at 1.
                                listInfo.no = i+1;
                                listInfo.name = subObject.getString("Name");
                                listInfo.rainfall = subObject.getDouble("Rainfall");
                                data.add(listInfo);
                                //=====================================
                                //找出具体的累计雨量最大值
                                if (listInfo.rainfall > maxRainForDraw) {
                                    maxRainForDraw = listInfo.rainfall;
                                }
                            }

                            //设置适配器
                            mAdapter = new ListInfoAdapter(data);
                            // A new adapter replaces the old one on every response, so rows from
                            // an earlier rain type are not kept.
                            mListView.setAdapter(mAdapter);
                            //重新设置高度
                            mAppFunction.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);

                            //加载至webview中去
                            String sXdata = "";
                            String sYdata = "";
                            // A second pass builds two parallel ';'-joined lists from the same
                            // array: the raw Rainfall text as values and the station names as
                            // labels, in list order.
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                JSONObject subObject = mJSONArray.getJSONObject(i);
                                sYdata += subObject.getString("Rainfall") + ";";
                                sXdata += subObject.getString("Name") + ";";
                            }


                            // Empty only when the array has no entries. The chart and icon are
                            // then hidden and the no-data frame is shown instead.
                            if (sYdata.length() > 0) {
                                // The trailing ';' is cut from each list, and the two lists are
                                // joined by '|'. Example: stations A with 1.5 and B with 0 give
                                // rainfall=1.5;0|A;B. The names go into the URL as they are.
                                mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/MobileChart.html?rainfall=" + sYdata.substring(0, sYdata.length() - 1) + "|" + sXdata.substring(0, sXdata.length() - 1));

                                // 根据雨量类型和最大雨量设置等级图标（rainfall0 ~ rainfall6）
								switch (mRainType) {
									// The first bound that the maximum falls below wins, counting
									// up from rainfall0. Example for 3 hours: a maximum of 12
									// fails <0.1, <3 and <10 and passes <20, so the icon is
									// rainfall3.
									case 1:
										if (maxRainForDraw < 0.1)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall0));
										else if (maxRainForDraw < 3)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall1));
										else if (maxRainForDraw < 10)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall2));
										else if (maxRainForDraw < 20)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall3));
										else if (maxRainForDraw < 50)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall4));
										else if (maxRainForDraw < 70)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall5));
										else if (maxRainForDraw >= 70)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall6));
										break;
									// The 6 hour bounds are wider. Example: a maximum of 12 passes
									// <13, so the icon is rainfall2.
									case 2:
										if (maxRainForDraw < 0.1)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall0));
										else if (maxRainForDraw < 4)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall1));
										else if (maxRainForDraw < 13)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall2));
										else if (maxRainForDraw < 25)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall3));
										else if (maxRainForDraw < 60)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall4));
										else if (maxRainForDraw < 120)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall5));
										else if (maxRainForDraw >= 120)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall6));
										break;
									// Example for 12 hours: a maximum of 12 passes <15, so the
									// icon is rainfall2.
									case 3:
										if (maxRainForDraw < 0.1)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall0));
										else if (maxRainForDraw < 5)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall1));
										else if (maxRainForDraw < 15)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall2));
										else if (maxRainForDraw < 30)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall3));
										else if (maxRainForDraw < 70)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall4));
										else if (maxRainForDraw < 140)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall5));
										else if (maxRainForDraw >= 140)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall6));
										break;
									// Example for 24 hours: a maximum of 30 fails <25 and passes
									// <50, so the icon is rainfall3. A maximum of 250 or more
									// gives rainfall6.
									case 4:
										if (maxRainForDraw < 0.1)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall0));
										else if (maxRainForDraw < 10)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall1));
										else if (maxRainForDraw < 25)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall2));
										else if (maxRainForDraw < 50)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall3));
										else if (maxRainForDraw < 100)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall4));
										else if (maxRainForDraw < 250)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall5));
										else if (maxRainForDraw >= 250)
											mRainLevel.setBackground(getDrawable(R.drawable.rainfall6));
										break;
								}

                                // The chart, the no-data frame and the icon are switched together
                                // on every response, so an empty result hides the icon left from
                                // the previous type.
                                mWebView.setVisibility(View.VISIBLE);
                                mFrameNoData.setVisibility(View.INVISIBLE);
                                mRainLevel.setVisibility(View.VISIBLE);
                            } else {
                                mWebView.setVisibility(View.INVISIBLE);
                                mFrameNoData.setVisibility(View.VISIBLE);
                                mRainLevel.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            //获取数据错误信息
                            Toast.makeText(RainListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception exception) {
                        // Parse failures, such as a missing Name or a non-numeric Rainfall, are
                        // only logged. The views keep their earlier state, and the progress is
                        // still closed below.
                        exception.printStackTrace();
                    }
                    //延迟关闭ProgressDialog
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Runs 2000 ms after the response on a Handler created on the main
                            // thread. The progress therefore stays up for two seconds after the
                            // list and chart are filled.
                            mLoadDataProgress.closeProgress();
                        }
                    }, 2000);
                }

            }
        }
    };

    /**
     * Feeds ListInfo rows to the ListView. The list object passed in is held, not copied.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;      //列表里面的单项数据

        public ListInfoAdapter(List<ListInfo> data) {
            this.mData = data;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not used, so no row
            // carries text over from another position.
            ListInfo listInfo = mData.get(position);
            View view = View.inflate(RainListActivity.this, R.layout.item_rainlist, null);
            TextView textview1 = (TextView) view.findViewById(R.id.textview_text1);
            textview1.setText(String.valueOf(listInfo.no));
            TextView textview2 = (TextView) view.findViewById(R.id.textview_text2);
            textview2.setText(listInfo.name);
            TextView textview3 = (TextView) view.findViewById(R.id.textview_text3);
            // Shows one decimal place: 12.34 becomes 12.3, and 0 becomes 0.0.
            DecimalFormat df = new DecimalFormat("0.0");
            textview3.setText(df.format(listInfo.rainfall));

            return view;
        }

        /**
         * Appends to the same list object that was handed to the constructor, then tells the
         * ListView to redraw.
         */
        public void addNewData(List<ListInfo> newData) {
            mData.addAll(newData);
            notifyDataSetChanged();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_rain_list);
        // Locked to portrait, so the list height set from the screen width always uses the
        // portrait width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //===========================================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0 以上设置状态栏颜色
            // Only on Android 5.0 and later. Older versions keep the theme's status bar.
            Window window = getWindow();
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //===========================================
        //雨量列表
        mListView = (ListView) findViewById(R.id.listview_list);
        //暂无数据
        mFrameNoData = (RelativeLayout) findViewById(R.id.frame_nodata);

        //===========================================
        //关闭
        Button btClose = (Button) findViewById(R.id.button_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //===========================================
        //地图显示
        if (!UserRight.HaveRight(UserRight.RightName.预警预报_雨情监测_雨情地图))
            (((Button) findViewById(R.id.button_mapDisplay))).setVisibility(View.INVISIBLE);
        else
            (((Button) findViewById(R.id.button_mapDisplay))).setOnClickListener(new View.OnClickListener() {
                // This listener is attached only when the user holds the rain map right. Otherwise
                // the button is made invisible but still takes up its space.
                @Override
                public void onClick(View v) {
                    if (null == mIntent) {
                        // The station array travels through the static
                        // ConstantDefine._transJSONArray rather than the extras, so it must be set
                        // before the launch. It is still null if no list response has arrived yet.
                        mIntent = new Intent(RainListActivity.this, RainMapActivity.class);
                        //设置需要加载数据
                        ConstantDefine._transJSONArray = mJSONArray;
                        //传递雨量类型
                        Bundle bundle = new Bundle();
                        bundle.putString("raintype", String.valueOf(mRainType));
                        mIntent.putExtras(bundle);
                        // Request code 100 is not examined later; any return from the map only
                        // clears mIntent.
                        startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(RainListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        //===========================================
        //雨量选择显示
        mTextViewRainType = (TextView) findViewById(R.id.textview_raintype);
        mRainLevel        = (ImageView) findViewById(R.id.imageview_rainlevel);
        // Each tap inflates a new popup view and creates a new Dialog in popuRightDialogMsg.
        // mPopuDialog therefore always refers to the latest popup, which is the one the item
        // listeners dismiss.
        mTextViewRainType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //==========================================
                //弹出雨量界面
                View popuView = View.inflate(RainListActivity.this, R.layout.popumenu_rainselect, null);
                //点击事件关闭弹出
                popuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss() releases the dialog window. Every time the popup is opened, a
                        // new Dialog replaces mPopuDialog.
                        mPopuDialog.dismiss();
                    }
                });

                //3小时
                ((TextView) popuView.findViewById(R.id.textview_rain3)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each item sets the label, stores its code in mRainType, sends the list
                        // request again with that code in the URL, then closes the popup. The
                        // list, chart and icon change only when the response reaches mHandler.
                        mTextViewRainType.setText("3小时最新雨量");
                        mRainType = 1;
                        //重新加载雨量
                        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETRAINSTATIONLIST_FUNC_URL, CommonFunction.EncryptLoginID(), String.valueOf(mRainType)));
                        //关闭界面
                        mPopuDialog.dismiss();
                    }
                });
                //6小时
                ((TextView) popuView.findViewById(R.id.textview_rain6)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextViewRainType.setText("6小时最新雨量");
                        // Code 2 selects the 6 hour thresholds in mHandler.
                        mRainType = 2;
                        //重新加载雨量
                        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETRAINSTATIONLIST_FUNC_URL, CommonFunction.EncryptLoginID(), String.valueOf(mRainType)));
                        //关闭界面
                        mPopuDialog.dismiss();
                    }
                });
                //12小时
                ((TextView) popuView.findViewById(R.id.textview_rain12)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextViewRainType.setText("12小时最新雨量");
                        // Code 3 selects the 12 hour thresholds in mHandler.
                        mRainType = 3;
                        //重新加载雨量
                        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETRAINSTATIONLIST_FUNC_URL, CommonFunction.EncryptLoginID(), String.valueOf(mRainType)));
                        //关闭界面
                        mPopuDialog.dismiss();
                    }
                });
                //24小时
                ((TextView) popuView.findViewById(R.id.textview_rain24)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextViewRainType.setText("24小时最新雨量");
                        // Code 4 is the default, so choosing it repeats the startup request.
                        mRainType = 4;
                        //重新加载雨量
                        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETRAINSTATIONLIST_FUNC_URL, CommonFunction.EncryptLoginID(), String.valueOf(mRainType)));
                        //关闭界面
                        mPopuDialog.dismiss();
                    }
                });

                //================================================
                popuRightDialogMsg(RainListActivity.this, popuView);

            }
        });
        //==========================================
        //Webview
        mWebView                = (WebView) findViewById(R.id.webview_char);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are turned on for the local chart page, which gets its data
        // from the query string.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Text zoom is fixed at 100, so the chart's text does not follow the system font scale.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // onPageFinished does nothing. Setting a WebViewClient keeps page navigation inside this
        // WebView instead of handing it to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so the chart offers no text selection or
                // context menu.
                return true;
            }
        });

        //==========================================
        //显示请求数据Progress
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        // The progress is shown first, and the first request starts 1000 ms later. mHandler closes
        // the progress when the response arrives.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETRAINSTATIONLIST_FUNC_URL, CommonFunction.EncryptLoginID(), String.valueOf(mRainType)));
            }
        }, 1000);


    }

    /**
     * Clears mIntent whatever the request and result codes are, so the map button can launch
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //最后关闭防止错误
        mIntent = null;
    }
    //==================================================
    protected void GetInterfaceData(int operate, String funcUrl) {
        // Each call starts its own thread and nothing cancels an earlier one. mHandler applies
        // whichever list response it handles last.
        new Thread(new GetRestfulServiceThread(mHandler, operate, funcUrl)).start();
    }
    //==================================================
    //右边弹出菜单
    protected void popuRightDialogMsg(Context context, View view) {
        // The dialog is 530 pixels wide (setLayout takes pixels) and fills the height. It is
        // anchored to the right edge and opens with the AnimLeft window animation.
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(view);
        Window dialogWindow = mPopuDialog.getWindow();

        dialogWindow.setLayout(530, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.setGravity(Gravity.RIGHT);
        dialogWindow.setWindowAnimations(R.style.AnimLeft);

        // The dialog is shown at once. The caller keeps it in mPopuDialog only so the popup
        // listeners can dismiss it.
        mPopuDialog.show();
    }
}
