package app.com.getting.gt.online.activity;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.GuideToMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DevicePeriodicInspectInputActivity extends AppCompatActivity {
    /**
     * Request codes for the capture and pick flows. They are kept distinct from each other and
     * from 0x13, which the viewers use.
     */
    int mTakePhotoOperate = 1000;
    int mSelectPhotoOperate = 1001;
    int mTakeVideoOperate = 1100;
    int mTakeVoiceOperate = 1200;

    MediaListInfoAdapter mMediaListInfoAdapter;
    private Intent mIntent = null;

    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    Timer mTimer = null;
    TimerTask mTask = null;

    ScrollView mScrollView;

    MediaListInfo mCurrentMediaListInfo = null;

    MediaPlayer mMediaPlayer;

    private Uri mTakeMediaUri = null;
    private Uri mTakePhoneThumbnailUri = null;

    private Dialog mPopuDialog = null;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mIntent is cleared on any result, including results from the viewer activities.
        mIntent = null;

        if (requestCode == mTakePhotoOperate) {
            // 拍照回调

            if (resultCode == RESULT_OK && mTakeMediaUri != null && mTakePhoneThumbnailUri != null) {
                // mTakeMediaUri is read through getPath, so it has to be a file-scheme URI that
                // points at the captured file.
                File file = new File(mTakeMediaUri.getPath());
                if (file.exists()) {

                    Bitmap cameraBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    boolean newitem = false;
                    // A picture or video starts a new row when the list is empty, when the last
                    // row is a voice row, or when the last row's second slot is taken. Otherwise
                    // it fills slot 2 of the last row. Three pictures in a row give [p, p] and
                    // then [p, empty].
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                        newitem = true;
                    }

                    if (newitem) {
                        ArrayList<MediaListInfo> datas = new ArrayList<MediaListInfo>();
                        MediaListInfo item = new MediaListInfo();
                        item.id1 = "";
                        item.type1 = "picture";
                        item.url1 = "";
                        item.file1 = file.getAbsolutePath();
                        item.bitmap1 = cameraBitmap;

                        datas.add(item);

                        mMediaListInfoAdapter.addNewData(datas);
                    } else {
                        MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);

                        item.id2 = "";
                        item.type2 = "picture";
                        item.url2 = "";
                        item.file2 = file.getAbsolutePath();
                        item.bitmap2 = cameraBitmap;

                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }

                    // Posting waits until the list has laid out the new or changed row. Scrolling
                    // at once would stop at the old bottom.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //滚动到底部
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "获取照片操作失败", Toast.LENGTH_LONG).show();
                }
            }

        } else if (requestCode == mSelectPhotoOperate) {//选择相册
            if (resultCode == RESULT_OK) {
                String imagePath = null;
                Uri uri = data.getData();
                if (DocumentsContract.isDocumentUri(DevicePeriodicInspectInputActivity.this, uri)) {
                    //如果是document类型的uri,通过document id进行处理
                    String docId = DocumentsContract.getDocumentId(uri);
                    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        // A media document id has the form "type:number". Only the number after
                        // the colon goes into the _ID selection.
                        String id = docId.split(":")[1];//解析数字格式ID
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                    } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        // docId is parsed as a long here, so this branch needs a purely numeric
                        // document id. Long.valueOf throws otherwise.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content: //downloads/public_downloads"), Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {//如果是content类型的uri,则使用普通的方式进行处理
                    imagePath = getImagePath(uri, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {//如果是file类型的uri,则直接获取图片路径
                    imagePath = uri.getPath();
                }

                File file = new File(imagePath);
                if (file.exists()) {

                    Bitmap cameraBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    boolean newitem = false;
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                        newitem = true;
                    }

                    if (newitem) {
                        ArrayList<MediaListInfo> datas = new ArrayList<MediaListInfo>();
                        MediaListInfo item = new MediaListInfo();
                        item.id1 = "";
                        item.type1 = "picture";
                        item.url1 = "";
                        item.file1 = file.getAbsolutePath();
                        item.bitmap1 = cameraBitmap;

                        datas.add(item);

                        mMediaListInfoAdapter.addNewData(datas);
                    } else {
                        MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);

                        item.id2 = "";
                        item.type2 = "picture";
                        item.url2 = "";
                        item.file2 = file.getAbsolutePath();
                        item.bitmap2 = cameraBitmap;

                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }

                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //滚动到底部
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "获取照片操作失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == mTakeVideoOperate) {
            // 拍视频回调

            if (resultCode == RESULT_OK && mTakeMediaUri != null && mTakePhoneThumbnailUri != null) {
                File file = new File(mTakeMediaUri.getPath());
                if (file.exists()) {


                    MediaMetadataRetriever mmRetriever = new MediaMetadataRetriever();
                    mmRetriever.setDataSource(mTakeMediaUri.getPath());
                    Bitmap cameraBitmap;
                    // Without a time argument, getFrameAtTime returns a frame the retriever picks.
                    // That frame becomes both the row bitmap and the JPEG written to the thumbnail
                    // path.
                    cameraBitmap = mmRetriever.getFrameAtTime();
                    try {
                        FileOutputStream foutput = new FileOutputStream(new File(mTakePhoneThumbnailUri.getPath()));
                        cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
                        foutput.flush();
                        foutput.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    boolean newitem = false;
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                        newitem = true;
                    }

                    if (newitem) {
                        ArrayList<MediaListInfo> datas = new ArrayList<MediaListInfo>();
                        MediaListInfo item = new MediaListInfo();
                        item.id1 = "";
                        item.type1 = "video";
                        item.url1 = "";
                        item.file1 = file.getAbsolutePath();
                        item.smallfile1 = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                        item.bitmap1 = cameraBitmap;
                        item.totalvideosecond1 = getMediaDuration(mTakeMediaUri.getPath());

                        datas.add(item);

                        mMediaListInfoAdapter.addNewData(datas);
                    } else {
                        MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);

                        item.id2 = "";
                        item.type2 = "video";
                        item.url2 = "";
                        item.file2 = file.getAbsolutePath();
                        item.smallfile2 = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                        item.bitmap2 = cameraBitmap;
                        item.totalvideosecond2 = getMediaDuration(mTakeMediaUri.getPath());

                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }

                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //滚动到底部
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "获取视频操作失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == mTakeVoiceOperate) {
            //拍音频回调
            if (resultCode == RESULT_OK && mTakeMediaUri != null) {
                File file = new File(mTakeMediaUri.getPath());
                if (file.exists()) {
                    // A voice recording always gets its own row and uses only the unsuffixed
                    // fields. It is never paired into a slot.
                    MediaListInfo item = new MediaListInfo();
                    item.id = "";
                    item.type = "voice";
                    item.file = file.getAbsolutePath();

                    item.totalvoicesecond = getMediaDuration(mTakeMediaUri.getPath());

                    ArrayList<MediaListInfo> datas = new ArrayList<MediaListInfo>();
                    datas.add(item);

                    mMediaListInfoAdapter.addNewData(datas);

                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //滚动到底部
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(this, "获取语音操作失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        // The capture URIs are cleared after every result, whatever the request code. A later
        // camera result without new URIs fails the null check and is ignored.
        mTakeMediaUri = null;
        mTakePhoneThumbnailUri = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;

        mMediaListInfoAdapter = null;

        // Cancelling the timer stops further ticks from being scheduled after the activity is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTask = null;

        try {
            // stop can throw IllegalStateException when the player is in the wrong state, so the
            // release sequence is guarded.
            if(mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PlayPhoto(String file) {
        mIntent = new Intent(this, PlayPhotoActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString("file", file);
        mIntent.putExtras(localBundle);
        // Request code 0x13 matches none of the branches in onActivityResult. Returning from a
        // viewer only clears mIntent and the pending capture URIs.
        startActivityForResult(mIntent, 0x13);
    }

    public void PlayVideo(String url) {
        mIntent = new Intent(this, PlayVideoActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString("Url", url);
        mIntent.putExtras(localBundle);
        startActivityForResult(mIntent, 0x13);
    }


    public void PlayVoice(String file, MediaListInfo mediaListInfo) {
        try {
            // Any earlier player is released before a new one is built, so only one voice plays at
            // a time.
            if(mMediaPlayer != null ) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mMediaPlayer = new MediaPlayer();
            // Completion releases the player only. The progress ticks are stopped separately by
            // the timer reaching totalvoicesecond.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            });

            mMediaPlayer.setDataSource(file);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            mCurrentMediaListInfo = mediaListInfo;

            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer thread. Row changes and notifyDataSetChanged
                    // must happen on the UI thread, so the whole tick is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentMediaListInfo.isplayvoice = true;
                            mCurrentMediaListInfo.currentvoicesecond = mCurrentMediaListInfo.currentvoicesecond + 1;

                            // Math.random() * 10 truncates to 0..9 and is clamped to 1..8, so 0
                            // and 1 both give 1 and 8 and 9 both give 8. Each end level comes up
                            // 20% of the time and levels 2 to 7 10% each. The level is a random
                            // animation value, not measured from the audio.
                            double voicesize = Math.random() * 10;
                            int voicesizetrue = (int) voicesize;
                            if (voicesizetrue < 1) {
                                voicesizetrue = 1;
                            }

                            if (voicesizetrue > 8) {
                                voicesizetrue = 8;
                            }

                            mCurrentMediaListInfo.currentvoicesize = voicesizetrue;
                            mMediaListInfoAdapter.notifyDataSetChanged();

                            // Once the count reaches the recorded length, the row is reset and
                            // both the timer and its task are stopped from inside the tick.
                            if (mCurrentMediaListInfo.currentvoicesecond >= mCurrentMediaListInfo.totalvoicesecond) {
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

            // The first tick runs at once and later ticks run every 1000 ms, so the first tick
            // already sets currentvoicesecond to 1. For a totalvoicesecond of 3, the ticks at 0 s,
            // 1 s and 2 s count 1, 2 and 3, and the third tick resets the row.
            mTimer.schedule(mTask, 0, 1000);
        } catch (IOException e) {
            Toast.makeText(this, "播放语音失败，信息：" + e.getMessage(), Toast.LENGTH_LONG).show();

            // mMediaPlayer is created before setDataSource or prepare can throw, so it is non-null
            // here.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            if (mCurrentMediaListInfo != null) {
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
                mCurrentMediaListInfo.isplayvoice = false;
            }

            // the timer is only created after a successful prepare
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

    /**
     * mTimer and mTask are always set and cleared together, so mTask is taken as non-null whenever
     * mTimer is.
     */
    private void StopVoice() {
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

        // Clears the playing flag on every row, not only on the current one, so no row keeps
        // showing playback.
        for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
            ((MediaListInfo) mMediaListInfoAdapter.getItem(i)).isplayvoice = false;
        }
        mMediaListInfoAdapter.notifyDataSetChanged();
        mCurrentMediaListInfo = null;

        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses its own short-lived player, separate from mMediaPlayer. Prepare errors are only
     * printed, and the returned duration is never below 1 second.
     */
    private int getMediaDuration(String path) {
        MediaPlayer mp = new MediaPlayer();

        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Dividing by 1000.0 keeps the fraction before it is floored: 2500 ms gives 2 and 400 ms
        // gives 1 after the clamp below.
        int second = ((int) Math.floor(mp.getDuration() / 1000.0));
        if (second < 1) {
            second = 1;
        }

        mp.release();

        return second;
    }

    /**
     * Returns null when the query gives no cursor or no rows. Otherwise it returns the DATA column
     * of the first row.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;

        //通过Uri 和selection来获取真实的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }


    /**
     * One list row. Slots 1 and 2 each hold a picture or video, and the unsuffixed fields hold a
     * voice recording. A row uses either the slots or the voice fields.
     */
    public class MediaListInfo {
        public String id1 = "";
        public String file1 = "";//原始文件
        public String url1 = "";
        public String type1 = "";//picture，video，voice
        public Bitmap bitmap1 = null;

        public int totalvideosecond1 = 0;
        public String smallfile1 = "";
        private Boolean begindelete1 = false;

        public String id2 = "";
        public String file2 = "";//原始文件
        public String url2 = "";
        public String type2 = "";//picture，video，voice
        public Bitmap bitmap2 = null;

        public int totalvideosecond2 = 0;
        public String smallfile2 = "";
        private Boolean begindelete2 = false;

        public String id = "";
        public String file = "";//原始文件
        public String url = "";
        public String type = "";//picture，video，voice

        /**
         * totalvoicesecond is the whole-second length from getMediaDuration, so it is at least 1.
         * currentvoicesecond counts up to it during playback.
         */
        public int totalvoicesecond = 0;
        public boolean isplayvoice = false;
        public int currentvoicesecond = 0;
        public int currentvoicesize = 0;
        private Boolean begindelete = false;
    }

    /**
     * Each call starts a new thread that receives mHandler, the request id and the url.
     */
    protected void GetInterfaceData(final int id, final String url) {
        new Thread(new GetRestfulServiceThread(mHandler, id, url)).start();
    }

    protected void PostInterfaceData(final int id, final String url, final String jsonStr) {
        new Thread(new PostRestfulServiceThread(mHandler, id, url, jsonStr)).start();
    }

    protected void popuDialogMsg(Context context, View content) {
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(content);
        Window window = mPopuDialog.getWindow();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width at its
        // natural height, anchored at the bottom.
        window.setLayout(-1, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }

}
