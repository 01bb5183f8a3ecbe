/*
 * Shows task points in two paged lists: points with no duty user and points that already have one.
 * A user with the matching rights can assign points to a person, cancel assignments, or run an
 * automatic assignment. onCreate wires the views and listeners and fires the first list request.
 * Every server call runs on a worker thread through GetInterfaceData or PostInterfaceData, and its
 * reply comes back through mHandler, which branches on msg.what using the operate codes declared
 * near the end of the class. The list reply splits the points into mNoSignJSONArry and
 * mAlreadySignJSONArry and sorts them by distance; refreshNotifyPointList then asks for details of
 * one 30-entry page of each, and the detail replies turn that page into rows for the two adapters.
 * Selection is held twice, as itemselect on row objects and as a Select key on the JSON entries,
 * and the assign and cancel actions build their ID lists from the JSON side only.
 */
package app.com.getting.gt.online.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hides the support action bar in onCreate; the layout supplies its own title text view and close
 * button, and all state lives in the fields declared after refreshNotifyPointList.
 */
public class NewHouseNotifySignActivity extends AppCompatActivity {
    /**
     * Argument to signTabClick choosing which tab comes forward: NOSIGN shows the list of points
     * without a duty user, ALREADYSIGN the list of points that have one.
     */
    public enum SIGNTAB{
        NOSIGN,
        ALREADYSIGN
    }

    /**
     * Argument to setLayoutStatus from the list reply: ALREADYPUBLISH when at least one point
     * survived filtering, NODATA when the two JSON arrays are both empty.
     */
    public enum LAYOUTTYPE{
        ALREADYPUBLISH,
        NODATA
    }

    /**
     * Tells refreshNotifyPointList which page-detail requests to send; ALL sends both, which is
     * what the list reply uses after rebuilding both arrays.
     */
    public enum REFRESHTYPE{
        ALL,
        ALREADYSIGN,
        NOSIGN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_new_house_notify_sign);
        // Orientation is locked to portrait, so the activity is not recreated by rotation and the
        // page counters and JSON arrays held in fields are not lost that way.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Window window = getWindow();
        // setStatusBarColor and the system-bar flag exist from API 21, so the check keeps older
        // devices on their default status bar instead of failing on a missing method.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // The progress overlay goes up before the first list request and is taken down by the list
        // reply's delayed close or by one of the error paths.
        mLoadDataProgress = new LoadDataProgress(NewHouseNotifySignActivity.this, this);
        mLoadDataProgress.showProgress();

        mTitle = (TextView)findViewById(R.id.textview_title);
        mAlreadySignFrame = (RelativeLayout)findViewById(R.id.frame_alreadysignlist);
        mNoSignFrame = (RelativeLayout)findViewById(R.id.frame_nosignlist);
        mAlreadySignListView = (ListView)findViewById(R.id.listview_alreadysignlist);
        mNoSignListView = (ListView)findViewById(R.id.listview_nosignlist);
        mSearch = (Button)findViewById(R.id.button_search);
        mSearchKey = (EditText)findViewById(R.id.edittext_searchkey);
        mTown = (Spinner)findViewById(R.id.spinner_town);
        mVillage = (Spinner)findViewById(R.id.spinner_village);
        mSignLayout = (RelativeLayout)findViewById(R.id.frame_sign);
        mAlreadySignTitle = (TextView)findViewById(R.id.textview_alreadysign);
        mNoSignTitle = (TextView)findViewById(R.id.textview_nosign);
        mAlreadySignLine = (ImageView)findViewById(R.id.imageview_alreadysign);
        mNoSignLine = (ImageView)findViewById(R.id.imageview_nosign);
        mNoSignArrow = (Button)findViewById(R.id.button_nosignarrow);
        mNoSignOperate = (Button)findViewById(R.id.button_nosignoperate);
        mAutoSign = (Button)findViewById((R.id.button_autosign));
        mAlreadySignArrow = (Button)findViewById(R.id.button_alreadysignarrow);
        mAlreadySignOperate = (Button)findViewById(R.id.button_alreadysignoperate);

        // Each list needs its own footer instance because a view can have only one parent. The
        // detail reply handlers switch the footer's spinner and text between a loading state and a
        // no-more-data state. A ListView reports footer clicks with id -1, which is why the item
        // click handlers return on a negative id.
        View footview = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mNoSignFootProgressBar = (ProgressBar)footview.findViewById(R.id.listview_footview_progressBar);
        mNoSignFootTextView = (TextView)footview.findViewById(R.id.listview_footview_textview);
        mNoSignListView.addFooterView(footview);

        footview = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mAlreadySignFootProgressBar = (ProgressBar) footview.findViewById(R.id.listview_footview_progressBar);
        mAlreadySignFootTextView = (TextView) footview.findViewById(R.id.listview_footview_textview);
        mAlreadySignListView.addFooterView(footview);

        mListSelectMenu = (ImageView)findViewById(R.id.imageview_listselect);
        mSelectOperate = (RelativeLayout)findViewById(R.id.frame_selectoperate);
        mListAllSelect = (RelativeLayout)findViewById(R.id.frame_listallselect);
        mNoAllSelect = (RelativeLayout)findViewById(R.id.frame_noallselect);
        mDataAllSelect = (RelativeLayout)findViewById(R.id.frame_dataallselect);
        mSignUserFrame = (RelativeLayout)findViewById(R.id.frame_signuser);
        mSignUserListView = (ListView)findViewById(R.id.listview_signuserlist);
        mSignCancel = (Button)findViewById(R.id.button_signcancel);
        mSignOK = (Button)findViewById(R.id.button_signok);

