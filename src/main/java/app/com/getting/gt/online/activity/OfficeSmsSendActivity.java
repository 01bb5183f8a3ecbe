/*
 * Shows a list of office contacts fetched from a REST service, lets the user pick recipients, and
 * sends one SMS text to all of them through a POST call. onCreate wires the views, shows a
 * progress overlay and, one second later, starts the list fetch. Results from both the fetch and
 * the send come back on mHandler, which runs on the main thread and dispatches on msg.what against
 * the two operation codes. The adapter's mData list is shared state: row taps and the select-all
 * image flip each entry's select flag, and the send button reads those flags to build the
 * recipient string. Two panels alternate, the contact list and the compose form, and the arrow,
 * start-send and select-all controls are shown or hidden to match the current selection count.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeSmsSendActivity extends AppCompatActivity {

    /**
     * The handlers always toggle these two panels in opposite directions, switching between the
     * contact list and the compose form.
     */
    RelativeLayout mLayoutList;
    RelativeLayout mLayoutSend;

    /**
     * Operation codes handed to the service threads; mHandler compares msg.what with them to tell
     * a list result from a send result, so the two values must differ.
     */
    int mGetListOperate = 10;
    int mSendSMSOperate = 20;

    Button mSendArrow;
    Button mDisplaySend;
    Button mSendNow;
    Button mSendCancel;

    ImageView mImageSelect;

    EditText mSMSContent;
    TextView mTitle;

    ListView mListView = null;
    ListInfoAdapter mAdapter;

    /**
     * Progress overlay, shown before each request and closed by mHandler once a result arrives,
     * whether it is a success or a failure.
     */
    LoadDataProgress mLoadDataProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_office_sms_send);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mLayoutSend = (RelativeLayout) findViewById(R.id.frame_send);

        mSendArrow = (Button)findViewById(R.id.button_arrow);
        // Listeners set here read fields such as mDisplaySend that are assigned further down; that
        // works because clicks can only arrive after onCreate has finished.
        mSendArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the start-send button; the arrow's drawable records the state, right
                // while the button is hidden and left while it is shown.
                if (mDisplaySend.getVisibility() == View.VISIBLE){
                    mDisplaySend.setVisibility(View.INVISIBLE);
                    mSendArrow.setBackground(getDrawable(R.drawable.right));
                }
                else{
                    mDisplaySend.setVisibility(View.VISIBLE);
                    mSendArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });

        mDisplaySend = (Button)findViewById(R.id.button_beginsend);
        mDisplaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the compose panel with an empty message and hides the select-all image, so
                // the selection cannot change while composing.
                mSMSContent.setText("");
                mLayoutList.setVisibility(View.INVISIBLE);
                mLayoutSend.setVisibility(View.VISIBLE);
                mImageSelect.setVisibility(View.INVISIBLE);
            }
        });

        mImageSelect = (ImageView) findViewById(R.id.imageview_select);
        // The tag holds the image's mode: while it is "A", a click selects every contact and
        // switches the tag to "N"; while it is "N", a click clears every selection and switches it
        // back to "A".
        mImageSelect.setTag("A");
        mImageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean select = false;

                if (mImageSelect.getTag().toString().equals("A")){
                    mImageSelect.setBackground(getDrawable(R.drawable.noselect));
                    select =true;
                    mImageSelect.setTag("N");
                }
                else{
                    select =false;
                    mImageSelect.setBackground(getDrawable(R.drawable.selectall));
                    mImageSelect.setTag("A");
                }

                // Before the first list result arrives there is no adapter and nothing to select,
                // so only the image and the tag change.
                if (mAdapter == null) return;
                List<ListInfo> list = mAdapter.mData;
                for (int i=0; i<list.size(); i++){
                    list.get(i).select = select;
                }

                mAdapter.notifyDataSetChanged();

                // With everything selected the title shows total/total, e.g. 12/12; the arrow
                // appears only when the list is not empty.
                if(select){
                    mTitle.setText("办公联系人(" + String.valueOf(list.size()) + "/" + String.valueOf(list.size()) + ")");
                    if (list.size() > 0){
                        mSendArrow.setVisibility(View.VISIBLE);
                        // Drawables are compared through getConstantState because each getDrawable
                        // call returns a new object; equal constant states mean the arrow
                        // currently shows the right image.
                        if (mSendArrow.getBackground().getConstantState().equals(getDrawable(R.drawable.right).getConstantState())){
                            mDisplaySend.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else{
                    // Clearing everything gives e.g. 0/12 in the title and hides both send
                    // controls.
                    mTitle.setText("办公联系人(0/" + String.valueOf(list.size()) + ")");
                    mSendArrow.setVisibility(View.INVISIBLE);
                    mDisplaySend.setVisibility(View.INVISIBLE);
                }
            }
        });

        mListView = (ListView)findViewById(R.id.listview_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    List<ListInfo> list = mAdapter.mData;

                    // The row's check image is visible exactly when its entry is selected (see
                    // getView), so its visibility is read as the current state and then inverted.
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageview_select);
                    if (imageView.getVisibility() == View.VISIBLE){
                        list.get(i).select = false;
                    }
                    else{
                        list.get(i).select = true;
                    }

                    // notifyDataSetChanged re-runs getView, so the check image follows the new
                    // flag.
                    mAdapter.notifyDataSetChanged();

                    // One pass computes both whether every entry is selected and how many are;
                    // e.g. 3 of 5 selected gives select false and count 3, a title of 3/5, and the
                    // select-all image back in "A" mode.
                    Boolean select = true;
                    int count = 0;
                    for (int j=0; j<list.size(); j++){
                        if(!list.get(j).select) select = false;
                        else count ++;
                    }

                    // When the tap completes the selection, the select-all image switches to "N"
                    // mode so that its next click clears everything.
                    if (select){
                        mImageSelect.setBackground(getDrawable(R.drawable.noselect));
                        mImageSelect.setTag("N");
                    }
                    else{
                        mImageSelect.setBackground(getDrawable(R.drawable.selectall));
                        mImageSelect.setTag("A");
                    }

                    mTitle.setText("办公联系人(" + String.valueOf(count) + "/" + String.valueOf(list.size()) + ")");
                    // Same rule as for select-all: the arrow shows once at least one contact is
                    // selected, and the start-send button shows as well while the arrow has its
                    // right image.
                    if (count > 0){
                        mSendArrow.setVisibility(View.VISIBLE);
                        if (mSendArrow.getBackground().getConstantState().equals(getDrawable(R.drawable.right).getConstantState())){
                            mDisplaySend.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        mSendArrow.setVisibility(View.INVISIBLE);
                        mDisplaySend.setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception ex){
                    // Any exception raised while handling the tap ends up here and is only
                    // printed.
                    ex.printStackTrace();
                }
            }
        });

        mSendNow = (Button)findViewById(R.id.button_send);
        mSendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only message is rejected with a toast before any recipient
                // is gathered.
                final String SendSMSContent = mSMSContent.getText().toString().trim();
                if (SendSMSContent.length() < 1)
                {
                    Toast.makeText(OfficeSmsSendActivity.this, "请输入短信内容", Toast.LENGTH_LONG).show();
                    mSMSContent.setFocusable(true);
                    return;
                }

                // Builds a semicolon-separated list of the selected mobiles; for mobiles a and b,
                // select becomes "a;b;" and SendTo drops the trailing semicolon to give "a;b".
                String select = "";
                int selectnum = 0;

                List<ListInfo> list = mAdapter.mData;
                for (int i=0; i<list.size(); i++){
                    ListInfo listInfo = list.get(i);
                    if (listInfo.select){
                        select = select + listInfo.mobile +";";
                        selectnum ++;
                    }
                }

                final String SendTo = select.substring(0, select.length()-1);

                // The dialog title states how many contacts will receive the message; nothing is
                // sent unless the positive button is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(OfficeSmsSendActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("办公短信发送【"+String.valueOf(selectnum)+"人】");
                builder.setMessage("确定要发送本批短信吗？");
                builder.setPositiveButton("发送",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        mLoadDataProgress.setmDisplayText("正在发送短信，请稍候");
                        mLoadDataProgress.showProgress();

                        // The work leaves the UI thread: this thread waits two seconds, then
                        // PostInterfaceData starts yet another thread for the request, whose
                        // outcome mHandler handles under mSendSMSOperate.
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();

                                try{
                                    sleep(2000);
                                    // The body is a form-style string carrying the encrypted login
                                    // id as id, the semicolon-joined recipients as codecoll and
                                    // the message text as msg.
                                    PostInterfaceData(mSendSMSOperate, ConstantDefine.SENDOFFICEPEOPLESMS_FUNC_URL, String.format("id=%s&codecoll=%s&msg=%s", CommonFunction.EncryptLoginID(), SendTo, SendSMSContent));
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();;
                                }
                            }
                        }.start();

                    }
                });
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();

            }
        });

        mSendCancel = (Button)findViewById(R.id.button_cancel);
        mSendCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling returns to the list and resets the send controls: start-send hidden,
                // arrow back to its right image, and the select-all image shown again. The typed
                // text stays in the field until the compose panel is reopened, which clears it.
                mLayoutSend.setVisibility(View.INVISIBLE);
                mLayoutList.setVisibility(View.VISIBLE);
                mDisplaySend.setVisibility(View.INVISIBLE);
                mSendArrow.setBackground(getDrawable(R.drawable.right));
                mImageSelect.setVisibility(View.VISIBLE);
            }
        });

        mSMSContent = (EditText)findViewById(R.id.edittext_smscontent);

        mTitle = (TextView) findViewById(R.id.textview_title);

        Button btnClose = (Button) findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseActivity();
            }
        });

        // The overlay is shown here and closed by mHandler when the list result arrives.
        mLoadDataProgress = new  LoadDataProgress(OfficeSmsSendActivity.this, this);
        mLoadDataProgress.showProgress();

        //加载联系人数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The URL constant is a format template filled with the encrypted login id; the
                // request runs one second after onCreate, on a worker thread started by
                // GetInterfaceData.
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETOFFICEPEOPLELIST_FUNC_URL, CommonFunction.EncryptLoginID()));
            }
        },1000);
    }

    /**
     * Back is routed through CloseActivity and reported as handled, so the system does not finish
     * the activity directly.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CloseActivity();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation only while the compose panel is open and holds non-blank text; in
     * every other case the activity finishes at once.
     */
    private void CloseActivity(){
        if (mLayoutSend.getVisibility() == View.VISIBLE && mSMSContent.getText().toString().trim().length() > 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(OfficeSmsSendActivity.this);
            builder.setIcon(R.drawable.systempic);
            builder.setTitle("确定放弃本次办公短信发送操作吗？");
            builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.show();
        }
        else{
            finish();
        }
    }

    /**
     * Bound to the main looper, so results posted from worker threads can update views. A negative
     * arg1 marks a failure: obj is then shown as toast text and the overlay is closed; otherwise
     * obj carries the payload for the operation named by msg.what.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 < 0) {
                Toast.makeText(OfficeSmsSendActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                mLoadDataProgress.closeProgress();
                return;
            }

            if (mGetListOperate == msg.what){
                try{
                    if(msg.arg1>=0)
                    {
                        // The payload is a JSON object whose OfficePeopleRows value is taken as
                        // text and parsed as a JSON array; each element supplies SName and Mobile.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("OfficePeopleRows"));

                        List<ListInfo> listData = new ArrayList<>();

                        for(int i=0; i<jsonArray.length(); i++){

                            JSONObject item = jsonArray.getJSONObject(i);

                            ListInfo info = new ListInfo();
                            info.name = item.getString("SName");
                            info.mobile = item.getString("Mobile");
                            listData.add(info);
                        }

                        // The first result creates the adapter over the new list; a later result
                        // is appended to the existing rows.
                        if (mAdapter == null){
                            mAdapter = new ListInfoAdapter(listData);
                            mListView.setAdapter(mAdapter);
                        }
                        else{
                            mAdapter.addNewData(listData);
                        }

                        // The title count restarts at zero over the number of rows just parsed,
                        // since new entries start unselected.
                        mTitle.setText("办公联系人(0/" + String.valueOf(listData.size()) + ")");
                    }
                    else{
                        Toast.makeText(OfficeSmsSendActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

                // The overlay is closed even when parsing failed, because the catch above only
                // prints the exception.
                mLoadDataProgress.closeProgress();
            }
            else if(mSendSMSOperate == msg.what){
                try{
                    if(msg.arg1>=0)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OfficeSmsSendActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        // For a send result, obj holds the number of messages sent, and that
                        // number is shown in the dialog title.
                        builder.setTitle("成功发送短信【"+msg.obj.toString()+"】条");
                        builder.setPositiveButton("确定",null);
                        builder.show();

                        // On success the screen returns to the list panel with the same resets as
                        // the cancel button; the selections in the list are kept.
                        mDisplaySend.setVisibility(View.INVISIBLE);
                        mSendArrow.setBackground(getDrawable(R.drawable.right));
                        mLayoutList.setVisibility(View.VISIBLE);
                        mLayoutSend.setVisibility(View.INVISIBLE);
                        mImageSelect.setVisibility(View.VISIBLE);
                    }
                    else{
                        Toast.makeText(OfficeSmsSendActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

                mLoadDataProgress.closeProgress();
            }
        }
    };

    /**
     * Each call starts a new thread; the runnable gets mHandler and the operation code, which
     * mHandler expects back as msg.what.
     */
    protected void GetInterfaceData(int operate, String postURL){
        new Thread(new GetRestfulServiceThread(mHandler, operate, postURL)).start();
    }

    /**
     * Here jsonContent is the form-style body built by the send button, not JSON.
     */
    protected void PostInterfaceData(int operate, String postURL,String jsonContent){
        new Thread(new PostRestfulServiceThread(mHandler, operate, postURL,jsonContent)).start();
    }

    /**
     * One contact row. select is a boxed Boolean, and the constructor sets it to false so that
     * unboxing in checks such as if (info.select) does not meet null for a fresh entry.
     */
    public class ListInfo {
        public String name;
        public String mobile;
        public Boolean select;

        public ListInfo() {
            name = "";
            mobile = "";
            select = false;
        }
    }

    /**
     * mData is the same list instance the activity reads and writes through mAdapter.mData, so
     * changes to select flags show up after notifyDataSetChanged.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> data) {
            mData = data;
        }

        /**
         * Appends to the held list in place, so the list given to the constructor grows too.
         */
        public void addNewData(List<ListInfo> data) {
            mData.addAll(data);
            this.notifyDataSetChanged();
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
            // The position doubles as the id; rows have no other key.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ListInfo info = mData.get(position);

            // A fresh row is inflated on every call and the recycled view is not reused, so each
            // row's state comes only from its entry.
            view = View.inflate(OfficeSmsSendActivity.this, R.layout.item_officesmssend, null);

            TextView tv = (TextView) view.findViewById(R.id.textview_name);
            tv.setText(info.name);

            tv = (TextView) view.findViewById(R.id.textview_mobile);
            tv.setText(info.mobile);

            ImageView imageView = (ImageView) view.findViewById(R.id.imageview_mobile);
            // The phone icon opens the dialer with the contact's number filled in through a tel:
            // URI; ACTION_DIAL does not place the call itself.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + info.mobile);
                    intent.setData(data);
                    startActivity(intent);
                }
            });

            // The visibility of this check image mirrors select, and onItemClick reads it back to
            // decide which way to toggle.
            if (info.select){
                imageView = (ImageView) view.findViewById(R.id.imageview_select);
                imageView.setVisibility(View.VISIBLE);
            }
            else{
                imageView = (ImageView) view.findViewById(R.id.imageview_select);
                imageView.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }
}
