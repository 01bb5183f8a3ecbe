package app.com.getting.gt.online.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.func.AppFunction;

import java.io.File;
import java.util.List;

public class DevicePeriodicInspectInputActivity extends AppCompatActivity {

    /**
     * Full-scale length in seconds. A recording this long fills the voice bar width computed in
     * getView.
     */
    int mRecordVoiceLength = 60;

    AppFunction mAppFunction = new AppFunction(this);

    /**
     * Voice item compared against in getView to decide between stop and play. While it is null,
     * every tap starts playback.
     */
    MediaListInfo mCurrentMediaListInfo=null;

    public class MediaPicAndVideoTempInfo {

        public String id="";
        public String file="";
        public String url="";
        public String type="";
        public Bitmap bitmap = null;
        public int totalvideosecond=0;
    }

    /**
     * One list row. The fields with suffix 1 and 2 are the two picture or video slots, and the
     * unsuffixed fields describe a voice clip.
     */
    public class MediaListInfo {
        public String id1="";
        public String file1="";
        public String url1="";
        public String type1="";
        public Bitmap bitmap1 = null;
        public int totalvideosecond1=0;
        public String smallfile1="";
        /**
         * The begindelete flags are set by the first tap on a remove button, and the next tap on
         * the same button acts on them.
         */
        private Boolean begindelete1=false;

        public String id2="";
        public String file2="";
        public String url2="";
        public String type2="";
        public Bitmap bitmap2 = null;
        public int totalvideosecond2=0;
        public String smallfile2="";
        private Boolean begindelete2=false;

        public String id="";
        public String file="";
        public String url="";
        public String type="";
        public int totalvoicesecond=0;
        public boolean isplayvoice =false;
        public int currentvoicesecond=0;
        public int currentvoicesize=0;
        private Boolean begindelete=false;
    }

    private class MediaListInfoAdapter extends BaseAdapter {

        private List<MediaListInfo> mData;

