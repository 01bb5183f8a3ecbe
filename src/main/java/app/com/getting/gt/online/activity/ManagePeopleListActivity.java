/*
 * Shows a searchable, paged list of management staff for the user's region, and lets the user send
 * one SMS to every person found. The search filters in onCreate build a GET request that runs on a
 * worker thread. Replies come back through mHandler on the main thread, which stores the rows in
 * mJSONArry and has refreshManagePeopleList add one 30-row page at a time to ListInfoAdapter. A
 * second GET fills the SMS template list, and a POST sends the SMS, with all three requests told
 * apart by the operation codes. Scrolling to the footer loads the next page from rows already held
 * in memory, and tapping a row opens a detail screen.
 */
package app.com.getting.gt.online.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UserRight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagePeopleListActivity extends AppCompatActivity {

    /**
     * Operation codes passed to the request threads and returned as msg.what, so mHandler can tell
     * a list reply (10), an SMS reply (20) and a template reply (30) apart.
     */
    int mGetListOperate = 10;
    int mSendSMSOperate = 20;
    int mGetMouldOperate = 30;

    Spinner mCounty;
    Spinner mTown;
    CheckBox mRole1;
    CheckBox mRole2;
    CheckBox mRole3;
    EditText mSearchKey;
    Button mBeginSearch;
    ListView mListView = null;
    RelativeLayout mLayoutList;
    RelativeLayout mLayoutSend;
    RelativeLayout mLayoutMould;
    EditText mSMSContent;
    EditText mSMSNote;
    Button mSendNow;
    Button mSendCancel;
    Button mSendArrow;
    Button mDisplaySend;
    TextView mTitle;
    ListView mMouldList;

    /**
     * All rows returned by the last search. The list shows pages of it, item clicks index into it,
     * and the SMS goes to every row in it, not just the rows on screen.
     */
    JSONArray mJSONArry;
    /**
     * Set to null before each search so that refreshManagePeopleList builds a new adapter;
     * otherwise it appends to the existing one.
     */
    ListInfoAdapter mAdapter;
    LoadDataProgress mLoadDataProgress = null;

    /**
     * Non-null while the detail screen is open, which blocks a second launch. onActivityResult
     * clears it.
     */
    private Intent mIntent = null;

    /**
     * Each entry is "regionId;name;". The search looks up the selected town name here to get its
     * region ID back.
     */
    ArrayList<String> mRegionArray;

    int mTotalPageCount = 0;
    /**
     * One-based count of pages added to the list so far. It is set to 1 when a list reply arrives
     * and goes up by one each time the footer is reached.
     */
    int mCurrentPageIndex = 0;
    int mPerPageCount = 30;//varible to set page size
    /**
     * Only cleared, when a list reply has been handled.
     */
    Boolean mIsLoading = false;

    /**
     * Views inside the list footer that show whether more rows are left to page in.
     */
    ProgressBar mFootProgressBar;
    TextView mFootTextView;

    /**
     * One row of the people list, copied from a JSON row by refreshManagePeopleList. Fields
     * default to "" so the adapter can call length() and equals() on them.
     */
    public class ListInfo
    {
        public String name="";
        public String realPost="";
        public String unitName="";
        public String mobile="";
        public String tel="";
        public String sex="";
    }

    /**
     * One SMS template text for the template list.
     */
    public class MouldInfo
    {
        public String mould="";
    }

    /**
     * Views are looked up and listeners attached first, then the region spinners are filled.
     * mLoadDataProgress is created before the template request and the first search, because the
     * search click handler calls showProgress on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because the layout provides its own title text and close
        // button.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_manage_people_list);

        //设置竖屏状态
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Colouring the status bar needs API 21 or later, so the call is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mCounty = findViewById(R.id.spinner_county);
        mTown = findViewById(R.id.spinner_town);
        mRole1 = findViewById(R.id.checkBox_role1);
        mRole2 = findViewById(R.id.checkBox_role2);
        mRole3 = findViewById(R.id.checkBox_role3);
        mSearchKey = findViewById(R.id.edittext_key);
        mBeginSearch = findViewById(R.id.button_search);
        mLayoutList = findViewById(R.id.frame_list);
        mLayoutSend = findViewById(R.id.frame_send);
        mLayoutMould = findViewById(R.id.frame_mould);
        mSendArrow = findViewById(R.id.button_arrow);
        // Users without the send-SMS right never see the arrow, so they can never reach the send
        // panel.
        if (!UserRight.HaveRight(UserRight.RightName.管理人员_人员查询_人员列表_发送短信)){
            mSendArrow.setVisibility(View.GONE);
        }
        // The arrow shows or hides the "begin send" button. Its background drawable (left or
        // right) also stores that state, and refreshManagePeopleList reads it back.
        mSendArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisplaySend.getVisibility()==View.VISIBLE){
                    mDisplaySend.setVisibility(View.INVISIBLE);
                    mSendArrow.setBackground(getDrawable(R.drawable.right));
                }else{
                    mDisplaySend.setVisibility(View.VISIBLE);
                    mSendArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });
        // Opens the send panel with empty fields and locks the search filters, so the recipient
        // set (mJSONArry) cannot change while a message is being written.
        mDisplaySend = findViewById(R.id.button_beginsend);
        mDisplaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSMSContent.setText("");
                mSMSNote.setText("");
                mLayoutList.setVisibility(View.INVISIBLE);
                mLayoutSend.setVisibility(View.VISIBLE);
                setSearchConditionEnable(false);
            }
        });
        mListView = (ListView) findViewById(R.id.listview_list);
        // List position is used directly as the index into mJSONArry. This works because pages are
        // appended in array order from index 0.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mIntent == null) {
                    try {
                        // The chosen row is passed to the detail screen through a static field,
                        // not through the intent.
                        ConstantDefine._transJSONObject = mJSONArry.getJSONObject(position);
                        mIntent = new Intent(ManagePeopleListActivity.this, ManagePeopleInfoActivity.class);
                        // onActivityResult resets mIntent whatever the result, so the next tap can
                        // open the detail screen again.
                        startActivityForResult(mIntent, 100);
                    } catch (Exception ex) {
                        mIntent = null;
                        ex.printStackTrace();
                    }
                }
                else{
                    // Reached when a detail screen launch is already pending.
                    Toast.makeText(ManagePeopleListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                }
            }

        });
        mSendNow = (Button) findViewById(R.id.button_send);
        mSendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content and task note are both required. An empty or whitespace-only field shows
                // a toast and stops before the confirmation dialog.
                final String content = mSMSContent.getText().toString().trim();
                final String note=mSMSNote.getText().toString().trim();
                if (content.length()<1){
                    Toast.makeText(ManagePeopleListActivity.this,"请输入短信内容",Toast.LENGTH_LONG).show();
                    mSMSContent.setFocusable(true);
                }else if(note.length()<1){
                    Toast.makeText(ManagePeopleListActivity.this,"请输入短信任务",Toast.LENGTH_LONG).show();
                    mSMSNote.setFocusable(true);
                }else {
                    final AlertDialog.Builder customizeDialog = new AlertDialog.Builder(ManagePeopleListActivity.this);
                    customizeDialog.setIcon(R.drawable.systempic);
                    // The count in the title is the size of the whole result set, e.g. 75 when 75
                    // rows came back but only 30 are shown.
                    customizeDialog.setTitle("管理人员短信发送【"+String.valueOf(mJSONArry.length())+"人】");
                    customizeDialog.setMessage("确定要发送本批短信吗？");
                    customizeDialog.setPositiveButton("发送",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mLoadDataProgress.setmDisplayText("正在发送短信，请稍候");
                                    mLoadDataProgress.showProgress();
                                    // The recipient list is built and posted off the main thread.
                                    // The reply comes back to mHandler as mSendSMSOperate.
                                    new Thread(){
                                        @Override
                                        public void run() {
                                            super.run();
                                            try{
                                                // Waits two seconds before building the request.
                                                Thread.sleep(2000);
                                                JSONObject jsonObject;
                                                StringBuilder rids = new StringBuilder();
                                                StringBuilder mobiles = new StringBuilder();
                                                try {
                                                    // Joins every row's RID and Mobile with ';'
                                                    // terminators, e.g. "r1;r2;" and "m1;m2;". If a row
                                                    // fails to parse, the loop stops and the text
                                                    // collected so far is still sent.
                                                    for (int i = 0; i < mJSONArry.length(); ++i) {
                                                        jsonObject = mJSONArry.getJSONObject(i);
                                                        rids.append(jsonObject.getString("RID") + ";");
                                                        mobiles.append(jsonObject.getString("Mobile") + ";");
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                // The form body is built with String.format, so
                                                // content and note are inserted exactly as typed.
                                                String url = String.format("id=%s&ridcoll=%s&codecoll=%s&msg=%s&notes=%s",CommonFunction.EncryptLoginID(),rids.toString(),mobiles.toString(),content,note);
                                                PostInterfaceData(mSendSMSOperate,ConstantDefine.SENDMANAGEPEOPLESMS_FUNC_URL,url);
                                            }catch (Exception ex){
                                                ex.printStackTrace();
                                            }
                                        }
                                    }.start();
                                }
                            });
                    customizeDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    customizeDialog.show();
                }
            }
        });
        // Cancelling closes the send panel, hides the begin-send button, resets the arrow to the
        // "right" state and unlocks the filters.
        mSendCancel = (Button) findViewById(R.id.button_cancel);
        mSendCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutSend.setVisibility(View.INVISIBLE);
                mLayoutList.setVisibility(View.VISIBLE);
                mDisplaySend.setVisibility(View.INVISIBLE);
                mSendArrow.setBackground(getDrawable(R.drawable.right));
                setSearchConditionEnable(true);
            }
        });
        mSMSContent = findViewById(R.id.edittext_smscontent);
        mSMSNote = findViewById(R.id.edittext_smsnote);

        mTitle = findViewById(R.id.textview_title);

        //查询
        mBeginSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the adapter makes the next reply replace the list instead of appending
                // to the previous search.
                mAdapter=null;
                String userRole="";
                String key=mSearchKey.getText().toString();
                String regionID="";
                // Each checked role adds its code with a ';' terminator, e.g. roles 1 and 3
                // checked give "3;5;". With none checked the value is empty.
                if(((CheckBox)findViewById(R.id.checkBox_role1)).isChecked()){
                    userRole += "3;";
                }
                if(((CheckBox)findViewById(R.id.checkBox_role2)).isChecked()){
                    userRole += "4;";
                }
                if(((CheckBox)findViewById(R.id.checkBox_role3)).isChecked()){
                    userRole += "5;";
                }

                String temp="";
                // Finds the first entry that contains ";<selected name>;" and takes its first 12
                // characters as the region ID. If nothing matches, regionID stays empty.
                for (int i=0;i<mRegionArray.size();++i){
                    temp=mRegionArray.get(i).toString();
                    if (temp.indexOf(";"+mTown.getSelectedItem().toString()+";")>=0){
                        regionID=temp.substring(0,12);
                        break;
                    }
                }

                // Hides the soft keyboard so the results are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                // The progress dialog stays up until mHandler handles the list reply or an error.
                mLoadDataProgress.showProgress();
                final String finalRegionID = regionID;
                final String finalRolelevelColl = userRole;
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            java.lang.Thread.sleep(2000);
                            // Builds the list URL from the encrypted login ID, region ID, role
                            // codes and search key, in that order, then requests it on another
                            // thread.
                            String url = String.format(ConstantDefine.GETMANAGEPEOPLELIST_FUNC_URL, CommonFunction.EncryptLoginID(), finalRegionID,finalRolelevelColl,key);
                            GetInterfaceData(mGetListOperate,url);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        //返回按钮
        ((Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseActivity();
            }
        });

        //将本级行政区域和补级加入数组
        mRegionArray = new ArrayList<>();
        // An ID ending in "000000" gets an "all" entry under its own ID followed by its
        // sub-regions. Any other ID gets a single entry with its own name.
        if (ConstantDefine._userRegionID.endsWith("000000")) {
            mRegionArray.add(ConstantDefine._userRegionID + ";全部;");

            ArrayList<String> tempList = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for(int i=0;i<tempList.size();++i)
            {
                mRegionArray.add(tempList.get(i).toString() + ";");
            }
        } else {
            mRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        }

        // Spinner labels are the name part of each entry, i.e. the text between the first and
        // second ';'.
        String[] optionArray = new String[mRegionArray.size()];
        for(int i=0;i<mRegionArray.size();++i) {
            optionArray[i] = mRegionArray.get(i).toString().split(";")[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, optionArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTown.setAdapter(adapter);


        // The county spinner shows one name, for the first six digits of the user's ID padded with
        // "000000", and is disabled because it never changes.
        optionArray = new String[1];
        optionArray[0] = RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0, 6) + "000000");
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, optionArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCounty.setAdapter(adapter);
        mCounty.setEnabled(false);

        ((ImageView)findViewById(R.id.imageview_mould)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // Shows the template panel over the send panel.
                mLayoutMould.setVisibility(View.VISIBLE);
            }
        });

        mMouldList = findViewById(R.id.listview_mould);
        // Picking a template copies its text into the SMS content box and closes the panel,
        // replacing any text already there.
        mMouldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView tempTextView = (TextView) view.findViewById(R.id.textview_mould);
                    String mould = tempTextView.getText().toString();
                    mLayoutMould.setVisibility(View.INVISIBLE);
                    mSMSContent.setText(mould);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        ((ImageView)findViewById(R.id.imageview_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutMould.setVisibility(View.INVISIBLE);
            }
        });

        //滑动到底部自动提取数据
        LayoutInflater inflater = getLayoutInflater();
        // The footer is added before any adapter is set and stays at the end of the list, showing
        // whether more pages remain.
        View view = inflater.inflate(R.layout.footview_hint, null);

        mFootProgressBar = (ProgressBar) view.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView) view.findViewById(R.id.listview_footview_textview);

        // footview作为分页查询时加载更多数据时的进度显示
        mListView.addFooterView(view);

        // Only the idle state (0) is handled. A new page is added when scrolling stops with the
        // last position visible.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollState 有三种状态 1正在滚动
                // 2手指触滑动手指离开ListView后ListView滚动
                // 0停止滚动

                if (scrollState == 0) {
                    // No more pages once pages × 30 reach the row count, e.g. 75 rows stop after
                    // page 3 (90 ≥ 75).
                    if (mPerPageCount * mCurrentPageIndex >= mJSONArry.length()) {
                        return;
                    } else {
                        // 获取最后一个可见视图在适配器的位置
                        int lastVisiblePosition = view.getLastVisiblePosition();
                        // 如果最后一个可视的item是已加载的最后一个item
                        if (lastVisiblePosition == view.getCount() - 1)
                        {
                            // view.getCount() includes the footer, so this runs when the footer
                            // itself is the last visible item.
                            mCurrentPageIndex++;
                            refreshManagePeopleList();
                        }

                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        //加载数据对话框
        mLoadDataProgress = new LoadDataProgress(this,this);

        // Requests the SMS templates at startup without showing progress, which is why error
        // replies for this operation leave the progress dialog alone.
        String url = String.format(ConstantDefine. GETCUSTOMSMSTEMPLATES_FUNC_URL, CommonFunction.EncryptLoginID(), "1");
        GetInterfaceData(mGetMouldOperate,url);

        // Runs the first search with the default filters as soon as the screen opens.
        mBeginSearch.callOnClick();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the pending-launch guard for every request code and result.
        mIntent = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through CloseActivity so that an unsent SMS draft is confirmed before the
        // screen closes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CloseActivity();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void CloseActivity(){
        // Asks for confirmation only when the send panel is open and either text field has
        // non-blank text; otherwise the activity closes at once.
        if (mLayoutSend.getVisibility() == View.VISIBLE && (mSMSContent.getText().toString().trim().length()>0 || mSMSNote.getText().toString().trim().length()>0)){
            final AlertDialog.Builder customizeDialog = new AlertDialog.Builder(this);
            customizeDialog.setIcon(R.drawable.systempic);
            customizeDialog.setTitle("确定放弃本次管理人员短信发送操作吗？");
            customizeDialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ManagePeopleListActivity.this.finish();
                        }
                    });
            customizeDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            customizeDialog.show();
        }else{
            this.finish();
        }
    }

    /**
     * Turns the filter controls and the search button on or off together. Used to lock the filters
     * while the send panel is open.
     */
    private void setSearchConditionEnable(Boolean enable){
        mTown.setEnabled(enable);
        mRole1.setEnabled(enable);
        mRole2.setEnabled(enable);
        mRole3.setEnabled(enable);
        mSearchKey.setEnabled(enable);
        mBeginSearch.setEnabled(enable);
    }

    /**
     * Runs the GET on a new thread. The result is delivered to mHandler tagged with the given
     * operation code.
     */
    protected void GetInterfaceData(int operate,String url) {
        GetRestfulServiceThread serviceThread = new GetRestfulServiceThread(mHandler,operate, url);
        Thread thread = new Thread(serviceThread);
        thread.start();
    }
    /**
     * Same as GetInterfaceData but POSTs paramData. Each call starts a separate thread.
     */
    protected void PostInterfaceData(int operate,String url,String paramData) {
        PostRestfulServiceThread serviceThread = new PostRestfulServiceThread(mHandler,operate, url,paramData);
        Thread thread = new Thread(serviceThread);
        thread.start();
    }

    /**
     * Bound to the main looper, so replies from the request threads can touch views. msg.what is
     * the operation code, msg.arg1 is negative on failure, and msg.obj holds the reply text or
     * error text.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // On failure the error text is shown as a toast. The progress dialog is closed for
            // list and SMS requests, which are the ones that opened it.
            if (msg.arg1 < 0)
            {
                Toast.makeText(ManagePeopleListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (msg.what != mGetMouldOperate) {
                    mLoadDataProgress.closeProgress();
                }
            }
            else
            {
                if (mGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                // TotalPageCount is stored, but paging below is worked out from
                                // the length of mJSONArry.
                                mTotalPageCount = jsonObject.getInt("TotalPageCount");
                                // A new reply always restarts at page one, and
                                // refreshManagePeopleList then shows rows 0 to 29.
                                mCurrentPageIndex = 1;
                                // The rows arrive as a JSON string inside the reply, so they are
                                // parsed a second time.
                                mJSONArry = new JSONArray(jsonObject.getString("ManagePeopleRows"));
                                refreshManagePeopleList();
                                Toast.makeText(ManagePeopleListActivity.this, "数据查询完毕", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ManagePeopleListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The progress dialog closes whether parsing succeeded or not.
                    mIsLoading = false;
                    mLoadDataProgress.closeProgress();
                }else if (mSendSMSOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            // On success the reply text is shown as the number of messages sent,
                            // and the screen goes back to the list with the filters unlocked.
                            final AlertDialog.Builder customizeDialog = new AlertDialog.Builder(ManagePeopleListActivity.this);
                            customizeDialog.setIcon(R.drawable.systempic);
                            customizeDialog.setTitle("成功发送短信【" +  msg.obj.toString() + "】条");
                            customizeDialog.setPositiveButton("确定",null);
                            customizeDialog.show();

                            setSearchConditionEnable(true);
                            mDisplaySend.setVisibility(View.INVISIBLE);
                            mSendArrow.setBackground(getDrawable(R.drawable.right));
                            mLayoutList.setVisibility(View.VISIBLE);
                            mLayoutSend.setVisibility(View.INVISIBLE);
                        } else {
                            Toast.makeText(ManagePeopleListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mLoadDataProgress.closeProgress();
                }else if (msg.what==mGetMouldOperate){
                    try {
                        if (msg.arg1 >= 0) {
                            // Each template row's TempLatesContent becomes one entry, and the
                            // template list's adapter is replaced with the new list.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            JSONArray mouldArray = new JSONArray(jsonObject.getString("CustomSMSTempLatesRows"));
                            ArrayList<MouldInfo> list = new ArrayList<MouldInfo>();
                            for (int i=0;i<mouldArray.length();++i){
                                MouldInfo item=new MouldInfo();
                                item.mould=mouldArray.getJSONObject(i).getString("TempLatesContent");
                                list.add(item);
                            }
                            MouldInfoAdapter adapter = new MouldInfoAdapter(list);
                            mMouldList.setAdapter(adapter);
                        } else {
                            Toast.makeText(ManagePeopleListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * Adds page mCurrentPageIndex of mJSONArry to the list, then updates the title count, the
     * footer text and the send controls. Called with page 1 after each search and with each later
     * page from the scroll listener.
     */
    private void refreshManagePeopleList(){
        try{
            ArrayList<ListInfo> listInfoList = new ArrayList<ListInfo>();

            JSONObject jsonObject;

            // Page p covers indexes 30(p−1) up to 30p−1, capped at the row count, e.g. page 3 of
            // 75 rows covers 60 to 74.
            for (int i = mPerPageCount * (mCurrentPageIndex - 1); i < mPerPageCount * mCurrentPageIndex && i < mJSONArry.length(); ++i) {
                jsonObject = mJSONArry.getJSONObject(i);
                ListInfo item = new ListInfo();
                item.name=jsonObject.getString("Name");
                item.realPost=jsonObject.getString("RealPost");
                item.unitName=jsonObject.getString("UnitName");
                item.mobile=jsonObject.getString("Mobile");
                item.tel=jsonObject.getString("Tel");
                item.sex=jsonObject.getString("Sex");
                listInfoList.add(item);
            }
            // The first page creates the adapter; later pages are appended to it, so earlier pages
            // stay in the list.
            if (mAdapter == null) {
                mAdapter = new ListInfoAdapter(listInfoList);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.addNewData(listInfoList);
            }
            // Title shows rows shown over rows found, e.g. "(30/75)" after the first page.
            mTitle.setText("管理人员("+String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mJSONArry.length()) + ")");

            // Uses the same end test as the scroll listener, so the footer says no more data
            // exactly when scrolling stops adding pages.
            if (mPerPageCount * mCurrentPageIndex >= mJSONArry.length()) {
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText("没有更多的数据");
            } else {
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }
            if (UserRight.HaveRight(UserRight.RightName.管理人员_人员查询_人员列表_发送短信)){
                if (mAdapter.getCount()>0){
                    mSendArrow.setVisibility(View.VISIBLE);
                    // Compares drawable constant states to see whether the arrow is in its "left"
                    // state, and if so keeps the begin-send button visible after the refresh.
                    if (mSendArrow.getBackground().getConstantState().equals(getDrawable(R.drawable.left).getConstantState())){
                        mDisplaySend.setVisibility(View.VISIBLE);
                    }else{
                        mDisplaySend.setVisibility(View.INVISIBLE);
                    }
                }else{
                    mSendArrow.setVisibility(View.INVISIBLE);
                    mDisplaySend.setVisibility(View.INVISIBLE);
                }

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Holds the list passed in and appends to it, so the rows shown grow with each page until a
     * new search builds a new adapter.
     */
    private class ListInfoAdapter extends BaseAdapter {

        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> data) {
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
            final ListInfo info = mData.get(position);
            // Each row inflates a new view and does not reuse convertView.
            View itemView = View.inflate(ManagePeopleListActivity.this, R.layout.item_managepeoplelist, null);

            ((TextView)itemView.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView)itemView.findViewById(R.id.textview_realpost)).setText(info.realPost);
            ((TextView)itemView.findViewById(R.id.textview_unit)).setText(info.unitName);
            ((TextView)itemView.findViewById(R.id.textview_mobile)).setText(info.mobile);
            ((TextView)itemView.findViewById(R.id.textview_tel)).setText(info.tel);
            // "女" selects the grid drawable; any other value, including empty, selects the man
            // drawable.
            if (info.sex.equals("女")) {
                ((ImageView)itemView.findViewById(R.id.imageview_sex)).setBackground(getDrawable(R.drawable.grid));
            }else{
                ((ImageView)itemView.findViewById(R.id.imageview_sex)).setBackground(getDrawable(R.drawable.man));
            }
            // Each dial icon appears only when its number is non-empty. Tapping it opens the
            // dialer with the number filled in rather than placing the call.
            if (info.mobile.length()>0) {
                ((ImageView)itemView.findViewById(R.id.imageview_mobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + info.mobile));
                        startActivity(intent);
                    }
                });
                ((ImageView)itemView.findViewById(R.id.imageview_mobile)).setVisibility(View.VISIBLE);
            }else{
                ((ImageView)itemView.findViewById(R.id.imageview_mobile)).setVisibility(View.INVISIBLE);
            }
            if (info.tel.length()>0) {
                ((ImageView) itemView.findViewById(R.id.imageview_tel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + info.tel));
                        startActivity(intent);
                    }
                });
                ((ImageView)itemView.findViewById(R.id.imageview_tel)).setVisibility(View.VISIBLE);
            }else{
                ((ImageView)itemView.findViewById(R.id.imageview_tel)).setVisibility(View.INVISIBLE);
            }
            return itemView;
        }

        /**
         * Appends rows and notifies the ListView so it redraws with the longer list.
         */
        public void addNewData(List<ListInfo> list){
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Shows SMS templates, one text per row. mMouldList's click handler reads each row's TextView
     * to get the template text.
     */
    private class MouldInfoAdapter extends BaseAdapter {

        private List<MouldInfo> mData;

        public MouldInfoAdapter(List<MouldInfo> data) {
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
            final MouldInfo info = mData.get(position);
            View itemView = View.inflate(ManagePeopleListActivity.this, R.layout.item_mould, null);

            ((TextView)itemView.findViewById(R.id.textview_mould)).setText(info.mould);

            return itemView;
        }

        public void addNewData(List<MouldInfo> list){
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

}
