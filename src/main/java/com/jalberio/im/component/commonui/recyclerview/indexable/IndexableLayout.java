/*
 * Hosts a RecyclerView that fills the frame, a vertical index bar on the right edge and an
 * optional centred overlay. rebuild flattens the header adapters, the indexable adapter's entities
 * and the footer adapters into datas, a list of EntityWrapper rows. The inner RealAdapter routes
 * each row's creation and binding to the adapter that owns it. rebuild also collects the letters
 * for the index bar. Touching the bar maps the touch height to a letter, shows it in the overlay
 * and scrolls to the first row that carries that title.
 */
package com.jalberio.im.component.commonui.recyclerview.indexable;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list grouped A-Z: header rows, then the adapter's entities under letter title rows, then footer
 * rows, with an index bar on the right that jumps to a letter and a centre overlay showing it.
 */
public class IndexableLayout extends FrameLayout {
    /** Entities sorted by index letter, then by their Latin spelling. */
    public static final int MODE_FAST = 0;
    /** Entities sorted by their whole Latin spelling. */
    public static final int MODE_ALL_LETTERS = 1;
    /** Entities kept in the order given. */
    public static final int MODE_NONE = 2;

    /**
     * Row types for title and content rows; header and footer adapters must return other values
     * from getItemViewType.
     */
    private static final int VIEW_TYPE_TITLE = Integer.MAX_VALUE;
    private static final int VIEW_TYPE_CONTENT = Integer.MAX_VALUE - 1;

    public RecyclerView mRecy;
    private final LinearLayout indexBar;
    private TextView overlayView;
    private IndexableAdapter adapter;
    /**
     * Header and footer adapters are kept in the order they were added.
     */
    private final List<IndexableHeaderAdapter> headerAdapters = new ArrayList<>();
    private final List<IndexableHeaderAdapter> footerAdapters = new ArrayList<>();
    /**
     * Flattened rows, cleared and refilled by each rebuild; RealAdapter's count and
     * scrollToLetter's search both read this list.
     */
    private final List<EntityWrapper> datas = new ArrayList<>();
    private int compareMode = MODE_FAST;
    /**
     * When false, title rows are left out, but their letters still go to the index bar.
     */
    private boolean letterHeadVisible = true;
    /**
     * Remembered so that showLetters keeps the bar hidden after later rebuilds.
     */
    private boolean indexBarVisible = true;
    /**
     * Package-visible so that IndexableAdapter's item notifications reach the RecyclerView
     * directly.
     */
    final RealAdapter realAdapter = new RealAdapter();

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecy = new RecyclerView(context);
        // Default manager; setLayoutManager can replace it.
        mRecy.setLayoutManager(new LinearLayoutManager(context));
        mRecy.setAdapter(realAdapter);
        addView(mRecy, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        indexBar.setGravity(Gravity.CENTER);
        // The bar is 24 dp wide and centred vertically on the right edge.
        LayoutParams barParams = new LayoutParams(dp(24), ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(indexBar, barParams);
        indexBar.setOnTouchListener(this::onIndexBarTouch);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * With a manager that is not a LinearLayoutManager, scrollToLetter falls back to
     * scrollToPosition.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecy.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecy.getLayoutManager();
    }

    public RecyclerView getRecyclerView() {
        return mRecy;
    }

    /**
     * Sets the back reference so the adapter's notify calls reach this layout, then builds the
     * rows.
     */
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        rebuild();
    }

    /**
     * Each header adapter's rows stay together, in the order the adapters were added.
     */
    public void addHeaderAdapter(IndexableHeaderAdapter<?> headerAdapter) {
        headerAdapter.layout = this;
        headerAdapters.add(headerAdapter);
        rebuild();
    }

    public void addFooterAdapter(IndexableFooterAdapter<?> footerAdapter) {
        footerAdapter.layout = this;
        footerAdapters.add(footerAdapter);
        rebuild();
    }

    /** Shows the letter being touched in a square in the middle of the list. */
    public void setOverlayStyle_Center() {
        // Calling this again keeps the existing overlay.
        if (overlayView != null) {
            return;
        }
        // Added after the list and the bar, so the frame draws it above them.
        overlayView = new TextView(getContext());
        overlayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        overlayView.setTextColor(Color.WHITE);
        overlayView.setBackgroundColor(0xAA000000);
        overlayView.setGravity(Gravity.CENTER);
        // Stays hidden until the index bar is touched.
        overlayView.setVisibility(View.INVISIBLE);
        LayoutParams params = new LayoutParams(dp(72), dp(72));
        params.gravity = Gravity.CENTER;
        addView(overlayView, params);
    }

