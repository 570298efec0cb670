/*
 * OpenGL page-curl view that keeps three PageBitmapHolders in a PageRenderer2 and draws only when
 * requestRender is called. When idle, next shows page currentIndex on the right viewport and prev
 * shows currentIndex-1 mirrored on the left; turnPage swaps holders so that curr carries the page
 * being curled, while the page underneath is drawn from the EpubPageView reader. Touches arrive
 * through handleTouch: a down starts or defers a turn, moves feed updateCurl, and a release picks
 * an end point and dragDirection. Each updateAnimation call then eases the curl toward that point
 * and, at the end, swaps holders again and moves currentIndex.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class PageFlipView extends GLSurfaceView implements View.OnTouchListener,RendererHost {
	private PageCountSource pageProvider;
	private Listener bookController;
	public boolean animationsEnabled;
	private ReaderCallback flipListener;
	/**
	 * Lets currentIndex reach the page count, one past the last page; when false, setCurrentIndex
	 * caps at count-1 and a forward drag from the last page never starts.
	 */
	private boolean allowEmptyEnd=true;
	private boolean animating=false;
	private long animDuration=300;
	private long animStartTime;
	private PointF startPoint=new PointF();
	private PointF endPoint=new PointF();
	private PointF velocity=new PointF();
	private PointF currentPoint=new PointF();
	/**
	 * 0 when idle, FORWARD (2) or BACKWARD (1) once turnPage has started a turn; reset to 0 when
	 * the animation commits.
	 */
	private int flipState =0;
	/**
	 * Page shown on the right viewport when idle; refreshPages and turnPage derive the
	 * neighbouring pages from it.
	 */
	private int currentIndex =0;
	/**
	 * Chosen on release: 2 means the curled page settles back on the right, 1 means it ends on the
	 * left.
	 */
	private int dragDirection;
	private PointF downPoint=new PointF();
	private PointF lastDownPoint=new PointF();
	private int pageHeight =-1;
	private int pageWidth =-1;
	private TouchState touchState =new TouchState(this, null);
	private PageBitmapHolder currBitmaps;
	private PageBitmapHolder prevBitmaps;
	private PageBitmapHolder nextBitmaps;
	/**
	 * When false, the prev holder is never added to the renderer, and a page that finishes on the
	 * left is removed as well.
	 */
	private boolean wrapAround=true;
	/**
	 * Set when a turn was refused or cancelled without animations; it stops updateAnimation from
	 * changing currentIndex.
	 */
	boolean flipPending =false;
	private int flipMode =FLIP_SINGLE;
	double lastTouchX=-1;
	/**
	 * True from startDrag until the next ACTION_MOVE, which is when single mode chooses the turn
	 * direction.
	 */
	boolean pendingFlip =false;
	boolean horizontalLocked;
	/** Touch state of a turn driven from outside (EpubPageView, the edge tasks). */
	boolean dragging, selectionActive, touching, scrolling;
	private PageRenderer2 renderer =new PageRenderer2(this);
	/**
	 * bookController must be an EpubPageView, as must pageProvider be a PageCountProvider
	 * elsewhere, or the casts throw ClassCastException.
	 */
	public boolean isBackwardBlocked() {
		if(((EpubPageView) bookController).canChangePage(false))
			return false;
		else
			return true;
	}
	/**
	 * Besides redrawing, sets the flip mode of flipListener's host.backgroundView: double when
	 * wider than tall and the host is finished, single otherwise, then zeroes its insets.
	 * flipListener must be a LayoutSizeCallback.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		requestRender();
		if(flipListener !=null) {
			LayoutSizeCallback callback=(LayoutSizeCallback) flipListener;
			if(w>h && callback.host.isFinished()) {
				if(callback.host.backgroundView!=null)
					callback.host.backgroundView.setFlipMode(FLIP_DOUBLE);
			} else if(callback.host.backgroundView!=null) {
				callback.host.backgroundView.setFlipMode(FLIP_SINGLE);
			}
			if(callback.host.backgroundView!=null)
				callback.host.backgroundView.setPageInsets(0, 0, 0, 0);
		}
	}
	public boolean isForwardBlocked() {
		((PageCountProvider) pageProvider).getPageCount();
		if(((EpubPageView) bookController).canChangePage(true))
			return false;
		else
			return true;
	}

	/**
	 * Arms pendingFlip for the first move; in single mode without horizontalLocked the backward
	 * flag goes unused, since handleTouch then picks the direction from the movement.
	 */
	private void startDrag(double x,boolean backward) {
		lastTouchX=x;
		pendingFlip =true;
		// in double mode the page is turned at once, otherwise on the next move
		if(flipMode== FLIP_DOUBLE||horizontalLocked) {
			if(backward)
				turnPage(BACKWARD);
			else
				turnPage(FORWARD);
		}
	}
	/**
	 * Re-lays the three holders for a turn; returns with flipState unchanged when the controller
	 * blocks that direction.
	 */
	private void turnPage(int dir) {
		switch(dir) {
			case FORWARD:
				if(isForwardBlocked())
				{
					return;
				}
				renderer.removeRenderable(prevBitmaps);
				renderer.removeRenderable(nextBitmaps);
				renderer.removeRenderable(currBitmaps);
				// The holder showing page currentIndex becomes curr, the page that curls: with
				// currentIndex 4, curr shows page 4 and the former curr holder is redrawn as page
				// 5 underneath.
				PageBitmapHolder t=nextBitmaps;
				nextBitmaps=currBitmaps;
				currBitmaps=t;
				if(currentIndex >0) {
					prevBitmaps.setMirrored(true);
					prevBitmaps.setRect(renderer.getViewport(1));
					prevBitmaps.finish();
					if(wrapAround)
						renderer.addRenderable(prevBitmaps);
				}
				if(currentIndex <((PageCountProvider) pageProvider).getPageCount()-1) {
					drawPage(nextBitmaps.getCache(), currentIndex +1);
					nextBitmaps.setRect(renderer.getViewport(2));
					nextBitmaps.setMirrored(false);
					nextBitmaps.finish();
					renderer.addRenderable(nextBitmaps);
				}
				currBitmaps.setRect(renderer.getViewport(2));
				currBitmaps.setMirrored(false);
				currBitmaps.finish();
				renderer.addRenderable(currBitmaps);
				flipState =FORWARD;
				break;
			case BACKWARD:
				if(isBackwardBlocked())
				{
					return;
				}
				renderer.removeRenderable(prevBitmaps);
				renderer.removeRenderable(nextBitmaps);
				renderer.removeRenderable(currBitmaps);
				// The backward mirror: curr takes the prev holder (page currentIndex-1), the old
				// curr holder is redrawn as page currentIndex-2 when currentIndex is above 1, and
				// next keeps page currentIndex.
				PageBitmapHolder t2=currBitmaps;
				currBitmaps=prevBitmaps;
				prevBitmaps=t2;
				if(currentIndex >1) {
					drawPage(prevBitmaps.getCache(), currentIndex -2);
					prevBitmaps.setMirrored(true);
					prevBitmaps.setRect(renderer.getViewport(1));
					prevBitmaps.finish();
					if(wrapAround)
						renderer.addRenderable(prevBitmaps);
				}
				if(currentIndex <((PageCountProvider) pageProvider).getPageCount()) {
					nextBitmaps.setMirrored(false);
					nextBitmaps.setRect(renderer.getViewport(2));
					nextBitmaps.finish();
					renderer.addRenderable(nextBitmaps);
				}
				// flipState still holds the previous state here: a single-mode turn, or a repeated
				// backward turn in double mode, starts curr flat on the right, otherwise mirrored
				// on the left.
				if(flipMode== FLIP_SINGLE||(flipState== BACKWARD && flipMode== FLIP_DOUBLE)) {
					currBitmaps.setRect(renderer.getViewport(2));
					currBitmaps.setMirrored(false);
				}else{
					currBitmaps.setRect(renderer.getViewport(1));
					currBitmaps.setMirrored(true);
				}
				currBitmaps.finish();
				renderer.addRenderable(currBitmaps);
				flipState =BACKWARD;
				break;
		}
	}
	/**
	 * Moves touchState.point from startPoint toward endPoint by wall-clock time over animDuration
	 * ms and re-curls; the first call at or past the end commits the turn instead.
	 */
	public void updateAnimation() {
		float progress;
		try {
			if(!animating)
				return;
			long time=System.currentTimeMillis();
			// dragDirection 2 lays curr flat on the right and swaps it with next, dropping the old
			// next from the renderer; 1 lays curr mirrored on the left and swaps it with prev.
			// currentIndex moves only for a completed turn without flipPending: a FORWARD turn
			// from page 4 released leftward leaves prev on page 4 and currentIndex at 5.
			if(time>=animStartTime+animDuration) {
				if(dragDirection==2){
					PageBitmapHolder t=currBitmaps;
					PageBitmapHolder n=nextBitmaps;
					t.setRect(renderer.getViewport(2));
					t.setMirrored(false);
					t.finish();
					renderer.removeRenderable(n);
					currBitmaps=n;
					nextBitmaps=t;
					if(flipState ==BACKWARD && !flipPending)
						currentIndex--;
				}else if(dragDirection==1) {
					PageBitmapHolder t=currBitmaps;
					PageBitmapHolder p=prevBitmaps;
					t.setRect(renderer.getViewport(1));
					t.setMirrored(true);
					t.finish();
					renderer.removeRenderable(p);
					if(!wrapAround)
						renderer.removeRenderable(t);
					currBitmaps=p;
					prevBitmaps=t;
					if(flipState ==FORWARD && !flipPending)
						currentIndex++;
				}
				flipState =0;
				animating=false;
				requestRender();
				return;
			}
			touchState.point.set(startPoint);
			float t=(float)(time-animStartTime)/animDuration;
			// Ease-out with u = 1-t: progress = 1 - u³(3-2u), which gives 0 at t=0, 0.75 at t=0.5
			// and 1 at the end, so the page slows as it arrives.
			progress=1.0f-(((1-t)*(1-t)*(1-t))*(3-2*(1-t)));
			touchState.point.x = startPoint.x + (endPoint.x - startPoint.x) * progress;
		}catch(Exception ex){ex.printStackTrace();return;}
		try{
		touchState.point.y= startPoint.y +(endPoint.y- startPoint.y)*progress;
		}catch(Exception ex){ex.printStackTrace();return;}
		try {
			updateCurl(touchState);
		}catch(Exception ex){ex.printStackTrace();}
	}
	/**
	 * Clears the cache and fills its two slots for page index. Real bitmaps are used only in Curl
	 * mode with the reader NORMAL, idle and initialized; otherwise both slots get the background
	 * color.
	 */
	private void drawPage(BitmapCache2 cache, int index) {
		cache.clearAll();
		EpubPageView r=((PageCountProvider)pageProvider).reader;
		int color=r.backgroundColor;
		int shadow=0x30000000|color|0xa0a0a0;

		color=Color.argb(Math.round(Color.alpha(color)*1.0f),
				Color.red(color),
				Color.green(color),
				Color.blue(color));
		if(r.pageTurnMode==PageTurnMode.Curl
			&&r.displayState==LoadState.NORMAL
			&&!r.isBusy
			&&r.initialized
				) {
			Bitmap left=r.getCurlPage(index);
			Bitmap right=((PageCountProvider)pageProvider).reader.getCurlBitmap(index);
			if(left!=null&&!left.isRecycled()) {
				cache.setBitmap(left, 1);
			}
			if(right!=null&&!right.isRecycled())
				cache.setBitmap(right, 2);
			else if(!((PageCountProvider)pageProvider).reader.isFinished()&&left!=null) {
				cache.setBitmap(left, 2);
				cache.setColor(shadow, 2);
			}else
				cache.setColor(color, 2);
		}else {
			cache.setColor(color, 1);
			cache.setColor(color, 2);
		}
	}
	/**
	 * The curl radius is a third of the right viewport's width times 1-progress; handleTouch sets
	 * progress to 0.8, so a 600-wide page gets radius 40. The point is adjusted along the drag,
	 * clamped to the page, and vel becomes the unit direction passed to setCurl.
	 */
	private void updateCurl(TouchState touchState) {
		double threshold=(double)(renderer.getViewport(2).width()/3.0f)*Math.max(1.0f-touchState.progress,0);
		currentPoint.set(touchState.point);
		if(flipState==FORWARD||(flipState ==BACKWARD && flipMode== FLIP_DOUBLE)) {
			velocity.x=currentPoint.x-downPoint.x;
			velocity.y=currentPoint.y-downPoint.y;
			float dist=(float)Math.sqrt(velocity.x*velocity.x+velocity.y*velocity.y);
			float width= renderer.getViewport(2).width();
			// arc is half the curl's circumference; once dist passes twice the width minus arc,
			// both arc and radius shrink so that the page can lie flat at the far end.
			double arc=threshold*Math.PI;
			if(dist>width*2-arc) {
				arc=Math.max(width*2-dist,0);
				threshold=arc/Math.PI;
			}
			// On a long drag the point moves back by half the excess (y always, x only in double
			// mode): radius 40, arc ≈125.7 and dist 300 give ≈87. On a short drag it is pushed
			// ahead by a sine term that is 0 at dist 0 and at dist = arc.
			if(dist>=arc) {
				double moveBack=(dist-arc)/2;
				if(flipMode== FLIP_DOUBLE)
					currentPoint.x-=(velocity.x*moveBack/dist);
				else {
					threshold = Math.max(Math.min(currentPoint.x - renderer.getViewport(2).left, threshold), 0);
				}
				currentPoint.y-=(velocity.y*moveBack/dist);
			}else{
				double theta=Math.sin(Math.sqrt(dist/arc)*Math.PI)*threshold;
				currentPoint.x=(float)(currentPoint.x+velocity.x*theta/(dist));
				currentPoint.y=(float)(currentPoint.y+velocity.y*theta/(dist));
			}
		}else if(flipState ==BACKWARD){
			threshold = Math.max(Math.min(currentPoint.x - renderer.getViewport(2).left, threshold), 0);
			currentPoint.x-=Math.min(renderer.getViewport(2).right - currentPoint.x, threshold);
			// the fold runs from the page's right edge to the finger, as in a forward turn
			velocity.x=currentPoint.x-renderer.getViewport(2).right;
			velocity.y=currentPoint.y-downPoint.y;
		}
		PointF point = currentPoint, vel = velocity;
		// Curls on the right viewport lie flat once the point reaches the right edge and never
		// pass the left edge. When topY is beyond the top or bottom edge, vel becomes
		// perpendicular to the line from that left corner to the point.
		if(flipState ==FORWARD||(flipState ==BACKWARD && flipMode== FLIP_SINGLE)) {
			RectF paper = renderer.getViewport(2);
			if (point.x >= paper.right) {
				currBitmaps.finish();
				requestRender();
				return;
			} else if (point.x < paper.left) {
				point.x = paper.left;
			}
			if(vel.y!=0) {
				float topY = (point.x - paper.left) * vel.x/vel.y + point.y;
				if(vel.y<0 && topY < paper.top) {
					vel.x = point.y - paper.top;
					vel.y = paper.left - point.x;
				} else if(vel.y>0 && topY > paper.bottom) {
					vel.x = paper.bottom - point.y;
					vel.y = point.x - paper.left;
				}
			}
		} else if(flipState ==BACKWARD) {
			RectF paper = renderer.getViewport(1);
			if (point.x <= paper.left) {
				currBitmaps.finish();
				requestRender();
				return;
			} else if (point.x > paper.right) {
				point.x = paper.right;
			}
			if(vel.y!=0)
			{
			float topY = (point.x - paper.right) * vel.x/vel.y + point.y;
			if (vel.y < 0 && topY < paper.top) {
				vel.x = paper.top - point.y;
				vel.y = point.x - paper.right;
			} else if (vel.y > 0 && topY > paper.bottom) {
				vel.x = point.y - paper.bottom;
				vel.y = paper.right - point.x;
			}
			}
		}

		// setCurl needs a unit direction; a zero vector has none, so the page is laid flat
		// instead.
		double vl = Math.sqrt(vel.x * vel.x + vel.y * vel.y);
		if(vl != 0) {
			vel.x /= vl;
			vel.y /= vl;

			currBitmaps.setCurl(point, vel, threshold);
		} else {
			currBitmaps.finish();
		}
		requestRender();
	}
	private final static int FORWARD = 2;
	private final static int BACKWARD = 1;
	private final static int FLIP_DOUBLE = 2;
	private final static int FLIP_SINGLE = 1;
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return true;
	}

	/**
	 * A negative index or a missing provider gives 0; otherwise the index is capped at count, or
	 * count-1 without allowEmptyEnd, so count 10 and index 15 give 10.
	 */
	public void setCurrentIndex(int index) {
		if(pageProvider !=null&&index>=0)
			this.currentIndex =Math.min(index,allowEmptyEnd?((PageCountProvider) pageProvider).getPageCount():((PageCountProvider) pageProvider).getPageCount()-1);
		else
			this.currentIndex =0;
		refreshPages();
		requestRender();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
	public void setPageSize(int width,int height) {
		pageWidth =width;
		pageHeight =height;
		refreshPages();
		requestRender();
	}
	public void setBookController(Listener controller) {
		this.bookController=controller;
	}
	public void setPageProvider(PageCountSource provider) {
		pageProvider=provider;
		currentIndex=0;
		refreshPages();
		requestRender();
	}
	public void setFlipListener(ReaderCallback listener) {
		flipListener =listener;
	}
	/**
	 * Idle: next = currentIndex, prev = currentIndex-1, no curr. FORWARD: prev, curr, next =
	 * currentIndex-1, currentIndex, currentIndex+1. BACKWARD: prev = currentIndex-2, curr =
	 * currentIndex-1, next = currentIndex. Indices outside 0..count-1 leave their holder out, and
	 * exceptions are printed and swallowed.
	 */
	public void refreshPages() {
		try {
			if (pageProvider == null || pageWidth <= 0 || pageHeight <= 0)
				return;

			renderer.removeRenderable(prevBitmaps);
			renderer.removeRenderable(nextBitmaps);
			renderer.removeRenderable(currBitmaps);
			int next = currentIndex, curr = next - 1, prev;
			switch (flipState) {
			case BACKWARD:
				prev = curr - 1;
				break;
			case FORWARD:
				prev = curr;
				curr = next;
				next++;
				break;
			default:
				prev = curr;
				curr = -1;
				break;
			}

			int count = ((PageCountProvider) pageProvider).getPageCount();

			if (next >= 0 && next < count) {
				drawPage(nextBitmaps.getCache(), next);
				nextBitmaps.setMirrored(false);
				nextBitmaps.setRect(renderer.getViewport(2));
				nextBitmaps.finish();
				renderer.addRenderable(nextBitmaps);
			}

			if (prev >= 0 && prev < count) {
				drawPage(prevBitmaps.getCache(), prev);
				prevBitmaps.setMirrored(true);
				prevBitmaps.setRect(renderer.getViewport(1));
				prevBitmaps.finish();
				if (wrapAround)
					renderer.addRenderable(prevBitmaps);
			}

			if (curr >= 0 && curr < count) {
				drawPage(currBitmaps.getCache(), curr);
				if (flipState == FORWARD) {
					currBitmaps.setMirrored(true);
					currBitmaps.setRect(renderer.getViewport(2));
				} else {
					currBitmaps.setMirrored(false);
					currBitmaps.setRect(renderer.getViewport(1));
				}
				currBitmaps.finish();
				renderer.addRenderable(currBitmaps);
			}
		}catch(Exception ex) {ex.printStackTrace();}
	}

	public PageFlipView(Context context) {
		super(context);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		prevBitmaps=new PageBitmapHolder(10);
		nextBitmaps=new PageBitmapHolder(10);
		currBitmaps=new PageBitmapHolder(10);
		prevBitmaps.setMirrored(true);
		nextBitmaps.setMirrored(false);
	}

	public void releaseBitmaps() {
		prevBitmaps.clear();
		nextBitmaps.clear();
		currBitmaps.clear();
	}

	public void setPageInsets(float left,float top,float right,float bottom) {
		renderer.setBounds(left, top, right, bottom);
	}
	public void setFlipMode(int mode){
		switch(mode) {
			case FLIP_SINGLE:
				flipMode = mode;
				prevBitmaps.setMirrored(true);
				renderer.setMode(1);
				break;
			case FLIP_DOUBLE:
				flipMode = mode;
				prevBitmaps.setMirrored(false);
				renderer.setMode(2);
				break;
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		renderer.setBackgroundColor(color);
		requestRender();
	}

	/**
	 * Returns false only while animating or without a provider. Points go through
	 * renderer.mapPoint first, and progress 0.8 sets the curl radius used by updateCurl.
	 */
	public boolean handleTouch(MotionEvent event) {
		if(animating)
			return false;
		if(pageProvider ==null)
			return false;
		RectF paper= renderer.getViewport(2);
		RectF left= renderer.getViewport(1);
		touchState.point.set(event.getX(),event.getY());
		renderer.mapPoint(touchState.point);
		touchState.progress=0.8f;
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:	
				this.downPoint.set(touchState.point);
				lastDownPoint.set(touchState.point);
				if(downPoint.y>paper.top)
					downPoint.y=paper.top;
				else if(downPoint.y<paper.bottom)
					downPoint.y=paper.bottom;
				// Double mode splits at the right viewport's left edge, single mode at its middle;
				// the anchor x moves to the edge the page turns from, and updateCurl measures the
				// drag from there.
				if(flipMode==FLIP_DOUBLE) {
					if(downPoint.x<paper.left && currentIndex > 0 && !isBackwardBlocked()) {
						downPoint.x = left.left;
						startDrag(event.getX(),true);
					} else if (downPoint.x >= paper.left && currentIndex < ((PageCountProvider) pageProvider).getPageCount() && !isForwardBlocked()) {
						((PageCountProvider) pageProvider).getPageCount();
						downPoint.x = paper.right;
						if(!allowEmptyEnd&&currentIndex>=((PageCountProvider) pageProvider).getPageCount()-1)
							break;
						startDrag(event.getX(),false);
					}
				}else if(flipMode==FLIP_SINGLE) {
					float middle=(paper.right + paper.left) / 2;
					if(downPoint.x<middle && currentIndex>0 && !isBackwardBlocked()) {
						downPoint.x=paper.left;
						startDrag(event.getX(),true);
					} else if (downPoint.x >= middle && currentIndex < ((PageCountProvider) pageProvider).getPageCount() && !isForwardBlocked()) {
						downPoint.x = paper.right;
						if(!allowEmptyEnd&&currentIndex>=((PageCountProvider) pageProvider).getPageCount()-1)
							break;
						startDrag(event.getX(),false);
					} else {
						isBackwardBlocked();
						isForwardBlocked();
						if(currentIndex >= ((PageCountProvider) pageProvider).getPageCount())
							Log.w("SKYEPUB","mCurrentIndex >= mPageProvider.getPageCount()");
						if(currentIndex <= 0)
							Log.w("SKYEPUB","mCurrentIndex<=0 "+ currentIndex);
					}
				}
				// By now only double mode or horizontalLocked can have started a turn; in that
				// case the down also runs the move handling to draw the first curl.
				if(flipState ==0)break;
				// falls through
			case MotionEvent.ACTION_MOVE:
				updateCurl(touchState);
				double x=event.getX();
				if(flipMode!=FLIP_DOUBLE&&!horizontalLocked) {
					if(pendingFlip) {
						// The first move fixes the direction: moving right turns backward, left or
						// not at all forward, so a last x of 200 and an x of 180 give FORWARD; the
						// test flips when both values are negative.
						if(x>=0&&lastTouchX>=0) {
							if (x > lastTouchX)
								turnPage(BACKWARD);
							else
								turnPage(FORWARD);
						} else if(x<0&&lastTouchX<0) {
							if(x<lastTouchX)
								turnPage(BACKWARD);
							else
								turnPage(FORWARD);
						} else {
							if (x > lastTouchX)
								turnPage(BACKWARD);
							else
								turnPage(FORWARD);
						}
					}
				}
				pendingFlip =false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				flipPending =false;
				pendingFlip =false;
				// Without a turn in progress the release does nothing.
				if(flipState ==FORWARD||flipState ==BACKWARD) {
					startPoint.set(touchState.point);
					animStartTime=System.currentTimeMillis();
					if(flipState ==FORWARD){
						if(flipMode==FLIP_SINGLE) {
							// Right of the middle of paper the page springs back right; otherwise it
							// completes to the left.
							if (touchState.point.x > (paper.left + paper.right) * 0.5f) {
								endPoint.set(downPoint);
								endPoint.x = renderer.getViewport(2).right;
								dragDirection = 2;
							} else {
								endPoint.set(downPoint);
								if(flipState ==FORWARD||flipMode==FLIP_DOUBLE)
									endPoint.x = left.left;
								else
									endPoint.x = paper.left;
								dragDirection = 1;
							}
						}
					}else{
						if(flipMode==FLIP_SINGLE) {
							if (touchState.point.x > (paper.left + paper.right) * 0.5f) {
								endPoint.set(downPoint);
								endPoint.x = renderer.getViewport(2).right;
								dragDirection = 2;
							} else {
								endPoint.set(downPoint);
								if(flipState ==FORWARD||flipMode==FLIP_DOUBLE)
									endPoint.x = left.left;
								else
									endPoint.x = paper.left;
								dragDirection = 1;
							}
						}
					}
					// Double mode judges by motion since the down: a rightward release past a
					// third of the left viewport settles right, a leftward one settles right only
					// for FORWARD within the paper's last third, and every other case ends on the
					// left.
					if(flipMode==FLIP_DOUBLE) {
						if(touchState.point.x>lastDownPoint.x) {
							endPoint.set(downPoint);
							if(touchState.point.x>left.left+left.width()/3) {
								endPoint.x = renderer.getViewport(2).right;
								dragDirection= 2;
							}
							else {
								endPoint.x = left.left;
								dragDirection= 1;
							}
						}
						if(touchState.point.x<=lastDownPoint.x) {
							endPoint.set(downPoint);
							if(flipState ==FORWARD&&touchState.point.x>=paper.right-paper.width()/3) {
								endPoint.x = paper.right;
								dragDirection= 2;
							}
							else {
								endPoint.x = left.left;
								dragDirection= 1;
							}
						}
					}

					animating=true;
					requestRender();
					// && binds tighter than ||, so the last branch covers the two cancelled turns;
					// refused and cancelled turns set flipPending so that the commit keeps
					// currentIndex.
					if(!animationsEnabled) {
						if(dragDirection== 1&&flipState ==FORWARD) {
							if(!isForwardBlocked()) {
								((EpubPageView) bookController).stopSelection();
							} else {
								((EpubPageView) bookController).refreshPage();
								flipPending =true;
							}
						}else if(dragDirection== 2&&flipState ==BACKWARD) {
							if(!isBackwardBlocked()) {
								((EpubPageView) bookController).cancelSelection();
							} else {
								((EpubPageView) bookController).refreshPage();
								flipPending =true;
							}
						} else if(dragDirection== 2&&flipState ==FORWARD||dragDirection== 1&&flipState ==BACKWARD) {
							((EpubPageView) bookController).refreshPage();
							flipPending =true;
						}
					}
				}

				break;
		}
		return true;
	}
}
