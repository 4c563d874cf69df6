/*
 * Shows a horizontal, paged ribbon of profile pictures that asks for one more page whenever the
 * selection nears the end. loadGrid starts a background request for the current page. The
 * goal-order response listener turns the returned goals into ribbon items, builds the adapter on
 * the first page or appends to it later, and tells the observer to stop its spinners. The
 * endReached selection listener raises page and calls loadGrid, or, once an empty page has set
 * endOfListReached, may nudge the ribbon back with a fling. setup must run before the first load,
 * and setType before it to choose the type and level sent with the request.
 */
package com.soltano.health;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.Calendar;

public class InfiniteGallery extends Gallery {
	
	/**
	 * Page number, counted from 1, that loadGrid turns into a row range; it rises before each
	 * end-zone load and drops back after a failed one.
	 */
	private int page = 1;
	/**
	 * Items taken to fit on screen; sets the page size (this plus one) and the width of the end
	 * zone, and is copied into endReached when the adapter is first built.
	 */
	private int ribbonOnScreen = 5;
	 
	private int behaviourType = 0;
	private int behaviourLevel = 0;
	
	private int ribbonWidth = 0;
	private int ribbonHeight = 0;
	private int ribbonPadding = 0;
	private int ribbonBounceback = 0;
	
	/**
	 * Set once a page comes back empty; from then on end-zone selections only bounce back, until
	 * resetToStart clears it.
	 */
	private boolean endOfListReached = false;

	private int ribbonSpinnerId = 0;

	private BehavioursActivity.activityInterface observer;
	private AsyncTask < String, Integer, Integer > communityAsync;

	/**
	 * Flings seen by the touch listener go through this detector to the Gallery's own onFling.
	 */
	final GestureDetector gestureDetector = new GestureDetector(new galleryGestureDetector(this));
	private InfiniteGalleryResourceAdapter adapter;
	private Context activity;
		