    public TextView getOverlayView() {
        return overlayView;
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        indexBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLetterHeadVisibility(boolean visible) {
        letterHeadVisible = visible;
        rebuild();
    }

    /** One of MODE_FAST, MODE_ALL_LETTERS, MODE_NONE. */
    public void setCompareMode(int mode) {
        // Any value other than the three sorts like MODE_ALL_LETTERS: sorting is skipped only for
        // MODE_NONE, and the comparator special-cases only MODE_FAST.
        compareMode = mode;
        rebuild();
    }

    /** The rows as shown, in order; positions match the list's adapter positions. */
    public List<EntityWrapper> getDatas() {
        // Returns the live list, which each rebuild clears and refills.
        return datas;
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        datas.clear();
        // Bar letters follow the order they are first met: header marks first, then entity letters
        // in row order.
        List<String> letters = new ArrayList<>();
        for (IndexableHeaderAdapter header : headerAdapters) {
            // A header adds its mark once, and only when it has rows.
            if (header.index != null && !header.datas.isEmpty() && !letters.contains(header.index)) {
                letters.add(header.index);
            }
            for (Object d : header.datas) {
                // Header rows carry their adapter's index as their title so scrollToLetter can
                // find them; their originalPosition is -1.
                datas.add(new EntityWrapper(EntityWrapper.TYPE_HEADER, d, header.index, -1, header));
            }
        }
        if (adapter != null) {
            List<IndexableEntity> items = adapter.getItems();
            List<Object[]> keyed = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                IndexableEntity e = items.get(i);
                // The converted index text is written back into the entity before grouping.
                String py = PinyinUtil.getPingYin(e.getFieldIndexBy());
                e.setFieldPinyinIndexBy(py);
                // The first character is the group letter when PinyinUtil.matchingLetter accepts
                // the converted text; otherwise the entity is grouped under #.
                String letter = PinyinUtil.matchingLetter(py) ? py.substring(0, 1) : "#";
                // Sort key: letter, converted text, original index, entity.
                keyed.add(new Object[]{letter, py, i, e});
            }
            if (compareMode != MODE_NONE) {
                Collections.sort(keyed, (a, b) -> {
                    String la = (String) a[0];
                    String lb = (String) b[0];
                    // In MODE_FAST, different letters sort alphabetically with # last, so B comes
                    // before Z and Z before #. Equal letters, or any other mode, fall through to
                    // comparing the full converted text.
                    if (compareMode == MODE_FAST && !la.equals(lb)) {
                        if (la.equals("#")) return 1;
                        if (lb.equals("#")) return -1;
                        return la.compareTo(lb);
                    }
                    int c = ((String) a[1]).compareTo((String) b[1]);
                    // Ties keep the original order.
                    return c != 0 ? c : Integer.compare((Integer) a[2], (Integer) b[2]);
                });
            }
            // A title row opens whenever the letter differs from the previous row's letter. In
            // MODE_NONE, a letter that reappears after another letter therefore gets a second
            // title row.
            String last = null;
            for (Object[] k : keyed) {
                String letter = (String) k[0];
                if (!letter.equals(last)) {
                    if (letterHeadVisible) {
                        datas.add(new EntityWrapper(EntityWrapper.TYPE_TITLE, null, letter, -1, null));
                    }
                    // Each letter appears in the bar once, even if it opens more than one run.
                    if (!letters.contains(letter)) {
                        letters.add(letter);
                    }
                    last = letter;
                }
                // originalPosition is the entity's index in the adapter's getItems.
                datas.add(new EntityWrapper(EntityWrapper.TYPE_CONTENT, k[3], letter, (Integer) k[2], null));
            }
        }
        // Footer rows carry their index as their title but add no letter to the bar.
        for (IndexableHeaderAdapter footer : footerAdapters) {
            for (Object d : footer.datas) {
                datas.add(new EntityWrapper(EntityWrapper.TYPE_FOOTER, d, footer.index, -1, footer));
            }
        }
        // Full notify, since any row's position may have changed.
        realAdapter.notifyDataSetChanged();
        showLetters(letters);
    }

