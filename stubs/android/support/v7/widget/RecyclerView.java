package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for the support library's RecyclerView: a scrolling list that creates and binds one
 * view holder for each item of its adapter, laid out by its LinearLayoutManager.
 */
public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;

    private final LinearLayout mItems;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        mItems.setOrientation(layout.mOrientation);
    }

    /**
     * Binds every item at once with its own holder and recycles none, unlike RecyclerView.
     */
    public <VH extends ViewHolder> void setAdapter(Adapter<VH> adapter) {
        mItems.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // The view type is always 0; RecyclerView passes the adapter's getItemViewType value.
            VH holder = adapter.onCreateViewHolder(mItems, 0);
            holder.mPosition = position;
            adapter.onBindViewHolder(holder, position);
            mItems.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }
}
