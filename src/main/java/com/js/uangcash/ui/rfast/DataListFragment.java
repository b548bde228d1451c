/*
 * Base list screen that adds page-state views, paging flags and a login flow to ListFragment.
 * onViewCreated shows a progress dialog and wraps any pager_layout_content view in a PageLayout;
 * onDisplay and onLoadFailure hide the dialog and switch that layout between empty, content and
 * error. A 401 failure opens a login dialog whose two choices both run the Facebook code flow,
 * exchange the code through AppManager.API, store the user, then reload through onPrepare and
 * refresh. Reaching the bottom loads more only when a subclass returns true from isMultPage.
 */
package com.js.uangcash.ui.rfast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dice.fb.FB;
import com.dice.fb.FBAccountKitCallback;
import com.js.uangcash.AppManager;
import com.js.uangcash.R;
import com.js.uangcash.TabActivity;
import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.dialog.DialogManager;
import com.js.uangcash.dialog.LoginAndRegDialog;
import com.js.uangcash.entity.UserData;
import com.js.uangcash.net.HttpCallbackT;
import com.js.uangcash.utils.ActivityUtils;

import dice.widget.pagelayout.PageLayout;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Response;

public abstract class DataListFragment<D, T, VH extends BaseViewHolder> extends ListFragment<D, T, VH> {

    /**
     * Returned by hasNext(); the scroll listener sets it back to true before each loadMore call.
     */
    public boolean hasNext = true;

    public int pagerSize = 10;

    /**
     * Emptied on every refresh so a reload starts from no items.
     */
    public List<T> data = new ArrayList<>();

    /**
     * Null when the layout has no pager_layout_content view, so each use checks for null first.
     */
    public PageLayout mPageLayout;

    @Override
    protected void onLoadFailure(int code, @NotNull String message) {
        super.onLoadFailure(code, message);
        DialogManager.hideDialog();
        // The list counts as empty when it holds only headers: one header and no rows gives 1 <= 1
        // and shows the error page, while with rows present they stay visible.
        if(adapter.getItemCount() <= adapter.getHeaderLayoutCount()){
            if(mPageLayout != null) {
                mPageLayout.showError();
            }
        }
        // Here code is the HTTP status. A 401 opens the login dialog instead of leaving the user
        // on the error page.
        if (code == 401) {
            login();
        }
    }

    /**
     * Subclasses return true to enable load-more at the bottom of the list.
     */
    public boolean isMultPage(){
        return false;
    }

    @Override
    @NotNull
    protected RecyclerView.LayoutManager onCreateLayoutManager(@NotNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden again by onDisplay or onLoadFailure, whichever the first load reaches.
        DialogManager.showProgressDialog(getContext());
        //兼容上级没有PagerLayout
        View child = view.findViewById(R.id.pager_layout_content);
        if(child != null) {
            mPageLayout = new PageLayout.Builder(getContext()).initPage(child).create();
        }
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) false means the bottom is reached; with 10 items this
                // calls loadMore(10, 9), and it repeats on each scroll event there.
                if (!listView.canScrollVertically(1) && isMultPage()) {
                    hasNext = true;
                    loadMore(adapter.getItemCount(), adapter.getItemCount() -1);
                }
                if (!listView.canScrollVertically(-1)) {
                    //top
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces all system UI flags on the decor view with the light status bar flag each time
        // the fragment resumes.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onDisplay(@NotNull D response) {
        super.onDisplay(response);
        DialogManager.hideDialog();
        if(mPageLayout != null) {
            // Here headers count as items, so a header alone hides the PageLayout rather than
            // showing the empty page.
            if (adapter.getItemCount() <= 0) {
                mPageLayout.showEmpty();
            } else {
                mPageLayout.hide();
            }
        }
    }

    @Override
    protected boolean hasNext() {
        return hasNext;
    }

    @Override
    protected void refresh() {
        super.refresh();
        data.clear();
    }

    @Override
    protected void onLoadSuccess(int count) {
        super.onLoadSuccess(count);
    }

    /**
     * Fills the string resource's placeholder with params, e.g. "%s days" with "7" gives "7 days".
     */
    protected String getFormat(int id, String params) {
        return String.format(getResources().getString(id), params);
    }

    protected void login() {
        new LoginAndRegDialog(getContext(), R.style.dialog, new LoginAndRegDialog.LoginDialogClickListener() {
            @Override
            public void onLogin() {
                startFacebook();
            }

            @Override
            public void onReg() {
                startFacebook();
            }
        }).show();
    }

    protected void startFacebook() {
        // Asks for an authorization code, not a token; only onCodeSuccess continues, and the other
        // outcomes do nothing.
        new FB(this).execute(FB.ResponseType.CODE).getCurrentResult(new FBAccountKitCallback() {
            @Override
            public void onCodeSuccess(@NotNull String code) {
                facebookLogin(code);
            }

            @Override
            public void onTokenSuccess(@NotNull String token) {

            }

            @Override
            public void onError(@NotNull String code) {
            }

            @Override
            public void onCanclled() {
            }
        });
    }

    protected void facebookLogin(String code) {
        DialogManager.showProgressDialog(getContext());
        AppManager.API.facebookLogin(code).enqueue(new HttpCallbackT<UserData>() {
            @Override
            public void onHttpResponse(@NotNull Call<UserData> call, @androidx.annotation.Nullable Response<UserData> response) {
                // Stores the body as the logged-in user before onPrepare and refresh reload the
                // list under the new session.
                JsCacheUtil.INSTANCE.login(response.body());
                onPrepare();
                refresh();
            }

            @Override
            public void onHttpFailure(@NotNull Call<UserData> call, @NotNull Throwable t) {
                super.onHttpFailure(call, t);
                // Any failure reopens the login dialog so the user can try again.
                login();
            }
        });
    }

    public void openMain(){
        // Opens TabActivity through ActivityUtils.
        ActivityUtils.INSTANCE.openPager(getContext(), TabActivity.class, true);
    }
}
