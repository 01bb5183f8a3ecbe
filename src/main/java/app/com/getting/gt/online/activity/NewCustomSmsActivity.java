/*
 * Shows the latest custom SMS sending batches for one category, taken from the intent extra
 * "type", as two parallel lists: a compact one and a larger one, with an icon that swaps which one
 * is visible. Every server call goes through GetInterfaceData, which runs the request on a new
 * thread. Replies come back to mHandler on the main looper and are told apart by msg.what. A list
 * reply fills both adapters from the same JSON rows in the same order, so an index names the same
 * batch in both. A pull-down reloads from the current time, while a pull-up or a long upward swipe
 * requests the next page from mSearchTime, a cursor derived from the previous page's last row.
 * Rows with failed messages can show a resend button, and a successful resend updates the row's
 * counts in place.
 */
package app.com.getting.gt.online.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both RefreshListView instances use this activity as their listener, so a pull on either list
 * reloads or extends both lists alike.
 */
public class NewCustomSmsActivity extends AppCompatActivity implements RefreshListView.IReflashListener  {
    /**
     * Value of msg.what for list requests and replies; mHandler compares incoming messages with it
     * to pick the parsing branch.
     */
    int mGetListOperate = 10;

    //重发短信
    int mRepeatSendCustomSMS = 20;

    // 类型，1为管理人员，2为隐患点，3为削坡建房，4为办公短信
    String mType = "1";

    /**
     * Compact list; on every list reply it receives the same rows as mLargeListView.
     */
    RefreshListView mListView = null;
    ListView mListViewBackground = null;
    /**
     * Y position of the last ACTION_DOWN on the background list, compared on ACTION_UP to measure
     * an upward swipe.
     */
    float mDownBackgroundMoveY = 0;

    /**
     * The footer text's visibility marks whether paging is allowed, and the progress bar's
     * visibility marks a page request in flight; onAppendData checks both.
     */
    ProgressBar mFootProgressBar;
    TextView mFootTextView;

    /**
     * The larger list's footer is always updated together with the compact footer, but
     * onAppendData checks only the compact footer.
     */
    RefreshListView mLargeListView = null;
    ProgressBar mFootProgressBarLarge;
    TextView mFootTextViewLarge;

    //简略信息和详细信息切换
    ImageView mImageChagne = null;

    //简略信息和详细信息List的容器
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutLargeList = null;

    //无数据容器
    RelativeLayout mNoData = null;

    /**
     * Modal progress that every reply branch of mHandler closes, whether the reply succeeded or
     * failed.
     */
    LoadDataProgress mLoadDataProgress = null;

    //重发短信的记录
    int mRepeatTaskID = 0;

    /**
     * Null at start and after onReflashData; a list reply then builds a fresh adapter instead of
     * appending, which is how a refresh replaces the old rows.
     */
    ListInfoAdapter mAdapter;
    LargeListInfoAdapter mLargeAdapter;

