/*
 * Instance helpers for screens: a twelve-hour gap check on timestamp strings, blocking HTTP
 * fetches of an image or a file, measuring list rows to size a list view or to scroll to a row,
 * rendering text into a bitmap, and sorting a JSON array by a numeric field. The methods do not
 * call each other. The network methods block on I/O, so they belong off the main thread. The list
 * methods rely on the adapter's getView to build fresh row views.
 */
package app.com.getting.gt.online.func;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.com.getting.gt.online.app.CustomListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppFunction {

    private Context mContext;

    public AppFunction(Context context) {
        this.mContext = context;
    }

    //检测两个时间差是否超过12小时
    public Boolean IsOver12Hource(String time1, String time2) {
        // Both timestamps must follow the character positions of yyyy-MM-dd HH:mm:ss: year at 0–4,
        // month 5–7, day 8–10, hour 11–13, minute 14–16, second 17–19. Shorter strings throw
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. The same
        // Calendar is reused, so its leftover millisecond field is equal in both dates and cancels
        // out in the difference.
        Calendar calendar = Calendar.getInstance();

        // Calendar months are zero-based, hence the minus one.
        calendar.set(Integer.valueOf(time1.substring(0, 4)), Integer.valueOf(time1.substring(5, 7)) - 1, Integer.valueOf(time1.substring(8, 10))
                , Integer.valueOf(time1.substring(11, 13)), Integer.valueOf(time1.substring(14, 16)), Integer.valueOf(time1.substring(17, 19)));

        Date date1 = calendar.getTime();

        calendar.set(Integer.valueOf(time2.substring(0, 4)), Integer.valueOf(time2.substring(5, 7)) - 1, Integer.valueOf(time2.substring(8, 10))
                , Integer.valueOf(time2.substring(11, 13)), Integer.valueOf(time2.substring(14, 16)), Integer.valueOf(time2.substring(17, 19)));

        Date date2 = calendar.getTime();

        // The sign is dropped below, so the order of the two arguments does not matter.
        long diff = date2.getTime() - date1.getTime();

        // The thresholds are 372 days, 31 days, one day and one hour in milliseconds. Every gap
        // above one day returns true, so the outcome reduces to whether the gap is at least twelve
        // whole hours. Example: 11 h 59 m is 43,140,000 ms, and 43,140,000 / 3,600,000 = 11, so it
        // returns false; exactly 12 h gives 12 and returns true.
        if(Math.abs(diff) > 32140800000L)
            return true;
        else if(Math.abs(diff) > 2678400000L)
            return true;
        else if(Math.abs(diff) > 86400000L)
            return true;
        else if (Math.abs(diff) > 3600000 && Math.abs(diff) / 3600000 >= 12)
            return true;
        else
            return false;
    }

    //网络连接取得Bitmap
    public Bitmap GetBitmap(String path) {
        // Returns null on any non-200 status, on a network error or on data that cannot be
        // decoded; exceptions are only printed. Connect and read each time out after five seconds.
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code == 200) {
                InputStream inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, including after an exception.
                connection.disconnect();
            }
        }
        return bitmap;
    }

    //网络地址取得文件并保存在本地
    public String DownloadUrlFile(String urlPath, String saveFilePath) {
        // Returns the local file name on success, or an empty string when the server answers other
        // than 200 or an exception occurs.
        String saveFileName = "";
        String result = "";
        int position = 0;
        File saveFile = null;
        FileOutputStream fos = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            // The local name is everything after the last slash, so a query string stays in it. A
            // path with no slash leaves the name empty.
            position = urlPath.lastIndexOf("/");
            if (position != -1) {
                saveFileName = urlPath.substring(position + 1, urlPath.length());
            }

            saveFile = new File(saveFilePath, saveFileName);
            // An existing file with that name counts as already downloaded: no request is made and
            // its name is returned.
            if (!saveFile.exists()) {
                File filePath = new File(saveFilePath);
                if (!filePath.exists())
                    filePath.mkdirs();
                URL url = new URL(urlPath);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                connection.setConnectTimeout(5000);
                int code = connection.getResponseCode();
                if (code == 200) {
                    inputStream = connection.getInputStream();

                    if (inputStream != null) {

                        fos = new FileOutputStream(saveFile);

                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        byte[] bytes = new byte[1024];

                        int len;
                        while ((len = inputStream.read(bytes)) != -1) {
                            fos.write(bytes, 0, len);
                        }
                    }

                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } else {
                    return result;
                }
            }
            result = saveFileName;

        } catch (Exception e) {
            e.printStackTrace();
            // The partly written file is deleted so that a later call, which skips existing files,
            // downloads it again.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
                saveFile.delete();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null)
                connection.disconnect();
        }

        return result;
    }

    //设置自定listview高度
    public void SetCustomListViewHeight(CustomListView listView, int listViewWidth) {
        // Sums each row's measured height at the given width, then adds one divider between each
        // pair of rows. Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304
        // px.
        BaseAdapter gridAdapter = (BaseAdapter) listView.getAdapter();
        if (gridAdapter == null) {return;}

        int totalHeight = 0;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // AT_MOST lets wrapped text grow taller within the width. A height spec of 0 equals an
        // UNSPECIFIED spec of size zero, so each row takes its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < gridAdapter.getCount(); i++) {
            View listViewItem = gridAdapter.getView(i, null, listView);
            listViewItem.measure(widthSpec, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }
        params.height = totalHeight + (listView.getDividerHeight() * (gridAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    //设置listview高度
    public void SetListViewHeight(ListView listView, int listViewWidth, int heightType) {
        // Works like SetCustomListViewHeight, but the total is divided by heightType. When
        // heightType is above 1 and there are two or more rows, the last row also adds its height
        // times the row count, minus 2. heightType must not be zero.
        BaseAdapter gridAdapter = (BaseAdapter) listView.getAdapter();
        if (gridAdapter == null) {return;}

        int totalHeight = 0;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < gridAdapter.getCount(); i++) {
            View listViewItem = gridAdapter.getView(i, null, listView);
            listViewItem.measure(widthSpec, 0);
            totalHeight += listViewItem.getMeasuredHeight();

            if (i + 1 >= gridAdapter.getCount() && heightType > 1 && gridAdapter.getCount() > 1) {
                //List<box>直接最后一个盒子处理  间距
                totalHeight += listViewItem.getMeasuredHeight() * gridAdapter.getCount() - 2;
            }
        }

        // This counts count + 1 dividers. With heightType 1, three 100 px rows and 2 px dividers
        // give (300 + 8) / 1 = 308 px. Integer division drops any remainder.
        params.height = (totalHeight + (listView.getDividerHeight() * (gridAdapter.getCount() + 1))) / heightType;
        listView.setLayoutParams(params);
    }

    //选中listviewItem后，设置scrollview跳位置
    public void SetScrollViewPosFromListViewItem(final ScrollView scrollView, final ListView listView, final int iItem, final int listViewWidth) {
        final BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {return;}

        // Posting runs the measurement and the scroll on a later pass of the UI thread's queue,
        // after the calling code has returned.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int totalHeight = 0;

                int widthSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST);
                for (int i = 0; i < listAdapter.getCount(); i++) {

                    // Only rows before iItem are measured. An iItem at or past the row count
                    // measures every row.
                    if(i == iItem)
                        break;

                    View listviewItem = listAdapter.getView(i, null, listView);
                    listviewItem.measure(widthSpec, 0);
                    totalHeight += listviewItem.getMeasuredHeight();

                }
                // The target y is the summed heights above the item plus one divider per preceding
                // row, used directly as the scroll view's y. Example: iItem 2, with rows of 100 px
                // and a 2 px divider, scrolls to 200 + 4 = 204.
                scrollView.smoothScrollTo(0, totalHeight + (listView.getDividerHeight() * iItem));

            }
        });
    }

    //将文字绘制为图片
    public Bitmap CreatCodeBitmap(String info, Context ctx) {
        float scale = ctx.getResources().getDisplayMetrics().scaledDensity;

        TextView textview = new TextView(ctx);
        textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textview.setText(info);
        // Size 6 is in sp, the default unit of setTextSize.
        textview.setTextSize(6);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        textview.setDrawingCacheEnabled(true);
        textview.setTextColor(Color.BLACK);

        // Both specs are UNSPECIFIED, so the text is measured at its natural size rather than to
        // any width. The MATCH_PARENT params play no part here, because the view is never attached
        // to a parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textview.measure(widthSpec, heightSpec);
        textview.layout(0, 0, textview.getMeasuredWidth(), textview.getMeasuredHeight());
        // The white background is set before buildDrawingCache, so it is painted into the bitmap
        // behind the black text.
        textview.setBackgroundColor(Color.WHITE);

        textview.buildDrawingCache();
        return textview.getDrawingCache();
    }


    //jsonArray按照jsonKey排序
    public JSONArray JsonSort(JSONArray jsonArray, String sortKeyName) {
        // Copies the entries into a list, sorts them ascending by the key's numeric value and
        // builds a new array; the order of the input array is not changed.
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); i ++) {
            jsonList.add(jsonArray.optJSONObject(i));
        }
        // Collections.sort is stable, so entries with equal keys keep their original relative
        // order.
        Collections.sort(jsonList, new JsonComparator(sortKeyName));

        JSONArray sortedJsonArray = new JSONArray();
        for (int i = 0; i < jsonList.size(); i++) {
            sortedJsonArray.put(jsonList.get(i));
        }
        return  sortedJsonArray;
    }

    /**
     * optDouble yields NaN when the key is missing or not numeric. Double.compareTo orders NaN
     * above every number, so such entries sort last. Example: keys 3, missing, 1 sort as 1, 3,
     * missing.
     */
    private class JsonComparator implements Comparator<JSONObject> {
        String mSortKeyName = "";
        JsonComparator(String sortKeyName) {
            mSortKeyName = sortKeyName;
        }
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            Double a = lhs.optDouble(mSortKeyName);
            Double b = rhs.optDouble(mSortKeyName);
            if (a.compareTo(b) < 0) {
                return -1;
            } else if (a.compareTo(b) > 0) {
                return 1;
            } else {
                return 0;
            }
        }

    }
}
