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
        content.setVisibility(VISIBLE);
    }

    private void showState(String text) {
        stateView.setText(text);
        stateView.setVisibility(VISIBLE);
        content.setVisibility(INVISIBLE); // keeps its size, so the page does not collapse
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
            PageLayout page = new PageLayout(context);
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            page.content = target;
            page.addView(target, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page.addView(page.stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            parent.addView(page, index, params);
            return page;
        }
    }
}
