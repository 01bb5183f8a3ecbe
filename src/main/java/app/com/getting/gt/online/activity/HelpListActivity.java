/*
 * Lists help documents fetched from a REST service and opens the chosen one: html entries in
 * HelpActivity, other types in PlayVideoActivity. onCreate shows a loading dialog and starts a
 * background request for page 1. The request thread reports back through mHandler, where msg.what
 * is the operation code and a negative arg1 means failure. On success the handler filters rows by
 * the logged-in user's right codes, builds or extends the adapter and ends the pull-to-refresh
 * state. A pull refresh drops the adapter and requests page 1 again, so the next result replaces
 * the list instead of appending to it.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {
    /**
     * Operation code for the list request; the handler matches msg.what against it.
     */
    int mGetListOperate = 1;
    int mGetListDetailOperate = 10;
    TextView mTitle;
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while a child screen started from a list click is open; further clicks are refused
     * until onActivityResult clears it.
     */
    private Intent mIntent = null;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;
    /**
     * The paging fields are overwritten from each successful list response (TotalPageCount,
     * SearchPage, TotalRecordCount).
     */
    int mTotalPageCount = 0;
    int mCurrentPageIndex = 0;
    int mPerPageCount = 10;
    int mTotalRecordCount = 0;
    HelpListInfoAdapter mHelpAdapter;
    /**
     * Starts true because onCreate requests data at once; the handler resets it on both success
     * and failure of the list request.
     */
    Boolean mIsLoading = true;
    RefreshListView mHelpListView = null;
    AppFunction mAppFunction = new AppFunction(this);

    //此处开始处理异步返回的结果的内容
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request, and msg.obj carries the text to show. The
            // loading dialog closes at once, and a failed list request also ends the refresh.
            if (msg.arg1 < 0) {  //异常错误
                if (mGetListOperate == msg.what) {
                    mHelpListView.reflashComplete();  //刷新完成
                    mIsLoading = false;  //设置标志表明，没有在加载中
                }
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(HelpListActivity.this, msg.obj.toString(),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 >= 0)  {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("HelpDocInfoRows"));
                        List<HelpListInfo> datas = new ArrayList<HelpListInfo>();
                        // The user's right codes as one string; each document code is tested by
                        // substring search inside it.
                        String		userRightCodes = ConstantDefine._loginUserObject.getString("UserRightCodeColl").trim();
                        int		i,j,length,userRightIsOK;
                        String		userRightCodeColl;  //权限代码集合
                        String[]	codes;
                        for (i = 0; i < jsonArray.length(); i++) {
                            //增加权限的筛选内容：如果该HelpDoc有权限要求的，需要用当前用户的权限集合去比对
                            if(jsonArray.getJSONObject(i).getString("UserRightColl").trim().length()>0){
                                userRightIsOK = 0;
                                userRightCodeColl = jsonArray.getJSONObject(i).getString("UserRightColl");
                                codes = userRightCodeColl.split(";");
                                for(j=0,length=codes.length; j<length; j++){
                                    if(userRightCodes.indexOf(codes[j])>=0){
                                        userRightIsOK = 1;
                                        break;
                                    }
                                }
                                if(userRightIsOK==0){
                                    continue;  //当前用户没有对应权限，则不显示
                                }
                            }
                            HelpListInfo HelpListInfo = new HelpListInfo();
                            HelpListInfo.id = jsonArray.getJSONObject(i).getString("ID");
                            HelpListInfo.title = jsonArray.getJSONObject(i).getString("Title");
                            HelpListInfo.type = jsonArray.getJSONObject(i).getString("FileType");
                            HelpListInfo.url = jsonArray.getJSONObject(i).getString("Url");
                            HelpListInfo.publishtime = jsonArray.getJSONObject(i).getString("PublishTime");
                            HelpListInfo.notes = jsonArray.getJSONObject(i).getString("Description");
                            datas.add(HelpListInfo);
                        }
                        // A null adapter, at start or after a pull refresh, means this page
                        // replaces the list; otherwise the rows are appended to the existing
                        // adapter.
                        if (mHelpAdapter == null) {
                            mHelpAdapter = new HelpListInfoAdapter(datas);
                            mHelpListView.setAdapter(mHelpAdapter);
                        } else
                            mHelpAdapter.addNewData(datas);

                        mTotalPageCount = jsonObject.getInt("TotalPageCount");
                        mCurrentPageIndex = jsonObject.getInt("SearchPage");
                        mTotalRecordCount = jsonObject.getInt("TotalRecordCount");

                        // The footer hint and spinner are hidden after every successful load.
                        mFootProgressBar.setVisibility(View.GONE);
                        mFootTextView.setVisibility(View.GONE);
                        mFootTextView.setText("没有更多的数据");
                    } else {
                        Toast.makeText(HelpListActivity.this, msg.obj.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHelpListView.reflashComplete();  //刷新完成
                mIsLoading = false;  //设置标志表明，没有在加载中
                // The loading dialog closes one second after the response, on a separate thread,
                // whatever the parse outcome.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);

                            if (mLoadDataProgress.isShow())
                                mLoadDataProgress.closeProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_help_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        //保证一些权限可以使用
        ActivityCompat.requestPermissions(HelpListActivity.this,
                new String[]{  Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ,Manifest.permission.READ_EXTERNAL_STORAGE
                        ,Manifest.permission.RECORD_AUDIO
                        ,Manifest.permission.CAMERA
                        ,Manifest.permission.WRITE_SETTINGS
                }, 1);
        mTitle = (TextView)this.findViewById(R.id.textview_title);
        mHelpListView = this.findViewById(R.id.listview_list);

        LayoutInflater layoutInflater = getLayoutInflater();
        // The footer is inflated without a parent and only holds the spinner and the hint text.
        View footview = layoutInflater.inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar) footview.findViewById(R.id.listview_footview_progressBar);
        mFootTextView=(TextView) footview.findViewById(R.id.listview_footview_textview);

        mHelpListView.setIReflashListener(this);

        mLoadDataProgress = new LoadDataProgress(HelpListActivity.this,HelpListActivity.this);
        mLoadDataProgress.showProgress();  //开始加载

        mHelpListView.addFooterView(footview);  //在列表末尾增加底部提示视图

        Button close =(Button)this.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加ListView的点击事件：html类型打开网页，其他类型播放视频
        mHelpListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows report a negative id and are ignored; for adapter rows the id equals
                // the adapter index, because getItemId returns the position, so it is used to
                // fetch the item.
                if (id < 0)
                    return;

                if(mIntent == null){
                    try {
                        HelpListInfo helpListInfo = (HelpListInfo)mHelpAdapter.getItem((int)id);
                        // Type comparison ignores case; any type other than html goes to the video
                        // player.
                        if(helpListInfo.type.toLowerCase().equals("html")){
                            mIntent = new Intent(HelpListActivity.this,HelpActivity.class);
                            Bundle bundle = new Bundle();       //创建Bundle对象
                            bundle.putString("url", helpListInfo.url);
                            mIntent.putExtras(bundle);
                            // Pages use request code 100 and videos 19; onActivityResult clears
                            // mIntent for either.
                            startActivityForResult(mIntent, 100);
                        }else{
                            try{
                                String Url = helpListInfo.url;
                                PlayVideo(Url);
                            }catch(Exception e)
                            {
                                Toast.makeText(HelpListActivity.this,"播放视频失败，信息："+e.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else
                    Toast.makeText(HelpListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
            }
        });
        // Page 1 is requested with the encrypted login ID and the fixed argument "2" filled into
        // the URL template.
        mCurrentPageIndex = 1;
        GetInterfaceData(mGetListOperate,String.format(ConstantDefine.GETHELPDOCINFOLIST_FUNC_URL,CommonFunction.EncryptLoginID(),"2"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning child screen, whatever its request or result code, re-enables list clicks.
        mIntent = null;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppFunction = null;
        mHelpAdapter=null;
        mAppFunction=null;
    }

    @Override
    public void onReflashData() {
        mIsLoading = true;  //表明正在加载中

        // The reload runs one second later through a Handler created on the UI thread; nulling the
        // adapter makes the handler build a fresh one from the first page.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mCurrentPageIndex = 1;
                mHelpAdapter = null;
                mCurrentPageIndex = 1;
                GetInterfaceData(mGetListOperate,String.format(ConstantDefine.GETHELPDOCINFOLIST_FUNC_URL,CommonFunction.EncryptLoginID(),"2"));
            }
        }, 1 * 1000);
    }

    @Override
    public void onAppendData() {

    }

    /**
     * Uses the passed list object directly; addNewData appends to that same list and tells the
     * view to redraw.
     */
    private class HelpListInfoAdapter extends BaseAdapter {
        private List<HelpListInfo> mData;

        public HelpListInfoAdapter(List<HelpListInfo> data) {
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, which the click listener uses to look the item back
            // up.
            return position;
        }

        @Override
        public View getView(int position, View view,
                            ViewGroup parent) {
            HelpListInfo helpListInfo = mData.get(position);
            // A new row is inflated on every call; the passed-in view is not reused.
            View row = View.inflate(HelpListActivity.this, R.layout.item_help_list, null);
            // Only type "video", in any case, gets the video icon; everything else, html included,
            // gets the html icon.
            if (helpListInfo.type.toLowerCase().equals("video")) {
                ImageView img = row.findViewById(R.id.imageview_type);
                img.setImageDrawable(getDrawable(R.drawable.videohelp));
            } else {
                ImageView img = row.findViewById(R.id.imageview_type);
                img.setImageDrawable(getDrawable(R.drawable.htmlhelp));
            }
            TextView textview = row.findViewById(R.id.textview_title);
            textview.setText(helpListInfo.title);
            textview = row.findViewById(R.id.textview_notes);
            textview.setText(helpListInfo.notes);
            textview = row.findViewById(R.id.textview_publishtime);
            // Requires publishtime to have at least 16 characters: characters 0-3 are read as the
            // year, 5-6 as the month, 8-9 as the day and 11-15 as hour and minute, then rebuilt as
            // year年month月day日 HH:mm.
            textview.setText(helpListInfo.publishtime.substring(0, 4) +"年" +helpListInfo.publishtime.substring(5, 7)+"月"+helpListInfo.publishtime.substring(8, 10)+"日 "+helpListInfo.publishtime.substring(11, 16));
            return row;
        }

        public void addNewData(List<HelpListInfo> newData) {
            mData.addAll(newData);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first item with a matching id, then refreshes the view even if nothing
         * matched.
         */
        public void removeItem(String id) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).id.equals(id)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    //播放视频
    public void PlayVideo(String url) {
        // Stored in mIntent so list clicks are refused until the player returns; the address
        // travels under "Url", not "url" as for HelpActivity.
        mIntent = new Intent(HelpListActivity.this, PlayVideoActivity.class);
        Bundle bundle = new Bundle();    //创建Bundle对象
        bundle.putString("Url", url);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }
    protected void GetInterfaceData(int operate, String url){
        // Each request runs on its own thread and reports back to mHandler tagged with operate.
        new Thread(new GetRestfulServiceThread(mHandler,operate,url)).start();
    }
    protected void PostInterfaceData(int operate, String url,String json){
        new Thread(new PostRestfulServiceThread(mHandler,operate,url,json)).start();
    }

    //帮助文档信息
    public class HelpListInfo {
        public String id;          //记录ID
        public String title;       //标题
        public String type;        //类型(视频、html)
        public String url;         //Url
        public String publishtime; //发布时间
        public String notes;       //备注信息

        public HelpListInfo() {
            this.id = "";
            this.title = "";
            this.type = "";
            this.url = "";
            this.publishtime = "";
            this.notes = "";
        }
    }
}