        /**
         * The adapter keeps the given list itself. addNewData, removeItem and removeAll change
         * that same list.
         */
        public MediaListInfoAdapter(List<MediaListInfo> mData) {
            this.mData = mData;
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
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final MediaListInfo info = mData.get(position);
            // A fresh view is inflated on every call and convertView is not reused. Visibility,
            // layout params and listeners set below never carry over from another row.
            final View view = View.inflate(DevicePeriodicInspectInputActivity.this, R.layout.item_browsemedialist, null);

            // A row is either one voice clip, which uses the unsuffixed fields, or up to two
            // picture or video slots. Any type other than "voice" renders as the slot pair.
            if(info.type.length()>0 && info.type.equals("voice")) {
                ((RelativeLayout) view.findViewById(R.id.frame_picture)).setVisibility(View.GONE);
                ((RelativeLayout) view.findViewById(R.id.frame_voice)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setVisibility(View.VISIBLE);
                // voice bar spans up to five sixths of the screen width, scaled by the recording length
                double screenVoiceLength = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 6.0 * 5.0;
                // The (int) cast binds only to screenVoiceLength, so the product and the division
                // are integer arithmetic. With a 1080-pixel screen, 900 * 12 / 60 gives 180 for a
                // 12-second clip. A clip of 0 seconds gives width 0, and clips over 60 seconds
                // come out wider than 900.
                double personvoicelength = (int) screenVoiceLength * info.totalvoicesecond / mRecordVoiceLength;
                ViewGroup.LayoutParams para = ((ImageView) view.findViewById(R.id.imageview_voicelength)).getLayoutParams();
                para.width = (int) personvoicelength;
                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setLayoutParams(para);
                // Only the red progress bar and the later blue-bar maths use the value raised to
                // this minimum width. The length bar above keeps the unraised width set just
                // before.
                int sourcevoicelength = ((ImageView) view.findViewById(R.id.imageview_sourcevoicelength)).getLayoutParams().width;
                if(sourcevoicelength>personvoicelength)
                    personvoicelength=sourcevoicelength;
                ViewGroup.LayoutParams para1 = ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).getLayoutParams();
                para1.width = (int) personvoicelength;
                ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setLayoutParams(para1);

                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) view.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });
                ((ImageView) view.findViewById(R.id.imageview_sourcevoicelength)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) view.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });
                ((ImageView) view.findViewById(R.id.imageview_voice)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items are compared by id. Tapping the item already current only stops
                        // it, and any other tap stops the current one before playing this one.
                        if(mCurrentMediaListInfo!=null && mCurrentMediaListInfo.id.equals(info.id)){
                            StopVoice();
                        } else {
                            StopVoice();
                            if (info.file.length() > 0) {
                                PlayVoice(info.file, info);
                            } else {
                                // The download runs off the UI thread, and PlayVoice is then
                                // called from that thread. An empty file name from the download
                                // means nothing is played and no message is shown.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Downloaded voice, photo files and the photo files in
                                        // slot 2 all go into the same gtOnline/images folder on
                                        // external storage.
                                        File fileDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                        String voicefile = mAppFunction.DownloadUrlFile(info.url, fileDir.getAbsolutePath());
                                        if (voicefile.length() > 0) {
                                            PlayVoice(new File(fileDir,voicefile).getAbsolutePath(), info);
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                });
                // When not playing, only the total seconds are shown and all progress bars are
                // hidden. When playing, the text reads current/total and the bars show.
                if(!info.isplayvoice){
                    ((TextView) view.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.totalvoicesecond) + '\u2033');
                    ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice0));
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.currentvoicesecond) + '\u2033' + "/" + String.valueOf(info.totalvoicesecond) + '\u2033');
                    int spacesizerightwidth = ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).getLayoutParams().width;
                    ViewGroup.LayoutParams blueparam = ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).getLayoutParams();
                    // The cast covers only the subtraction, and the rest is integer maths. This
                    // divides by totalvoicesecond, so that value must be non-zero whenever
                    // isplayvoice is set. For example, with 900 wide, 40 on the left and 3 of 12
                    // seconds: 40 + 860*3/12 = 255.
                    blueparam.width = spacesizerightwidth + (int)(personvoicelength - spacesizerightwidth)*info.currentvoicesecond/info.totalvoicesecond;
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setLayoutParams(blueparam);

                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.VISIBLE);

                    // currentvoicesize picks animation frame 1 to 8, and any other value,
                    // including 0, shows frame 1.
                    switch (info.currentvoicesize) {
                        case 1:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice1));
                            break;
                        case 2:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice2));
                            break;
                        case 3:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice3));
                            break;
                        case 4:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice4));
                            break;
                        case 5:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice5));
                            break;
                        case 6:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice6));
                            break;
                        case 7:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice7));
                            break;
                        case 8:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice8));
                            break;
                        default:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice1));
                            break;
                    }
                }
                ((ImageView) view.findViewById(R.id.imageview_remove)).setVisibility(View.GONE);
                // Only an item with an empty id gets a remove button. Removal takes two taps: the
                // first sets begindelete and redraws with the second icon, and the second removes
                // the row.
                if(info.id.length()<1){
                    if(info.begindelete){
                        ((ImageView) view.findViewById(R.id.imageview_remove)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(info.begindelete) {
                                // position is captured when this view is built. Each
                                // notifyDataSetChanged rebuilds the views, so it matches the
                                // current list index.
                                removeItem(position);
                            } else {
                                info.begindelete=true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                ((RelativeLayout) view.findViewById(R.id.frame_picture)).setVisibility(View.VISIBLE);
                ((RelativeLayout) view.findViewById(R.id.frame_voice)).setVisibility(View.GONE);
                if(info.type1.equals("picture")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.GONE);
                    // Without a bitmap the slot gets no click listener, so it cannot be opened.
                    if(info.bitmap1 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file1.length() > 0)
                                    PlayPhoto(info.file1);
                                else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File fileDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String webfile = mAppFunction.DownloadUrlFile(info.url1, fileDir.getAbsolutePath());
                                            if (webfile.length() > 0) {
                                                PlayPhoto(new File(fileDir,webfile).getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                } else if(info.type1.equals("video")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.VISIBLE);
                    if(info.bitmap1 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        // Seconds are zero-padded to two digits behind a fixed "0:", so 7 gives
                        // "0:07″".
                        String totalvideosecond=String.valueOf(info.totalvideosecond1);
                        if(info.totalvideosecond1<10)
                            totalvideosecond="0"+totalvideosecond;
                        ((TextView) view.findViewById(R.id.textview_videoduration1)).setText("0:" + totalvideosecond + '\u2033');
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).callOnClick();
                            }
                        });
                        ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file1.length() > 0)
                                    PlayVideo(info.file1);
                                else {
                                    // A remote video is handed to PlayVideo by URL with no
                                    // download. Any exception becomes a Toast, while the
                                    // local-file branch is not wrapped.
                                    try {
                                        PlayVideo(info.url1);
                                    } catch (Exception ex) {
                                        Toast.makeText(DevicePeriodicInspectInputActivity.this, "播放视频失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else
                        ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.INVISIBLE);
                }
                if(info.type2.equals("picture")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);
                    if(info.bitmap2 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file2.length() > 0)
                                    PlayPhoto(info.file2);
                                else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File fileDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String webfile = mAppFunction.DownloadUrlFile(info.url2, fileDir.getAbsolutePath());
                                            if (webfile.length() > 0) {
                                                PlayPhoto(new File(fileDir,webfile).getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                } else if(info.type2.equals("video")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.VISIBLE);
                    if(info.bitmap2 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        String totalvideosecond=String.valueOf(info.totalvideosecond2);
                        if(info.totalvideosecond2<10)
                            totalvideosecond="0"+totalvideosecond;
                        ((TextView) view.findViewById(R.id.textview_videoduration2)).setText("0:" + totalvideosecond + '\u2033');
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).callOnClick();
                            }
                        });
                        ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file2.length() > 0)
                                    PlayVideo(info.file2);
                                else {
                                    try {
                                        PlayVideo(info.url2);
                                    } catch (Exception ex) {
                                        Toast.makeText(DevicePeriodicInspectInputActivity.this, "播放视频失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else
                        ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.INVISIBLE);
                }
                ((ImageView) view.findViewById(R.id.imageview_remove1)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_remove2)).setVisibility(View.GONE);
                // The remove button shows only for a slot with no id that holds media.
                if(info.id1.length()<1 && info.type1.length()>0){
                    if(info.begindelete1){
                        ((ImageView) view.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove1)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(info.begindelete1){
                                // With slot 2 empty the whole row goes. Otherwise slot 2 shifts
                                // into slot 1, so slot 1 is never empty while slot 2 holds media.
                                // Its armed delete state moves along with it.
                                if(info.type2.length()<1){
                                    removeItem(position);
                                } else {
                                    // move the second media into the first slot, then clear the second
                                    info.id1 = info.id2;
                                    info.file1 = info.file2;
                                    info.url1 = info.url2;
                                    info.type1 = info.type2;
                                    info.bitmap1 = info.bitmap2;
                                    info.totalvideosecond1 = info.totalvideosecond2;
                                    info.smallfile1 = info.smallfile2;
                                    info.begindelete1 = info.begindelete2;

                                    info.id2 = "";
                                    info.file2 = "";
                                    info.url2 = "";
                                    info.type2 = "";
                                    info.bitmap2 = null;
                                    info.totalvideosecond2 = 0;
                                    info.smallfile2 = "";
                                    info.begindelete2 = false;
                                    notifyDataSetChanged();
                                }
                            } else {
                                info.begindelete1 = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                // Removing slot 2 clears its fields and keeps the row, since slot 1 stays in
                // place.
                if(info.id2.length()<1 && info.type2.length()>0){
                    if(info.begindelete2){
                        ((ImageView) view.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove2)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(info.begindelete2) {
                                info.id2 = "";
                                info.file2 = "";
                                info.url2 = "";
                                info.type2 = "";
                                info.bitmap2 = null;
                                info.totalvideosecond2 = 0;
                                info.smallfile2 = "";
                                info.begindelete2 = false;
                                notifyDataSetChanged();
                            } else {
                                info.begindelete2 = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            return view;
        }

        /**
         * Appends to the adapter's own list and redraws. Any exception, for example from a null
         * list, is only printed.
         */
        public void addNewData(List<MediaListInfo> mData){
            try {
                this.mData.addAll(mData);
                notifyDataSetChanged();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Only the first item whose id matches is removed, and the list redraws even when nothing
         * matched.
         */
        public void removeItem(String id){
            for(int i=0;i<this.mData.size();i++) {
                if(this.mData.get(i).id.equals(id)) {
                    this.mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
        public void removeItem(int position){
            this.mData.remove(position);
            notifyDataSetChanged();
        }
        public void removeAll(){
            // Removing from the end keeps the remaining indices valid during the loop.
            for(int i=this.mData.size()-1;i>=0;i--) {
                this.mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

}
