/*
 * One shared movement method intercepts finger-up touches on a TextView, maps the touch point to a
 * character offset and reads the URL span there. Matching links are routed by path to one of three
 * detail screens, which are launched with the context stored by the latest getInstance call.
 * Anything else goes to the default LinkMovementMethod handling. getInstance must run before a
 * matching tap so that the static context is set.
 */
package be.peldania.app.util;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import be.peldania.app.ui.eventsdetail.EventsDetailActivity;
import be.peldania.app.ui.postdetail.PostDetailActivity;
import be.peldania.app.ui.profile.ProfileActivity;

/**
 * Opens in-app screens for tapped links whose URL contains both "peldania" and "/tribes/"; all
 * other links keep the default link handling.
 */
public class PeldaniaLinkMovementMethod extends LinkMovementMethod {
    /**
     * Both the instance and its context are static, so each getInstance call replaces the
     * launching context for every widget that uses this instance.
     */
    private static PeldaniaLinkMovementMethod linkMovementMethod = new PeldaniaLinkMovementMethod();
    private static Context movementContext;

    public static MovementMethod getInstance(Context context) {
        movementContext = context;
        return linkMovementMethod;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        // Only ACTION_UP is inspected; down and move events go straight to the default handling at
        // the end.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll. A tap at x=50 with 10px left padding and 20px horizontal scroll lands at
            // layout x=60.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range at off returns the spans covering that character; when several
            // overlap, only the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                String url = link[0].getURL();
                if(url.contains("peldania") && url.contains("/tribes/")){

                    Log.d("LINK", url);

                    // The id is the last path segment, so ".../profiles/42" gives 42; a
                    // non-numeric segment gets the default link handling. Profile is checked
                    // before event and feed.
                    try {
                    if(url.contains("/profiles/")){
                        String[] urlParts = url.split("/");
                        handleProfileLink(Long.parseLong(urlParts[urlParts.length-1]));
                    } else if(url.contains("/events/")) {
                        String[] urlParts = url.split("/");
                        handleEventLink(Long.parseLong(urlParts[urlParts.length-1]));
                    } else if(url.contains("/feed/")) {
                        String[] urlParts = url.split("/");
                        handleFeedLink(Long.parseLong(urlParts[urlParts.length-1]));
                    } else {
                        super.onTouchEvent(widget, buffer, event);
                    }
                    } catch (NumberFormatException e) {
                        super.onTouchEvent(widget, buffer, event);
                    }

                    // A matching link is always reported as handled, including when it fell
                    // through to the default handling above.
                    return true;
                } else {
                    return super.onTouchEvent(widget, buffer, event);
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Each handler passes the id under the extra key its target screen reads: postId here,
     * event_id and profile_id in the others.
     */
    private void handleFeedLink(long feedId){
        Intent intent = new Intent(movementContext, PostDetailActivity.class);
        intent.putExtra("postId",feedId);
        movementContext.startActivity(intent);
    }

    private void handleEventLink(long eventId){
        Intent intent = new Intent(movementContext, EventsDetailActivity.class);
        intent.putExtra("event_id", eventId);
        movementContext.startActivity(intent);
    }

    private void handleProfileLink(long profileId){
        Intent intent = new Intent(movementContext, ProfileActivity.class);
        intent.putExtra("profile_id", profileId);
        movementContext.startActivity(intent);
    }
}
