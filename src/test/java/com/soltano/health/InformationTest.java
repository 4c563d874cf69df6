/*
 * Robolectric checks of the information screen: stepping through a topic's pages in the web view,
 * bookmarking a topic by reaching its end, the title bar while a topic shows, and the drawer
 * opening by itself. Each test gets a fresh screen from Phone.openInformation. In the flipper,
 * child 0 is the topic list and child 1 the topic pages. The page shown is read as the web view's
 * last loaded asset URL.
 */
package com.soltano.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    private Information_Activity info;
    private ListView list;

    @Before
    public void openInformation() {
        info = Phone.openInformation();
        list = (ListView) info.findViewById(R.id.information_list);
    }

    /** Taps the list row of topic i (the list has one header row). */
    private void openTopic(int i) {
        // Position i + 1 skips the list's header, so topic i is row i + 1.
        View row = list.getAdapter().getView(i + 1, null, list);
        list.performItemClick(row, i + 1, i + 1);
    }

    private String shownPage() {
        return Shadows.shadowOf((WebView) info.findViewById(R.id.information_webview)).getLastLoadedUrl();
    }

    @Test
    public void topicPagesTurnAndTheLastOneBookmarksTheTopic() {
        // Six topics plus the header row.
        assertEquals(6 + 1, list.getAdapter().getCount());
        openTopic(2);
        ViewFlipper flipper = (ViewFlipper) info.findViewById(R.id.information_flipper);
        assertEquals(1, flipper.getDisplayedChild());
        // Pages load as information/topic-page.html from page 0; topic 2 has three pages and one
        // dot for each.
        assertEquals("file:///android_asset/information/2-0.html", shownPage());
        LinearLayout dots = (LinearLayout) ((LinearLayout) info.findViewById(R.id.navigation_dots)).getChildAt(0);
        assertEquals(3, dots.getChildCount());

        View next = info.findViewById(R.id.nav_rightLL);
        next.performClick();
        assertEquals("file:///android_asset/information/2-1.html", shownPage());
        info.findViewById(R.id.nav_leftLL).performClick();
        assertEquals("file:///android_asset/information/2-0.html", shownPage());
        next.performClick();
        next.performClick();
        assertEquals("file:///android_asset/information/2-2.html", shownPage());
        // The complete button shows on the last page; next from there returns to the list and
        // bookmarks the topic.
        assertEquals(View.VISIBLE, info.findViewById(R.id.information_completeButton).getVisibility());

        next.performClick();
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(AADEHealth.getInformationItem("2").getBookmark());

        // the title bar's Menu and List both show, side by side, and List goes back to the topics
        openTopic(1);
        Phone.idle(50);
        View menu = info.findViewById(R.id.titlebar_button_menu);
        View index = info.findViewById(R.id.titlebar_button_list);
        assertTrue(menu.isShown() && index.isShown() && index.getLeft() >= menu.getRight());
        index.performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // Leaving topic 1 by List does not bookmark it. Topic 2's bookmark is also saved in the
        // AADEHealth preferences as AADE_INFORMATION_2 with value 1.
        assertFalse(AADEHealth.getInformationItem("1").getBookmark());
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("AADEHealth", Context.MODE_PRIVATE)
                .getString("AADE_INFORMATION_2", null));
    }

    @Test
    public void theDrawerOpensOnInformationAndTopicFiveOpensItToo() {
        DrawerLayout drawer = (DrawerLayout) info.findViewById(R.id.drawer_layout);
        // The drawer is still closed after 300 frames but open after 1200 more, so it opens by
        // itself after a delay.
        Phone.frames(info, 300);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        Phone.frames(info, 1200);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        drawer.closeDrawer(Gravity.LEFT);
        Phone.frames(info, 500);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // Topic 5 opens the drawer instead of its pages, so the flipper stays on the list.
        openTopic(5);
        Phone.frames(info, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(0, ((ViewFlipper) info.findViewById(R.id.information_flipper)).getDisplayedChild());
    }
}
