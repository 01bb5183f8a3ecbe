/*
 * Shows the progress of house notification tasks as two paged lists of points: those not yet
 * notified and those already notified. onCreate wires the views and sends the list request. Every
 * network result comes back through mHandler, keyed by an operate code. The list result splits the
 * points into two JSON arrays, orders each by distance and calls refreshNotifyPointList, which
 * posts a detail request for one page of each list. Scrolling to a list's footer moves that list
 * to its next page. The JSON arrays hold paging and Select state for every point, while the
 * adapters hold only loaded pages; the Select flags feed the batch SMS request. mIntent blocks a
 * second child screen until onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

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

public class NewHouseNotifyProgressActivity extends AppCompatActivity {

    /**
     * Names the two tabs; signTabClick switches the frames, underline images and title colors
     * according to the value it receives.
     */
    public enum SIGNTAB { NONOTIFY, ALREADYNOTIFY }

    /**
     * Picks which list or lists refreshNotifyPointList requests details for: ALL after a fresh
     * list result, and NONOTIFY or ALREADYNOTIFY from that list's own scroll listener.
     */
    public enum REFRESHTYPE { ALL, ALREADYNOTIFY, NONOTIFY }

    /**
     * Adapter for the not-yet-notified list. It keeps the very list passed to it, so addNewData,
     * removeItem and removeAll change that list in place. Its items are NoNotifyListInfo objects
     * the handler builds from detail responses.
     */
    private class NoNotifyListInfoAdapter extends BaseAdapter
    {
        private List<NoNotifyListInfo> mData;

        public NoNotifyListInfoAdapter(List<NoNotifyListInfo> data) {
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int i) {
            return mData.get(i);
        }

        public long getItemId(int i) {
            // The position is the id, which lets the item click handlers use the id they receive
            // as an index back into mData.
            return i;
        }

        /**
         * Inflates a new row on every call instead of reusing the recycled view, so each row
         * always reflects the item's current state, for example itemselect after a select-all
         * followed by notifyDataSetChanged.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The end time is cut at fixed positions of endtime: year from characters 0 to 3,
            // month 5 to 6, day 8 to 9, hour and minute 11 to 15, with unit characters between. An
            // endtime shorter than 16 characters throws StringIndexOutOfBoundsException.
            final NoNotifyListInfo info = mData.get(i);
            view = View.inflate(NewHouseNotifyProgressActivity.this, R.layout.item_new_house_notify_sign, null);
            // The point type is the two characters at indexes 6 and 7 of geono, so a geono shorter
            // than 8 characters throws here. Codes 00 to 06 each get their own icon and label
            // prefix. Every other code, including 51, falls to the final branch with the cutslope
            // icon.
            if (info.geono.substring(6, 8).equals("00")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView)view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("01")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView)view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView)view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if (info.geono.substring(6, 8).equals("03")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView)view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView)view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }
            ((ImageView)view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mIntent doubles as a busy guard: it is set when a child screen is started
                    // from this activity and cleared in onActivityResult, so a second tap before
                    // returning only shows a short toast and does nothing else.
                    if (mIntent != null) {
                        Toast.makeText(NewHouseNotifyProgressActivity.this, "\u670d\u52a1\u5668\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Hides the selection menu so it is not left open when the user returns from
                    // the child screen.
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    try
                    {
                        // Code 51 opens the cutslope position screen and every other code the
                        // disaster position screen. Both receive the geono under the key "geono"
                        // and use request code 100, so onActivityResult runs and resets mIntent.
                        if (info.geono.substring(6, 8).equals("51"))
                        {
                            mIntent = new Intent(NewHouseNotifyProgressActivity.this, app.com.getting.gt.online.activity.CutslopePositionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("geono", info.geono);
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 100);
                        } else
                        {
                            mIntent = new Intent(NewHouseNotifyProgressActivity.this, app.com.getting.gt.online.activity.DisasterPositionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("geono", info.geono);
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 100);
                        }
                    } catch (Exception ex) {
                        // Clearing the guard on failure keeps later taps from being blocked by an
                        // intent that never started.
                        mIntent = null;
                        ex.printStackTrace();
                    }
                }
            });
            ((TextView)view.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0, 4) + "\u5e74" + info.endtime.substring(5, 7) + "\u6708" + info.endtime.substring(8, 10) + "\u65e5" + info.endtime.substring(11, 16));
            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);
            // Under 1000 the value is shown as whole meters, truncated, so 999.7 gives "999m".
            // From 1000 it is divided by 1000 and printed with two decimals, so 2500 gives
            // "2.50km".
            if (info.distince < 1000D) {
                ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            } else {
                double distance = info.distince / 1000D;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView)view.findViewById(R.id.textview_distance)).setText(df.format(distance) + "km");
            }
            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    // la is stored in g[0] and lo in g[1], and StartGuide receives them as lo
                    // first, then la.
                    double g[] = new double[2];
                    g[0] = info.la;
                    g[1] = info.lo;
                    mGuideToMap.StartGuide(NewHouseNotifyProgressActivity.this, info.name, g[1], g[0]);
                }
            });
            ((ImageView)view.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadysignpeople));
            // Grades 1 to 4 each pick a circle icon. Any other grade, including the default 0,
            // keeps whatever image the row layout defines.
            if (info.alarmgrade == 1) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm1));
            } else if (info.alarmgrade == 2) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm2));
            } else if (info.alarmgrade == 3) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm3));
            } else if (info.alarmgrade == 4) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm4));
            }
            // Without the SMS right the select image is hidden. The drawable below is still set on
            // it, but it stays invisible.
            if (!UserRight.HaveRight(UserRight.RightName.入户通知_入户进展_短信催促)) {
                ((ImageView)view.findViewById(R.id.imageview_select)).setVisibility(View.GONE);
            }
            // itemselect picks the checked or unchecked image. It is toggled by row taps and set
            // in bulk by the three selection menu actions.
            if (info.itemselect) {
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            } else {
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
            }
            ((RelativeLayout)view.findViewById(R.id.frame_signuserinfo)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_singuser)).setText(info.signuser + "    " + info.signusermobile);
            ((ImageView)view.findViewById(R.id.imageview_singusermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only opens the dialer with the duty mobile filled in; no call is
                    // placed until the user confirms it there.
                    Intent phoneIntent = new Intent("android.intent.action.DIAL");
                    phoneIntent.setData(Uri.parse("tel:" + info.signusermobile));
                    startActivity(phoneIntent);
                }
            });
            return view;
        }

        /**
         * Appends one page of items. The handler calls this for every page after the first,
         * because the first detail response creates the adapter instead.
         */
        public void addNewData(List<NoNotifyListInfo> newData) {
            mData.addAll(newData);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first item with a matching id. If none matches, the list is unchanged
         * but observers are still notified.
         */
        public void removeItem(String itemid) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).id.equals(itemid)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void removeAll() {
            // Removing from the end keeps the remaining indexes from shifting. The handler empties
            // both adapters this way on a new list result, so each ListView keeps the same adapter
            // instance.
            for (int i = mData.size() - 1; i >= 0; i--) {
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the already-notified list. It builds rows the same way as the not-notified
     * adapter, but shows a different status icon, puts an arrow in the select slot, and has no
     * selection state. Tapping a row opens the notify info screen.
     */
    private class AlreadyNotifyListInfoAdapter extends BaseAdapter
    {
        /**
         * The list passed to the constructor, changed in place by addNewData, removeItem and
         * removeAll.
         */
        private List<AlreadyNotifyListInfo> mData;

        public AlreadyNotifyListInfoAdapter(List<AlreadyNotifyListInfo> data) {
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int i) {
            return mData.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            final AlreadyNotifyListInfo info = mData.get(i);
            view = View.inflate(NewHouseNotifyProgressActivity.this, R.layout.item_new_house_notify_sign, null);
            // Same type mapping as the other adapter: the characters at indexes 6 and 7 of geono
            // choose the icon and label, with anything outside 00 to 06 shown as cutslope.
            if (info.geono.substring(6, 8).equals("00")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView)view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if(info.geono.substring(6, 8).equals("01")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView)view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView)view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if (info.geono.substring(6, 8).equals("03")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView)view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView)view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }
            ((ImageView)view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same busy guard as the other list: a second child screen cannot open until
                    // onActivityResult clears mIntent.
                    if (mIntent != null) {
                        Toast.makeText(NewHouseNotifyProgressActivity.this, "\u670d\u52a1\u5668\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    try
                    {
                        // 51 selects the cutslope position screen; every other code, including
                        // those shown with the type icons, selects the disaster position screen.
                        if (info.geono.substring(6, 8).equals("51"))
                        {
                            mIntent = new Intent(NewHouseNotifyProgressActivity.this, app.com.getting.gt.online.activity.CutslopePositionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("geono", info.geono);
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 100);
                        } else
                        {
                            mIntent = new Intent(NewHouseNotifyProgressActivity.this, app.com.getting.gt.online.activity.DisasterPositionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("geono", info.geono);
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 100);
                        }
                    } catch (Exception ex) {
                        // Resets the guard when the child screen could not be started.
                        mIntent = null;
                        ex.printStackTrace();
                    }
                }
            });
            ((TextView)view.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0, 4) + "\u5e74" + info.endtime.substring(5, 7) + "\u6708" + info.endtime.substring(8, 10) + "\u65e5" + info.endtime.substring(11, 16));
            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);
            // Same distance rule as the other list: truncated meters below 1000, otherwise
            // kilometers with two decimals, for example 1500 becomes "1.50km".
            if (info.distince < 1000D) {
                ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            } else {
                double distance = info.distince / 1000D;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView)view.findViewById(R.id.textview_distance)).setText(df.format(distance) + "km");
            }
            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    double g[] = new double[2];
                    // Passed to StartGuide as longitude first, then latitude, matching the other
                    // adapter.
                    g[0] = info.la;
                    g[1] = info.lo;
                    mGuideToMap.StartGuide(NewHouseNotifyProgressActivity.this, info.name, g[1], g[0]);
                }
            });
            ((ImageView)view.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadynotifypeople));
            // Only grades 1 to 4 replace the layout's default alarm image.
            if (info.alarmgrade == 1) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm1));
            } else if (info.alarmgrade == 2) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm2));
            } else if (info.alarmgrade == 3) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm3));
            } else if (info.alarmgrade == 4) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm4));
            }
            ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.spinner_drop_right));
            ((RelativeLayout)view.findViewById(R.id.frame_signuserinfo)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_singuser)).setText(info.signuser + "    " + info.signusermobile);
            ((ImageView)view.findViewById(R.id.imageview_singusermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the dialer for the duty person of this point without calling.
                    Intent phoneIntent = new Intent("android.intent.action.DIAL");
                    phoneIntent.setData(Uri.parse("tel:" + info.signusermobile));
                    startActivity(phoneIntent);
                }
            });
            return view;
        }

        /**
         * Called for the second and later pages; the first page creates the adapter in the
         * handler.
         */
        public void addNewData(List<AlreadyNotifyListInfo> newData) {
            mData.addAll(newData);
            notifyDataSetChanged();
        }

        /**
         * Stops at the first matching id; duplicates after it stay.
         */
        public void removeItem(String itemid) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).id.equals(itemid)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void removeAll() {
            // Clears from the end so no index shifts while removing.
            for (int i = mData.size() - 1; i >= 0; i--) {
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One row of the already-notified list. The handler fills ID, Distance, Grade, Lo, La,
     * DutyRealName and DutyMobile from the list row, Name and the address parts from the matching
     * detail row, and endtime from mETime.
     */
    public class AlreadyNotifyListInfo
    {
        public String id;
        public String geono;
        public String name;
        public String address;
        public String endtime;
        /**
         * Meters from AMapUtils.calculateLineDistance, or 0 when the current location was not
         * usable.
         */
        public double distince;
        public int alarmgrade;
        public double lo;
        public double la;
        public String signuser;
        public String signusermobile;

        /**
         * Strings start empty rather than null so the adapter can concatenate them without a null
         * check.
         */
        public AlreadyNotifyListInfo() {
            id = "";
            geono = "";
            name = "";
            address = "";
            endtime = "";
            distince = 0.0D;
            alarmgrade = 0;
            lo = 0.0D;
            la = 0.0D;
            signuser = "";
            signusermobile = "";
        }
    }

    /**
     * One row of the not-yet-notified list. It has the same fields as the notified row plus
     * itemselect, which is kept in step with the "Select" key of the JSON row whose ID matches.
     */
    public class NoNotifyListInfo
    {
        public String id;
        public String geono;
        public String name;
        public String address;
        public String endtime;
        public double distince;
        public int alarmgrade;
        public double lo;
        public double la;
        /**
         * Selection state for the SMS request. The SMS button reads the JSON rows, not this field,
         * so both must change together.
         */
        public boolean itemselect;
        public boolean singleselect;
        public String signuser;
        public String signusermobile;

        public NoNotifyListInfo() {
            id = "";
            geono = "";
            name = "";
            address = "";
            endtime = "";
            distince = 0.0D;
            alarmgrade = 0;
            lo = 0.0D;
            la = 0.0D;
            itemselect = false;
            singleselect = false;
            signuser = "";
            signusermobile = "";
        }
    }

    /**
     * Chosen by the handler from the combined row count of both lists: fewer than one row gives
     * NODATA.
     */
    public enum LAYOUTTYPE {HAVEDATA, NODATA};

    /**
     * Operate codes are passed with each request and come back as msg.what, so mHandler can tell
     * the replies apart. The four values must stay distinct.
     */
    int mGetListOperate = 10;

    int mNoNotifyGetDetailOperate = 20;

    int mAlreadyNotifyGetDetailOperate = 30;

    /**
     * Code for the batch SMS post; its reply carries a result code in msg.obj.
     */
    int mSendWorkSMSOperate = 40;

    TextView mAlreadyNotifyFootTextView;

    ProgressBar mAlreadyNotifyFootProgressBar;

    /**
     * Created on the first detail response for its list and emptied, not replaced, on later list
     * results.
     */
    AlreadyNotifyListInfoAdapter mAlreadyNotifyAdapter;

    NoNotifyListInfoAdapter mNoNotifyAdapter;

    /**
     * Shown while the list or SMS request runs, and closed by the handler on a reply or failure.
     */
    LoadDataProgress mLoadDataProgress;

    /**
     * Non-null while a child screen started here is open; onActivityResult sets it back to null.
     */
    private Intent mIntent;

    TextView mTitle;

    RelativeLayout mAlreadyNotifyFrame;

    RelativeLayout mNoNotifyFrame;

    ProgressBar mNoNotifyFootProgressBar;

    TextView mNoNotifyFootTextView;

    int mNoNotifyTotalPageCount;
    /**
     * Page index for each list. Every list request resets it to 1, and the scroll listener raises
     * it by one per extra page.
     */
    int mNoNotifyCurrentPageIndex;
    int mAlreadyNotifyTotalPageCount;
    int mAlreadyNotifyCurrentPageIndex;

    /**
     * Rows per detail request. Page n covers JSON indexes (n - 1) * 30 through n * 30 - 1, so page
     * 2 asks for rows 30 to 59.
     */
    int mPerPageCount;

    Boolean mIsLoading;

    /**
     * True from the moment a detail request is posted until its reply, success or failure, reaches
     * the handler. While it is true, the scroll listener requests no further page.
     */
    private boolean mNoNotifyDetailLoading = false;

    private boolean mAlreadyNotifyDetailLoading = false;

    /**
     * Each entry starts with a 12-character region id, followed by ';', the display name and
     * usually a trailing ';'. The search and town listeners match ";name;" against these entries.
     */
    ArrayList<String> mTownRegionArray;

    /**
     * Village entries in the same id;name; form, rebuilt when the town spinner changes.
     */
    ArrayList<String> mVillageRegionArray;

    ListView mAlreadyNotifyListView;

    ListView mNoNotifyListView;

    /**
     * Every not-yet-notified row of the latest list result, ordered by distance. Paging and the
     * "Select" flags are kept here, including rows whose page is not loaded yet.
     */
    JSONArray mNoNotifyJSONArry;

    /**
     * Every already-notified row of the latest list result, ordered by distance; the scroll
     * listener pages through it.
     */
    JSONArray mAlreadyNotifyJSONArry;

    Button mSearch;

    EditText mSearchKey;

    Spinner mTown;

    Spinner mVillage;

    RelativeLayout mSignLayout;

    TextView mAlreadyNotifyTitle;

    TextView mNoNotifyTitle;

    ImageView mAlreadyNotifyLine;

    ImageView mNoNotifyLine;

    Button mNoNotifyArrow;

    Button mNoNotifyOperate;

    ImageView mListSelectMenu;

    /**
     * Popup with the three selection actions. The menu icon toggles it, and most other taps hide
     * it.
     */
    RelativeLayout mSelectOperate;

    RelativeLayout mListAllSelect;

    RelativeLayout mNoAllSelect;

    RelativeLayout mDataAllSelect;

    AppFunction mAppFunction;

    GuideToMap mGuideToMap;

    /**
     * Region id sent with the list request: the user's own region at start, or the village or town
     * picked in the spinners when searching.
     */
    String mSelectRegionID;

    String mSearchKeyText;

    /**
     * ETime of the first task row in the list result. It becomes the end time of every list item
     * and is repeated once per selected point in the SMS request.
     */
    String mETime;

    /**
     * Read once in onCreate. Several handlers call UserRight.HaveRight again instead of reading
     * this field.
     */
    Boolean mIsHaveSMSRight;

    /**
     * Selected mobiles, names and end times, joined with ';'. They are kept in fields so the
     * worker thread started from the confirm dialog can read them.
     */
    String mSelectMobileColl;

    String mSelectNameColl;

    String mSelectEDateColl;

    /**
     * Sets defaults before onCreate. Both page indexes are set to 1 again before each list
     * request.
     */
    public NewHouseNotifyProgressActivity()
    {
        mIntent = null;
        mNoNotifyTotalPageCount = 0;
        mNoNotifyCurrentPageIndex = 0;
        mAlreadyNotifyTotalPageCount = 0;
        mAlreadyNotifyCurrentPageIndex = 0;
        mPerPageCount = 30;
        mIsLoading = Boolean.valueOf(true);
        mAlreadyNotifyListView = null;
        mNoNotifyListView = null;
        mAppFunction = new AppFunction(this);
        mGuideToMap = new GuideToMap();
        mSelectRegionID = "";
        mSearchKeyText = "";
        mSelectMobileColl = "";
        mSelectNameColl = "";
        mSelectEDateColl = "";
        mIsHaveSMSRight = Boolean.valueOf(false);
        mETime = "";
    }

    /**
     * Bound to the main looper, so replies posted from the request threads update views on the UI
     * thread. msg.what selects the operate code; a negative arg1 marks a failure, with the error
     * text in msg.obj.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg)
        {
            // Every failure ends here, whatever the operate code. It clears the matching
            // detail-loading flag so scrolling can retry the page, closes the progress dialog and
            // shows the error text.
            if (msg.arg1 < 0) {
                if (mNoNotifyGetDetailOperate == msg.what) {
                    mNoNotifyDetailLoading = false;
                } else if (mAlreadyNotifyGetDetailOperate == msg.what) {
                    mAlreadyNotifyDetailLoading = false;
                }
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(NewHouseNotifyProgressActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else if (mGetListOperate == msg.what) {
                    try
                    {
                        if (msg.arg1 >= 0)
                        {
                            // The adapters are emptied rather than dropped so each ListView keeps
                            // its adapter. The new JSON arrays below discard the old Select state.
                            if (mNoNotifyAdapter != null) {
                                mNoNotifyAdapter.removeAll();
                            }
                            if (mAlreadyNotifyAdapter != null) {
                                mAlreadyNotifyAdapter.removeAll();
                            }
                            mNoNotifyJSONArry = new JSONArray();
                            mAlreadyNotifyJSONArry = new JSONArray();
                            // Converts the stored current position from GCJ-02 to WGS-84. g[0] is
                            // then used as latitude and g[1] as longitude in the LatLng below.
                            double g[] = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                            JSONObject allResult = new JSONObject(msg.obj.toString());
                            // Takes ETime from the first task row. If there is no task row, this
                            // throws, and the catch below closes the progress dialog.
                            mETime = allResult.getJSONArray("NewHouseNotifyTaskRows").getJSONObject(0).getString("ETime");
                            JSONArray pointResult = new JSONArray(allResult.getString("NotifyPointInfoRows"));
                            JSONObject  rowResult;
                            for (int i = 0; i < pointResult.length(); i++)
                            {
                                rowResult = pointResult.getJSONObject(i);
                                // Rows whose AlreadySign is "未指派" are dropped. The rest go to the
                                // notified array when AlreadyNotify equals "已通知" and to the
                                // not-notified array otherwise. Each kept row starts with a
                                // Boolean Select of false.
                                if (!rowResult.getString("AlreadySign").equals("未指派")) {
                                    rowResult.put("Select", false);
                                    if (rowResult.getString("AlreadyNotify").equals("已通知")) {
                                        mAlreadyNotifyJSONArry.put(rowResult);
                                    } else {
                                        mNoNotifyJSONArry.put(rowResult);
                                    }
                                }
                            }
                            // Zero kept rows in both arrays gives the NODATA layout; a single row
                            // in either array is enough for HAVEDATA.
                            if (mAlreadyNotifyJSONArry.length() + mNoNotifyJSONArry.length() < 1) {
                                setLayoutStatus(LAYOUTTYPE.NODATA);
                            } else {
                                setLayoutStatus(LAYOUTTYPE.HAVEDATA);
                            }
                            for (int i = 0; i < mAlreadyNotifyJSONArry.length(); i++)
                            {
                                rowResult = mAlreadyNotifyJSONArry.getJSONObject(i);
                                double distance = 0.0D;
                                // The distance is computed only when both converted coordinates
                                // are above zero. Otherwise every row in this pass gets 0.
                                if (g[1] > 0.0D && g[0] > 0.0D) {
                                    LatLng latlng1 = new LatLng(rowResult.getDouble("La"), rowResult.getDouble("Lo"));
                                    LatLng latlng2 = new LatLng(g[0], g[1]);
                                    distance = AMapUtils.calculateLineDistance(latlng1, latlng2);
                                }
                                // The value is in meters and is later copied into each list item
                                // for display.
                                rowResult.put("Distance", distance);
                            }
                            // Sorts before any page is requested, so the pages follow the Distance
                            // order of the whole array.
                            mAlreadyNotifyJSONArry = mAppFunction.JsonSort(mAlreadyNotifyJSONArry, "Distance");
                            for (int i = 0; i < mNoNotifyJSONArry.length(); i++)
                            {
                                rowResult = mNoNotifyJSONArry.getJSONObject(i);
                                double distance = 0.0D;
                                if (g[1] > 0.0D && g[0] > 0.0D) {
                                    LatLng latlng1 = new LatLng(rowResult.getDouble("La"), rowResult.getDouble("Lo"));
                                    LatLng latlng2 = new LatLng(g[0], g[1]);
                                    distance = AMapUtils.calculateLineDistance(latlng1, latlng2);
                                }
                                rowResult.put("Distance", distance);
                            }
                            mNoNotifyJSONArry = mAppFunction.JsonSort(mNoNotifyJSONArry, "Distance");
                            // All Select flags are false at this point, so this hides the SMS
                            // button and resets its count to 0.
                            updateNoNotifyCount();
                            // Posts the page 1 detail request for both lists; the two replies
                            // arrive separately, each under its own operate code.
                            refreshNotifyPointList(REFRESHTYPE.ALL);
                            // Closes the progress dialog two seconds after the list is handled,
                            // whether or not the detail replies have arrived by then.
                            new Thread(new Runnable(){
                                @Override
                                public void run()
                                {
                                    try {
                                        Thread.sleep(2000L);
                                        if (mLoadDataProgress.isShow()) {
                                            mLoadDataProgress.closeProgress();
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }).start();
                        }
                        else
                        {
                            Toast.makeText(NewHouseNotifyProgressActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mLoadDataProgress.closeProgress();
                    }
            } else if (mNoNotifyGetDetailOperate == msg.what) {
                    // The flag is cleared before parsing, so a malformed reply still lets the
                    // scroll listener request the page again.
                    mNoNotifyDetailLoading = false;
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(NewHouseNotifyProgressActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject getResult = new JSONObject(msg.obj.toString());
                            ArrayList<NoNotifyListInfo> info_list = new ArrayList();
                            JSONArray rowsResult = new JSONArray(getResult.getString("DangerPointRows"));
                            // Walks only the current page of the JSON array. For example, page 2
                            // of a 45-row array gives j from 30 to 44.
                            for (int j = (mNoNotifyCurrentPageIndex - 1) * mPerPageCount; j < mPerPageCount * mNoNotifyCurrentPageIndex && j < mNoNotifyJSONArry.length(); j++) {
                                String geono = mNoNotifyJSONArry.getJSONObject(j).getString("GNo");
                                // Each page row is matched to a detail row by GNo, with a linear
                                // search of the reply. A row with no matching detail is skipped,
                                // so a page can add fewer than 30 items.
                                for (int k = 0; k < rowsResult.length(); k++) {
                                    JSONObject rowResult = rowsResult.getJSONObject(k);
                                    if (geono.equals(rowResult.getString("GNo"))) {
                                        NoNotifyListInfo noInfo = new NoNotifyListInfo();
                                        // The id and the list-only values come from the JSON row;
                                        // name and address come from the detail row.
                                        noInfo.id = mNoNotifyJSONArry.getJSONObject(j).getString("ID");
                                        noInfo.geono = geono;
                                        noInfo.name = rowResult.getString("Name");
                                        noInfo.address = rowResult.getString("BelongCounty") + rowResult.getString("BelongTown") + rowResult.getString("BelongVillage") + rowResult.getString("GroupName");
                                        noInfo.distince = mNoNotifyJSONArry.getJSONObject(j).getDouble("Distance");
                                        noInfo.alarmgrade = mNoNotifyJSONArry.getJSONObject(j).getInt("Grade");
                                        noInfo.lo = mNoNotifyJSONArry.getJSONObject(j).getDouble("Lo");
                                        noInfo.la = mNoNotifyJSONArry.getJSONObject(j).getDouble("La");
                                        noInfo.endtime = mETime;
                                        noInfo.signuser = mNoNotifyJSONArry.getJSONObject(j).getString("DutyRealName");
                                        noInfo.signusermobile = mNoNotifyJSONArry.getJSONObject(j).getString("DutyMobile");
                                        // JSONObject.getBoolean accepts both the Boolean false set
                                        // when the list loads and the string "true" or "false"
                                        // written by the selection menu, so pages loaded after a
                                        // select-all arrive already selected.
                                        noInfo.itemselect = mNoNotifyJSONArry.getJSONObject(j).getBoolean("Select");
                                        info_list.add(noInfo);
                                        break;
                                    }
                                }
                            }
                            // The first reply creates and attaches the adapter; later replies
                            // append to it.
                            if (mNoNotifyAdapter == null) {
                                mNoNotifyAdapter = new NoNotifyListInfoAdapter(info_list);
                                mNoNotifyListView.setAdapter(mNoNotifyAdapter);
                            } else {
                                mNoNotifyAdapter.addNewData(info_list);
                            }
                            // 是否显示"所有项加载完毕"
                            if (mPerPageCount * mNoNotifyCurrentPageIndex >= mNoNotifyJSONArry.length()) {
                                // For example, with 45 rows and page 2 loaded, 60 >= 45, so the
                                // footer stops its spinner and reports that no data is left. The
                                // scroll listener uses the same test to stop paging.
                                mNoNotifyFootProgressBar.setVisibility(View.GONE);
                                mNoNotifyFootTextView.setText("没有更多的数据");
                            } else {
                                mNoNotifyFootProgressBar.setVisibility(View.VISIBLE);
                                mNoNotifyFootTextView.setText("正在加载数据");
                            }
                            // The SMS arrow appears only when the list has rows and the user has
                            // the SMS right. An empty list hides both the arrow and the SMS
                            // button.
                            if (mNoNotifyAdapter.getCount() > 0) {
                                if (mIsHaveSMSRight) {
                                    mNoNotifyArrow.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mNoNotifyArrow.setVisibility(View.INVISIBLE);
                                mNoNotifyOperate.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("Tag", String.valueOf(ex.getMessage()), ex);
                    }
            } else if (mAlreadyNotifyGetDetailOperate == msg.what) {
                    // Cleared first so the notified list can page again even if parsing below
                    // fails.
                    mAlreadyNotifyDetailLoading = false;
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(NewHouseNotifyProgressActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject getResult = new JSONObject(msg.obj.toString());
                            ArrayList<AlreadyNotifyListInfo> info_list = new ArrayList();
                            JSONArray rowsResult = new JSONArray(getResult.getString("DangerPointRows"));
                            // Same paging window as the other list, bounded by the notified array
                            // length.
                            for (int j = (mAlreadyNotifyCurrentPageIndex - 1) * mPerPageCount; j < mPerPageCount * mAlreadyNotifyCurrentPageIndex && j < mAlreadyNotifyJSONArry.length(); j++) {
                                String geono = mAlreadyNotifyJSONArry.getJSONObject(j).getString("GNo");
                                for (int k = 0; k < rowsResult.length(); k++) {
                                    JSONObject rowResult = rowsResult.getJSONObject(k);
                                    // Matched by GNo as in the other list. Notified items carry no
                                    // selection state.
                                    if (geono.equals(rowResult.getString("GNo"))) {
                                        AlreadyNotifyListInfo noInfo = new AlreadyNotifyListInfo();
                                        noInfo.id = mAlreadyNotifyJSONArry.getJSONObject(j).getString("ID");
                                        noInfo.geono = geono;
                                        noInfo.name = rowResult.getString("Name");
                                        noInfo.address = rowResult.getString("BelongCounty") + rowResult.getString("BelongTown") + rowResult.getString("BelongVillage") + rowResult.getString("GroupName");
                                        noInfo.distince = mAlreadyNotifyJSONArry.getJSONObject(j).getDouble("Distance");
                                        noInfo.alarmgrade = mAlreadyNotifyJSONArry.getJSONObject(j).getInt("Grade");
                                        noInfo.signuser = mAlreadyNotifyJSONArry.getJSONObject(j).getString("DutyRealName");
                                        noInfo.signusermobile = mAlreadyNotifyJSONArry.getJSONObject(j).getString("DutyMobile");
                                        noInfo.lo = mAlreadyNotifyJSONArry.getJSONObject(j).getDouble("Lo");
                                        noInfo.la = mAlreadyNotifyJSONArry.getJSONObject(j).getDouble("La");
                                        noInfo.endtime = mETime;
                                        info_list.add(noInfo);
                                        break;
                                    }
                                }
                            }
                            // The first notified page creates the adapter; later pages append.
                            if (mAlreadyNotifyAdapter == null) {
                                mAlreadyNotifyAdapter = new AlreadyNotifyListInfoAdapter(info_list);
                                mAlreadyNotifyListView.setAdapter(mAlreadyNotifyAdapter);
                            } else {
                                mAlreadyNotifyAdapter.addNewData(info_list);
                            }
                            // 是否显示"所有项加载完毕"
                            if (mPerPageCount * mAlreadyNotifyCurrentPageIndex >= mAlreadyNotifyJSONArry.length()) {
                                // Once the loaded pages reach the end of the notified array, the
                                // footer shows that there is no more data.
                                mAlreadyNotifyFootProgressBar.setVisibility(View.GONE);
                                mAlreadyNotifyFootTextView.setText("没有更多的数据");
                            } else {
                                mAlreadyNotifyFootProgressBar.setVisibility(View.VISIBLE);
                                mAlreadyNotifyFootTextView.setText("正在加载数据");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            } else if (mSendWorkSMSOperate == msg.what) {
                    // The SMS reply always closes the progress dialog first.
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    // A result of "1" counts as success. Any other text is shown to the user as
                    // the error code.
                    if (msg.obj.toString().equals("1")) {
                        Toast.makeText(NewHouseNotifyProgressActivity.this, "成功发送催促短信", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(NewHouseNotifyProgressActivity.this, "发送催促短信失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The action bar is hidden; the layout supplies its own title view.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_new_house_notify_progress);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 5.0以后可以直接调用setStatusBarColor方法实现效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        // The progress dialog is shown before the first request and closed by the handler.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        // 头部标题
        mTitle = (TextView) findViewById(R.id.textview_title);

        // 创建已通知列表
        mAlreadyNotifyFrame = (RelativeLayout) findViewById(R.id.frame_alreadysignlist);
        // 创建未通知列表
        mNoNotifyFrame = (RelativeLayout) findViewById(R.id.frame_nosignlist);
        // 已通知签到ListView
        mAlreadyNotifyListView = (ListView) findViewById(R.id.listview_alreadysignlist);
        // 未通知签到ListView
        mNoNotifyListView = (ListView) findViewById(R.id.listview_nosignlist);

		// 搜索按钮
        mSearch = (Button) findViewById(R.id.button_search);
		// 搜索关键字
        mSearchKey = (EditText) findViewById(R.id.edittext_searchkey);
		// 乡镇
        mTown = (Spinner) findViewById(R.id.spinner_town);
		// 行政村
        mVillage = (Spinner) findViewById(R.id.spinner_village);

		// 页签
        mSignLayout = (RelativeLayout) findViewById(R.id.frame_sign);
        // Tab titles act as the tab buttons; the underline images mark which tab is active.
        mAlreadyNotifyTitle = (TextView) findViewById(R.id.textview_alreadysign);
        mNoNotifyTitle = (TextView) findViewById(R.id.textview_nosign);
        mAlreadyNotifyLine = (ImageView) findViewById(R.id.imageview_alreadysign);
        mNoNotifyLine = (ImageView) findViewById(R.id.imageview_nosign);
        // Arrow that toggles the SMS button next to the not-notified tab.
        mNoNotifyArrow = (Button) findViewById(R.id.button_nosignarrow);
        mNoNotifyOperate = (Button) findViewById(R.id.button_nosignoperate);

        // 获取未签到列表FootView
        View footer = getLayoutInflater().inflate(R.layout.footview_hint, null);
        // Each footer is added before any adapter is set, since the adapters are created later in
        // the handler. The footer is the last row of its list, which the scroll listeners rely on.
        mNoNotifyFootProgressBar = (ProgressBar) footer.findViewById(R.id.listview_footview_progressBar);
        mNoNotifyFootTextView = (TextView) footer.findViewById(R.id.listview_footview_textview);
        mNoNotifyListView.addFooterView(footer);
        // 获取已签到列表FootView
        footer = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mAlreadyNotifyFootProgressBar = (ProgressBar) footer.findViewById(R.id.listview_footview_progressBar);
        mAlreadyNotifyFootTextView = (TextView) footer.findViewById(R.id.listview_footview_textview);
        mAlreadyNotifyListView.addFooterView(footer);

        // 选择菜单
        mSelectOperate = (RelativeLayout) findViewById(R.id.frame_selectoperate);
        mListAllSelect = (RelativeLayout) findViewById(R.id.frame_listallselect);
        mNoAllSelect = (RelativeLayout) findViewById(R.id.frame_noallselect);
        mDataAllSelect = (RelativeLayout) findViewById(R.id.frame_dataallselect);
        mListSelectMenu = (ImageView) findViewById(R.id.imageview_listselect);

        // Without the SMS right, the selection menu icon and the SMS arrow are removed from the
        // layout.
        mIsHaveSMSRight = UserRight.HaveRight(UserRight.RightName.入户通知_入户进展_短信催促);
        if (!mIsHaveSMSRight) {
            mListSelectMenu.setVisibility(View.GONE);
            mNoNotifyArrow.setVisibility(View.GONE);
        }

        // Must run after the spinners are looked up, because it sets their adapters.
        initRegionList();

        /**** 添加按钮的事件处理 ****/
		// 返回按钮事件
        ((Button)this.findViewById(R.id.button_close)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v)
            {
                // Closes the screen without returning a result.
                NewHouseNotifyProgressActivity.this.finish();
            }
        });

        mNoNotifyTitle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // Switches to the not-notified list and shows the selection menu icon if the user
                // has the right.
                signTabClick(SIGNTAB.NONOTIFY);
            }
        });
        mAlreadyNotifyTitle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                signTabClick(SIGNTAB.ALREADYNOTIFY);
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Hides the soft keyboard before the progress dialog covers the screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                mLoadDataProgress.showProgress("正在查询数据，请稍候");
                try {
                    mIsLoading = true;
                    mSelectRegionID = "";
                    mSearchKeyText = mSearchKey.getText().toString();
                    // Tries the selected village first. The "- 全部 -" village entry built by the
                    // town listener has no trailing ';', so it never matches ";- 全部 -;" and the
                    // search falls back to the town.
                    for (int i = 0; i < mVillageRegionArray.size(); i++) {
                        String region = mVillageRegionArray.get(i).toString();
                        if (region.indexOf(";" + mVillage.getSelectedItem().toString() + ";") >= 0) {
                            // The first 12 characters of the entry are taken as the region id.
                            mSelectRegionID = region.substring(0, 12);
                            break;
                        }
                    }
                    // If neither spinner matches, the region id stays empty and is sent as an
                    // empty string.
                    if (mSelectRegionID.length() < 1) {
                        for (int i = 0; i < mTownRegionArray.size(); i++) {
                            String region = mTownRegionArray.get(i).toString();
                            if (region.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                                mSelectRegionID = region.substring(0, 12);
                                break;
                            }
                        }
                    }
                    // Both lists restart at page 1, so the handler's refresh after the list reply
                    // loads the first page of each.
                    mNoNotifyCurrentPageIndex = 1;
                    mAlreadyNotifyCurrentPageIndex = 1;
                    // Fills the list URL template with the encrypted login id, region id, search
                    // text, "false" and "true", in that order; the same template is used at
                    // startup.
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectRegionID, mSearchKeyText, "false", "true"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                }
            }
        });
        mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // 4, 6 and 2 are the IME send, done and go actions. Other actions search only on
                // an Enter key-down event, action 0. Returning false lets the editor continue its
                // default handling.
                if (actionId == 4 || actionId == 6 || actionId == 2) {
                    mSearch.callOnClick();
                } else {
                    if (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == 0) {
                        mSearch.callOnClick();
                    }
                }
                return false;
            }
        });
        mNoNotifyArrow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // The arrow toggles the SMS button and flips between right and left icons. The
                // button is shown only with the SMS right.
                if (mNoNotifyOperate.getVisibility() == View.VISIBLE) {
                    mNoNotifyOperate.setVisibility(View.INVISIBLE);
                    mNoNotifyArrow.setBackground(getDrawable(R.drawable.right));
                } else if (mIsHaveSMSRight) {
                    mNoNotifyOperate.setVisibility(View.VISIBLE);
                    mNoNotifyArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });
        mListSelectMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // Toggles the selection menu between VISIBLE and INVISIBLE; views set GONE
                // elsewhere are not changed here.
                if (mSelectOperate.getVisibility() == View.INVISIBLE) {
                    mSelectOperate.setVisibility(View.VISIBLE);
                } else {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                }
            }
        });
        mListAllSelect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Flags change on the UI thread, so they cannot race the handler that appends
                // rows.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        try {
                            // Works only on items already loaded into the adapter. If no detail
                            // page has loaded yet, the adapter is null and the catch below only
                            // prints the exception.
                            for (int i = 0; i < mNoNotifyAdapter.getCount(); i++) {
                                NoNotifyListInfo info = (NoNotifyListInfo) mNoNotifyAdapter.getItem(i);
                                info.itemselect = true;
                                // Only items already loaded into the list are marked. The JSON row
                                // with the same ID is marked with each, as the string "true".
                                for (int k = 0; k < mNoNotifyJSONArry.length(); k++) {
                                    if (mNoNotifyJSONArry.getJSONObject(k).getString("ID").equals(info.id)) {
                                        mNoNotifyJSONArry.getJSONObject(k).put("Select", "true");
                                        break;
                                    }
                                }
                            }
                            // Called from the UI thread, so runOnUiThread runs this at once. The
                            // count and the rows are refreshed after every flag has been set.
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run()
                                {
                                    try {
                                        updateNoNotifyCount();
                                        mNoNotifyAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // The menu closes as soon as an action is picked.
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });
        mNoAllSelect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        try {
                            // Clears the loaded items, then every JSON row, including rows on
                            // pages not loaded yet, so the SMS count drops to 0.
                            for (int i = 0; i < mNoNotifyAdapter.getCount(); i++) {
                                NoNotifyListInfo info = (NoNotifyListInfo) mNoNotifyAdapter.getItem(i);
                                info.itemselect = false;
                            }
                            for (int i = 0; i < mNoNotifyJSONArry.length(); i++) {
                                mNoNotifyJSONArry.getJSONObject(i).put("Select", "false");
                            }
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run()
                                {
                                    try {
                                        updateNoNotifyCount();
                                        mNoNotifyAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });
        mDataAllSelect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        try {
                            // Marks the loaded items and every JSON row. Pages loaded later arrive
                            // selected, and the SMS count covers the whole array: with 45 rows and
                            // only 30 loaded, it shows 45.
                            for (int i = 0; i < mNoNotifyAdapter.getCount(); i++) {
                                NoNotifyListInfo info = (NoNotifyListInfo) mNoNotifyAdapter.getItem(i);
                                info.itemselect = true;
                            }
                            for (int i = 0; i < mNoNotifyJSONArry.length(); i++) {
                                mNoNotifyJSONArry.getJSONObject(i).put("Select", "true");
                            }
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run()
                                {
                                    try {
                                        updateNoNotifyCount();
                                        mNoNotifyAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        /**** listView的事件设置 ****/
        // 未通知列表的点击事件
        mNoNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
            {
                // Any row tap also closes the selection menu.
                mSelectOperate.setVisibility(View.INVISIBLE);
                if (!UserRight.HaveRight(UserRight.RightName.入户通知_入户进展_短信催促)) {
                    return;
                }
                // The footer row reports id -1, so taps on it are ignored.
                if (id < 0L) {
                    return;
                }
                try {
                    // getItemId returns the position, so the id indexes the adapter's list
                    // directly.
                    NoNotifyListInfo noInfo = (NoNotifyListInfo)mNoNotifyAdapter.getItem((int)id);
                    noInfo.singleselect = false;
                    // Toggles the item, then writes the new Boolean to the JSON row with the same
                    // ID, because the SMS request reads the JSON rows.
                    noInfo.itemselect = !noInfo.itemselect;
                    for (int i = 0; i < mNoNotifyJSONArry.length(); i++) {
                        JSONObject rowResult = mNoNotifyJSONArry.getJSONObject(i);
                        if (rowResult.getString("ID").equals(noInfo.id)) {
                            mNoNotifyJSONArry.getJSONObject(i).put("Select", noInfo.itemselect);
                            break;
                        }
                    }
                    // Redraws the check image, then recounts selections for the SMS button.
                    mNoNotifyAdapter.notifyDataSetChanged();
                    updateNoNotifyCount();
                } catch (Exception ex) {
                    mIntent = null;
                    ex.printStackTrace();
                }
            }
        });
        // 乡镇选择事件
        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only users whose region ends in 000 rebuild the village list; for other users
                // initRegionList already fixed it.
                if (!ConstantDefine._userRegionID.endsWith("000")) {
                    return;
                }
                // Looks up the id of the selected town by matching ";name;" in the town entries.
                String selectID = "";
                for (int i = 0; i < mTownRegionArray.size(); i++) {
                    String region = mTownRegionArray.get(i).toString();
                    if (region.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                        selectID = region.substring(0, 12);
                        break;
                    }
                }
                mVillageRegionArray = new ArrayList();
                // The first village entry pairs the town id with "- 全部 -" and has no trailing ';'.
                mVillageRegionArray.add(selectID + ";- 全部 -");
                // An id ending in 000000, the "- 全部 -" town entry, loads no sub-regions, so the
                // village list holds only its own "- 全部 -" entry.
                if (!selectID.endsWith("000000")) {
                    ArrayList regions = RegionOperate.getSubRegionList(selectID);
                    for (int i = 0; i < regions.size(); i++) {
                        mVillageRegionArray.add(regions.get(i).toString() + ";");
                    }
                }
                String[] villageArr = new String[mVillageRegionArray.size()];
                for (int j = 0; j < mVillageRegionArray.size(); j++) {
                    // The display name is the text between the first and second ';' of each entry.
                    villageArr[j] = mVillageRegionArray.get(j).toString().split(";")[1];
                }
                ArrayAdapter<String> village_adapter = new ArrayAdapter(NewHouseNotifyProgressActivity.this, android.R.layout.simple_spinner_item, villageArr);
                village_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mVillage.setAdapter(village_adapter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // 设置未通知列表中的滚动事件，滚动底部加载数据
        mNoNotifyListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 0 is SCROLL_STATE_IDLE, so a page is requested only once the scroll has stopped.
                if (scrollState != 0) {
                    return;
                }
                // Stops once the loaded pages cover the array. For example, with 30 rows, page 1
                // already gives 30 >= 30.
                if (mPerPageCount * mNoNotifyCurrentPageIndex >= mNoNotifyJSONArry.length()) {
                    return;
                }
                // view.getCount() includes the footer, so the last visible position equals
                // getCount() - 1 only when the footer is on screen.
                if (!mNoNotifyDetailLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Raises the page before the request, because refreshNotifyPointList reads the
                    // page index to build its GNo list.
                    mNoNotifyCurrentPageIndex++;
                    refreshNotifyPointList(REFRESHTYPE.NONOTIFY);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
        // 设置已通知列表中的滚动事件，滚动到底部加载数据
        mAlreadyNotifyListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState != 0) {
                    return;
                }
                // Same end-of-data test as the other list, using the notified array and its page
                // index.
                if (mPerPageCount * mAlreadyNotifyCurrentPageIndex >= mAlreadyNotifyJSONArry.length()) {
                    return;
                }
                // Waits for the previous notified page to arrive before asking for another.
                if (!mAlreadyNotifyDetailLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
                    mAlreadyNotifyCurrentPageIndex++;
                    refreshNotifyPointList(REFRESHTYPE.ALREADYNOTIFY);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
        // 发送催促短信按钮处理
        mNoNotifyOperate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The SMS right is checked again on every press, not read from mIsHaveSMSRight.
                mSelectOperate.setVisibility(View.INVISIBLE);
                if (!UserRight.HaveRight(UserRight.RightName.入户通知_入户进展_短信催促)) {
                    return;
                }
                try {
                    int selectNumber = 0;
                    String selectETime = mETime;
                    String pointMobile = "";
                    String pointMobileColl = "";
                    String pointNameColl = "";
                    String pointEDateColl = "";
                    // Walks every JSON row, loaded or not, and keeps those whose Select is true.
                    // For two selected rows the mobiles become "m1;m2;", the names "n1;n2;" and
                    // the end times mETime twice, each followed by ';'.
                    for (int i = 0; i < mNoNotifyJSONArry.length(); i++) {
                        JSONObject rowResult = mNoNotifyJSONArry.getJSONObject(i);
                        if (!rowResult.getBoolean("Select")) {
                            continue;
                        }
                        pointMobile = rowResult.getString("DutyMobile");
                        pointMobileColl += pointMobile + ";";
                        pointMobile = rowResult.getString("DutyRealName");
                        pointNameColl += pointMobile + ";";
                        pointEDateColl += selectETime + ";";
                        selectNumber++;
                    }
                    // With nothing selected, only a toast is shown and no dialog opens.
                    if (selectNumber < 1) {
                        Toast.makeText(NewHouseNotifyProgressActivity.this, "请选择需要催促短信的数据点", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stored in fields because the worker thread started by the dialog reads
                        // them when it posts.
                        mSelectMobileColl = pointMobileColl;
                        mSelectNameColl = pointNameColl;
                        mSelectEDateColl = pointEDateColl;
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewHouseNotifyProgressActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        builder.setTitle("请确认发送催促入户短信操作");
                        builder.setMessage("【发送】发送催促短信。\n【取消】取消本次操作.");
                        // 确定发送
                        builder.setNegativeButton("发送", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mLoadDataProgress.setmDisplayText("正在发送催促入户短信，请稍候");
                                mLoadDataProgress.showProgress();
                                new Thread(){
                                    public void run()
                                    {
                                        super.run();
                                        try {
                                            // Waits one second on the worker thread, then posts
                                            // the SMS request. The reply returns through mHandler
                                            // with mSendWorkSMSOperate.
                                            Thread.sleep(1000L);
                                            // The form body carries the encrypted login id, the
                                            // user name, type "1" and the three ';'-joined
                                            // collections.
                                            PostInterfaceData(mSendWorkSMSOperate, ConstantDefine.SENDWORKSMS_FUNC_URL
                                                    , String.format("id=%s&send=%s&type=%s&mobilecoll=%s&namecoll=%s&edatecoll=%s"
                                                    , CommonFunction.EncryptLoginID(), ConstantDefine._loginUserInfo.UName
                                                    , "1", mSelectMobileColl, mSelectNameColl, mSelectEDateColl));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            // If posting fails, the progress dialog is closed
                                            // here, because no reply will reach the handler.
                                            if (mLoadDataProgress.isShow()) {
                                                mLoadDataProgress.closeProgress();
                                            }
                                        }
                                    }
                                }.start();
                            }
                        });
                        // 取消操作
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int i)
                            {
                            }
                        });
                        builder.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // ListView点击事件，打开数据点详细信息界面
        mAlreadyNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
            {
                // A tap on the footer reports id -1 and is ignored.
                if (id < 0L) {
                    return;
                }
                // The same mIntent guard applies: while a child screen is open, a tap only shows a
                // toast.
                if (mIntent == null) {
                    try {
                        mIntent = new Intent(NewHouseNotifyProgressActivity.this, app.com.getting.gt.online.activity.BrowseNotifyInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // The item's id is passed as "pid". The id of the tap indexes the adapter
                        // list because getItemId returns the position.
                        bundle.putString("pid", ((AlreadyNotifyListInfo) mAlreadyNotifyAdapter.getItem((int) id)).id);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(NewHouseNotifyProgressActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 获取数据
        mNoNotifyCurrentPageIndex = 1;
        // Both lists start at page 1 before the first request.
        mAlreadyNotifyCurrentPageIndex = 1;
        // The first request uses the user's own region with an empty search key.
        mSelectRegionID = ConstantDefine._userRegionID;
        // 获取列表数据
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, app.com.getting.gt.online.func.CommonFunction.EncryptLoginID(), ConstantDefine._userRegionID, "", "false", "true"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any return from a child screen clears the guard, whatever the request or result code.
        mIntent = null;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the references held by the activity when it is destroyed.
        mAppFunction = null;
        mGuideToMap = null;
        mNoNotifyJSONArry = null;
        mAlreadyNotifyJSONArry = null;
        mNoNotifyAdapter = null;
        mAlreadyNotifyAdapter = null;
    }

    /**
     * 向SERVER提交GET请求。
     */
    protected void GetInterfaceData(int operate, String funcUrl)
    {
        // Runs the GET on a new thread. The reply arrives on mHandler with operate as msg.what.
        new Thread(new GetRestfulServiceThread(mHandler, operate, funcUrl)).start();
    }

    /**
     * 向SERVER提交POST请求。
     */
    protected void PostInterfaceData(int operate, String funcUrl, String requestParam)
    {
        // Runs the POST on a new thread with a form-style body; the reply comes back through
        // mHandler the same way.
        new Thread(new PostRestfulServiceThread(mHandler, operate, funcUrl, requestParam)).start();
    }

    // 设置界面显示状态
    private void setLayoutStatus(final LAYOUTTYPE layoutType)
    {
        // Always starts with the not-notified frame shown and the notified frame hidden.
        mAlreadyNotifyFrame.setVisibility(View.GONE);
        mNoNotifyFrame.setVisibility(View.VISIBLE);
        // No data for a user whose region ends in 000 hides the tabs and sets a no-task title. Any
        // other user with no data takes the else branch and sees the tabs with zero counts.
        if (layoutType == LAYOUTTYPE.NODATA && ConstantDefine._userRegionID.endsWith("000")) {
            mNoNotifyArrow.setVisibility(View.INVISIBLE);
            mNoNotifyOperate.setVisibility(View.INVISIBLE);
            mSignLayout.setVisibility(View.GONE);
            mTitle.setText("入户通知进展 - 无入户通知任务");
        } else {
            mNoNotifyArrow.setBackground(getDrawable(R.drawable.right));
            mSignLayout.setVisibility(View.VISIBLE);
            mNoNotifyLine.setVisibility(View.VISIBLE);
            mAlreadyNotifyLine.setVisibility(View.VISIBLE);
            mNoNotifyOperate.setVisibility(View.INVISIBLE);
            // Sets the counts before the tab switch so both titles are current when shown.
            updateTitleCount();
            signTabClick(SIGNTAB.NONOTIFY);
        }
    }

    private void updateTitleCount()
    {
        // The counts come from the JSON arrays, not the adapters. With 5 notified and 12 not
        // notified, the title shows 17 and the tabs show 12 and 5.
        mTitle.setText("入户通知进展(" + String.valueOf(mAlreadyNotifyJSONArry.length() + mNoNotifyJSONArry.length()) + ")");
        mNoNotifyTitle.setText("未入户(" + String.valueOf(mNoNotifyJSONArry.length()) + ")");
        mAlreadyNotifyTitle.setText("已入户(" + String.valueOf(mAlreadyNotifyJSONArry.length()) + ")");
    }

    public void updateNoNotifyCount()
    {
        // Counts Select over every JSON row, including rows on pages not yet loaded.
        try {
            int selectNumber = 0;
            for (int i = 0; i < mNoNotifyJSONArry.length(); i++) {
                if (mNoNotifyJSONArry.getJSONObject(i).getBoolean("Select")) {
                    selectNumber++;
                }
            }
            // Zero selections hide the SMS button. One or more show it only with the SMS right.
            if (selectNumber == 0) {
                mNoNotifyArrow.setBackground(getDrawable(R.drawable.right));
                mNoNotifyOperate.setVisibility(View.INVISIBLE);
            } else if(mIsHaveSMSRight) {
                mNoNotifyArrow.setBackground(getDrawable(R.drawable.left));
                mNoNotifyOperate.setVisibility(View.VISIBLE);
            }
            // The label is updated even when the button stays hidden, so it is current when shown.
            mNoNotifyOperate.setText("催促短信(" + String.valueOf(selectNumber) + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void signTabClick(SIGNTAB signTab)
    {
        if(signTab == SIGNTAB.NONOTIFY) {
            mNoNotifyLine.setVisibility(View.VISIBLE);
            mAlreadyNotifyLine.setVisibility(View.INVISIBLE);
            mNoNotifyFrame.setVisibility(View.VISIBLE);
            mAlreadyNotifyFrame.setVisibility(View.GONE);
            // The active tab title gets the blue color and the other a faint translucent black.
            mNoNotifyTitle.setTextColor(Color.parseColor("#3F51B5"));
            mAlreadyNotifyTitle.setTextColor(Color.parseColor("#1E000000"));
            // The selection menu icon appears only on the not-notified tab, and only with the SMS
            // right.
            if (UserRight.HaveRight(UserRight.RightName.入户通知_入户进展_短信催促)) {
                mListSelectMenu.setVisibility(View.VISIBLE);
            } else {
                mListSelectMenu.setVisibility(View.GONE);
            }
        } else if (signTab == SIGNTAB.ALREADYNOTIFY) {
            mNoNotifyLine.setVisibility(View.INVISIBLE);
            mAlreadyNotifyLine.setVisibility(View.VISIBLE);
            mNoNotifyFrame.setVisibility(View.GONE);
            mAlreadyNotifyFrame.setVisibility(View.VISIBLE);
            mNoNotifyTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadyNotifyTitle.setTextColor(Color.parseColor("#3F51B5"));
            mListSelectMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the town spinner from the user's region id. An id ending in 000000 gets a "- 全部 -"
     * entry plus its sub-regions. An id ending in 000 gets only itself. Any other id gets its
     * town, formed from the first 9 characters plus 000.
     */
    private void initRegionList() {
        mTownRegionArray = new ArrayList();
        if (ConstantDefine._userRegionID.endsWith("000000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            ArrayList regions = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int i = 0; i < regions.size(); i++) {
                mTownRegionArray.add(regions.get(i).toString() + ";");
            }
        } else if (ConstantDefine._userRegionID.endsWith("000")) {
            // A town-level user sees only their own region in the town spinner.
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        } else {
            // For an id such as abcdefghi123, the town entry uses abcdefghi000 and its name.
            mTownRegionArray.add(ConstantDefine._userRegionID.substring(0, 9) + "000;" + RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0, 9) + "000") + ";");
        }
        String[] townArr = new String[mTownRegionArray.size()];
        for (int j = 0; j < mTownRegionArray.size(); j++) {
            // The display name is the part between the first and second ';'.
            townArr[j] = mTownRegionArray.get(j).toString().split(";")[1];
        }
        ArrayAdapter<String> town_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, townArr);
        town_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTown.setAdapter(town_adapter);

        // Users below town level get a village spinner fixed to their own region; for everyone
        // else the town listener fills it.
        if (!ConstantDefine._userRegionID.endsWith("000")) {
            mVillageRegionArray = new ArrayList();
            mVillageRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
            String[] villageArr = new String[mVillageRegionArray.size()];
            for (int j = 0; j < mVillageRegionArray.size(); j++) {
                villageArr[j] = mVillageRegionArray.get(j).toString().split(";")[1];
            }
            ArrayAdapter<String> village_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, villageArr);
            village_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mVillage.setAdapter(village_adapter);
        }
    }

    private void refreshNotifyPointList(REFRESHTYPE refreshType)
    {
        // ALL and NONOTIFY both post the detail request for the current not-notified page.
        if (refreshType == REFRESHTYPE.ALL || refreshType == REFRESHTYPE.NONOTIFY) {
            try {
                String geos = "";
                // Joins the page's GNo values as "g1;g2;...;". If the page is past the end of the
                // array, the string stays empty and is still posted.
                for (int i = (mNoNotifyCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mNoNotifyCurrentPageIndex && i < mNoNotifyJSONArry.length(); i++) {
                    geos += mNoNotifyJSONArry.getJSONObject(i).getString("GNo") + ";";
                }
                // 获取每一个已取得的点的详细数据
                PostInterfaceData(mNoNotifyGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", app.com.getting.gt.online.func.CommonFunction.EncryptLoginID(), geos));
                // The flag is set after the post starts and cleared by the handler.
                mNoNotifyDetailLoading = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            }
        }
        // ALL also posts the notified page, so the two requests run at the same time with separate
        // flags.
        if (refreshType == REFRESHTYPE.ALL || refreshType == REFRESHTYPE.ALREADYNOTIFY) {
            try {
                String geos = "";
                // Same paging window, applied to the notified array and its page index.
                for (int i = (mAlreadyNotifyCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mAlreadyNotifyCurrentPageIndex && i < mAlreadyNotifyJSONArry.length(); i++) {
                    geos += mAlreadyNotifyJSONArry.getJSONObject(i).getString("GNo") + ";";
                }
                // 获取每一个已取得的点的详细数据
                PostInterfaceData(mAlreadyNotifyGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", app.com.getting.gt.online.func.CommonFunction.EncryptLoginID(), geos));
                // Blocks further notified paging until this reply reaches the handler.
                mAlreadyNotifyDetailLoading = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            }
        }
    }

}