    /**
     * Builds the screen, wires both lists and their footers, sets the title from the type extra
     * and, one second later, requests the first page from the current time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_new_custom_sms);

        //设置界面竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //设置系统栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // Containers for the two list variants and the empty-state panel; the toggle and the
        // no-data case switch their visibility.
        mRelativeLayoutList = (RelativeLayout)findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout)findViewById(R.id.frame_largelist);
        mNoData = (RelativeLayout)findViewById(R.id.frame_nodata);

        mImageChagne = (ImageView)findViewById(R.id.imageview_chagne);
        // Swaps which container is visible and changes the icon to match: change1 while the
        // compact list shows, change2 while the larger one shows.
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRelativeLayoutLargeList.getVisibility() == View.VISIBLE) {
                    mImageChagne.setBackground(getDrawable(R.drawable.change1));
                    mRelativeLayoutList.setVisibility(View.VISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                }else {
                    mImageChagne.setBackground(getDrawable(R.drawable.change2));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
                }
            }
        });

        Button buttonClose = (Button)findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (RefreshListView)findViewById(R.id.listview_list);
        mListViewBackground = (ListView)findViewById(R.id.listview_background);
        mListView.setIReflashListener(this);

        mLargeListView = (RefreshListView)findViewById(R.id.listview_largelist);
        mLargeListView.setIReflashListener(this);

        //上翻刷新数据
        LayoutInflater mInflater = getLayoutInflater();
        // Each list gets its own inflated footer because a view can have only one parent. The
        // progress bar starts hidden, so onAppendData's in-flight check passes on the first pull.
        View footView = mInflater.inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar)footView.findViewById(R.id.listview_footview_progressBar);
        mFootProgressBar.setVisibility(View.GONE);
        mFootTextView = (TextView)footView.findViewById(R.id.listview_footview_textview);
        mFootTextView.setText("上翻追加数据");
        mListView.addFooterView(footView);


        //上翻刷新数据
        View footViewLarge = mInflater.inflate(R.layout.footview_hint, null);
        mFootProgressBarLarge = (ProgressBar)footViewLarge.findViewById(R.id.listview_footview_progressBar);
        mFootProgressBarLarge.setVisibility(View.GONE);
        mFootTextViewLarge = (TextView)footViewLarge.findViewById(R.id.listview_footview_textview);
        mFootTextViewLarge.setText("上翻追加数据");
        mLargeListView.addFooterView(footViewLarge);


        // Every touch on the background list is forwarded to mListView so it reacts to the same
        // gesture; an upward swipe longer than 200 pixels asks for the next page.
        mListViewBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mListView.onTouchEvent(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownBackgroundMoveY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only an upward lift counts. With down at Y 900 and up at Y 650 the
                        // distance is 250, above 200, so onAppendData runs; up at Y 750 gives 150
                        // and nothing happens.
                        if (mDownBackgroundMoveY > motionEvent.getY()) {
                            if ((mDownBackgroundMoveY - motionEvent.getY()) > 200) {
                                onAppendData();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the background list still
                // handles it itself.
                return false;
            }
        });

        // The title is set only for type values 1 to 4; any other value leaves the layout's title
        // unchanged, yet mType is still sent in every list request.
        mType = this.getIntent().getStringExtra("type");
        if (mType.equals("1")) {
            ((TextView)findViewById(R.id.textview_title)).setText("管理人员最新发送");
        } else if (mType.equals("2")) {
            ((TextView)findViewById(R.id.textview_title)).setText("隐患点最新发送");
        } else if (mType.equals("3")) {
            ((TextView)findViewById(R.id.textview_title)).setText("削坡建房最新发送");
        } else if (mType.equals("4")) {
            ((TextView)findViewById(R.id.textview_title)).setText("办公短信最新发送");
        }

        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        // The first request is posted with a one-second delay and starts from
        // DateUtil.GetCurrentTime(); its reply reaches mHandler under mGetListOperate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWSENDSMSSTATISTICS_FUNC_URL,
                        CommonFunction.EncryptLoginID(),
                        mType,
                        DateUtil.GetCurrentTime()));
            }
        }, 1000);
    }

    /**
     * Runs after a pull-down. One second later it clears the paging cursor and both adapters, so
     * the reply is handled as a first page: the lists are rebuilt, and an empty reply shows the
     * no-data panel.
     */
    @Override
    public void onReflashData() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mSearchTime = "";
                mAdapter = null;
                mLargeAdapter = null;
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWSENDSMSSTATISTICS_FUNC_URL,
                        CommonFunction.EncryptLoginID(),
                        mType,
                        DateUtil.GetCurrentTime()));
            }
        }, 1000);
    }

    /**
     * Runs after a pull-up on either list or a long upward swipe on the background list. It shows
     * the loading footers and, two seconds later, requests rows from mSearchTime; mHandler appends
     * them to the existing adapters.
     */
    @Override
    public void onAppendData() {
        // Paging is allowed only while the footer text is visible; mHandler hides it after an
        // empty page, so later gestures send no request.
        if (mFootTextView.getVisibility() != View.VISIBLE)
            return;

        // A visible progress bar means a page request is still pending, so a second gesture cannot
        // send a duplicate request before ResetListFooters hides the bar.
        if (mFootProgressBar.getVisibility() == View.VISIBLE)
            return;

        mFootProgressBar.setVisibility(View.VISIBLE);
        mFootTextView.setText("正在刷新数据");

        mFootProgressBarLarge.setVisibility(View.VISIBLE);
        mFootTextViewLarge.setText("正在刷新数据");

        // Unlike a refresh, the URL carries mSearchTime instead of the current time, so the query
        // starts from the cursor taken from the previous page's last row.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWSENDSMSSTATISTICS_FUNC_URL,
                        CommonFunction.EncryptLoginID(),
                        mType,
                        mSearchTime));
            }
        }, 2000);
    }

    /**
     * One batch row. Each list keeps its own ListInfo objects. taskID identifies the batch for a
     * resend, text1 holds UTime in the layout the substring offsets expect, and text2, text3 and
     * text4 hold the success, fail and not-sent counts as decimal strings.
     */
    public class ListInfo
    {
        public ListInfo () {

        }
        public String taskID = "";
        public String text1 = "";
        public String text2 = "";
        public String text3 = "";
        public String text4 = "";
    }

    //搜索实现
    String mSearchTime = "";


    //加载数据数据的Handler
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it may change views. A negative arg1 marks a failed call of
        // either kind: obj is toasted, the footers and progress are reset, and nothing else
        // changes. Otherwise msg.what picks the branch and obj holds the reply body.
        @Override
        public void handleMessage (Message msg) {
            if (msg.arg1 < 0) {
                Toast.makeText(NewCustomSmsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                ResetListFooters();
                mLoadDataProgress.closeProgress();
            }
            else if (mGetListOperate == msg.what)
            {
                try {
                    if (msg.arg1 >= 0) {
                        // The NewSendSMSStatisticsRows field is read as a string and parsed again
                        // into a JSON array of rows.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArrayMoinitorMan = new JSONArray(jsonObject.getString("NewSendSMSStatisticsRows"));

                        List<ListInfo> lists = new ArrayList<ListInfo>();
                        List<ListInfo> largeLists = new ArrayList<ListInfo>();

                        // Each row is copied into two separate ListInfo objects, one per list, in
                        // the same order, so index i names the same batch in both adapters; the
                        // resend branch relies on that.
                        for (int i = 0; i < jsonArrayMoinitorMan.length(); i++) {
                            JSONObject tempJsonObject = jsonArrayMoinitorMan.getJSONObject(i);
                            ListInfo listInfo = new ListInfo();
                            listInfo.taskID = tempJsonObject.getString("TaskID");
                            listInfo.text1 = tempJsonObject.getString("UTime");
                            listInfo.text2 = tempJsonObject.getString("SuccessSMSCount");
                            listInfo.text3 = tempJsonObject.getString("FailSMSCount");
                            listInfo.text4 = tempJsonObject.getString("NoSendSMSCount");
                            lists.add(listInfo);

                            ListInfo listInfoLarge = new ListInfo();
                            listInfoLarge.taskID = tempJsonObject.getString("TaskID");
                            listInfoLarge.text1 = tempJsonObject.getString("UTime");
                            listInfoLarge.text2 = tempJsonObject.getString("SuccessSMSCount");
                            listInfoLarge.text3 = tempJsonObject.getString("FailSMSCount");
                            listInfoLarge.text4 = tempJsonObject.getString("NoSendSMSCount");
                            largeLists.add(listInfoLarge);

                            // Only the last row of a page updates the paging state: both footer
                            // texts become visible, so onAppendData may run, and mSearchTime is
                            // taken from this row's UTime.
                            if ((i + 1) == jsonArrayMoinitorMan.length()) {
                                mFootTextView.setVisibility(View.VISIBLE);
                                mFootTextViewLarge.setVisibility(View.VISIBLE);
                                Calendar calendarLastMonth = Calendar.getInstance();
                                // The offsets read year, month, day, hour, minute and second from
                                // a yyyy-MM-dd HH:mm:ss layout, and Calendar months are
                                // zero-based, hence the minus one. A shorter or differently shaped
                                // UTime throws, and the catch below absorbs it.
                                calendarLastMonth.set(Integer.valueOf(tempJsonObject.getString("UTime").substring(0, 4)),  //年
                                        Integer.valueOf(tempJsonObject.getString("UTime").substring(5, 7)) - 1,             //月
                                        Integer.valueOf(tempJsonObject.getString("UTime").substring(8, 10)),            //日
                                        Integer.valueOf(tempJsonObject.getString("UTime").substring(11, 13)),           //时
                                        Integer.valueOf(tempJsonObject.getString("UTime").substring(14, 16)),           //分
                                        Integer.valueOf(tempJsonObject.getString("UTime").substring(17, 19)));          //秒
                                calendarLastMonth.add(calendarLastMonth.DATE, -1);     //减一天
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The next page request starts from DateUtil.AddDay applied to
                                // this last UTime with -1.
                                mSearchTime = DateUtil.AddDay(tempJsonObject.getString("UTime"), -1);
                            }
                        }

                        // Ends the loading footers and pull-down headers before the list content
                        // changes.
                        ResetListFooters();

                        // An empty page hides the footer texts, which disables onAppendData until
                        // a refresh or a later non-empty reply shows them again.
                        if (lists.size() == 0) {
                            mFootTextView.setVisibility(View.INVISIBLE);
                            mFootTextViewLarge.setVisibility(View.INVISIBLE);
                        }

                        // The no-data panel appears only when the cursor is empty and the page has
                        // no rows, which means a first load or a refresh came back empty; an empty
                        // later page keeps the rows already shown.
                        if ((mSearchTime.length() == 0) && lists.size() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                            mRelativeLayoutList.setVisibility(View.INVISIBLE);
                            mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                            mImageChagne.setVisibility(View.INVISIBLE);
                        } else {
                            // A null adapter means a first page or a refresh, so a new adapter
                            // replaces the list's content; otherwise the rows go after those
                            // already shown.
                            if (mAdapter == null) {
                                mAdapter = new ListInfoAdapter(lists);
                                mListView.setAdapter(mAdapter);
                            }else {
                                mAdapter.addNewData(lists);
                            }

                            if (mLargeAdapter == null) {
                                mLargeAdapter = new LargeListInfoAdapter(largeLists);
                                mLargeListView.setAdapter(mLargeAdapter);
                            } else {
                                mLargeAdapter.addNewData(largeLists);
                            }

                        }
                    } else {
                        Toast.makeText(NewCustomSmsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Progress is closed even when parsing throws, because the catch falls through to
                // this line.
                mLoadDataProgress.closeProgress();
            }
            else if (mRepeatSendCustomSMS == msg.what)
            {
                mLoadDataProgress.closeProgress();
                // A resend reply body of "1" means success; any other body is shown as the failure
                // code.
                if (msg.obj.toString().equals("1")) {
                    Toast.makeText(NewCustomSmsActivity.this, "重发短信成功" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // Finds the resent batch by the task ID saved when the dialog was confirmed
                    // and moves its failed count into the not-sent count. With fail 3 and not-sent
                    // 2, the row becomes fail 0 and not-sent 5, so its button is hidden on the
                    // next redraw.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        ListInfo listInfo = (ListInfo)mAdapter.getItem(i);
                        if (Integer.valueOf(listInfo.taskID) == mRepeatTaskID) {
                            listInfo.text4 = String.valueOf(Integer.valueOf(listInfo.text4) + Integer.valueOf(listInfo.text3));
                            listInfo.text3 = "0";
                            mAdapter.notifyDataSetChanged();

                            // The same index in the larger adapter holds the same batch, because
                            // both lists were filled in the same order; it gets the same update.
                            ListInfo listInfoLarge = (ListInfo)mLargeAdapter.getItem(i);
                            listInfoLarge.text4 = String.valueOf(Integer.valueOf(listInfoLarge.text4) + Integer.valueOf(listInfoLarge.text3));
                            listInfoLarge.text3 = "0";
                            mLargeAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(NewCustomSmsActivity.this, "重发短信失败，代码：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // Ends the footers' loading and both pull-refresh headers after a reply.
    private void ResetListFooters() {
        // Hiding the progress bars reopens onAppendData's in-flight check; reflashComplete is
        // called on both lists because either one may have started the pull.
        mFootProgressBar.setVisibility(View.GONE);
        mFootTextView.setText("上翻追加数据");
        mFootProgressBarLarge.setVisibility(View.GONE);
        mFootTextViewLarge.setText("上翻追加数据");
        mListView.reflashComplete();
        mLargeListView.reflashComplete();
    }

    /**
     * Starts one new thread per request. GetRestfulServiceThread gets mHandler and the operate
     * code, and mHandler reads the reply's what, arg1 and obj as operation, status and body.
     */
    protected void GetInterfaceData (int operate, String Url) {
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, operate, Url));
        thread.start();
    }

    /**
     * Adapter for the compact list. It keeps the list it is given and grows it in addNewData; each
     * getView call inflates a fresh row view.
     */
    private class ListInfoAdapter extends BaseAdapter {

        private List<ListInfo> mData;

        public ListInfoAdapter (List<ListInfo> data) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row is final so the click listeners below act on the batch this view was built
            // for.
            final ListInfo listInfo = mData.get(position);
            View view = View.inflate(NewCustomSmsActivity.this, R.layout.item_newcustomsms, null);

            ((TextView)view.findViewById(R.id.textview_texttime)).setText(listInfo.text1.substring(11, 19));
            ((TextView)view.findViewById(R.id.textview_textdate)).setText(listInfo.text1.substring(0, 10));
            ((TextView)view.findViewById(R.id.textview_text2)).setText(listInfo.text2);
            ((TextView)view.findViewById(R.id.textview_text3)).setText(listInfo.text3);
            ((TextView)view.findViewById(R.id.textview_text4)).setText(listInfo.text4);

            // The resend button shows only when the batch has failed messages and
            // DateUtil.IsOver24Hource, given the row's UTime, the current time and 24, returns
            // false; this flag holds that negated result.
            Boolean over24hours = false;
            String currTime = DateUtil.GetCurrentTime();
            over24hours = !DateUtil.IsOver24Hource(listInfo.text1, currTime, 24);

            // text3 is compared as a string, so only the exact text "0" counts as no failures.
            if ((!listInfo.text3.equals("0")) && over24hours) {
                ((Button)view.findViewById(R.id.button_repeatsend)).setVisibility(View.VISIBLE);
                ((Button)view.findViewById(R.id.button_repeatsend)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog title shows the failed count. Confirming shows the progress,
                        // saves the task ID and sends the resend request under
                        // mRepeatSendCustomSMS.
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewCustomSmsActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        builder.setTitle("短信重发【" + listInfo.text3 + "条】");
                        builder.setMessage("确定要对本批失败短信重新发送吗？");
                        builder.setPositiveButton("重发", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mLoadDataProgress.setmDisplayText("正在重发短信，请稍候");
                                mLoadDataProgress.showProgress();
                                // mHandler matches rows against this saved ID when the resend
                                // reply arrives.
                                mRepeatTaskID = Integer.valueOf(listInfo.taskID);
                                GetInterfaceData(mRepeatSendCustomSMS, String.format(ConstantDefine.REPEATCUSTOMSENDFAILSMS_FUNC_URL, CommonFunction.EncryptLoginID(), listInfo.taskID));
                            }
                        });

                        // Cancel only closes the dialog.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                });
            } else {
                ((Button)view.findViewById(R.id.button_repeatsend)).setVisibility(View.INVISIBLE);
            }


            return view;
        }

        /**
         * Appends to the adapter's own list, the one given to the constructor, and redraws.
         */
        public void addNewData (List<ListInfo> newData) {
            mData.addAll(newData);
            notifyDataSetChanged();
        }
    }


    /**
     * Behaves like ListInfoAdapter but uses the larger row layout; its rows are separate ListInfo
     * objects, so the resend branch must update both adapters.
     */
    private class LargeListInfoAdapter extends BaseAdapter {

        private List<ListInfo> mData;

        public LargeListInfoAdapter (List<ListInfo> data) {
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

        /**
         * Same as the compact getView except for the item_newcustomsmslarge layout; the button
         * rule and the resend flow are identical.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListInfo listInfo = mData.get(position);
            View view = View.inflate(NewCustomSmsActivity.this, R.layout.item_newcustomsmslarge, null);

            ((TextView)view.findViewById(R.id.textview_texttime)).setText(listInfo.text1.substring(11, 19));
            ((TextView)view.findViewById(R.id.textview_textdate)).setText(listInfo.text1.substring(0, 10));
            ((TextView)view.findViewById(R.id.textview_text2)).setText(listInfo.text2);
            ((TextView)view.findViewById(R.id.textview_text3)).setText(listInfo.text3);
            ((TextView)view.findViewById(R.id.textview_text4)).setText(listInfo.text4);

            Boolean over24hours = false;
            String currTime = DateUtil.GetCurrentTime();
            over24hours = !DateUtil.IsOver24Hource(listInfo.text1, currTime, 24);

            if ((!listInfo.text3.equals("0")) && over24hours) {
                ((Button)view.findViewById(R.id.button_repeatsend)).setVisibility(View.VISIBLE);
                ((Button)view.findViewById(R.id.button_repeatsend)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewCustomSmsActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        builder.setTitle("短信重发【" + listInfo.text3 + "条】");
                        builder.setMessage("确定要对本批失败短信重新发送吗？");
                        builder.setPositiveButton("重发", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mLoadDataProgress.setmDisplayText("正在重发短信，请稍候");
                                mLoadDataProgress.showProgress();
                                mRepeatTaskID = Integer.valueOf(listInfo.taskID);
                                GetInterfaceData(mRepeatSendCustomSMS, String.format(ConstantDefine.REPEATCUSTOMSENDFAILSMS_FUNC_URL, CommonFunction.EncryptLoginID(), listInfo.taskID));
                            }
                        });

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                });
            } else {
                ((Button)view.findViewById(R.id.button_repeatsend)).setVisibility(View.INVISIBLE);
            }

            return view;
        }

        /**
         * mHandler appends each page here in the same order as in the compact adapter, which keeps
         * indexes aligned between the two lists.
         */
        public void addNewData (List<ListInfo> newData) {
            mData.addAll(newData);
            notifyDataSetChanged();
        }
    }
}
