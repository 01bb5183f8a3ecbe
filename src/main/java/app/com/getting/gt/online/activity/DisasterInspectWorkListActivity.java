/*
 * Shows a paged list of disaster inspection task points for the current user. onCreate starts a
 * background GET for the task list. The main-thread handler then keeps only points that are
 * assigned and within 24 hours of their ITime, attaches a distance from the current position,
 * reorders them by that distance, and POSTs a detail request for one page of up to 30 GNo codes.
 * The detail reply is matched back to the filtered array to build InspectListInfo rows, which are
 * appended to the adapter. Scrolling to the bottom while idle advances the page and repeats the
 * detail request. mIntent guards against launching two child screens at once, and onActivityResult
 * clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.util.DateUtil;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterInspectWorkListActivity extends AppCompatActivity {
    /**
     * Operation codes are handed to the service threads and compared with msg.what in mHandler, so
     * each one must stay distinct. mBeginInspectOperate is also the request code for the
     * inspection input screen.
     */
    int mGetListOperate = 10;
    int mInspectGetDetailOperate = 20;
    int mBeginInspectOperate = 100;
    LoadDataProgress mLoadDataProgress = null;
    private Intent mIntent = null;

    int mInspectTotalPageCount = 0;
    /**
     * One-based page index. Page n covers indexes (n-1)*30 through n*30-1 of mInspectJSONArry; for
     * example, page 2 is indexes 30 to 59.
     */
    int mInspectCurrentPageIndex = 0;
    int mPerPageCount = 30;
    TextView mTitle;

    /**
     * Holds the filtered, distance-ordered task points. It is null until the first list reply
     * arrives and again after onDestroy, and the scroll listener checks for null before paging.
     */
    JSONArray mInspectJSONArry;
    /**
     * Starts true so the scroll listener cannot ask for another page before the first detail
     * reply. It is cleared by every failure message and by every detail reply.
     */
    Boolean mIsLoading = true;

    ListView mInspectListView = null;
    InspectListInfoAdapter mInspectAdapter;

    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();

    //footview
    ProgressBar mInspectFootProgressBar;
    TextView mInspectFootTextView;

    /**
     * ID of the row last opened for input, used by onActivityResult to find the row to mark as
     * inspected.
     */
    String mSelectPID = "";

    /**
     * Bound to the main looper so the results posted by the background service threads are applied
     * on the UI thread. A negative arg1 means failure with message text in obj; otherwise obj
     * holds the JSON reply text.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any operation that reports failure ends up here: loading stops, the progress dialog
            // closes if it is showing, and the server text is shown.
            if (msg.arg1 < 0) {
                mIsLoading = false;
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DisasterInspectWorkListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else {
                if (mGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            if (mInspectAdapter != null) {
                                // A list reply rebuilds everything, so the adapter is emptied
                                // first and rows from an earlier load do not linger.
                                mInspectAdapter.removeAll();
                            }
                            //筛选已指派且未超过24小时的任务点
                            mInspectJSONArry = new JSONArray();
                            //计算当前位置到每个点的距离

                            double[] center = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                            // center is used as (latitude, longitude) in the LatLng below after
                            // TransLoLaUtil converts the stored position.
                            JSONObject jsonObj = new JSONObject(msg.obj.toString());
                            JSONArray jsonArry = new JSONArray(jsonObj.getString("InspectPointInfoRows"));
                            for (int i = 0; i < jsonArry.length(); i++) {
                                JSONObject jo = jsonArry.getJSONObject(i);
                                // Points whose AlreadySign equals the unassigned marker are
                                // dropped. Points older than 24 hours by DateUtil.IsOver24Hource
                                // against the current time are also dropped.
                                if (!jo.getString("AlreadySign").equals("未指派")) {
                                    String itime = jo.getString("ITime");
                                    String nowtime = DateUtil.GetCurrentTime();
                                    Boolean over24 = DateUtil.IsOver24Hource(itime, nowtime, 24);
                                    if (!over24) {
                                        mInspectJSONArry.put(jo);
                                    }
                                }

                            }

                            for (int i = 0; i < mInspectJSONArry.length(); i++) {
                                JSONObject jo = mInspectJSONArry.getJSONObject(i);
                                double distince = 0;
                                // If either converted coordinate is zero or negative, the distance
                                // stays 0 for every point, so all points tie when sorted.
                                if (center[1] > 0 && center[0] > 0) {
                                    // AMapUtils.calculateLineDistance returns meters, and getView
                                    // formats the value as meters or kilometers.
                                    distince = AMapUtils.calculateLineDistance(new LatLng(jo.getDouble("La"), jo.getDouble("Lo")), new LatLng(center[0], center[1]));
                                }
                                jo.put("Distance", distince);
                            }

                            //排序
                            mInspectJSONArry = mAppFunction.JsonSort(mInspectJSONArry, "Distance");
                            // Requests details for page 1, because onCreate set the index to 1
                            // before the list request.
                            refreshNotifyPointList();
                            //提示信息2秒后自动关闭
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        if (mLoadDataProgress.isShow()) {
                                            mLoadDataProgress.closeProgress();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            Toast.makeText(DisasterInspectWorkListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLoadDataProgress.closeProgress();
                        Toast.makeText(DisasterInspectWorkListActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else if (mInspectGetDetailOperate == msg.what) {
                    // Cleared before parsing, so even a failed detail reply lets the scroll
                    // listener try again.
                    mIsLoading = false;
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObj = new JSONObject(msg.obj.toString());
                            //将详细信息放到列表中
                            ArrayList<InspectListInfo> listInfo = new ArrayList<InspectListInfo>();

                            JSONArray jsonInspectList = new JSONArray(jsonObj.getString("DangerPointRows"));
                            // Uses the same page window as refreshNotifyPointList, so each GNo
                            // that was sent is looked up here. Rows keep the distance order of
                            // mInspectJSONArry, not the order of the reply. A point with no
                            // matching detail row is skipped, so a page can add fewer than 30
                            // rows.
                            for (int i = (mInspectCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mInspectCurrentPageIndex && i < mInspectJSONArry.length(); i++) {
                                String gno = mInspectJSONArry.getJSONObject(i).getString("GNo");
                                for (int j = 0; j < jsonInspectList.length(); j++) {
                                    JSONObject jdetail = jsonInspectList.getJSONObject(j);
                                    if (gno.equals(jdetail.getString("GNo"))) {
                                        InspectListInfo info = new InspectListInfo();
                                        info.id = mInspectJSONArry.getJSONObject(i).getString("ID");
                                        info.geono = gno;
                                        info.name = jdetail.getString("Name");
                                        // County, town, village and group name are joined with no
                                        // separator.
                                        info.address = jdetail.getString("BelongCounty") + jdetail.getString("BelongTown") + jdetail.getString("BelongVillage") + jdetail.getString("GroupName");
                                        info.distince = mInspectJSONArry.getJSONObject(i).getDouble("Distance");
                                        info.lo = mInspectJSONArry.getJSONObject(i).getDouble("Lo");
                                        info.la = mInspectJSONArry.getJSONObject(i).getDouble("La");
                                        info.endtime = mInspectJSONArry.getJSONObject(i).getString("ETime");
                                        info.createtime = mInspectJSONArry.getJSONObject(i).getString("CTime");
                                        info.signuser = mInspectJSONArry.getJSONObject(i).getString("DutyRealName");
                                        info.signusermobile = mInspectJSONArry.getJSONObject(i).getString("DutyMobile");
                                        // Marked inspected when AlreadyInspect ends with the
                                        // inspected marker text; any other value leaves the row
                                        // uninspected.
                                        if(mInspectJSONArry.getJSONObject(i).getString("AlreadyInspect").endsWith("已巡检")){
                                            info.alreadyinspect = true;
                                        }else{
                                            info.alreadyinspect = false;
                                        }

                                        listInfo.add(info);
                                        break;
                                    }
                                }
                            }

                            // The first page creates the adapter around listInfo, which becomes
                            // its backing list. Later pages, and reloads after removeAll, append
                            // to the existing adapter.
                            if (mInspectAdapter == null) {
                                mInspectAdapter = new InspectListInfoAdapter(listInfo);
                                mInspectListView.setAdapter(mInspectAdapter);
                            } else {
                                mInspectAdapter.addNewData(listInfo);
                            }

                            // When the end of the current page reaches the array length, the
                            // footer shows its no-more-data text. For example, with 45 points,
                            // page 2 ends at 60, which is at least 45, so paging stops.
                            if (mPerPageCount * mInspectCurrentPageIndex >= mInspectJSONArry.length()) {
                                mInspectFootProgressBar.setVisibility(View.GONE);
                                mInspectFootTextView.setText("没有更多的数据");
                            } else {
                                mInspectFootProgressBar.setVisibility(View.VISIBLE);
                                mInspectFootTextView.setText("正在加载数据");
                            }
                            // The title shows loaded rows against all filtered points, for example
                            // 30/45 after page 1.
                            updateTitleCount();
                        } else {
                            Toast.makeText(DisasterInspectWorkListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // On any parse error the page index is rolled back, so the next scroll to
                        // the bottom re-requests the same page. The footer asks the user to pull
                        // up to retry.
                        Log.e("Tag", String.valueOf(e.getMessage()));
                        mInspectCurrentPageIndex--;
                        mInspectFootProgressBar.setVisibility(View.GONE);
                        mInspectFootTextView.setText("加载失败，请上拉重试");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden because the layout supplies its own title text and close
        // button.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_disaster_inspect_work_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Draw the status bar background in the app color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mLoadDataProgress = new LoadDataProgress(this, this);
        // Stays up until the list reply closes it, either after the 2 second delay or on failure.
        mLoadDataProgress.showProgress();

        mTitle = (TextView) findViewById(R.id.textview_title);

        mInspectListView = (ListView) findViewById(R.id.listview_list);

        // The footer is inflated once and added to the list. The handler later switches its
        // progress bar and text between the loading, no-more-data and retry states.
        View converview = this.getLayoutInflater().inflate(R.layout.footview_hint, null);
        mInspectFootProgressBar = (ProgressBar) converview.findViewById(R.id.listview_footview_progressBar);
        mInspectFootTextView = (TextView) converview.findViewById(R.id.listview_footview_textview);
        mInspectListView.addFooterView(converview);

        Button buttonclose = (Button) findViewById(R.id.button_close);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mInspectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only once scrolling stops. It does nothing while a request is in flight,
                // before the list has loaded, or after every page has been shown.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 当不滚动时
                    if (mIsLoading || mInspectJSONArry == null || mPerPageCount * mInspectCurrentPageIndex >= mInspectJSONArry.length()) {
                        return;
                    }
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //加载更多功能的代码
                        mInspectCurrentPageIndex++;
                        // The footer is the last list position, so being able to see it means the
                        // user reached the end. The page index is advanced before the request, and
                        // the detail handler rolls it back on a parse failure.
                        mIsLoading = true;
                        refreshNotifyPointList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mInspectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row reports a negative id, so tapping it does nothing. For real rows,
                // id equals the position, because getItemId returns the index.
                if (id < 0) {
                    return;
                }
                // A non-null mIntent means a child screen is already open, so a second launch is
                // refused with a busy toast.
                if (mIntent == null) {
                    try {
                        // type tells the input screen whether this point was already inspected.
                        String type = ((InspectListInfo) mInspectAdapter.getItem((int) id)).alreadyinspect ? "alreadyinspect" : "noinspect";
                        mSelectPID = ((InspectListInfo) mInspectAdapter.getItem((int) id)).id;
                        //把所选巡检点的信息传给巡检录入页面
                        mIntent = new Intent(DisasterInspectWorkListActivity.this, DisasterInspectInfoInputActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pid", mSelectPID);
                        bundle.putString("type", type);
                        bundle.putString("geono", ((InspectListInfo) mInspectAdapter.getItem((int) id)).geono);
                        bundle.putString("name", ((InspectListInfo) mInspectAdapter.getItem((int) id)).name);
                        bundle.putString("address", ((InspectListInfo) mInspectAdapter.getItem((int) id)).address);
                        bundle.putString("createtime", ((InspectListInfo) mInspectAdapter.getItem((int) id)).createtime);
                        bundle.putString("endtime", ((InspectListInfo) mInspectAdapter.getItem((int) id)).endtime);
                        bundle.putString("lo", String.valueOf(((InspectListInfo) mInspectAdapter.getItem((int) id)).lo));
                        bundle.putString("la", String.valueOf(((InspectListInfo) mInspectAdapter.getItem((int) id)).la));
                        mIntent.putExtras(bundle);
                        // The result comes back through onActivityResult with request code 100,
                        // which clears mIntent and may mark the row.
                        startActivityForResult(mIntent, mBeginInspectOperate);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DisasterInspectWorkListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Set before the list request because the handler's first refreshNotifyPointList call
        // reads this index.
        mInspectCurrentPageIndex = 1;
        // The URL template receives the encrypted login ID, two empty strings and "true"; their
        // meaning is fixed by the template in ConstantDefine.
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), "", "", "true"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on every returning result, including the map screens, so taps can launch screens
        // again.
        mIntent = null;
        // On RESULT_OK, the first loaded row whose id matches mSelectPID is flagged inspected and
        // redrawn. No server reload happens here.
        if (requestCode == mBeginInspectOperate && resultCode == RESULT_OK) {
            for (int i = 0; i < mInspectAdapter.getCount(); i++) {
                InspectListInfo item = (InspectListInfo) mInspectAdapter.getItem(i);
                if (item.id.equals(mSelectPID)) {
                    item.alreadyinspect = true;
                    mInspectAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空引用
        mAppFunction = null;
        mGuideToMap = null;
        mInspectJSONArry = null;
        mInspectAdapter = null;
    }

    /**
     * Each call starts a new thread. The reply is posted to mHandler, where operate is matched
     * against msg.what.
     */
    protected void GetInterfaceData(int operate, String tURL) {
        new Thread(new GetRestfulServiceThread(this.mHandler, operate, tURL)).start();
    }

    protected void PostInterfaceData(int operate, String url, String params) {
        new Thread(new PostRestfulServiceThread(this.mHandler, operate, url, params)).start();
    }

    private void updateTitleCount() {
        // Counts loaded adapter rows against all filtered points. It needs both the adapter and
        // the array to be non-null.
        mTitle.setText("巡检任务点通知(" + String.valueOf(mInspectAdapter.getCount()) + "/" + String.valueOf(mInspectJSONArry.length()) + ")");
    }

    /**
     * Builds a semicolon-terminated GNo list for the current page; three points give "A;B;C;".
     * This list is posted with the encrypted login ID as id and gno form fields.
     */
    private void refreshNotifyPointList() {
        try {
            String geonolist = "";
            for (int i = (mInspectCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mInspectCurrentPageIndex && i < mInspectJSONArry.length(); i++) {
                geonolist += mInspectJSONArry.getJSONObject(i).getString("GNo") + ";";
            }
            //提交信息
            PostInterfaceData(mInspectGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL,
                    String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geonolist));
        } catch (Exception e) {
            // If the list cannot be built, loading is cleared so a later scroll can retry, and any
            // open progress dialog is closed.
            e.printStackTrace();
            mIsLoading = false;
            if (mLoadDataProgress.isShow()) {
                mLoadDataProgress.closeProgress();
            }
        }
    }

    /**
     * One row's data, filled partly from the filtered task point and partly from the matching
     * detail row.
     */
    public class InspectListInfo {
        public String id = "";
        public String geono = "";
        public String name = "";
        public String address = "";
        public String createtime = "";
        public String endtime = "";
        public double distince = 0;
        public double lo = 0.0;
        public double la = 0.0;
        public boolean alreadyinspect = false;
        public String signuser = "";
        public String signusermobile = "";
    }

    // 准备一个ListView的适配器
    private class InspectListInfoAdapter extends BaseAdapter {

        /**
         * The list is the one passed in from the handler. addNewData and the remove methods change
         * it in place.
         */
        private List<InspectListInfo> mData;

        public InspectListInfoAdapter(List<InspectListInfo> data) {
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id, which onItemClick then uses as the index for getItem.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Characters 6 and 7 of the GNo select the icon and label prefix. Codes 00 to 06 each
            // map to one disaster type, and any other code falls through to the cut-slope label. A
            // GNo shorter than 8 characters throws here.
            final InspectListInfo info = mData.get(i);
            View convertView;
            // A fresh view is inflated and its listeners re-bound on every call, with no view
            // reuse. The end time must have at least 16 characters, with year, month, day and time
            // at fixed offsets 0-3, 5-6, 8-9 and 11-15.
            convertView = View.inflate(DisasterInspectWorkListActivity.this, R.layout.item_disaster_inspect_sign, null);

            //图标
            if (info.geono.substring(6, 8).equals("00")) {
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setImageDrawable(
                        getDrawable(R.drawable.distype00));
                ((TextView) convertView.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("01")) {
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setImageDrawable(
                        getDrawable(R.drawable.distype01));
                ((TextView) convertView.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) {
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setImageDrawable(
                        getDrawable(R.drawable.distype02));
                ((TextView) convertView.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if (info.geono.substring(6, 8).equals("03")) {
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setImageDrawable(
                        getDrawable(R.drawable.distype03));
                ((TextView) convertView.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) {
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setImageDrawable(
                        getDrawable(R.drawable.distype04));
                ((TextView) convertView.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) {
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setImageDrawable(
                        getDrawable(R.drawable.distype05));
                ((TextView) convertView.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) {
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setImageDrawable(
                        getDrawable(R.drawable.distype06));
                ((TextView) convertView.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setImageDrawable(
                        getDrawable(R.drawable.cutslope));
                ((TextView) convertView.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }

            //图标的点击事件，到地图上查看详细情况
            ((ImageView) convertView.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the mIntent guard with the row click. GNo code 51 opens the cut-slope
                    // position screen and other codes open the disaster position screen; both use
                    // request code 100.
                    if (mIntent == null) {
                        try {
                            if(info.geono.substring(6, 8).equals("51")){
                                mIntent = new Intent(DisasterInspectWorkListActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }else {
                                mIntent = new Intent(DisasterInspectWorkListActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                        } catch (Exception e) {
                            // The guard is reset if the launch fails, so later taps still work.
                            mIntent = null;
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(DisasterInspectWorkListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //巡检时间
            ((TextView) convertView.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0, 4) + "年"
                    + info.endtime.substring(5, 7) + "月" + info.endtime.substring(8, 10) + "日" + info.endtime.substring(11, 16));
            //地址
            ((TextView) convertView.findViewById(R.id.textview_address)).setText(info.address);
            //距离
            if (info.distince < 1000) {
                ((TextView) convertView.findViewById(R.id.textview_distance)).setText(String.valueOf((int) info.distince) + "m");
            } else {
                // Distances under 1000 meters are shown as whole meters, truncated: 742.9 shows as
                // "742m". Larger ones use kilometers with two decimals: 1534.7 gives "1.53km".
                double km = info.distince / 1000;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView) convertView.findViewById(R.id.textview_distance)).setText(df.format(km) + "km");
            }

            //导航
            ((ImageView) convertView.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //导航
                    double center[] = new double[]{info.la, info.lo};
                    // StartGuide receives the name, then longitude, then latitude, taken from
                    // center as index 1 and then index 0.
                    mGuideToMap.StartGuide(DisasterInspectWorkListActivity.this, info.name, center[1], center[0]);
                }
            });

            //反应当前状态
            ((ImageView) convertView.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadyinspectsignpeople));
            // The status icon is first set to the not-inspected image and then chosen again by
            // alreadyinspect. Inspected rows get a different select icon and status icon.
            if (info.alreadyinspect) {
                ((ImageView) convertView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.spinner_drop_right));
                ((ImageView) convertView.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadyinspectpeople));
            } else {
                ((ImageView) convertView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.whiteinspect));
                ((ImageView) convertView.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadyinspectsignpeople));
            }

            //单元详情
            ((RelativeLayout) convertView.findViewById(R.id.frame_signuserinfo)).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.textview_singuser)).setText(info.signuser + "    " + info.signusermobile);

            ((ImageView) convertView.findViewById(R.id.imageview_singusermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the signer's mobile number filled in but
                    // does not place the call. The signer info frame above is hidden, though its
                    // dial listener is still attached.
                    Intent intent = new Intent(Intent.ACTION_DIAL);//跳转到拨号界面，同时传递电话号码
                    Uri data = Uri.parse("tel:" + info.signusermobile);
                    intent.setData(data);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public void addNewData(List<InspectListInfo> data) {
            // Appends to the shared backing list. notifyDataSetChanged makes the ListView redraw
            // the new rows.
            this.mData.addAll(data);
            notifyDataSetChanged();
        }

        public void removeItem(String id) {
            // Removes only the first row whose id matches. The list is redrawn even when no row
            // matched.
            for (int i = 0; i < this.mData.size(); i++) {
                if (this.mData.get(i).id.equals(id)) {
                    this.mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void removeAll() {
            // Removes from the end back to the start, emptying the same list object the adapter
            // keeps, rather than replacing it.
            for (int i = this.mData.size() - 1; i >= 0; i--) {
                this.mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }
}