        // The intent extra is accepted only when it is "1" or "2". Otherwise the type is derived
        // from rights: holding both checked rights gives "0", meaning every type is shown; holding
        // only the first gives "1"; anything else gives "2". The list reply filters tasks and
        // points by this value.
        mDataType = getIntent().getStringExtra("type");
        if(mDataType == null || (!mDataType.equals("1") && !mDataType.equals("2"))){
            //地质灾害和削坡建房都可以查询
            if(UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害) &&
                    UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房)){
                mDataType = "0";
            }
            else if(UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害)){
                mDataType = "1";
            }
            else{
                mDataType = "2";
            }
        }

        // A user region ID ending in 000 starts with village mode off, which blocks row selection
        // and assignment. Any other ID starts with it on. The search handler recomputes the flag
        // from the region that is actually chosen.
        if(ConstantDefine._userRegionID.endsWith("000")){
            mIsSearchVillage = false;
        }
        else{
            mIsSearchVillage = true;
        }

        // The auto-assign button stays hidden until a list reply sets mIsDisplayAutoSign and the
        // user has selected at least one point.
        mAutoSign.setVisibility(View.INVISIBLE);
        // The selection menu survives only for users holding the assign or cancel-assign right who
        // are also in village mode. Without either right, or above village level, it is set to
        // GONE so it takes no layout space. signTabClick re-evaluates this per tab later.
        if(UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务分派) ||
                UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_撤销分派)){
            if(!mIsSearchVillage){
                mListSelectMenu.setVisibility(View.GONE);
            }
        }
        else{
            mListSelectMenu.setVisibility(View.GONE);
        }

        //初始化行政区列表
        initRegionList();

        //点击返回
        final Button CloseImageView = (Button) this.findViewById(R.id.button_close);
        // While the assignee panel is open, the close button acts as that panel's cancel and
        // re-enables the region spinners instead of leaving the screen. onKeyDown sends the
        // hardware back key through this same listener.
        CloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSignUserFrame.getVisibility() == View.VISIBLE){
                    mSignCancel.callOnClick();
                }
                else {
                    finish();
                }
            }
        });

        //待指派按钮点击
        mNoSignTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signTabClick(SIGNTAB.NOSIGN);
            }
        });

        //已指派按钮点击
        mAlreadySignTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signTabClick(SIGNTAB.ALREADYSIGN);
            }
        });

        //查询按钮点击
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the soft keyboard before the progress overlay appears keeps the keyboard
                // from covering the refreshed lists.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                NewHouseNotifySignActivity.this.mLoadDataProgress.showProgress("正在查询数据，请稍候");
                // The selection menu is closed because the lists it acts on are about to be
                // cleared and refilled.
                mSelectOperate.setVisibility(View.GONE);

                try {
                    mIsLoading = true;

                    //检索需要展示的行政区
                    mSelectRegionID = "";
                    // The key is kept in mSearchKeyText so that later reloads after assigning,
                    // cancelling or auto-assigning repeat the same query.
                    mSearchKeyText = mSearchKey.getText().toString();

                    String selectText = "";
                    // Region entries have the form "ID;name;", so the spinner's display name is
                    // wrapped in semicolons to match a whole name only. The first 12 characters of
                    // the matching entry become the region ID. For example, the entry
                    // "111222333444;Alpha;" selected as "Alpha" yields "111222333444".
                    for (int iIndex = 0; iIndex < mVillageRegionArray.size(); iIndex++) {
                        selectText = mVillageRegionArray.get(iIndex).toString();
                        if (selectText.indexOf(";" + mVillage.getSelectedItem().toString() + ";") >= 0) {
                            //用村区域ID
                            mSelectRegionID = selectText.substring(0, 12);
                            break;
                        }
                    }
                    // The village list's all-entry is stored without a trailing semicolon, so it
                    // never matches above. Picking it therefore leaves the ID empty, and the town
                    // spinner's region ID is used instead.
                    if (mSelectRegionID.length() <1) {
                        //村为全部，就找统计范围
                        for (int iIndex = 0; iIndex < mTownRegionArray.size(); iIndex++) {
                            selectText = mTownRegionArray.get(iIndex).toString();
                            if (selectText.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                                //用镇区域ID
                                mSelectRegionID = selectText.substring(0, 12);
                                break;
                            }
                        }
                    }
                    // A chosen ID ending in 000 turns village mode off; otherwise it is turned on.
                    // List selection, the assign action and the assignee list request all follow
                    // this flag after the reply arrives.
                    if(mSelectRegionID.length() >=0 && !mSelectRegionID.endsWith("000")){
                        mIsSearchVillage = true;
                    }
                    else{
                        mIsSearchVillage = false;
                    }

                    //重新获取数据
                    mNoSignCurrentPageIndex = 1;
                    mAlreadySignCurrentPageIndex = 1;
                    GetInterfaceData(mGetListOperate,
                            String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL,
                                    CommonFunction.EncryptLoginID(), mSelectRegionID, mSearchKeyText, "false", "true"));

                } catch (Exception ex) {
                    // On failure the overlay is closed here, because no reply will arrive to close
                    // it.
                    ex.printStackTrace();
                    if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                        NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                    }
                }
            }
        });

        //查询输入框回车事件
        mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Send, Done and Go editor actions, or an Enter key-down, run the same handler as
                // the search button. Returning false leaves the event unconsumed, so default
                // editor handling still runs.
                if ( i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_ACTION_DONE
                        || i == EditorInfo.IME_ACTION_GO || (keyEvent != null
                        && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && KeyEvent.ACTION_DOWN ==
                        keyEvent.getAction())){
                    mSearch.callOnClick();
                }
                return false;
            }
        });

        //待指派箭头点击
        mNoSignArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow toggles the assign button by hand. The auto-assign button follows it
                // only when the last list reply allowed auto-assignment. updateNoSignCount sets
                // the same views from the selection count, so the next selection change overrides
                // a manual toggle.
                if(mNoSignOperate.getVisibility() == View.VISIBLE){
                    mNoSignOperate.setVisibility(View.INVISIBLE);
                    mAutoSign.setVisibility(View.INVISIBLE);
                    mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                }
                else{
                    mNoSignOperate.setVisibility(View.VISIBLE);
                    if(mIsDisplayAutoSign){
                        mAutoSign.setVisibility(View.VISIBLE);
                    }
                    mNoSignArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });

        //已指派箭头点击
        mAlreadySignArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for the cancel-assignment button on the assigned tab;
                // updateAlreadySignCount later resets it from the selection count.
                if(mAlreadySignOperate.getVisibility() == View.VISIBLE){
                    mAlreadySignOperate.setVisibility(View.INVISIBLE);
                    mAlreadySignArrow.setBackground(getDrawable(R.drawable.right));
                }
                else{
                    mAlreadySignOperate.setVisibility(View.VISIBLE);
                    mAlreadySignArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });

        //选择按钮
        mListSelectMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu can be opened only while the assignee panel is hidden, so bulk
                // selection cannot change the point list that panel is about to assign.
                if(mSelectOperate.getVisibility() != View.VISIBLE){
                    if(mSignUserFrame.getVisibility() != View.VISIBLE) {
                        mSelectOperate.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    mSelectOperate.setVisibility(View.INVISIBLE);
                }
            }
        });

        //全选
        mListAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(mNoSignFrame.getVisibility() == View.VISIBLE) {
                                // Each loaded row is matched back to the mNoSignJSONArry entry
                                // with the same ID. Only rows already loaded are marked; pages
                                // loaded later arrive unselected. The loop runs on a worker
                                // thread, and the count and redraw are posted back to the UI
                                // thread.
                                for (int iIndex = 0; iIndex < mNoSignAdapter.getCount(); iIndex++) {
                                    NoSignListInfo listInfo = (NoSignListInfo)mNoSignAdapter.getItem(iIndex);
                                    listInfo.itemselect = true;
                                    for (int jIndex = 0; jIndex < mNoSignJSONArry.length(); jIndex++) {
                                        if (mNoSignJSONArry.getJSONObject(jIndex).getString("ID").equals(listInfo.id)) {
                                            mNoSignJSONArry.getJSONObject(jIndex).put("Select", "true");
                                            break;
                                        }
                                    }
                                }

                                NewHouseNotifySignActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            updateNoSignCount();
                                            mNoSignAdapter.notifyDataSetChanged();
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                            else{
                                // On the assigned tab, a full select also clears singleselect.
                                // That removes any pending second-click cancel marker, so the row
                                // shows the plain selected icon instead of the delete icon.
                                for (int iIndex = 0; iIndex < mAlreadySignAdapter.getCount(); iIndex++) {
                                    AlreadySignListInfo listInfo = (AlreadySignListInfo)mAlreadySignAdapter.getItem(iIndex);
                                    listInfo.itemselect = true;
                                    listInfo.singleselect = false;
                                    for (int jIndex = 0; jIndex < mAlreadySignJSONArry.length(); jIndex++) {
                                        if (mAlreadySignJSONArry.getJSONObject(jIndex).getString("ID").equals(listInfo.id)) {
                                            mAlreadySignJSONArry.getJSONObject(jIndex).put("Select", "true");
                                            break;
                                        }
                                    }
                                }

                                NewHouseNotifySignActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            updateAlreadySignCount();
                                            mAlreadySignAdapter.notifyDataSetChanged();
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                })).start();
                // The menu closes immediately on the UI thread; the worker thread may still be
                // running, and its results reach the screen later through runOnUiThread.
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //全不选
        mNoAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(mNoSignFrame.getVisibility() == View.VISIBLE) {
                                // Unlike the full select above, clearing walks the whole JSON
                                // array. Selections on pages not yet loaded are therefore cleared
                                // as well, and the operate button count drops to 0.
                                for (int iIndex = 0; iIndex < mNoSignAdapter.getCount(); iIndex++) {
                                    NoSignListInfo listInfo = (NoSignListInfo)mNoSignAdapter.getItem(iIndex);
                                    listInfo.itemselect = false;
                                }

                                for (int iIndex = 0; iIndex < mNoSignJSONArry.length(); iIndex++) {
                                    mNoSignJSONArry.getJSONObject(iIndex).put("Select", "false");
                                }

                                NewHouseNotifySignActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            updateNoSignCount();
                                            mNoSignAdapter.notifyDataSetChanged();
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                            else{
                                for (int iIndex = 0; iIndex < mAlreadySignAdapter.getCount(); iIndex++) {
                                    AlreadySignListInfo listInfo = (AlreadySignListInfo)mAlreadySignAdapter.getItem(iIndex);
                                    listInfo.itemselect = false;
                                    listInfo.singleselect = false;
                                }

                                for (int iIndex = 0; iIndex < mAlreadySignJSONArry.length(); iIndex++) {
                                    mAlreadySignJSONArry.getJSONObject(iIndex).put("Select", "false");
                                }

                                NewHouseNotifySignActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            updateAlreadySignCount();
                                            mAlreadySignAdapter.notifyDataSetChanged();
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                })).start();
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //选中全部数据
        mDataAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(mNoSignFrame.getVisibility() == View.VISIBLE) {
                                // Marks every JSON entry, including pages not yet scrolled into
                                // view, so the operate count and the ID list the operate button
                                // builds cover the whole filtered set. Rows built later copy
                                // Select from their JSON entry, so they also appear selected.
                                for (int iIndex = 0; iIndex < mNoSignAdapter.getCount(); iIndex++) {
                                    NoSignListInfo listInfo = (NoSignListInfo)mNoSignAdapter.getItem(iIndex);
                                    listInfo.itemselect = true;
                                }

                                for (int iIndex = 0; iIndex < mNoSignJSONArry.length(); iIndex++) {
                                    mNoSignJSONArry.getJSONObject(iIndex).put("Select", "true");
                                }

                                NewHouseNotifySignActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            updateNoSignCount();
                                            mNoSignAdapter.notifyDataSetChanged();
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                            else{
                                for (int iIndex = 0; iIndex < mAlreadySignAdapter.getCount(); iIndex++) {
                                    AlreadySignListInfo listInfo = (AlreadySignListInfo)mAlreadySignAdapter.getItem(iIndex);
                                    listInfo.itemselect = true;
                                    listInfo.singleselect = false;
                                }

                                for (int iIndex = 0; iIndex < mAlreadySignJSONArry.length(); iIndex++) {
                                    mAlreadySignJSONArry.getJSONObject(iIndex).put("Select", "true");
                                }

                                NewHouseNotifySignActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            updateAlreadySignCount();
                                            mAlreadySignAdapter.notifyDataSetChanged();
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                })).start();
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //点击待指派列表项目
        mNoSignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row selection on the unassigned list needs village mode and the assign right;
                // otherwise a tap does nothing.
                if(!mIsSearchVillage){
                    //镇级只能做查询
                    return;
                }
                if(!UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务分派)){
                    return;
                }

                // A negative id comes from the footer row, which has no data item behind it.
                if(id < 0){
                    return;
                }

                try {
                    // The adapters return the position as the item id, so the id is used directly
                    // as the index into the adapter's list. Toggling also clears singleselect so
                    // no delete marker lingers.
                    NoSignListInfo info = (NoSignListInfo)NewHouseNotifySignActivity.this.mNoSignAdapter.getItem((int)id);
                    info.singleselect = false;
                    info.itemselect = !info.itemselect;

                    // The JSON entry with the same ID gets the new state as a boolean. Other
                    // handlers store the strings "true" and "false" instead; JSONObject.getBoolean
                    // accepts both forms, so the counters read either.
                    for(int iIndex=0;iIndex<mNoSignJSONArry.length();iIndex++){
                        if(mNoSignJSONArry.getJSONObject(iIndex).getString("ID").equals(info.id)){
                            mNoSignJSONArry.getJSONObject(iIndex).put("Select", info.itemselect);
                            break;
                        }
                    }

                    NewHouseNotifySignActivity.this.mNoSignAdapter.notifyDataSetChanged();

                    updateNoSignCount();
                } catch (Exception ex) {
                    // The catch also clears mIntent, the guard the row type icon checks before
                    // opening a point's detail screen.
                    NewHouseNotifySignActivity.this.mIntent = null;
                    ex.printStackTrace();
                }
            }
        });

        //点击已指派列表项目
        mAlreadySignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The assigned list needs only the cancel-assign right; unlike the unassigned
                // list, it does not require village mode.
                if(!UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_撤销分派)){
                    //无撤销分派权限
                    return;
                }
                if(id < 0){
                    return;
                }

                try {
                    AlreadySignListInfo info = (AlreadySignListInfo)NewHouseNotifySignActivity.this.mAlreadySignAdapter.getItem((int)id);
                    info.singleselect = false;
                    info.itemselect = !info.itemselect;

                    for(int iIndex=0;iIndex<mAlreadySignJSONArry.length();iIndex++){
                        if(mAlreadySignJSONArry.getJSONObject(iIndex).getString("ID").equals(info.id)){
                            mAlreadySignJSONArry.getJSONObject(iIndex).put("Select", info.itemselect);
                            break;
                        }
                    }
                    NewHouseNotifySignActivity.this.mAlreadySignAdapter.notifyDataSetChanged();

                    updateAlreadySignCount();
                } catch (Exception ex) {
                    NewHouseNotifySignActivity.this.mIntent = null;
                    ex.printStackTrace();
                }
            }
        });

        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only accounts whose region ID ends in 000 rebuild the village list from the town
                // choice. Village accounts keep the single entry built by initRegionList. A
                // Spinner also reports its initial selection after its adapter is set, which is
                // how such users get their first village list.
                if(!ConstantDefine._userRegionID.endsWith("000")){
                    //村级用户无需更新村列表
                    return;
                }

                String selectRegionID = "";
                String selectRegionText = "";
                // Resolves the chosen town's 12-character ID with the same ";name;" match used by
                // the search button.
                for(int iIndex=0;iIndex<NewHouseNotifySignActivity.this.mTownRegionArray.size();iIndex++){
                    selectRegionText = NewHouseNotifySignActivity.this.mTownRegionArray.get(iIndex).toString();
                    if(selectRegionText.indexOf(";"+NewHouseNotifySignActivity.this.mTown.getSelectedItem().toString()+";") >= 0){
                        selectRegionID = selectRegionText.substring(0,12);
                        break;
                    }
                }

                //获取下级行政区列表
                NewHouseNotifySignActivity.this.mVillageRegionArray = new ArrayList<String>();
                NewHouseNotifySignActivity.this.mVillageRegionArray.add(selectRegionID + ";- 全部 -");
                // A town ID ending in 000000 gets no sub-regions. Choosing the all-entry of a town
                // list built from such an ID therefore leaves the village list holding only its
                // all-entry.
                if(!selectRegionID.endsWith("000000")) {
                    ArrayList<String> regionList = RegionOperate.getSubRegionList(selectRegionID);
                    for(int iIndex=0;iIndex<regionList.size();iIndex++){
                        NewHouseNotifySignActivity.this.mVillageRegionArray.add(regionList.get(iIndex).toString() + ";");
                    }
                }
                // Display names are the text between the first and second semicolons of each
                // entry; this works for both the all-entry and the sub-region entries.
                String[] regionListString = new String[NewHouseNotifySignActivity.this.mVillageRegionArray.size()];
                for(int iIndex=0;iIndex<NewHouseNotifySignActivity.this.mVillageRegionArray.size();iIndex++){
                    regionListString[iIndex] = NewHouseNotifySignActivity.this.mVillageRegionArray.get(iIndex).toString().split(";")[1];
                }
                ArrayAdapter adapter = new ArrayAdapter(NewHouseNotifySignActivity.this, android.R.layout.simple_spinner_item, regionListString);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                NewHouseNotifySignActivity.this.mVillage.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //滑动到底部时加载下一页
        mNoSignListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    // Paging stops once the loaded pages cover the array. For example, with 45
                    // points and 30 per page, page 2 gives 60 >= 45, so nothing more is requested.
                    if(mPerPageCount * mNoSignCurrentPageIndex >= mNoSignJSONArry.length()){
                        //数据已全部加载
                        return ;
                    }
                    // A new page is requested only when no detail request for this list is in
                    // flight and the last visible position is the footer, that is, the list's
                    // final row.
                    if(!mNoSignLoading && absListView.getLastVisiblePosition() == absListView.getCount() -1){
                        mNoSignCurrentPageIndex++;
                        refreshNotifyPointList(REFRESHTYPE.NOSIGN);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        mAlreadySignListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    // Entries removed by single cancels have shifted later entries down in the
                    // JSON array, so the deleted count is subtracted. For example, 2 pages loaded
                    // with 1 deletion cover 59 entries, and a 59-entry array is treated as fully
                    // loaded.
                    if(mPerPageCount * mAlreadySignCurrentPageIndex - mAlreadySignDeletedCount >= mAlreadySignJSONArry.length()){
                        //数据已全部加载
                        return ;
                    }
                    if(!mAlreadySignLoading && absListView.getLastVisiblePosition() == absListView.getCount() -1){
                        mAlreadySignCurrentPageIndex++;
                        refreshNotifyPointList(REFRESHTYPE.ALREADYSIGN);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        //待指派点击事件
        mNoSignOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assignment needs a village: a 12-character ID that does not end in 000. For
                // example, "111222333000" is rejected and "111222333444" is accepted. An empty ID
                // from an all-entry search is rejected by the length test.
                if(mSelectRegionID.length() != 12 ||
                        (mSelectRegionID.length() == 12 && mSelectRegionID.endsWith("000"))){
                    //必须选择对应村
                    Toast.makeText(NewHouseNotifySignActivity.this, "行政区查询条件选择必须选择村", Toast.LENGTH_SHORT).show();
                    return;
                }

                mSelectOperate.setVisibility(View.INVISIBLE);

                // The right is checked after the region test, so a user without the right still
                // sees the village warning but nothing more.
                if(!UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务分派)){
                    return;
                }

                try {
                    String selectPIDColl = "";
                    int iSelectCount = 0;
                    JSONObject pointObject = null;

                    // The ID list is built from the JSON array, not the adapter, so points
                    // selected on pages not yet loaded are included. Each ID is followed by ";",
                    // for example "A;B;".
                    for (int iIndex = 0; iIndex < mNoSignJSONArry.length(); iIndex++) {
                        pointObject = mNoSignJSONArry.getJSONObject(iIndex);
                        if (pointObject.getBoolean("Select")) {
                            iSelectCount++;
                            selectPIDColl = selectPIDColl + pointObject.getString("ID") + ";";
                        }
                    }

                    if (iSelectCount < 1) {
                        Toast.makeText(NewHouseNotifySignActivity.this, "请选择需要入户通知的数据点", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //显示委派对话框
                    mSelectPIDColl = selectPIDColl;
                    mTown.setEnabled(false);
                    mVillage.setEnabled(false);
                    ((EditText)findViewById(R.id.edittext_signusersearchkey)).setText("");
                    ((ImageView)findViewById(R.id.imageview_searchsignuser)).callOnClick();
                    mSignUserFrame.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //已指派操作
        mAlreadySignOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_撤销分派)){
                    return;
                }

                try {
                    String selectPIDColl = "";
                    int iSelectCount = 0;
                    JSONObject pointObject = null;

                    // Builds the cancel list from every selected entry of the assigned JSON array,
                    // in the same "A;B;" form used for assignment.
                    for (int iIndex = 0; iIndex < mAlreadySignJSONArry.length(); iIndex++) {
                        pointObject = mAlreadySignJSONArry.getJSONObject(iIndex);
                        if (pointObject.getBoolean("Select")) {
                            iSelectCount++;
                            selectPIDColl = selectPIDColl + pointObject.getString("ID") + ";";
                        }
                    }

                    if (iSelectCount < 1) {
                        Toast.makeText(NewHouseNotifySignActivity.this, "请选择需要撤销的数据点", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mSelectPIDColl = selectPIDColl;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                // The confirming action sits on the dialog's negative button slot and the positive
                // slot simply dismisses. Only the negative branch starts the request.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewHouseNotifySignActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("请确认执行撤销指派操作");
                builder.setMessage("【撤销】撤销已选择分派的数据。\n【取消】取消本次操作.");

                builder.setNegativeButton("撤销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The worker thread waits one second before posting. The reply arrives
                        // under mCancelSignPointOperate, whose success branch reloads both lists.
                        mLoadDataProgress.setmDisplayText("正在撤销分派，请稍候");
                        mLoadDataProgress.showProgress();

                        (new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    sleep(1000);

                                    PostInterfaceData(mCancelSignPointOperate,
                                            ConstantDefine.CANCELSIGNNOTIFYPOINT_FUNC_URL,
                                            String.format("id=%s&pidcoll=%s",
                                                    CommonFunction.EncryptLoginID(), mSelectPIDColl));
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();

                                    if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                                        NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                                    }
                                }
                            }
                        }).start();
                    }
                });

                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }
        });

        //按键检索
        ((EditText)findViewById(R.id.edittext_signusersearchkey)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ( i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_ACTION_DONE
                        || i == EditorInfo.IME_ACTION_GO || (keyEvent != null
                        && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && KeyEvent.ACTION_DOWN ==
                        keyEvent.getAction())){
                    ((ImageView)findViewById(R.id.imageview_searchsignuser)).callOnClick();
                }
                return false;
            }
        });

        //检索指派人员
        (findViewById(R.id.imageview_searchsignuser)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The key is trimmed. An empty key keeps every user. Otherwise a user is kept
                    // when the key appears as a case-sensitive substring of any of the five listed
                    // fields.
                    String searchKey = ((EditText)findViewById(R.id.edittext_signusersearchkey)).getText().toString().trim();
                    JSONObject signUser = null;
                    SignUserListInfo info = null;
                    ArrayList<SignUserListInfo> currentUserBuffer = new ArrayList<SignUserListInfo>();

                    //生成指定条件得人员数组
                    for(int iIndex=0;iIndex<mSignUserJSONArray.length();iIndex++){
                        signUser = mSignUserJSONArray.getJSONObject(iIndex);
                        if(searchKey.length() < 1 || signUser.getString("User").indexOf(searchKey) >= 0 ||
                                signUser.getString("UName").indexOf(searchKey) >= 0 ||
                                signUser.getString("Unit").indexOf(searchKey) >= 0 ||
                                signUser.getString("RName").indexOf(searchKey) >= 0 ||
                                signUser.getString("Mobile").indexOf(searchKey) >= 0) {
                            info = new SignUserListInfo();
                            info.count = 0;
                            info.select = false;
                            info.uid = signUser.getString("User");
                            info.name = signUser.getString("UName");
                            info.unit = signUser.getString("Unit");
                            info.region = signUser.getString("RName");
                            info.mobile = signUser.getString("Mobile");

                            currentUserBuffer.add(info);
                        }
                    }

                    //展示新的人员列表
                    NewHouseNotifySignActivity.this.mSignUserAdapter = new SignUserListInfoAdapter(currentUserBuffer);
                    mSignUserListView.setAdapter(NewHouseNotifySignActivity.this.mSignUserAdapter);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                //关起输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        //选择指派人员
        mSignUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice selection: the tapped index, which equals the id because getItemId
                // returns the position, is marked and every other entry is cleared.
                for (int i = 0; i < NewHouseNotifySignActivity.this.mSignUserAdapter.getCount(); i++) {
                    SignUserListInfo info = (SignUserListInfo) NewHouseNotifySignActivity.this.mSignUserAdapter.getItem(i);
                    if (i == (int) id) {
                        info.select = true;
                    } else {
                        info.select = false;
                    }
                }
                NewHouseNotifySignActivity.this.mSignUserAdapter.notifyDataSetChanged();
            }
        });

        //关联分派
        mAutoSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog layout as the cancel dialog: the action is on the negative button
                // slot and the positive slot dismisses.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewHouseNotifySignActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("请确认执行关联分派操作");
                builder.setMessage("【分派】关联分派，按数据关联自动分派任务。\n【取消】取消本次操作.");

                builder.setNegativeButton("分派", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLoadDataProgress.setmDisplayText("正在关联分派，请稍候");
                        mLoadDataProgress.showProgress();

                        (new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    sleep(1000);

                                    // Posts the task ID list that the last list reply built from
                                    // tasks whose state code is "1" and whose type matches
                                    // mDataType. The reply arrives under mAutoSignDataOperate.
                                    PostInterfaceData(mAutoSignDataOperate,
                                            ConstantDefine.AUTOSIGNHOUSENOTIFY_FUNC_URL,
                                            String.format("id=%s&tidcoll=%s",
                                                    CommonFunction.EncryptLoginID(), mNotifyTaskIDColl));
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();

                                    if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                                        NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                                    }
                                }
                            }
                        }).start();
                    }
                });

                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }
        });

        //委派事件
        mSignOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String user = "";
                String name = "";
                String mobile = "";

                // The loop guard tolerates a missing adapter; in that case the user stays empty
                // and the toast asks for a pick. The first selected entry wins, but the item click
                // handler keeps at most one selected.
                for(int iIndex=0;mSignUserAdapter != null && iIndex<mSignUserAdapter.getCount();iIndex++){
                    if(((SignUserListInfo)mSignUserAdapter.getItem(iIndex)).select){
                        user = ((SignUserListInfo)mSignUserAdapter.getItem(iIndex)).uid;
                        name = ((SignUserListInfo)mSignUserAdapter.getItem(iIndex)).name;
                        mobile = ((SignUserListInfo)mSignUserAdapter.getItem(iIndex)).mobile;
                        break;
                    }
                }

                if(user.length() >0 ){
                    SignNotifyUser(user, name, mobile, mSelectPIDColl);
                }
                else{
                    Toast.makeText(NewHouseNotifySignActivity.this, "请选择指派用户", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //取消
        mSignCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only restores the spinners and hides the panel. mSelectPIDColl and the
                // point selections are left as they are.
                mTown.setEnabled(true);
                mVillage.setEnabled(true);
                mSignUserFrame.setVisibility(View.INVISIBLE);
            }
        });

        //获取待排查数据列表
        mNoSignCurrentPageIndex = 1;
        mAlreadySignCurrentPageIndex = 1;
        mSelectRegionID = ConstantDefine._userRegionID;
        GetInterfaceData(mGetListOperate,
                String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL,
                        CommonFunction.EncryptLoginID(), mSelectRegionID, "", "false", "true"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a point's detail screen clears the guard, so a row icon can open another
        // detail screen.
        mIntent = null;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Drops references to the helpers, JSON buffers and adapters once the activity is
        // destroyed.
        mAppFunction = null;
        mGuideToMap = null;

        mNoSignJSONArry = null;
        mAlreadySignJSONArry = null;
        mSignUserJSONArray = null;
        mSignUserBuffer = null;

        mNoSignAdapter = null;
        mAlreadySignAdapter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through the close button, so it first closes the assignee panel
        // when that is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((Button)findViewById(R.id.button_close)).callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The handler is bound to the main looper, so replies posted from the worker threads are
     * handled on the UI thread. msg.what carries the operate code, arg1 below zero marks a
     * failure, and obj carries the reply text or error text.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any failure clears the loading flag of the matching detail request so scrolling can
            // retry, closes the overlay, shows the error text and stops here, before the
            // per-operation branches run.
            if(msg.arg1 <0){
                if(NewHouseNotifySignActivity.this.mNoSignGetDetailOperate == msg.what){
                    mNoSignLoading = false;
                }else if(NewHouseNotifySignActivity.this.mAlreadySignGetDetailOperate == msg.what){
                    mAlreadySignLoading = false;
                }
                if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                    NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                }
                Toast.makeText(NewHouseNotifySignActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                return;
            }

            // List reply: both JSON buffers are rebuilt from scratch, the points are sorted, and
            // the detail requests for the first page of each list are sent.
            if(NewHouseNotifySignActivity.this.mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(NewHouseNotifySignActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }

                    // The adapters stay attached to their lists and are emptied here; the detail
                    // replies refill them with addNewData.
                    if (NewHouseNotifySignActivity.this.mNoSignAdapter != null) {
                        NewHouseNotifySignActivity.this.mNoSignAdapter.removeAll();
                    }

                    if (NewHouseNotifySignActivity.this.mAlreadySignAdapter != null) {
                        NewHouseNotifySignActivity.this.mAlreadySignAdapter.removeAll();
                    }

                    // The deleted count is reset together with the arrays, because it only
                    // describes removals from the assigned array it replaces.
                    NewHouseNotifySignActivity.this.mNoSignJSONArry = new JSONArray();
                    NewHouseNotifySignActivity.this.mAlreadySignJSONArry = new JSONArray();
                    mAlreadySignDeletedCount = 0;

                    //定位地址
                    double[] currentPostion = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude,
                            ConstantDefine._longitude);

                    JSONObject jsonObject = new JSONObject(msg.obj.toString());

                    // The first task supplies the deadline and the auto-assign flag for the whole
                    // screen. An empty task array makes getJSONObject(0) throw, and the catch at
                    // the end of this branch closes the overlay without filling the lists.
                    JSONArray transTasks = jsonObject.getJSONArray("NewHouseNotifyTaskRows");
                    mETime = transTasks.getJSONObject(0).getString("ETime");
                    //获取本次展示的需要展示的入户通知
                    mNotifyTaskIDColl = "";

                    // Only tasks with state code "1" are collected. Type "0" takes all of them;
                    // types "1" and "2" take tasks whose type text equals the label fixed for that
                    // type. For example, tasks A and B both qualifying give "A;B;", trimmed below
                    // to "A;B".
                    for (int iIndex = 0; iIndex < transTasks.length(); iIndex++) {
                        if (transTasks.getJSONObject(iIndex).getString("StateCode").equals("1")) {
                            boolean selected = false;
                            if(mDataType.equals("0")){
                                selected = true;
                            }
                            else if(mDataType.equals("1") &&
                                    transTasks.getJSONObject(iIndex)
                                            .getString("TaskTypeText").equals("隐患点")){
                                selected = true;
                            }
                            else if(mDataType.equals("2") &&
                                    transTasks.getJSONObject(iIndex)
                                            .getString("TaskTypeText").equals("削坡建房点")){
                                selected = true;
                            }

                            if(selected){
                                mNotifyTaskIDColl = mNotifyTaskIDColl + transTasks.getJSONObject(iIndex).getString("ID") + ";";
                            }
                        }
                    }
                    if (mNotifyTaskIDColl.endsWith(";")) {
                        mNotifyTaskIDColl = mNotifyTaskIDColl.substring(0, mNotifyTaskIDColl.length() - 1);
                    }

                    //判断自动分派权限
                    if (transTasks.getJSONObject(0).getInt("AutoSignCode") == 1 && UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_关联分派)){
                        mIsDisplayAutoSign = true;
                    } else {
                        mIsDisplayAutoSign = false;
                    }

                    // Points whose AlreadyNotify text equals the fixed notified label are dropped.
                    // The rest pass through the same type filter as the tasks, using DisType.
                    JSONArray transPoint = new JSONArray(jsonObject.getString("NotifyPointInfoRows"));
                    JSONObject pointObject = null;
                    for (int iIndex = 0; iIndex < transPoint.length(); iIndex++) {
                        pointObject = transPoint.getJSONObject(iIndex);

                        if(pointObject.getString("AlreadyNotify").equals("已通知")){
                            continue;
                        }

                        boolean insertPoint = false;
                        if(mDataType.equals("0")){
                            insertPoint = true;
                        }
                        else if(mDataType.equals("1") &&
                                pointObject.getString("DisType").equals("隐患点")){
                            insertPoint = true;
                        }
                        else if(mDataType.equals("2") &&
                                pointObject.getString("DisType").equals("削坡建房点")){
                            insertPoint = true;
                        }

                        if(insertPoint) {
                            // Every kept point starts unselected. A non-empty DutyUser sends it to
                            // the assigned buffer; an empty one sends it to the unassigned buffer.
                            pointObject.put("Select", false);

                            //放入缓冲区的指定分类
                            if (pointObject.getString("DutyUser").length() > 0) {
                                NewHouseNotifySignActivity.this.mAlreadySignJSONArry.put(pointObject);
                            } else {
                                NewHouseNotifySignActivity.this.mNoSignJSONArry.put(pointObject);
                            }
                        }
                    }

                    // With no points at all the NODATA layout is applied. The sorting and refresh
                    // below still run on the empty arrays.
                    if(NewHouseNotifySignActivity.this.mAlreadySignJSONArry.length() +
                            NewHouseNotifySignActivity.this.mNoSignJSONArry.length() < 1){
                        //没有入户通知
                        setLayoutStatus(NewHouseNotifySignActivity.LAYOUTTYPE.NODATA);
                    }

                    //已指派数据排序
                    double distance = 0.0f;
                    for (int iIndex = 0; iIndex < NewHouseNotifySignActivity.this.mAlreadySignJSONArry.length(); iIndex++) {
                        pointObject = NewHouseNotifySignActivity.this.mAlreadySignJSONArry.getJSONObject(iIndex);
                        if (currentPostion[1] > 0 && currentPostion[0] > 0) {
                            distance = AMapUtils.calculateLineDistance(
                                    new LatLng(pointObject.getDouble("La"), pointObject.getDouble("Lo")),
                                    new LatLng(currentPostion[0], currentPostion[1]));
                        }
                        pointObject.put("Distance", distance);
                    }
                    // JsonSort returns an array that replaces the field, so anything holding the
                    // old array reference no longer sees later changes.
                    NewHouseNotifySignActivity.this.mAlreadySignJSONArry = NewHouseNotifySignActivity.this.mAppFunction.JsonSort(
                            NewHouseNotifySignActivity.this.mAlreadySignJSONArry, "Distance");

                    //未指派数据排序
                    for (int iIndex = 0; iIndex < NewHouseNotifySignActivity.this.mNoSignJSONArry.length(); iIndex++) {
                        pointObject = NewHouseNotifySignActivity.this.mNoSignJSONArry.getJSONObject(iIndex);
                        pointObject.put("Distance", ((currentPostion[1] > 0 && currentPostion[0] > 0) ? AMapUtils.calculateLineDistance(
                                new LatLng(pointObject.getDouble("La"), pointObject.getDouble("Lo")),
                                new LatLng(currentPostion[0], currentPostion[1])) : 0.0f));
                    }
                    NewHouseNotifySignActivity.this.mNoSignJSONArry = NewHouseNotifySignActivity.this.mAppFunction.JsonSort(
                            NewHouseNotifySignActivity.this.mNoSignJSONArry, "Distance");

                    //更新统计数据
                    updateNoSignCount();
                    updateAlreadySignCount();

                    //已发布
                    if(NewHouseNotifySignActivity.this.mAlreadySignJSONArry.length() +
                            NewHouseNotifySignActivity.this.mNoSignJSONArry.length() > 0) {
                        setLayoutStatus(NewHouseNotifySignActivity.LAYOUTTYPE.ALREADYPUBLISH);
                    }

                    //没有指派权限
                    if (!UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务分派) && NewHouseNotifySignActivity.this.mNoSignFrame.getVisibility() == View.VISIBLE) {
                        mListSelectMenu.setVisibility(View.GONE);
                    }

                    //未检索到村，隐藏选择菜单
                    if(!mIsSearchVillage && NewHouseNotifySignActivity.this.mNoSignFrame.getVisibility() == View.VISIBLE){
                        mListSelectMenu.setVisibility(View.GONE);
                    }

                    //刷新列表
                    refreshNotifyPointList(REFRESHTYPE.ALL);

                    // The assignee list is fetched only in village mode, because only that mode
                    // allows assignment.
                    if(mIsSearchVillage) {
                        //获取人员信息
                        GetInterfaceData(mGetUserListOperate,
                                String.format(ConstantDefine.GETSIGNNOTIFYUSERLIST_FUNC_URL,
                                        CommonFunction.EncryptLoginID(), mSelectRegionID));
                    }

                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Thread.sleep(2000);
                                if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                                    NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    })).start();
                } catch (Exception ex) {
                    // Any parse failure, including an empty task array, ends with the overlay
                    // closed.
                    ex.printStackTrace();
                    NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                }
            }
            else if(NewHouseNotifySignActivity.this.mNoSignGetDetailOperate == msg.what){
                // The flag is cleared before parsing so that a failed or malformed reply still
                // lets scrolling request the page again.
                mNoSignLoading = false;
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(NewHouseNotifySignActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        NoSignListInfo noSignListInfo;
                        ArrayList<NoSignListInfo> alarmBuffer = new ArrayList<NoSignListInfo>();

                        JSONArray detailJSONArry = new JSONArray(jsonObject.getString("DangerPointRows"));
                        JSONObject pointObject = null;

                        // Walks the current page of the unassigned array. For each index, the
                        // first detail row with the same GNo becomes a list row. An index without
                        // a matching detail row produces none, so a page can show fewer than 30
                        // rows. Select is copied from the JSON entry, which keeps selections made
                        // on unloaded pages.
                        for (int i = (mNoSignCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mNoSignCurrentPageIndex && i< mNoSignJSONArry.length();i++) {
                            String gNo = mNoSignJSONArry.getJSONObject(i).getString("GNo");
                            for (int j = 0; j < detailJSONArry.length(); j++) {
                                pointObject = detailJSONArry.getJSONObject(j);
                                if (gNo.equals(pointObject.getString("GNo"))) {
                                    noSignListInfo = new NoSignListInfo();
                                    noSignListInfo.id = mNoSignJSONArry.getJSONObject(i).getString("ID");
                                    noSignListInfo.geono = gNo;
                                    noSignListInfo.name = pointObject.getString("Name");
                                    // The address is the county, town, village and group fields
                                    // joined with no separator.
                                    noSignListInfo.address = noSignListInfo.address =
                                            pointObject.getString("BelongCounty") +
                                                    pointObject.getString("BelongTown") +
                                                    pointObject.getString("BelongVillage") +
                                                    pointObject.getString("GroupName");
                                    noSignListInfo.distince = mNoSignJSONArry.getJSONObject(i).getDouble("Distance");
                                    noSignListInfo.alarmgrade = mNoSignJSONArry.getJSONObject(i).getInt("Grade");
                                    noSignListInfo.lo = mNoSignJSONArry.getJSONObject(i).getDouble("Lo");
                                    noSignListInfo.la = mNoSignJSONArry.getJSONObject(i).getDouble("La");
                                    noSignListInfo.endtime = mETime;
                                    noSignListInfo.itemselect = mNoSignJSONArry.getJSONObject(i).getBoolean("Select");

                                    alarmBuffer.add(noSignListInfo);

                                    break;
                                }
                            }
                        }

                        // A null adapter means a first load or a rebuild after a single cancel. In
                        // that case a new adapter is attached; otherwise the page is appended to
                        // the existing rows.
                        if(mNoSignAdapter == null) {
                            mNoSignAdapter = new NoSignListInfoAdapter(alarmBuffer);
                            NewHouseNotifySignActivity.this.mNoSignListView.setAdapter(mNoSignAdapter);
                        }
                        else{
                            mNoSignAdapter.addNewData(alarmBuffer);
                        }

                        //更新状态、按钮
                        if (mPerPageCount * mNoSignCurrentPageIndex >= mNoSignJSONArry.length()) {
                            mNoSignFootProgressBar.setVisibility(View.GONE);
                            mNoSignFootTextView.setText("没有更多的数据");
                        } else {
                            mNoSignFootProgressBar.setVisibility(View.VISIBLE);
                            mNoSignFootTextView.setText("正在加载数据");
                        }

                        // Without any rows, the arrow, the assign button and the auto-assign
                        // button are all hidden, since nothing can be selected.
                        if(mNoSignAdapter.getCount() > 0) {
                            mNoSignArrow.setVisibility(View.VISIBLE);
                        }
                        else{
                            mNoSignArrow.setVisibility(View.INVISIBLE);
                            mNoSignOperate.setVisibility(View.INVISIBLE);
                            mAutoSign.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                catch (Exception ex){
                    Log.e("Tag", String.valueOf(ex.getMessage()), ex);
                }
            }
            else if(NewHouseNotifySignActivity.this.mAlreadySignGetDetailOperate == msg.what){
                // Assigned list detail reply; it follows the unassigned branch but also carries
                // the duty person's name and mobile for the contact line.
                mAlreadySignLoading = false;
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(NewHouseNotifySignActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        AlreadySignListInfo alreadySignListInfo;
                        ArrayList<AlreadySignListInfo> alarmBuffer = new ArrayList<AlreadySignListInfo>();

                        JSONArray detailJSONArry = new JSONArray(jsonObject.getString("DangerPointRows"));
                        JSONObject pointObject = null;

                        // The page window is shifted down by the number of single-cancel removals.
                        // For example, page 2 after one removal reads indices 29 to 58, so the
                        // entry that slid into index 29 is not skipped.
                        for (int i = (mAlreadySignCurrentPageIndex - 1) * mPerPageCount - mAlreadySignDeletedCount; i < mPerPageCount * mAlreadySignCurrentPageIndex - mAlreadySignDeletedCount && i< mAlreadySignJSONArry.length();i++) {
                            String gNo = mAlreadySignJSONArry.getJSONObject(i).getString("GNo");
                            for (int j = 0; j < detailJSONArry.length(); j++) {
                                pointObject = detailJSONArry.getJSONObject(j);
                                if (gNo.equals(pointObject.getString("GNo"))) {
                                    alreadySignListInfo = new AlreadySignListInfo();
                                    alreadySignListInfo.id = mAlreadySignJSONArry.getJSONObject(i).getString("ID");
                                    alreadySignListInfo.geono = gNo;
                                    alreadySignListInfo.name = pointObject.getString("Name");
                                    alreadySignListInfo.address = alreadySignListInfo.address =
                                            pointObject.getString("BelongCounty") +
                                                    pointObject.getString("BelongTown") +
                                                    pointObject.getString("BelongVillage") +
                                                    pointObject.getString("GroupName");
                                    alreadySignListInfo.distince = mAlreadySignJSONArry.getJSONObject(i).getDouble("Distance");
                                    alreadySignListInfo.alarmgrade = mAlreadySignJSONArry.getJSONObject(i).getInt("Grade");
                                    alreadySignListInfo.signuser = mAlreadySignJSONArry.getJSONObject(i).getString("DutyRealName");
                                    alreadySignListInfo.signusermobile = mAlreadySignJSONArry.getJSONObject(i).getString("DutyMobile");
                                    alreadySignListInfo.lo = mAlreadySignJSONArry.getJSONObject(i).getDouble("Lo");
                                    alreadySignListInfo.la = mAlreadySignJSONArry.getJSONObject(i).getDouble("La");
                                    alreadySignListInfo.endtime = mETime;
                                    alreadySignListInfo.itemselect = mAlreadySignJSONArry.getJSONObject(i).getBoolean("Select");

                                    alarmBuffer.add(alreadySignListInfo);

                                    break;
                                }
                            }
                        }

                        if(mAlreadySignAdapter == null) {
                            mAlreadySignAdapter = new AlreadySignListInfoAdapter(alarmBuffer);
                            NewHouseNotifySignActivity.this.mAlreadySignListView.setAdapter(mAlreadySignAdapter);
                        }
                        else{
                            mAlreadySignAdapter.addNewData(alarmBuffer);
                        }

                        //更新状态
                        if (mPerPageCount * mAlreadySignCurrentPageIndex - mAlreadySignDeletedCount >= mAlreadySignJSONArry.length()) {
                            mAlreadySignFootProgressBar.setVisibility(View.GONE);
                            mAlreadySignFootTextView.setText("没有更多的数据");
                        } else {
                            mAlreadySignFootProgressBar.setVisibility(View.VISIBLE);
                            mAlreadySignFootTextView.setText("正在加载数据");
                        }
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            else if(NewHouseNotifySignActivity.this.mGetUserListOperate == msg.what) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());

                    // The raw user array is kept so the assignee search can filter it again
                    // without another request; the displayed list starts unfiltered and
                    // unselected.
                    mSignUserJSONArray = new JSONArray(jsonObject.getString("SignUserInfoRows"));
                    JSONObject signUser = null;
                    SignUserListInfo info = null;
                    ArrayList<SignUserListInfo> currentUserBuffer = new ArrayList<SignUserListInfo>();

                    for(int iIndex=0;iIndex<mSignUserJSONArray.length();iIndex++){
                        signUser = mSignUserJSONArray.getJSONObject(iIndex);
                        info = new SignUserListInfo();
                        info.count = 0;
                        info.select = false;
                        info.uid = signUser.getString("User");
                        info.name = signUser.getString("UName");
                        info.unit = signUser.getString("Unit");
                        info.region = signUser.getString("RName");
                        info.mobile = signUser.getString("Mobile");

                        currentUserBuffer.add(info);
                    }

                    //展示新的人员列表
                    NewHouseNotifySignActivity.this.mSignUserAdapter = new SignUserListInfoAdapter(currentUserBuffer);
                    mSignUserListView.setAdapter(NewHouseNotifySignActivity.this.mSignUserAdapter);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            else if(NewHouseNotifySignActivity.this.mSignDangerPointOperate == msg.what) {
                // A reply text of "1" means success. The arrow and buttons are reset, and the list
                // request is repeated with the same region and key. The overlay stays up under new
                // text until the list branch's delayed close.
                if (msg.obj.toString().equals("1")) {
                    mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                    mNoSignOperate.setVisibility(View.INVISIBLE);
                    mAutoSign.setVisibility(View.INVISIBLE);

                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");

                    mNoSignCurrentPageIndex = 1;
                    mAlreadySignCurrentPageIndex = 1;
                    GetInterfaceData(mGetListOperate,
                            String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL,
                                    CommonFunction.EncryptLoginID(), mSelectRegionID, mSearchKeyText, "false", "true"));
                    Toast.makeText(NewHouseNotifySignActivity.this, "分派入户通知成功", Toast.LENGTH_LONG).show();

                    // On success the assignee panel closes and the spinners unlock. On failure
                    // both are left as they were, so the user can pick again.
                    mTown.setEnabled(true);
                    mVillage.setEnabled(true);
                    mSignUserFrame.setVisibility(View.INVISIBLE);
                } else {
                    // Failure leaves the lists untouched, closes the overlay and shows the
                    // returned code.
                    if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                        NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(NewHouseNotifySignActivity.this, "分派入户通知失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
            else if(NewHouseNotifySignActivity.this.mAutoSignDataOperate == msg.what) {
                // Auto-assignment success reloads both lists with the current region and key;
                // failure closes the overlay and shows the returned code.
                if (msg.obj.toString().equals("1")) {
                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");

                    mNoSignCurrentPageIndex = 1;
                    mAlreadySignCurrentPageIndex = 1;
                    GetInterfaceData(mGetListOperate,
                            String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL,
                                    CommonFunction.EncryptLoginID(), mSelectRegionID, mSearchKeyText, "false", "true"));
                    Toast.makeText(NewHouseNotifySignActivity.this, "成功关联分派", Toast.LENGTH_LONG).show();
                } else {
                    if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                        NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(NewHouseNotifySignActivity.this, "关联分派失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
            else if(NewHouseNotifySignActivity.this.mCancelSignPointOperate == msg.what) {
                // Bulk cancel success reloads both lists, so cancelled points reappear on the
                // unassigned tab from the server's data.
                if (msg.obj.toString().equals("1")) {
                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");

                    mNoSignCurrentPageIndex = 1;
                    mAlreadySignCurrentPageIndex = 1;
                    GetInterfaceData(mGetListOperate,
                            String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL,
                                    CommonFunction.EncryptLoginID(), mSelectRegionID, mSearchKeyText, "false", "true"));
                    Toast.makeText(NewHouseNotifySignActivity.this, "撤销分派成功", Toast.LENGTH_LONG).show();
                } else {
                    if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                        NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(NewHouseNotifySignActivity.this, "撤销分派失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
            else if(NewHouseNotifySignActivity.this.mCancelSignSinglePointOperate == msg.what) {
                // A single cancel is applied locally instead of reloading. The row leaves the
                // assigned adapter, the JSON entry moves to the unassigned array, and that list is
                // rebuilt from page 1. mSelectPIDColl must still hold the single ID sent with the
                // request.
                if (msg.obj.toString().equals("1")) {
                    try {
                        //前台移除
                        NewHouseNotifySignActivity.this.mAlreadySignAdapter.removeItem(mSelectPIDColl);
                        //更新数量统计
                        updateAlreadySignCount();
                        //移动到后台
                        JSONObject pointObject = null;
                        // Removing the JSON entry shifts later entries down by one, so
                        // mAlreadySignDeletedCount goes up by 1. The assigned paging arithmetic
                        // subtracts it to keep page boundaries on entries not yet shown.
                        for(int iIndex=0;iIndex<NewHouseNotifySignActivity.this.mAlreadySignJSONArry.length();iIndex++) {
                            if (NewHouseNotifySignActivity.this.mAlreadySignJSONArry.getJSONObject(iIndex)
                                    .getString("ID").equals(mSelectPIDColl)) {
                                pointObject = NewHouseNotifySignActivity.this.mAlreadySignJSONArry.getJSONObject(iIndex);
                                NewHouseNotifySignActivity.this.mAlreadySignJSONArry.remove(iIndex);
                                mAlreadySignDeletedCount = mAlreadySignDeletedCount + 1;
                                break;
                            }
                        }
                        if(pointObject != null) {
                            // The moved entry is re-sorted into the unassigned array by distance;
                            // its Distance value was set by the list reply.
                            pointObject.put("AlreadySign", "未指派");

                            //加入待指派列表
                            NewHouseNotifySignActivity.this.mNoSignJSONArry.put(pointObject);
                            //排序
                            NewHouseNotifySignActivity.this.mNoSignJSONArry = NewHouseNotifySignActivity.this.mAppFunction.JsonSort(
                                    NewHouseNotifySignActivity.this.mNoSignJSONArry, "Distance");
                            //重新展示待指派列表
                            mNoSignAdapter = null;
                            mNoSignCurrentPageIndex = 1;
                            refreshNotifyPointList(REFRESHTYPE.NOSIGN);
                            //标题更新
                            updateTitleCount();
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }

                    Toast.makeText(NewHouseNotifySignActivity.this, "撤销分派成功", Toast.LENGTH_LONG).show();
                } else {
                    if (NewHouseNotifySignActivity.this.mLoadDataProgress.isShow()) {
                        NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(NewHouseNotifySignActivity.this, "撤销分派失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Stores the chosen assignee and the point ID list in fields, shows the overlay, and posts the
     * assignment from a worker thread after a one-second wait. The reply is handled under
     * mSignDangerPointOperate. name and mobile are only stored.
     */
    private void SignNotifyUser(final String user, final String name, final String mobile, final String pidColl){
        mSignUserName = user;
        mSignRealName = name;
        mSignMobile = mobile;
        mSelectPIDColl = pidColl;

        mLoadDataProgress.setmDisplayText("正在指派入户通知任务，请稍候");
        mLoadDataProgress.showProgress();

        (new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1000);

                    PostInterfaceData(mSignDangerPointOperate,
                            ConstantDefine.SIGNHOUSENOTIFY_FUNC_URL,
                            String.format("id=%s&user=%s&pidcoll=%s",
                                    CommonFunction.EncryptLoginID(), mSignUserName, mSelectPIDColl));
                }
                catch (Exception ex) {
                    ex.printStackTrace();

                    NewHouseNotifySignActivity.this.mLoadDataProgress.closeProgress();
                }
            }
        }).start();
    }

    /**
     * Starts a GET on a new thread; the reply reaches mHandler with operateCode as msg.what.
     */
    protected void GetInterfaceData(int operateCode, String url){
        (new Thread(new GetRestfulServiceThread(this.mHandler, operateCode, url))).start();
    }

    /**
     * Starts a POST with a form-style parameter string on a new thread; the reply reaches mHandler
     * with operateCode as msg.what.
     */
    protected void PostInterfaceData(int operateCode, String url, String param){
        (new Thread(new PostRestfulServiceThread(this.mHandler, operateCode, url, param))).start();
    }

    /**
     * Both layouts start by showing the unassigned frame and hiding the assigned frame.
     * ALREADYPUBLISH then shows the tab bar, resets the operate buttons, updates the title counts
     * and selects the unassigned tab. NODATA hides the tab bar and every action button and puts a
     * fixed no-task title in place.
     */
    private void setLayoutStatus(LAYOUTTYPE layoutType){
        mAlreadySignFrame.setVisibility(View.GONE);
        mNoSignFrame.setVisibility(View.VISIBLE);

        if (layoutType == LAYOUTTYPE.ALREADYPUBLISH) {
            mNoSignArrow.setBackground(getDrawable(R.drawable.right));
            mSignLayout.setVisibility(View.VISIBLE);
            mNoSignLine.setVisibility(View.VISIBLE);
            mAlreadySignLine.setVisibility(View.VISIBLE);
            mNoSignOperate.setVisibility(View.INVISIBLE);
            mAutoSign.setVisibility(View.INVISIBLE);

            mStatusText = "已发布";
            updateTitleCount();
            signTabClick(NewHouseNotifySignActivity.SIGNTAB.NOSIGN);
        } else if (layoutType == LAYOUTTYPE.NODATA) {
            mNoSignArrow.setVisibility(View.INVISIBLE);
            mNoSignOperate.setVisibility(View.INVISIBLE);
            mAutoSign.setVisibility(View.INVISIBLE);

            mSignLayout.setVisibility(View.GONE);
            mTitle.setText("入户任务点分派 - 无入户通知任务");
        }
    }

    //更新标体内容
    private void updateTitleCount() {
        // The title shows the total of both buffers, and each tab shows its own buffer's size.
        // After a single cancel these counts already reflect the moved point.
        mTitle.setText("入户任务点分派(" + String.valueOf(mAlreadySignJSONArry.length() + mNoSignJSONArry.length()) + ")");
        mNoSignTitle.setText("未分派(" + String.valueOf(mNoSignJSONArry.length()) + ")");
        mAlreadySignTitle.setText("已分派(" + String.valueOf(mAlreadySignJSONArry.length()) + ")");
    }

    /**
     * Counts selected entries across the whole unassigned JSON array, not just the loaded rows.
     * Zero hides the assign and auto-assign buttons and points the arrow right; any selection
     * shows them, with auto-assign only when allowed, and the assign label carries the count, for
     * example 3 gives "(3)".
     */
    public void updateNoSignCount() {
        try {
            int iSelectCount = 0;
            for (int iIndex = 0; iIndex < NewHouseNotifySignActivity.this.mNoSignJSONArry.length(); iIndex++) {
                if (NewHouseNotifySignActivity.this.mNoSignJSONArry.getJSONObject(iIndex).getBoolean("Select")) {
                    iSelectCount++;
                }
            }

            //统计信息
            if (iSelectCount == 0) {
                mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                mNoSignOperate.setVisibility(View.INVISIBLE);
                mAutoSign.setVisibility(View.INVISIBLE);
            } else {
                mNoSignArrow.setBackground(getDrawable(R.drawable.left));
                mNoSignOperate.setVisibility(View.VISIBLE);
                if(mIsDisplayAutoSign) {
                    mAutoSign.setVisibility(View.VISIBLE);
                }
            }
            mNoSignOperate.setText("任务分派(" + String.valueOf(iSelectCount) + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same count rule for the assigned JSON array, driving the cancel-assignment button and its
     * label.
     */
    public void updateAlreadySignCount() {
        try {
            int iSelectCount = 0;
            for (int iIndex = 0; iIndex < NewHouseNotifySignActivity.this.mAlreadySignJSONArry.length(); iIndex++) {
                if (NewHouseNotifySignActivity.this.mAlreadySignJSONArry.getJSONObject(iIndex).getBoolean("Select")) {
                    iSelectCount++;
                }
            }

            //统计信息
            if (iSelectCount == 0) {
                mAlreadySignArrow.setBackground(getDrawable(R.drawable.right));
                mAlreadySignOperate.setVisibility(View.INVISIBLE);
            } else {
                mAlreadySignArrow.setBackground(getDrawable(R.drawable.left));
                mAlreadySignOperate.setVisibility(View.VISIBLE);
            }
            mAlreadySignOperate.setText("撤销分派(" + String.valueOf(iSelectCount) + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches the underline, frame and title colour between the two tabs and closes the selection
     * menu. The menu is then offered on the unassigned tab only with the assign right in village
     * mode, and on the assigned tab only with the cancel-assign right.
     */
    private void signTabClick(SIGNTAB signTab){
        mSelectOperate.setVisibility(View.GONE);

        if(signTab == SIGNTAB.NOSIGN){
            //点击待指派
            mNoSignLine.setVisibility(View.VISIBLE);
            mAlreadySignLine.setVisibility(View.INVISIBLE);
            mNoSignFrame.setVisibility(View.VISIBLE);
            mAlreadySignFrame.setVisibility(View.GONE);
            mNoSignTitle.setTextColor(Color.parseColor("#3F51B5"));
            mAlreadySignTitle.setTextColor(Color.parseColor("#1E000000"));
            if(UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务分派) && mIsSearchVillage) {
                mListSelectMenu.setVisibility(View.VISIBLE);
            }
            else{
                mListSelectMenu.setVisibility(View.GONE);
            }
        }
        else if(signTab == SIGNTAB.ALREADYSIGN){
            //点击已指派
            mNoSignLine.setVisibility(View.INVISIBLE);
            mAlreadySignLine.setVisibility(View.VISIBLE);
            mNoSignFrame.setVisibility(View.GONE);
            mAlreadySignFrame.setVisibility(View.VISIBLE);
            mNoSignTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadySignTitle.setTextColor(Color.parseColor("#3F51B5"));
            if(UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_撤销分派)) {
                mListSelectMenu.setVisibility(View.VISIBLE);
            }
            else{
                mListSelectMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the town spinner from the account's region ID. An ID ending in 000000 lists an
     * all-entry plus its sub-regions. An ID ending in 000 lists only itself. Any other ID lists
     * its parent, formed from the first nine characters plus 000: for example, "111222333444"
     * lists "111222333000".
     */
    private void initRegionList(){
        mTownRegionArray = new ArrayList<String>();

        //所属区域编码以000000结尾，列出全部下级区域
        if(ConstantDefine._userRegionID.endsWith("000000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            ArrayList<String> regionList = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for(int iIndex=0;iIndex<regionList.size();iIndex++){
                mTownRegionArray.add(regionList.get(iIndex).toString() + ";");
            }
        }
        //所属区域编码以000结尾，只列出所属区域
        else if(ConstantDefine._userRegionID.endsWith("000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" +
                    RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        }
        //其余情况列出所属区域的上级区域
        else{
            mTownRegionArray.add(ConstantDefine._userRegionID.substring(0,9)+ "000" + ";" +
                    RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0,9) + "000") + ";");
        }
        String[] regionListString = new String[mTownRegionArray.size()];
        for(int iIndex=0;iIndex<mTownRegionArray.size();iIndex++){
            regionListString[iIndex] = mTownRegionArray.get(iIndex).toString().split(";")[1];
        }
        ArrayAdapter adapter = new ArrayAdapter(NewHouseNotifySignActivity.this, android.R.layout.simple_spinner_item, regionListString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTown.setAdapter(adapter);

        //所属区域编码不以000结尾时，村列表只含所属区域
        if(!ConstantDefine._userRegionID.endsWith("000")){
            mVillageRegionArray = new ArrayList<String>();
            mVillageRegionArray.add(ConstantDefine._userRegionID + ";" +
                    RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
            regionListString = new String[mVillageRegionArray.size()];
            for(int iIndex=0;iIndex<mVillageRegionArray.size();iIndex++){
                regionListString[iIndex] = mVillageRegionArray.get(iIndex).toString().split(";")[1];
            }
            adapter = new ArrayAdapter(NewHouseNotifySignActivity.this, android.R.layout.simple_spinner_item, regionListString);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mVillage.setAdapter(adapter);
        }
    }

    /**
     * For each requested list, collects the GNo values of the current page into a ";"-terminated
     * string, for example "G1;G2;", and posts one detail request. The reply fills that page of
     * rows.
     */
    private void refreshNotifyPointList(REFRESHTYPE refreshAll){
        JSONObject pointObject = null;
        if(refreshAll == REFRESHTYPE.ALL || refreshAll == REFRESHTYPE.NOSIGN){
            try {
                String gNoColl = "";
                for(int iIndex= (mNoSignCurrentPageIndex-1) * mPerPageCount; iIndex<mPerPageCount * mNoSignCurrentPageIndex && iIndex<mNoSignJSONArry.length(); iIndex++){
                    pointObject = mNoSignJSONArry.getJSONObject(iIndex);
                    gNoColl = gNoColl + pointObject.getString("GNo") + ";";
                }

                //获取当前页点的详细信息
                PostInterfaceData(mNoSignGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL,
                        String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), gNoColl));
                // Setting the flag after starting the request is enough, because the reply is
                // handled by the main-looper handler, which cannot run before this main-thread
                // call returns.
                mNoSignLoading = true;
            }
            catch (Exception ex){
                ex.printStackTrace();
                mNoSignLoading = false;
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            }
        }

        if(refreshAll == REFRESHTYPE.ALL || refreshAll == REFRESHTYPE.ALREADYSIGN){
            try {
                String gNoColl = "";
                // The assigned list's page window is shifted by the deleted count, matching the
                // detail reply's loop so both walk the same entries.
                for(int iIndex= (mAlreadySignCurrentPageIndex-1) * mPerPageCount - mAlreadySignDeletedCount; iIndex<mPerPageCount * mAlreadySignCurrentPageIndex - mAlreadySignDeletedCount && iIndex<mAlreadySignJSONArry.length(); iIndex++){
                    pointObject = mAlreadySignJSONArry.getJSONObject(iIndex);
                    gNoColl = gNoColl + pointObject.getString("GNo") + ";";
                }

                //获取当前页点的详细信息
                PostInterfaceData(mAlreadySignGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL,
                        String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), gNoColl));
                mAlreadySignLoading = true;
            }
            catch (Exception ex){
                ex.printStackTrace();
                mAlreadySignLoading = false;
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            }
        }
    }

    LoadDataProgress mLoadDataProgress=null;
    private Intent mIntent = null;

    /**
     * Operate codes are sent as msg.what and compared in mHandler; each must be distinct so a
     * reply reaches only its own branch.
     */
    int mGetListOperate = 10;
    int mNoSignGetDetailOperate = 20;
    int mAlreadySignGetDetailOperate = 30;
    int mGetUserListOperate = 40;
    int mSignDangerPointOperate = 50;
    int mCancelSignPointOperate = 60;
    int mCancelSignSinglePointOperate = 70;
    int mAutoSignDataOperate = 80;

    TextView mTitle;
    RelativeLayout mAlreadySignFrame;
    RelativeLayout mNoSignFrame;
    ListView mAlreadySignListView;
    ListView mNoSignListView;

    Button mSearch;
    EditText mSearchKey;

    Spinner mTown;
    Spinner mVillage;
    RelativeLayout mSignLayout;
    TextView mAlreadySignTitle;
    TextView mNoSignTitle;
    ImageView mAlreadySignLine;
    ImageView mNoSignLine;
    Button mNoSignArrow;
    Button mNoSignOperate;
    Button mAlreadySignArrow;
    Button mAlreadySignOperate;
    Button mAutoSign;

    TextView mNoSignFootTextView;
    ProgressBar mNoSignFootProgressBar;
    TextView mAlreadySignFootTextView;
    ProgressBar mAlreadySignFootProgressBar;

    ImageView mListSelectMenu;
    RelativeLayout mSelectOperate;
    RelativeLayout mListAllSelect;
    RelativeLayout mNoAllSelect;
    RelativeLayout mDataAllSelect;

    RelativeLayout mSignUserFrame;
    ListView mSignUserListView;
    Button mSignCancel;
    Button mSignOK;

    int mNoSignTotalPageCount = 0;
    /**
     * Starts at 0 but is set to 1 before every list request; the page window and scroll checks
     * read it as a 1-based page number.
     */
    int mNoSignCurrentPageIndex = 0;

    int mAlreadySignTotalPageCount = 0;
    int mAlreadySignCurrentPageIndex = 0;
    // 已分派列表已加载页中已删除的条数
    int mAlreadySignDeletedCount = 0;

    /**
     * Page size shared by the request windows, the detail reply windows and the scroll checks for
     * both lists.
     */
    int mPerPageCount = 30;
    Boolean mIsLoading = true;
    /**
     * True while a detail request for that list is in flight; the scroll listener waits on it so
     * the same page is not requested twice.
     */
    boolean mNoSignLoading = false;
    boolean mAlreadySignLoading = false;

    /**
     * Filtered, distance-sorted point entries from the last list reply, each carrying its Select
     * state; the assigned array shrinks on single cancels and the unassigned array grows.
     */
    JSONArray mNoSignJSONArry;
    JSONArray mAlreadySignJSONArry;
    JSONArray mSignUserJSONArray;
    ArrayList<String> mSignUserBuffer;

    NoSignListInfoAdapter mNoSignAdapter;
    AlreadySignListInfoAdapter mAlreadySignAdapter;
    SignUserListInfoAdapter mSignUserAdapter;

    /**
     * Used here only for JsonSort on the Distance key.
     */
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();

    //是否展示自动分派按钮
    Boolean mIsDisplayAutoSign = false;

    //镇行政区列表
    ArrayList<String> mTownRegionArray;
    //村行政区列表
    ArrayList<String> mVillageRegionArray;
    //当前选择的行政区
    String mSelectRegionID = "";
    //当前选择的检索关键字
    String mSearchKeyText = "";

    //发布状态文本
    String mStatusText = "";
    //指派人员信息及选择点的ID集合
    String mSignUserName = "";
    String mSignRealName = "";
    String mSignMobile = "";
    String mSelectPIDColl = "";

    //是否检索到村，用于控制指派
    Boolean mIsSearchVillage = false;

    //当前选择展示的数据类型
    String mDataType = "";

    //分派截止时间
    String mETime = "";

    //下发通知任务ID集合
    String mNotifyTaskIDColl = "";
    /**
     * Row adapter for the unassigned list. It wraps the list passed at construction, and
     * addNewData, removeItem and removeAll change that same list.
     */
    private class NoSignListInfoAdapter extends BaseAdapter {
        private List<NoSignListInfo> mData;

        public NoSignListInfoAdapter(List<NoSignListInfo> data) {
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
            // Returning the position as the id is what lets the click handlers index the data with
            // the id they receive.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A new row view is inflated on every call and the recycled contentView is ignored, so
            // listeners and icons are rebuilt for each draw.
            final NoSignListInfo info = mData.get(position);
            contentView = View.inflate(NewHouseNotifySignActivity.this, R.layout.item_new_house_notify_sign, null);

            // Characters 6 and 7 of the geo number choose the type icon and name prefix; any code
            // other than 00 to 06 falls to the final branch. The geo number must be at least eight
            // characters long for substring to succeed.
            if (info.geono.substring(6, 8).equals("00")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("01")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if (info.geono.substring(6, 8).equals("03")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }

            //点击查看点信息
            ((ImageView) contentView.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mIntent is the guard against opening two detail screens; it is cleared when
                    // the launched screen returns. Code 51 opens the position screen for the final
                    // branch's type; any other code opens the disaster position screen.
                    if (NewHouseNotifySignActivity.this.mIntent == null) {
                        NewHouseNotifySignActivity.this.mSelectOperate.setVisibility(View.INVISIBLE);

                        try {
                            if (info.geono.substring(6, 8).equals("51")) {
                                //进入削坡建房位置界面
                                NewHouseNotifySignActivity.this.mIntent = new Intent(NewHouseNotifySignActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);

                                NewHouseNotifySignActivity.this.mIntent.putExtras(bundle);
                                NewHouseNotifySignActivity.this.startActivityForResult(NewHouseNotifySignActivity.this.mIntent, 100);
                            } else {
                                //进入地质灾害位置界面
                                NewHouseNotifySignActivity.this.mIntent = new Intent(NewHouseNotifySignActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);

                                NewHouseNotifySignActivity.this.mIntent.putExtras(bundle);
                                NewHouseNotifySignActivity.this.startActivityForResult(NewHouseNotifySignActivity.this.mIntent, 100);
                            }
                        } catch (Exception ex) {
                            NewHouseNotifySignActivity.this.mIntent = null;
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(NewHouseNotifySignActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView) contentView.findViewById(R.id.textview_endtime)).setText(
                    info.endtime.substring(0,4) + "年" + info.endtime.substring(5,7) + "月" +
                            info.endtime.substring(8,10) + "日" +
                            info.endtime.substring(11,16));
            ((TextView) contentView.findViewById(R.id.textview_address)).setText(info.address);
            // Below 1000 the distance is shown in whole metres, for example 856.7 shows as "856m".
            // Otherwise it is shown in kilometres with two decimals, for example 1234.5 shows as
            // "1.23km".
            if (info.distince < 1000) {
                ((TextView) contentView.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            } else {
                double dbDistance = info.distince / (double)1000;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView) contentView.findViewById(R.id.textview_distance)).setText(df.format(dbDistance) + "km");
            }

            //点击地图按钮
            ((ImageView) contentView.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewHouseNotifySignActivity.this.mSelectOperate.setVisibility(View.INVISIBLE);

                    //导航到点位置
                    double[] lalo = new double[]{info.la, info.lo};
                    NewHouseNotifySignActivity.this.mGuideToMap.StartGuide(NewHouseNotifySignActivity.this,
                            info.name, lalo[1], lalo[0]);
                }
            });

            ((ImageView) contentView.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.nosigpeople));

            //更新风险等级标记
            if (info.alarmgrade == 1) {
                ((ImageView) contentView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm1));
            } else if (info.alarmgrade == 2) {
                ((ImageView) contentView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm2));
            } else if (info.alarmgrade == 3) {
                ((ImageView) contentView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm3));
            } else if (info.alarmgrade == 4) {
                ((ImageView) contentView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm4));
            }

            //更新选择状态
            if(UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务分派) && mIsSearchVillage) {
                if (info.itemselect) {
                    ((ImageView) contentView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
                } else {
                    ((ImageView) contentView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
                }

                //设置点击选择的事件
                ((ImageView) contentView.findViewById(R.id.imageview_select)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewHouseNotifySignActivity.this.mSelectOperate.setVisibility(View.INVISIBLE);
                        // The JSON entry is updated with the string form "true" or "false", which
                        // getBoolean in the counters also accepts.
                        info.itemselect = !info.itemselect;

                        try{
                            for(int iIndex=0;iIndex<mNoSignJSONArry.length();iIndex++){
                                if(mNoSignJSONArry.getJSONObject(iIndex).getString("ID").equals(info.id)){
                                    if(info.itemselect) {
                                        mNoSignJSONArry.getJSONObject(iIndex).put("Select", "true");
                                    }
                                    else{
                                        mNoSignJSONArry.getJSONObject(iIndex).put("Select", "false");
                                    }
                                    break;
                                }
                            }

                            NewHouseNotifySignActivity.this.mNoSignAdapter.notifyDataSetChanged();

                            updateNoSignCount();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else{
                ((ImageView) contentView.findViewById(R.id.imageview_select)).setVisibility(View.GONE);
            }

            return contentView;
        }

        /**
         * Appends a page and redraws; used for every page after the first.
         */
        public void addNewData(List<NoSignListInfo> appendData){
            mData.addAll(appendData);

            notifyDataSetChanged();
        }

        /**
         * Removes only the first row with a matching ID and redraws.
         */
        public void removeItem(String pid){
            for(int iIndex=0;iIndex<mData.size();iIndex++){
                if(mData.get(iIndex).id.equals(pid)){
                    mData.remove(iIndex);
                    break;
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Removes from the end so the indices still to visit stay valid, then redraws once.
         */
        public void removeAll(){
            for(int iIndex=mData.size()-1;iIndex>=0;iIndex--){
                mData.remove(iIndex);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Row model for the unassigned list, filled by the detail reply. itemselect mirrors the JSON
     * entry's Select; singleselect is only ever cleared for this type.
     */
    public class NoSignListInfo{
        public String id = "";
        public String geono = "";
        public String name = "";
        public String address = "";
        public String endtime = "";
        public double distince = 0.0f;
        public int alarmgrade = 0;
        public double lo = 0.0f;
        public double la = 0.0f;
        public boolean itemselect = false;
        public boolean singleselect = false;
    }

    /**
     * Row adapter for the assigned list. It matches the unassigned adapter but adds the two-click
     * single cancel and the duty person's contact line.
     */
    private class AlreadySignListInfoAdapter extends BaseAdapter {
        private List<AlreadySignListInfo> mData;

        public AlreadySignListInfoAdapter(List<AlreadySignListInfo> data) {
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
        public View getView(int position, View contentView, ViewGroup parent) {
            final AlreadySignListInfo info = mData.get(position);
            contentView = View.inflate(NewHouseNotifySignActivity.this, R.layout.item_new_house_notify_sign, null);

            if (info.geono.substring(6, 8).equals("00")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("01")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if (info.geono.substring(6, 8).equals("03")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView) contentView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView) contentView.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }

            //点击查看点信息
            ((ImageView) contentView.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NewHouseNotifySignActivity.this.mIntent == null) {
                        NewHouseNotifySignActivity.this.mSelectOperate.setVisibility(View.INVISIBLE);

                        try {
                            if (info.geono.substring(6, 8).equals("51")) {
                                //进入削坡建房位置界面
                                NewHouseNotifySignActivity.this.mIntent = new Intent(NewHouseNotifySignActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);

                                NewHouseNotifySignActivity.this.mIntent.putExtras(bundle);
                                NewHouseNotifySignActivity.this.startActivityForResult(NewHouseNotifySignActivity.this.mIntent, 100);
                            } else {
                                //进入地质灾害位置界面
                                NewHouseNotifySignActivity.this.mIntent = new Intent(NewHouseNotifySignActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);

                                NewHouseNotifySignActivity.this.mIntent.putExtras(bundle);
                                NewHouseNotifySignActivity.this.startActivityForResult(NewHouseNotifySignActivity.this.mIntent, 100);
                            }
                        } catch (Exception ex) {
                            NewHouseNotifySignActivity.this.mIntent = null;
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(NewHouseNotifySignActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView) contentView.findViewById(R.id.textview_endtime)).setText(
                    info.endtime.substring(0,4) + "年" + info.endtime.substring(5,7) + "月" +
                            info.endtime.substring(8,10) + "日" +
                            info.endtime.substring(11,16));
            ((TextView) contentView.findViewById(R.id.textview_address)).setText(info.address);
            if (info.distince < 1000) {
                ((TextView) contentView.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            } else {
                double dbDistance = info.distince / (double)1000;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView) contentView.findViewById(R.id.textview_distance)).setText(df.format(dbDistance) + "km");
            }

            //点击地图按钮
            ((ImageView) contentView.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewHouseNotifySignActivity.this.mSelectOperate.setVisibility(View.INVISIBLE);

                    //导航到点位置
                    double[] lalo = new double[]{info.la, info.lo};
                    NewHouseNotifySignActivity.this.mGuideToMap.StartGuide(NewHouseNotifySignActivity.this,
                            info.name, lalo[1], lalo[0]);
                }
            });

            ((ImageView) contentView.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadysignpeople));

            //更新风险等级标记
            if (info.alarmgrade == 1) {
                ((ImageView) contentView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm1));
            } else if (info.alarmgrade == 2) {
                ((ImageView) contentView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm2));
            } else if (info.alarmgrade == 3) {
                ((ImageView) contentView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm3));
            } else if (info.alarmgrade == 4) {
                ((ImageView) contentView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm4));
            }

            //更新选择状态
            if(!UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_撤销分派)) {
                //没有权限，不展示都选择
                ((ImageView) contentView.findViewById(R.id.imageview_select)).setVisibility(View.GONE);
            }
            else {
                // Three icon states: selected for bulk cancel, marked for single cancel after a
                // first click, or plain.
                if (info.itemselect) {
                    ((ImageView) contentView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
                } else if (info.singleselect) {
                    ((ImageView) contentView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                }
                else {
                    ((ImageView) contentView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
                }

                //设置点击选择的事件
                ((ImageView) contentView.findViewById(R.id.imageview_select)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewHouseNotifySignActivity.this.mSelectOperate.setVisibility(View.INVISIBLE);

                        // The second click on a marked row posts a cancel for that one ID and
                        // records it in mSelectPIDColl, which the reply handler uses to find the
                        // row and JSON entry to move.
                        if(info.singleselect){
                            //第二次选择就调用接口

                            mSelectPIDColl = info.id;

                            //执行撤销分派
                            PostInterfaceData(
                                    mCancelSignSinglePointOperate,
                                    ConstantDefine.CANCELSIGNNOTIFYPOINT_FUNC_URL,
                                    "id=" + CommonFunction.EncryptLoginID() + "&pidcoll=" + info.id);
                        }
                        else {
                            // The first click drops any bulk selection of the row, both on the row
                            // and in its JSON entry, and shows the delete marker instead, so a
                            // single cancel and a bulk cancel are never both pending for it.
                            info.itemselect = false;
                            info.singleselect = true;

                            try{
                                for(int iIndex=0;iIndex<mAlreadySignJSONArry.length();iIndex++){
                                    if(mAlreadySignJSONArry.getJSONObject(iIndex).getString("ID").equals(info.id)){
                                        mAlreadySignJSONArry.getJSONObject(iIndex).put("Select", false);
                                        break;
                                    }
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }

                            NewHouseNotifySignActivity.this.mAlreadySignAdapter.notifyDataSetChanged();
                            updateAlreadySignCount();
                        }
                    }
                });
            }

            //更新指派人员信息
            ((RelativeLayout) contentView.findViewById(R.id.frame_signuserinfo)).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.textview_singuser)).setText(info.signuser + "    " + info.signusermobile);
            ((ImageView) contentView.findViewById(R.id.imageview_singusermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in; the call itself is
                    // left to the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + info.signusermobile);
                    intent.setData(data);
                    startActivity(intent);
                }
            });

            return contentView;
        }

        public void addNewData(List<AlreadySignListInfo> appendData){
            mData.addAll(appendData);

            notifyDataSetChanged();
        }

        public void removeItem(String pid){
            for(int iIndex=0;iIndex<mData.size();iIndex++){
                if(mData.get(iIndex).id.equals(pid)){
                    mData.remove(iIndex);
                    break;
                }
            }

            notifyDataSetChanged();
        }

        public void removeAll(){
            for(int iIndex=mData.size()-1;iIndex>=0;iIndex--){
                mData.remove(iIndex);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Row model for the assigned list. singleselect marks a row waiting for its second click to
     * cancel just that point.
     */
    public class AlreadySignListInfo{
        public String id = "";
        public String geono = "";
        public String name = "";
        public String address = "";
        public String endtime = "";
        public double distince = 0.0f;
        public int alarmgrade = 0;
        public double lo = 0.0f;
        public double la = 0.0f;
        public String signuser = "";
        public String signusermobile = "";
        public boolean itemselect = false;
        public boolean singleselect = false;
    }

    /**
     * Adapter for the assignee list; a new instance is created for each user list reply and each
     * assignee search.
     */
    private class SignUserListInfoAdapter extends BaseAdapter {
        private List<SignUserListInfo> mData;

        public SignUserListInfoAdapter(List<SignUserListInfo> data) {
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
        public View getView(int position, View contentView, ViewGroup parent) {
            // Shows the user's name, unit and mobile, with the select icon reflecting the single
            // choice made by the item click handler.
            final SignUserListInfo info = mData.get(position);
            contentView = View.inflate(NewHouseNotifySignActivity.this, R.layout.item_sign_user_list, null);

            ((TextView) contentView.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView) contentView.findViewById(R.id.textview_region)).setText(info.unit);

            if (info.select) {
                ((ImageView) contentView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            } else {
                ((ImageView) contentView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
            }

            ((TextView) contentView.findViewById(R.id.textview_mobile)).setText(info.mobile);

            return contentView;
        }

        public void addNewData(List<SignUserListInfo> appendData){
            mData.addAll(appendData);

            notifyDataSetChanged();
        }
    }

    /**
     * One assignee entry. uid is the value sent as the user parameter of the assignment request;
     * select is set by the single-choice item click handler.
     */
    public class SignUserListInfo{
        public String uid = "";
        public String name = "";
        public int count = 0;
        public boolean select = false;
        public String unit = "";
        public String region = "";
        public String mobile = "";
    }
}
