/*
 * Shows an index list of information items and, when one is chosen, a paged HTML viewer for it
 * inside a ViewFlipper. Child 0 of the flipper is the list and child 1 is the viewer: showDetail
 * switches to the viewer and returnToInformationList switches back. The page on screen is the
 * shared depth field. Next/previous buttons and horizontal swipes on the WebView move depth within
 * the item's subsection count, load the asset page "<id>-<depth>.html" and refill the dot
 * indicators. Moving past the last page bookmarks the item and stores the bookmark through
 * AADEUtil. If the shared AADEHealth data is missing, checkForRestart records this screen as the
 * last activity and restarts the app.
 */
package com.soltano.health;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class Information_Activity extends AADEBaseClass implements View.OnClickListener {

    private InformationIndex_Adapter viewAdapter;
    private ListView information_list;
    private ViewFlipper mainView;
    /**
     * Item whose pages are being shown; it is assigned by showDetail and read by the next/previous
     * handlers.
     */
    private Information_ListItem currentItem;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    private WebView webView;
    private TextView cborder;
    private Button back;
    private LinearLayout next;
    private LinearLayout prev;
    /**
     * Zero-based index of the page on screen; showDetail resets it to 0, and the next/previous
     * methods keep it between 0 and subsections - 1.
     */
    private int depth;
    /**
     * Swipe limits in MotionEvent pixels and GestureDetector pixels per second. A fling from x=300
     * to x=200 with 50 px of vertical drift and velocityX -500 passes all three (100 > 90, 50 <=
     * 400, 500 > 100) and counts as "next".
     */
    private static final int SWIPE_MIN_DISTANCE = 90;
    private static final int SWIPE_MAX_OFF_PATH = 400;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private Intent behaviourIntent;

    public interface backInterface {
        public void handleBackInterface();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater interInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated against the frame so it gets the frame's layout params, but with
        // attachToRoot false, so it is added by the explicit addView below.
        View inflatedView = interInflater.inflate(R.layout.activity_information, frame, false);
        frame.addView(inflatedView);

        AADEUtil.putLastActivity("Information");

        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = inflater.inflate(R.layout.list_information_header, null, false);

            viewAdapter = new InformationIndex_Adapter(this, AADEHealth.informationArray);

            information_list = (ListView) findViewById(R.id.information_list);
            // The header is added before setAdapter, which older ListView versions require; it
            // also takes list position 0, which is why clicks look up the item's id from the row
            // view instead of using pos.
            information_list.addHeaderView(headerView);
            information_list.setFastScrollEnabled(true);
            information_list.setAdapter(viewAdapter);
            information_list.setDivider(null);

            mainView = (ViewFlipper) findViewById(R.id.information_flipper);
            mainView.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_fade_in));
            mainView.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_fade_out));
            webView = (WebView) findViewById(R.id.information_webview);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            changeTitlebar(getString(R.string.titlebar_title_information));
            cborder = (TextView) findViewById(R.id.information_completeButton);

            // Rows are identified by the hidden id view inside them, which showDetail reads with
            // getHid.
            information_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View view, int pos,
                                        long id) {
                    showDetail(view);
                }
            });


            back = (Button) findViewById(R.id.titlebar_button_list);
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    returnToInformationList();
                }
            });

            // The touch listener passes every WebView touch to the detector, and WebViewGesture
            // turns horizontal flings into page changes.
            gestureDetector = new GestureDetector(new WebViewGesture());
            gestureListener = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };

            webView.setOnClickListener(this);
            webView.setOnTouchListener(gestureListener);

            setUpMenu();
            _closeDrawer();

        } catch (Exception e) {
            // Any failure while building the screen goes through the same data check as onResume,
            // which restarts the app if shared data is missing.
            checkForRestart();
        }
    }

    /**
     * Opens the item whose hidden id is in the clicked row: it resets depth to 0, rebuilds the
     * dots for that item's page count, loads page 0 and shows the viewer with the back button. A
     * row with no id does nothing, and id "5" opens the drawer instead of the viewer.
     */
    public void showDetail(View view) {
        String id = getHid(view, R.id.hid);
        if (id != null) {
            if (id.equals("5")) {
                _openDrawer();
            } else {
                depth = 0;
                currentItem = AADEHealth.getInformationItem(id);
                LinearLayout nav = (LinearLayout) findViewById(R.id.navigation_dots);
                // The dots are rebuilt for each item because the number of subsections differs
                // from item to item.
                nav.removeAllViews();
                nav.addView(buildInfoDots(currentItem));
                webView.loadUrl(getResources().getString(R.string.information_assetDir) + id + "-0.html");
                next = (LinearLayout) findViewById(R.id.nav_rightLL);
                next.setOnClickListener(null);
                next.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showNextInformation();
                    }
                });
                prev = (LinearLayout) findViewById(R.id.nav_leftLL);
                prev.setOnClickListener(null);
                prev.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showPreviousInformation();
                    }
                });
                // Child 1 of the flipper is the detail viewer; returnToInformationList goes back
                // to child 0.
                mainView.setDisplayedChild(1);
                back.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onClick(View view) {
    }

    class WebViewGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that drifts more than SWIPE_MAX_OFF_PATH vertically is treated as a
                // scroll, not a page swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showNextInformation();
                }
                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showPreviousInformation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false means the detector does not report the fling as consumed.
            return false;
        }
    }

    /**
     * Fills dots 0..w with the strong colour and the rest with the light colour. With 4 dots and w
     * = 1, dots 0 and 1 are orange and dots 2 and 3 are light. It depends on the layout from
     * buildInfoDots: the nav's first child is the row, and each wrapper holds its dot at index 0.
     */
    public void updateDots(int w) {
        LinearLayout nav = (LinearLayout) findViewById(R.id.navigation_dots);
        LinearLayout outer = (LinearLayout) nav.getChildAt(0);
        for (int z = 0; z < outer.getChildCount(); z++) {
            LinearLayout wrapper = (LinearLayout) outer.getChildAt(z);
            View dot = wrapper.getChildAt(0);
            if (z <= w) {
                dot.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_orangecircle));
            } else {
                dot.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_lorangecircle));
            }
        }
    }

    /**
     * Builds one wrapped dot per subsection, each px by px, with only the first dot filled. An
     * item with 0 subsections gives an empty row.
     */
    public View buildInfoDots(Information_ListItem il) {

        int max = il.getSubsections();
        LinearLayout outer = new LinearLayout(this);
        outer.setGravity(Gravity.CENTER);
        int px = (int) getResources().getDimension(R.dimen.navigation_dot);
        int pad = (int) getResources().getDimension(R.dimen.navigation_dot_padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);

        for (int tick = 0; tick < max; tick++) {
            LinearLayout rox = new LinearLayout(this);
            // no trailing padding after the last dot
            int p = tick + 1 == max ? 0 : pad;
            rox.setPadding(0, 0, p, 0);
            View v = new View(this);

            if (tick == 0) {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_orangecircle));
            } else {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_lorangecircle));
            }

            v.setTag(tick);
            v.setLayoutParams(params);
            rox.addView(v);
            outer.addView(rox);
        }
        return outer;
    }

    /**
     * With 3 subsections, depth goes 0 -> 1 -> 2 and the completion label appears on page 2. One
     * more "next" on page 2 bookmarks the item and returns to the list. With a single subsection,
     * the first "next" bookmarks the item at once.
     */
    public void showNextInformation() {
        if (depth + 1 < currentItem.getSubsections()) {
            depth++;
            webView.loadUrl(getResources().getString(R.string.information_assetDir) + currentItem.getId() + "-" + Integer.toString(depth) + ".html");
            updateDots(depth);
            // The completion label is shown only while the last page is on screen.
            if (depth + 1 == currentItem.getSubsections()) {
                cborder.setVisibility(View.VISIBLE);
            }
        } else if (depth + 1 == currentItem.getSubsections()) {
            currentItem.setBookmark(true);
            // The bookmark is set on the shared item, so the list shows it after
            // notifyDataSetChanged, and it is also stored through AADEUtil.
            AADEUtil.putInformationBookmark(currentItem.getId());
            returnToInformationList();
        }
    }

    public void showPreviousInformation() {
        // On page 0 this does nothing.
        if (depth > 0) {
            depth--;
            webView.loadUrl(getResources().getString(R.string.information_assetDir) + currentItem.getId() + "-" + Integer.toString(depth) + ".html");
            updateDots(depth);
            // Any backward step leaves the last page, so the completion label is hidden.
            cborder.setVisibility(View.GONE);
        }
    }

    public void returnToInformationList() {
        mainView.setDisplayedChild(0);
        cborder.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        // The adapter is refreshed so that a bookmark set in the viewer shows in the list.
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean _handleBackCommon() {
        // Only when the base class returns true does this screen handle back itself: from the
        // viewer it returns to the list, otherwise it finishes. It returns true in every case.
        if (super._handleBackCommon()) {

            if (mainView.getDisplayedChild() > 0) {
                returnToInformationList();
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data check runs before the datasource is reopened; if the check restarts the app,
        // finish() has already been called.
        checkForRestart();

        // The shared datasource is recreated and opened only when it has been cleared.
        if (AADEHealth.datasource == null) {
            AADEHealth.datasource = new AADEDatasource(this);
            AADEHealth.datasource.open();
        }
    }

    @Override
    protected void checkForRestart() {
        // A restart is needed when the information list is null or empty, or the shared prefs are
        // null.
        if ((AADEHealth.informationArray == null) || (AADEHealth.prefs == null) || (AADEHealth.informationArray.size() == 0)) {

            SharedPreferences sp = getSharedPreferences("AADEHealth", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("LAST_ACTIVITY", "Information");
            // commit() writes synchronously, so the last-activity value is stored before
            // restartApp runs.
            editor.commit();
            AADEUtil.restartApp();
            finish();
        }
    }

    @Override
    public void showMyProfileSuccess() {
        super.showMyProfileSuccess();
        // Hides the back button once the profile success view is shown.
        hideButtons(back);
    }
}
