/*
 * A ListView with a pull-to-refresh header and a load-more trigger. The header is inflated,
 * measured and hidden above the rows with a negative top padding. onTouchEvent and onMove move a
 * state field through NONE, PULL, RELESE and REFLASHING, and reflashViewByState redraws the header
 * for each state. Releasing a long enough pull at the top calls onReflashData, and a scroll that
 * stops on the last row calls onAppendData, so the listener must be set before either happens. The
 * client calls reflashComplete after a refresh to hide the header and allow appending again.
 */
package app.com.getting.gt.online.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.com.getting.gt.online.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener{
	
	/**
	 * Hint view added as the first list row; it is kept out of sight by a top padding equal to
	 * minus headerHeight.
	 */
	View header;
	int headerHeight;
	LayoutInflater inflater;
	
	final int NONE=0;
	final int PULL=1;
	final int RELESE=2;
	final int REFLASHING=3;
	
	int state;
	int startY;
	/**
	 * Set on ACTION_DOWN only when the first row is visible; onMove ignores movement until it is
	 * set.
	 */
	boolean isRemark;
	int firstVisibleItem;
	int scrollState;
	IReflashListener reflashListener;
	
	public RefreshListView(Context context){
		super(context);
		initView(context);
	}
	public RefreshListView(Context context,AttributeSet attrs){
		super(context,attrs);
		initView(context);
	}
	public RefreshListView(Context context,AttributeSet attrs,int styleId){
		super(context,attrs,styleId);
		initView(context);
	}


	private void initView(Context context) {
		inflater=LayoutInflater.from(context);
		header=inflater.inflate(R.layout.headerview_hint,null);
		// The header has not been laid out yet, so it is measured by hand; without this
		// getMeasuredHeight gives 0 and the header would not be hidden.
		measureView(header);
		headerHeight=header.getMeasuredHeight();
		topPadding(-headerHeight);
		this.addHeaderView(header);
		this.setOnScrollListener(this);
	}
	/*
	 * 通知父布局，占用的宽，高；
	 * */
	private void measureView(View child) {
		ViewGroup.LayoutParams p=child.getLayoutParams();
		if(p==null){
			p=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With MATCH_PARENT and a zero parent spec the width is unconstrained; the height is exact
		// only for a positive fixed size, otherwise unconstrained so the header takes its natural
		// height.
		int width=ViewGroup.getChildMeasureSpec(0,0,p.width);
		int height;
		int tempHeight=p.height;
		if(tempHeight>0){
			height=MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		}else{
			height=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(width, height);
		
	}
	/*
	 * 设置header布局上边距
	 * */
	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem=firstVisibleItem;
	};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState=scrollState;
		// getCount includes the header row, so with 10 data rows the count is 11 and the end is
		// reached when position 10 is the last visible one; no append is requested while a refresh
		// is showing.
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()==view.getCount()-1
				&& state!=REFLASHING){
			reflashListener.onAppendData();
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(firstVisibleItem==0){
				isRemark=true;
				startY=(int)event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A pull past the threshold refreshes only if the list is still at its top; otherwise
			// it, like a short pull, snaps back to NONE.
			if(state==RELESE){
				 if(firstVisibleItem==0){
					 //刷新
					 state=REFLASHING;
					 reflashViewByState();
					 reflashListener.onReflashData();
				 }else{
					 state=NONE;
					 isRemark=false;
					 reflashViewByState();
				 }
			}else if(state==PULL){
				state=NONE;
				isRemark=false;
				reflashViewByState();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(event);
			break;
		}
	// The event always goes on to ListView so normal scrolling keeps working.
	return super.onTouchEvent(event);		
	}
	private void onMove(MotionEvent event) {
		if(!isRemark){
			return;
		}else{
			int tempY=(int)event.getY();
			// space is the drag distance since ACTION_DOWN; with headerHeight 80 and space 50 the
			// padding is -30, showing 50 px of header.
			int space=tempY-startY;
			int topPadding=space-headerHeight;
			switch(state){
			case NONE:
				if(space>0){
					state=PULL;
					reflashViewByState();
				}
				break;
			case PULL:
				topPadding(topPadding);
				// With headerHeight 80 a drag beyond 110 px arms the refresh; RELESE drops back to
				// PULL below 110, so at exactly 110 the state stays as it is.
				if(space>headerHeight+30){
					state=RELESE;
					reflashViewByState();
				}
				break;
			case RELESE:
				topPadding(topPadding);
				if(space<=0){
					state=NONE;
					isRemark=false;
					reflashViewByState();
				}else if(space<(headerHeight+30)){
					state=PULL;
					reflashViewByState();
				}
				break;
			}
		}
	}
	/*
	 *根据当前状态，改变界面显示 
	 * */
	private void reflashViewByState() {
		// Any exception while updating the header is printed and ignored, and the state field
		// keeps its new value.
		try{
		TextView tip=(TextView)header.findViewById(R.id.tip);
		ImageView arrow=(ImageView)header.findViewById(R.id.arrow);
		ProgressBar progress=(ProgressBar)header.findViewById(R.id.progress);
		TextView lastUpdate_time=(TextView)header.findViewById(R.id.lastUpdate_time);
		// anim turns the arrow to 180 degrees for RELESE, anim1 back to 0 for PULL; fillAfter
		// keeps the final angle.
		RotateAnimation anim=new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		RotateAnimation anim1=new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim1.setDuration(500);
		anim1.setFillAfter(true);
		switch(state){
		case NONE:
			arrow.clearAnimation();
			topPadding(-headerHeight);
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			lastUpdate_time.setVisibility(View.VISIBLE);
			tip.setText("下拉可以刷新");
			arrow.clearAnimation();
			arrow.setAnimation(anim1);
			break;
		case RELESE:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			lastUpdate_time.setVisibility(View.VISIBLE);
			tip.setText("松开立即刷新");
			arrow.clearAnimation();
			arrow.setAnimation(anim);
			break;
		case REFLASHING:
			// A fixed 50 px padding keeps the header shown during a refresh, whatever the drag
			// length was.
			topPadding(50);
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			lastUpdate_time.setVisibility(View.GONE);
			tip.setText("正在获取数据");
			arrow.clearAnimation();
			break;
		}
	}catch(Exception ex){
		ex.printStackTrace();
	}
	}
	/*
	 * 刷新完成,回到初始状态；
	 * */
	public void reflashComplete(){
		// Hides the header, clears the gesture and re-enables appending, then stamps the current
		// time under the tip.
		state=NONE;
		isRemark=false;
		reflashViewByState();
		TextView  lastUpdate_time=(TextView)header.findViewById(R.id.lastUpdate_time);
		lastUpdate_time.setVisibility(View.VISIBLE);
		String time=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
		lastUpdate_time.setText("最后更新时间:"+time);
	}
	/*
	 * 数据处理，处理完成后刷新；
	 * */
	public interface IReflashListener{
		/**
		 * Called when a pull is released at the top; onAppendData is called when a scroll stops on
		 * the last row.
		 */
		public void onReflashData();
		public void onAppendData();
	}
	public void setIReflashListener(IReflashListener ireflashListener){
		this.reflashListener=ireflashListener;
	}
}
