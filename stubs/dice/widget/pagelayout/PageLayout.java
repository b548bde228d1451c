// Stand-in for the dice PageLayout widget (not served by any registry): wraps a content view and
// shows a centered "Loading…", "Error" or "Empty" text in its place, or the content alone.
package dice.widget.pagelayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PageLayout extends FrameLayout {

    private final TextView stateView;
    private View content;

    private PageLayout(Context context) {
        super(context);
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        stateView.setVisibility(GONE);
    }

    public void showLoading() {
        showState("Loading…");
    }

    public void showError() {
        showState("Error");
    }

    public void showEmpty() {
        showState("Empty");
    }

    /** Shows the content only. */
    public void hide() {
        stateView.setVisibility(GONE);
        if (content != null) {
            content.setVisibility(VISIBLE);
        }
    }

    private void showState(String text) {
        stateView.setText(text);
        stateView.setVisibility(VISIBLE);
        if (content != null) {
            content.setVisibility(INVISIBLE); // keeps its size, so the page does not collapse
        }
    }

    public static class Builder {
        private final Context context;
        private View target;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initPage(View target) {
            this.target = target;
            return this;
        }

        /** Puts a PageLayout in the target's place (same layout params) with the target inside. */
        public PageLayout create() {
            PageLayout page = new PageLayout(context != null || target == null ? context : target.getContext());
            if (target != null) {
                ViewGroup parent = (ViewGroup) target.getParent();
                ViewGroup.LayoutParams params = target.getLayoutParams();
                int index = parent == null ? -1 : parent.indexOfChild(target);
                if (parent != null) {
                    parent.removeViewAt(index);
                }
                // Wrap-content sides stay wrap-content; any other size fills the page.
                boolean wrapW = params != null && params.width == LayoutParams.WRAP_CONTENT;
                boolean wrapH = params != null && params.height == LayoutParams.WRAP_CONTENT;
                page.content = target;
                page.addView(target, new LayoutParams(wrapW ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                        wrapH ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
                if (parent != null) {
                    if (params != null) {
                        parent.addView(page, index, params);
                    } else {
                        parent.addView(page, index);
                    }
                }
            }
            page.addView(page.stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return page;
        }
    }
}
