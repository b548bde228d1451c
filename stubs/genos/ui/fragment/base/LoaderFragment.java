// Stand-in for the genos loader fragment (not served by any registry): once the view exists it asks
// the subclass for a Retrofit call (onPrepare) and hands the answer to onDisplay / onLoadSuccess, or
// to onLoadFailure with the HTTP status (-1 for a network failure). Answers come on the main thread
// (AppManager's callback executor); the answer to a call that a later refresh replaced is dropped.
package genos.ui.fragment.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class LoaderFragment<D> extends Fragment {

    /** The request to load; set by subclasses in onPrepare. */
    protected Call<D> call;

    protected abstract void onPrepare();

    protected abstract void onDisplay(D data);

    protected boolean onPerform(int action) {
        return false;
    }

    protected void onLoadSuccess(int code) {
    }

    protected void onLoadFailure(int code, String message) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /** Prepares the call and enqueues it (a fresh copy when it has already run). */
    protected void refresh() {
        onPrepare();
        if (call == null) {
            return;
        }
        if (call.isExecuted()) {
            call = call.clone();
        }
        final View view = getView();
        call.enqueue(new Callback<D>() {
            @Override
            public void onResponse(@NonNull Call<D> c, @NonNull Response<D> response) {
                if (getView() != view || c != call) return; // loaded for a view that is gone, or superseded
                D body = response.body();
                if (response.isSuccessful() && body != null) {
                    onDisplay(body);
                    onLoadSuccess(response.code());
                } else {
                    onLoadFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<D> c, @NonNull Throwable t) {
                if (getView() == view && c == call) onLoadFailure(-1, String.valueOf(t.getMessage()));
            }
        });
    }
}