    private void showLetters(List<String> letters) {
        indexBar.removeAllViews();
        for (String letter : letters) {
            TextView t = new TextView(getContext());
            t.setText(letter);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            t.setGravity(Gravity.CENTER);
            indexBar.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The bar is shown only when it is allowed and at least one letter exists.
        indexBar.setVisibility(indexBarVisible && !letters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean onIndexBarTouch(View v, MotionEvent event) {
        // With no letters the touch is not consumed.
        int count = indexBar.getChildCount();
        if (count == 0) {
            return false;
        }
        int action = event.getActionMasked();
        // Lifting or cancelling the touch hides the overlay without scrolling.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (overlayView != null) {
                overlayView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // The bar height is split evenly among the letters. Example: a 260 px bar with 26 letters
        // and a touch at y 135 gives index 13. The clamp covers drags that leave the bar above or
        // below.
        int i = (int) (event.getY() / Math.max(1, indexBar.getHeight()) * count);
        i = Math.max(0, Math.min(count - 1, i));
        String letter = ((TextView) indexBar.getChildAt(i)).getText().toString();
        if (overlayView != null) {
            overlayView.setText(letter);
            overlayView.setVisibility(View.VISIBLE);
        }
        // Runs on the down event and on each move, so dragging along the bar keeps scrolling.
        scrollToLetter(letter);
        return true;
    }

    /** Scrolls so that the first row of the letter (or of the header marked with it) is at the top. */
    public void scrollToLetter(String letter) {
        // Finds the first row whose title equals the letter; with no match the list stays where it
        // is.
        for (int p = 0; p < datas.size(); p++) {
            if (letter.equals(datas.get(p).indexTitle)) {
                RecyclerView.LayoutManager lm = mRecy.getLayoutManager();
                // An offset of 0 puts the row at the top, whereas scrollToPosition only brings it
                // into view.
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(p, 0);
                } else {
                    mRecy.scrollToPosition(p);
                }
                return;
            }
        }
    }

    /**
     * Routes each row in datas to the adapter that owns it, for both creation and binding.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    final class RealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            EntityWrapper w = datas.get(position);
            switch (w.itemType) {
                case EntityWrapper.TYPE_TITLE:
                    return VIEW_TYPE_TITLE;
                case EntityWrapper.TYPE_CONTENT:
                    return VIEW_TYPE_CONTENT;
                default:
                    // Header and footer rows report their own adapter's view type.
                    return w.fixedAdapter.getItemViewType();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            if (viewType == VIEW_TYPE_CONTENT) {
                return adapter.onCreateContentViewHolder(parent);
            }
            // A fixed view type is resolved through any current row whose adapter returns it; a
            // type with no such row throws.
            for (EntityWrapper w : datas) {
                if (w.fixedAdapter != null && w.fixedAdapter.getItemViewType() == viewType) {
                    return w.fixedAdapter.onCreateContentViewHolder(parent);
                }
            }
            throw new IllegalStateException("no adapter for view type " + viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binds with empty payloads so every bind goes through the overload below.
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            EntityWrapper w = datas.get(position);
            switch (w.itemType) {
                case EntityWrapper.TYPE_TITLE:
                    adapter.onBindTitleViewHolder(holder, w.indexTitle);
                    break;
                case EntityWrapper.TYPE_CONTENT:
                    // The click handler reads the holder's position when the click happens, so it
                    // stays correct after rows shift without a rebind.
                    IndexableAdapter.OnItemContentClickListener listener = adapter.getOnItemContentClickListener();
                    if (listener != null) {
                        holder.itemView.setOnClickListener(v -> {
                            int current = holder.getBindingAdapterPosition();
                            if (current >= 0 && current < datas.size()) {
                                EntityWrapper cw = datas.get(current);
                                listener.onItemClick(v, cw.originalPosition, current, cw.data);
                            }
                        });
                    }
                    // Only an Integer first payload triggers the partial bind; any other payload,
                    // or none, binds the row fully.
                    if (!payloads.isEmpty() && payloads.get(0) instanceof Integer) {
                        adapter.onBindContentViewHolderPayload(holder, (IndexableEntity) w.data, (Integer) payloads.get(0));
                    } else {
                        adapter.onBindContentViewHolder(holder, (IndexableEntity) w.data);
                    }
                    break;
                default:
                    // Header and footer rows bind through their own adapter with the stored
                    // entity.
                    w.fixedAdapter.onBindContentViewHolder(holder, w.data);
            }
        }
    }
}