	public InfiniteGallery(Context context) {
		super(context);
		activity = context;
		init();
	}
	
	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = context;
		init();
	}
	
	public InfiniteGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		activity = context;
		init();
	} 

	/**
	 * Stores the observer and ribbon sizes and redraws nothing; the sizes are only read when the
	 * first page builds the adapter.
	 */
	public void setup(BehavioursActivity.activityInterface observer, int ribbonWidth, int ribbonHeight, int ribbonPadding, int ribbonBounceback, int ribbonOnScreen) {
		this.observer = observer;
		
		this.ribbonWidth = ribbonWidth;
		this.ribbonHeight = ribbonHeight;
		this.ribbonPadding = ribbonPadding;
		this.ribbonBounceback = ribbonBounceback;
		this.ribbonOnScreen = ribbonOnScreen;
	}

	public void setType(int type, int level) {
		this.behaviourType = type;
		this.behaviourLevel = level;
		
		// The row-spinner id handed to the observer is the level minus two, so level 3 gives 1.
		this.ribbonSpinnerId = level - 2;
	}
	
	private void init() {
	    // This spacing holds only until the four-argument setResourceImages sets the given
	    // padding.
	    setSpacing(17);
	    setHorizontalFadingEdgeEnabled(true);
	}

	public void setResourceImages(ArrayList < RibbonItem > items) {
	  // The adapter built here is not stored in the adapter field, so addResourceImage,
	  // addResourceImages and resetToStart only act on one made by the four-argument overload.
	  this.setAdapter(new InfiniteGalleryResourceAdapter(getContext(), items));
	  this.setSelection(0);
	}

	public void resetToStart() {
		// Clears the items but keeps the adapter, so the next successful load appends into it and,
		// finding it empty, fades the ribbon in.
		if (adapter != null) {
			adapter.clearItems();
			System.gc();
			
			this.setSelection(0);
			// After the selection, whose listener may already have asked for a next page.
			page = 1;
			endOfListReached = false;
		}
	}

	public void setResourceImages(ArrayList < RibbonItem > items, int width, int height, int padding) {
		adapter = new InfiniteGalleryResourceAdapter(getContext(), items, width, height);
		this.setAdapter(adapter);
		this.setSelection(0);
		this.setSpacing(padding);
		// The end-zone listener captures ribbonOnScreen now; a later setup call does not change
		// its threshold.
		this.setOnItemSelectedListener(new endReached(this, this.ribbonOnScreen));
		// Also installs the swipe-aware touch listener, which a short list may later swap for the
		// tap-only one.
		this.setOnTouchListener(gestureListener);
	}

	public void addResourceImage(RibbonItem item) {
		// Needs the adapter from the four-argument setResourceImages; before that the field is
		// null.
		adapter.addItem(item);
	}
	
	public void addResourceImages(ArrayList < RibbonItem > items) {
		adapter.addItems(items);
	}
	
	public void loadGrid() {
		// Only one request runs at a time: any earlier task is cancelled before a new one replaces
		// it.
		if (communityAsync != null) {
			cancelLoad();
		}
		
		// Asks for the rows from (page-1)*(ribbonOnScreen+1) up to page*(ribbonOnScreen+1), end
		// excluded, as the community list pages do. With 5 on screen, page 1 gives 0 and 6, page 2
		// gives 6 and 12. The context must be an Activity or the cast throws.
		communityAsync = new LoadCommunityProfilesJSON_GoalOrder((Activity) activity, onResponseListener_goalOrder, behaviourType, behaviourLevel, ((this.page - 1) * (this.ribbonOnScreen + 1)), this.page * (this.ribbonOnScreen + 1)).execute();
	}

	public void cancelLoad() {
		// Assumes loadGrid has run; with no task yet the field is null.
		communityAsync.cancel(true);
	}
	
	private void bounceBack(int pos) {
		// Only bounces when the ribbon holds more than a screenful and the selection is within 4
		// of the end.
		if (adapter.getCount() > this.ribbonOnScreen) {
			int firstVisiblePosition = (adapter.getCount() - pos);
			if (firstVisiblePosition <= 4) {
				int bounceMultiplier = (this.ribbonOnScreen - firstVisiblePosition);
				
				// Integer division happens before the float conversion: a bounceback of 102 over 5
				// on screen gives 20, not 20.4.
				float singleBounce = (this.ribbonBounceback / this.ribbonOnScreen);
				
				// Example: 20 items, 5 on screen, selection 17 is 3 from the end, the multiplier
				// is 2, and with a bounceback of 500 the velocity is 3 × 100 = 300.
				float bounceAmount = ((bounceMultiplier + 1) * singleBounce);
				
				// Fakes a fling with no motion events and a positive horizontal velocity.
				onFling(null, null, bounceAmount, 0);
			}
		}	
	}
	
	View.OnTouchListener gestureListener = new View.OnTouchListener() {
		// Movement in pixels, on either axis, beyond which a release counts as a swipe rather than
		// a tap.
		private static final int SWIPE_MIN_DISTANCE = 30;
		float startX;
		float startY;
		
		// Keeps the first down position until the next up or cancel, so a second down does not
		// move the start point.
		boolean started = false;
	    public boolean onTouch(View v, MotionEvent event) {
	    
	        // Every event goes to the gesture detector first, so flings reach the Gallery even
	        // when this method reports the event handled.
	        boolean retVal = gestureDetector.onTouchEvent( event );
	        
	        switch(event.getAction()){
	        case(MotionEvent.ACTION_DOWN):
	        	if (!started) {
	        		started = true;
	        		startX = event.getX();
	        		startY = event.getY();
	        	}
	        	break;
	        case(MotionEvent.ACTION_UP):
	        case(MotionEvent.ACTION_CANCEL):
	             // Up and cancel are always reported as handled, so the Gallery's own onTouchEvent
	             // does not receive them.
	             retVal = true;
	             
	             started = false;
	             
	             // Example: a release 40 pixels from where the down was counts as a swipe and ends
	             // here without opening a profile.
	             if( (Math.abs( event.getX() - startX) > SWIPE_MIN_DISTANCE) || (Math.abs( event.getY() - startY) > SWIPE_MIN_DISTANCE) ) {
	            	
	            		return true;
	            	
	             }

	             Gallery layout = (Gallery) v;
	             // Clears the pressed look from the ribbon and its children before the tapped
	             // child is looked up.
	             onUp(layout);
	             
		         	// Finds the child whose bounds hold the release point and asks the observer to
		         	// show that profile; a release between children opens nothing.
		         	for( int i = 0; i < layout.getChildCount(); i ++ ) {
		                View view = layout.getChildAt( i );
		                
		                Rect outRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		    			if(outRect.contains((int) event.getX(),(int) event.getY())) {
		    				if (observer != null) {
		    					observer.showProfileInterface(view, true, behaviourType);
		    				}
		    			}
		            } 
		         
	             break;
	        }
	        return retVal;
	    } 
	    
	    public void onUp( Gallery g ) {
	        for( int i = g.getChildCount() - 1; i >= 0; i -- ) {
	            View view = g.getChildAt( i );
	            
	            view.setPressed(false);
	        } 
	        g.setPressed(false);
	    } 
	}; 
	
	public class galleryGestureDetector extends GestureDetector.SimpleOnGestureListener { 
		private Gallery gallery;
		
		public galleryGestureDetector(Gallery gallery) {
		    this.gallery = gallery;
		}
		
		@Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	// Forwards flings from the detector so they scroll the gallery as its own fling would.
	    	return this.gallery.onFling(e1, e2, velocityX, velocityY);
	    }
	} 
	
	/**
	 * Turns a selection near the end of the ribbon into a request for the next page.
	 */
	public class endReached implements AdapterView.OnItemSelectedListener {
		private int ribbonOnScreen;
		private Gallery g;
		
		public endReached(Gallery gallery, int visibleCount) {
			this.g = gallery;
			this.ribbonOnScreen = visibleCount;
		}

		@Override
		public void onItemSelected(AdapterView < ? > parent, View v, int index, long id) {
			// While a page is on its way, a move in the end zone asks for nothing more.
			if (communityAsync != null && communityAsync.getStatus() != AsyncTask.Status.FINISHED) return;
			// The end zone is the last ribbonOnScreen - 1 positions: with 12 items and 5 on
			// screen, indices 8 to 11 qualify.
			if (index >  g.getAdapter().getCount() - this.ribbonOnScreen) {
				if (!endOfListReached) {
					// The row spinner is shown and the page raised before loadGrid, which reads
					// page to work out the row range.
					observer.rowSpinnerInterface(true, ribbonSpinnerId);
					page++;
					loadGrid();
				} else {
					bounceBack(index);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView < ? > arg0) {
		} 
	}
	
	/*
		Load profiles listener
	*/
	protected LoadCommunityProfilesJSON.OnResponseListenerCommunityProfiles onResponseListener = new LoadCommunityProfilesJSON.OnResponseListenerCommunityProfiles() {
		@Override
		public void onLoadCommunityProfilesSuccess(ArrayList < Profile_ListItem > profiles, int total) {
			if (!profiles.isEmpty()) {
				ArrayList < RibbonItem > cProfileRibbon = new ArrayList < RibbonItem > ();

				// The profiles are narrowed to goals of the current behaviour type, and each
				// goal's profile is looked up in the list to make one ribbon item.
				ArrayList < GoalListItem > goals = AADEHealth.getGoalsForType(profiles, behaviourType);

				for (GoalListItem g: goals) {
					Profile_ListItem profile = AADEHealth.getFeaturedProfileItem(profiles, g.getProfile());

					cProfileRibbon.add(new RibbonItem(profile.getId() + "", profile.getFacebookId(), profile.getPhotoType()));
				}

				observer.updateGoalTotalsInterface(profiles, total);

				// The first non-empty page builds the adapter and the listeners; later pages
				// append into the existing adapter.
				if (adapter == null) {
					setResourceImages(cProfileRibbon, ribbonWidth, ribbonHeight, ribbonPadding);
					fadeSpinnerIn();
				} else {
					boolean fadeAfter = false;
					// An empty adapter here means the list was cleared by resetToStart, so the
					// ribbon is faded in again once items arrive.
					if (adapter.getCount() == 0) {
						fadeAfter = true;
					}

					adapter.addItems(cProfileRibbon);
					adapter.notifyDataSetChanged();

					if (fadeAfter) {
						fadeSpinnerIn();
					}
				}
				// Decided on the total item count after this page has been added.
				if (adapter.getCount() < ribbonOnScreen) {
					// Fewer items than fit on screen: only handle short taps
					
					InfiniteGallery.this.setOnTouchListener(new View.OnTouchListener() {
					    // Presses shorter than this many milliseconds count as taps.
					    private static final int MAX_CLICK_DURATION = 200;
					    private long startClickTime;

					    @Override
					    public boolean onTouch(View v, MotionEvent event) {

					        switch (event.getAction()) {
					            case MotionEvent.ACTION_DOWN: {
					                startClickTime = Calendar.getInstance().getTimeInMillis();
					                break;
					            }
					            case MotionEvent.ACTION_UP: {
					                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
					                if(clickDuration < MAX_CLICK_DURATION) {
										  Gallery layout = (Gallery) v;
										  onUp(layout);
								          
								         	for( int i = 0; i < layout.getChildCount(); i ++ ) {
								                View view = layout.getChildAt( i );
								                
								                Rect outRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
								    			if(outRect.contains((int) event.getX(),(int) event.getY())) {
								    				if (observer != null) {
								    					observer.showProfileInterface(view, true, behaviourType);
								    				}
								    			}
								            } 
					                }
					            }
					        }
					        // Every event is consumed, so the ribbon no longer scrolls or flings
					        // while this listener is set.
					        return true;
					    }
					    
					    private void onUp( Gallery g ) {
					        for( int i = g.getChildCount() - 1; i >= 0; i -- ) {
					            View view = g.getChildAt( i );
					            
					            view.setPressed(false);
					        } 
					        g.setPressed(false);
					    } 
					});
		    	}
				
				observer.spinnerInterface(false);
				observer.rowSpinnerInterface(false, ribbonSpinnerId);
			} else {
				// An empty page marks the end of the list; no items are added and the spinners are
				// stopped.
				endOfListReached = true;
				
				observer.spinnerInterface(false);
				observer.rowSpinnerInterface(false, ribbonSpinnerId);
			}
		}
		
		@Override
		public void onLoadCommunityProfilesFailure(String error) {
			// Stops both spinners and passes the error text on to the observer.
			observer.spinnerInterface(false);
			observer.rowSpinnerInterface(false, ribbonSpinnerId);
			
			observer.showMessageInterface(error);
		}
	};
	
	/*
		Load profiles in goal order listener
	*/
	protected LoadCommunityProfilesJSON_GoalOrder.OnResponseListenerCommunityProfiles_GoalOrder onResponseListener_goalOrder = new LoadCommunityProfilesJSON_GoalOrder.OnResponseListenerCommunityProfiles_GoalOrder() {
		@Override
		public void onLoadCommunityProfilesSuccess(ArrayList < Profile_ListItem > profiles, ArrayList<GoalListItem> goals, int total) {
			if (!profiles.isEmpty()) {
				ArrayList < RibbonItem > cProfileRibbon = new ArrayList < RibbonItem > ();

				// Goals arrive already ordered with the response, and each is matched to its
				// profile in that order.
				for (GoalListItem g: goals) {
					Profile_ListItem profile = AADEHealth.getFeaturedProfileItem(profiles, g.getProfile());

					cProfileRibbon.add(new RibbonItem(profile.getId() + "", profile.getFacebookId(), profile.getPhotoType()));
				}

				observer.updateGoalTotalsInterface(profiles, total);

				if (adapter == null) {
					setResourceImages(cProfileRibbon, ribbonWidth, ribbonHeight, ribbonPadding);
					fadeSpinnerIn();
				} else {
					boolean fadeAfter = false;
					if (adapter.getCount() == 0) {
						fadeAfter = true;
					}

					adapter.addItems(cProfileRibbon);
					adapter.notifyDataSetChanged();

					if (fadeAfter) {
						fadeSpinnerIn();
					}
				}
				
				// Chosen anew after every page from the total count, so touch handling follows the
				// list as it grows or is cleared.
				if (adapter.getCount() < ribbonOnScreen) {
					// Fewer items than fit on screen: only handle short taps
					
					InfiniteGallery.this.setOnTouchListener(new View.OnTouchListener() {
					    private static final int MAX_CLICK_DURATION = 200;
					    private long startClickTime;

					    @Override
					    public boolean onTouch(View v, MotionEvent event) {

					        switch (event.getAction()) {
					            case MotionEvent.ACTION_DOWN: {
					                startClickTime = Calendar.getInstance().getTimeInMillis();
					                break;
					            }
					            case MotionEvent.ACTION_UP: {
					                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
					                if(clickDuration < MAX_CLICK_DURATION) {
										  Gallery layout = (Gallery) v;
										  onUp(layout);
								          
								         	for( int i = 0; i < layout.getChildCount(); i ++ ) {
								                View view = layout.getChildAt( i );
								                
								                Rect outRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
								    			if(outRect.contains((int) event.getX(),(int) event.getY())) {
								    				if (observer != null) {
								    					observer.showProfileInterface(view, true, behaviourType);
								    				}
								    			}
								            } 
					                }
					            }
					        }
					        return true;
					    }
					    
					    private void onUp( Gallery g ) {
					        for( int i = g.getChildCount() - 1; i >= 0; i -- ) {
					            View view = g.getChildAt( i );
					            
					            view.setPressed(false);
					        } 
					        g.setPressed(false);
					    } 
					});
		    	} else {
					// A screenful again: swiping and paging come back.
					InfiniteGallery.this.setOnTouchListener(gestureListener);
				}
				
				observer.spinnerInterface(false);
				observer.rowSpinnerInterface(false, ribbonSpinnerId);
			} else {
				endOfListReached = true;
				
				observer.spinnerInterface(false);
				observer.rowSpinnerInterface(false, ribbonSpinnerId);
			}
		}
		
		@Override
		public void onLoadCommunityProfilesFailure(String error) {
			// The failed page is asked for again on the next selection in the end zone.
			if (page > 1) page--;
			observer.spinnerInterface(false);
			observer.rowSpinnerInterface(false, ribbonSpinnerId);
			
			observer.showMessageInterface(error);
		}
	};
	
	private void fadeSpinnerIn() {
		// Does nothing while the adapter is empty, so the ribbon stays as it was until items
		// exist.
		if (adapter.getCount() > 0) {
			AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			// Fades the ribbon from transparent to opaque over 500 milliseconds, after making it
			// visible.
			anim.setDuration(500);
			anim.setRepeatMode(Animation.REVERSE);
			
			this.setVisibility(View.VISIBLE);
			
			this.startAnimation(anim);
		}
	}
}
