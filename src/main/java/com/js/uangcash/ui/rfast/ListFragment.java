/*
 * Turns each loaded answer into rows and appends them to an adapter that shows the header views
 * first. refresh goes back to page 1 and clears the rows; loadMore raises the page and reloads
 * through the same LoaderFragment path. The loading flag, cleared on display or failure, keeps at
 * most one request running. The row holder class is found reflectively among the subclass's
 * generic arguments.
 */
package com.js.uangcash.ui.rfast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.js.uangcash.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import genos.ui.fragment.base.LoaderFragment;

/**
 * A loaded list: the rows that transformListFromData makes of each answer, shown in `tileId`
 * rows by a holder of the VH class, below the header views. Pages start at 1.
 */
public abstract class ListFragment<D, T, VH extends BaseViewHolder> extends LoaderFragment<D> {

    protected RecyclerView listView;
    protected Adapter adapter;
    protected int tileId;
    protected int page = 1;
    /**
     * Set when a request starts and cleared by onDisplay or onLoadFailure; while it is set,
     * loadMore does nothing.
     */
    private boolean loading;

    protected abstract List<T> transformListFromData(D data);

    protected abstract void onDisplayItem(T item, VH holder);

    protected abstract void onOpenItem(T item);

    protected abstract RecyclerView.LayoutManager onCreateLayoutManager(Context context);

    protected abstract boolean hasNext();

    public RecyclerView getListView() {
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.recycler_view);
        listView.setLayoutManager(onCreateLayoutManager(view.getContext()));
        adapter = new Adapter();
        listView.setAdapter(adapter);
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipe_refresh); // pull-to-refresh reloads
        if (swipe != null) swipe.setOnRefreshListener(this::refresh);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void refresh() {
        page = 1;
        // Cleared before the request, so a failed reload leaves the list empty rather than showing
        // the old rows.
        adapter.removeAll();
        loading = true; // no next page before the first one has come
        super.refresh();
    }

    /** Asks for the next page, once the one asked for before has come. */
    protected void loadMore(int count, int position) {
        if (hasNext() && !loading) {
            loading = true;
            // Raised before loading, so after a failure the page stays raised and the next
            // loadMore asks for the page after it.
            page++;
            super.refresh();
        }
    }

    @Override
    protected void onDisplay(D data) {
        loading = false;
        onDataChanged(data);
    }

    @Override
    protected void onLoadFailure(int code, String message) {
        loading = false;
    }

    /**
     * Each page's rows are appended; only refresh clears them.
     */
    protected void onDataChanged(D data) {
        adapter.addAll(transformListFromData(data));
    }

    @SuppressWarnings("unchecked")
    private VH createHolder(View view) {
        // Walks up from the concrete class and takes the first generic argument of any superclass
        // that is a BaseViewHolder subtype. For example, a fragment extending ListFragment<Home,
        // ProductData, ProductViewHolder> yields ProductViewHolder. If no argument is a concrete
        // class, the plain BaseViewHolder is used.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) continue;
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        // The holder class needs a public constructor taking a View; without one
                        // this throws at the first row.
                        return (VH) ((Class<?>) arg).getConstructor(View.class).newInstance(view);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return (VH) new BaseViewHolder(view);
    }

    /** The rows after the header views; a header's view type is its index. */
    public class Adapter extends RecyclerView.Adapter<BaseViewHolder> {
        /**
         * The largest int can't collide with a header index, since header types run from 0 to the
         * header count minus one.
         */
        private static final int TYPE_ITEM = Integer.MAX_VALUE;
        private final List<View> headers = new ArrayList<>();
        private final List<T> items = new ArrayList<>();

        public void addHeaderView(View view) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headers.add(view);
            notifyDataSetChanged();
        }

        public int getHeaderLayoutCount() {
            return headers.size();
        }

        public void removeAll() {
            items.clear();
            notifyDataSetChanged();
        }

        void addAll(List<T> list) {
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return headers.size() + items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With two headers, positions 0 and 1 get types 0 and 1, and position 2 gets TYPE_ITEM
            // and shows items[0].
            return position < headers.size() ? position : TYPE_ITEM;
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType != TYPE_ITEM) {
                // Each header has its own view type, so RecyclerView never reuses one header's
                // holder for another.
                return new BaseViewHolder(headers.get(viewType));
            }
            return createHolder(LayoutInflater.from(parent.getContext()).inflate(tileId, parent, false));
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Header views are shown as they are, with nothing to bind.
            if (position < headers.size()) return;
            T item = items.get(position - headers.size());
            // Set again on each bind, so a recycled row opens the item it now shows.
            holder.itemView.setOnClickListener(v -> onOpenItem(item));
            onDisplayItem(item, (VH) holder);
        }
    }
}
