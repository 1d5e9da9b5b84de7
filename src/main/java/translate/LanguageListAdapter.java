/*
 * A RecyclerView adapter showing language rows, each with a title and a download indicator. New
 * lists arrive through updateList, which diffs them against the held items, dispatches change
 * events, then replaces the contents. Binding sets the display name, replays the item's pending
 * state on the indicator, and a throttled tap starts the indicator and reports the language to the
 * listener.
 */
package translate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.jalberio.im.component.translate.model.TranslateRepository;
import com.jalberio.im.component.translate.view.LanguageDownloadView;
import com.jalberio.im.component.utils.extension.ComponentExtKt;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import model.LanguageItem;
import app.res2.LayoutRes2;
import app.res2.ResourceIds;

public final class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {
    
    /**
     * Holds the rows currently shown; dispatchDiff replaces its contents, and getItems returns
     * this same list.
     */
    public ArrayList<LanguageItem> items = new ArrayList<>();
    /**
     * May be null; a tap then still starts the indicator but reports nothing.
     */
    public LanguageSelectListener listener;
    public LifecycleOwner lifecycleOwner;
    
    public interface LanguageSelectListener {
        void onLanguageSelected(TranslateRepository.Language 语言);
    }
    
    public final void updateList(ArrayList<LanguageItem> 最新列表, RecyclerView recycler) {
        
        // A null or empty list is ignored, so this method never clears the rows already shown.
        if (最新列表 == null || 最新列表.isEmpty()) {
            return;
        }
        
        dispatchDiff(最新列表);
        
    }
    
    public final boolean dispatchDiff(ArrayList<LanguageItem> 最新列表) {
        // The diff is computed while items still holds the old rows; calculateDiff runs
        // synchronously, so clearing afterwards does not disturb it.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new LanguageDiffCallback(this.items, 最新列表));
        diffResult.dispatchUpdatesTo(this);
        
        // 更新内部列表
        items.clear();
        // Copied rather than stored, so later edits to the caller's list do not change the
        // adapter; returns true when the new list had any rows.
        return items.addAll(CollectionsKt.toMutableList(最新列表));
    }
    
    public final void setListener(LanguageSelectListener listener) {
        this.listener = listener;
    }
    
    
    public final LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }
    
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
    
    public final ArrayList<LanguageItem> getItems() {
        return items;
    }
    
    
    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes2.item_translate_mgr_all, parent, false);
        return new LanguageViewHolder(Objects.requireNonNull(view));
    }
    
    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        // Reads the holder's current absolute position instead of the position argument.
        LanguageItem item = items.get(holder.getAbsoluteAdapterPosition());
        holder.getTitleView().setText(item.getLanguage().getDisplayName());
        
        
        // Posted so the indicator update runs after this bind returns, on the view's message
        // queue.
        holder.getDownloadView().post(() -> holder.getDownloadView().updateAnimation(item.getPending()));
        
    
        // 1, null: default-argument mask, the interval keeps its default
        ComponentExtKt.setOnThrottledClickListener(holder.getIconContainer(), () -> {
            // The indicator starts at once on tap, and the item's pending flag is not changed
            // here.
            holder.getDownloadView().updateAnimation(true);
            if (listener != null) {
                listener.onLanguageSelected(item.getLanguage());
            }
            return Unit.INSTANCE;
        });
        
    }
    
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    
    
    
    /**
     * Looks up its three views once when created, so binding avoids repeated findViewById calls.
     */
    public final class LanguageViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final LanguageDownloadView downloadView;
        public final View iconContainer;
        
        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(ResourceIds.language);
            this.downloadView = itemView.findViewById(ResourceIds.icon);
            this.iconContainer = itemView.findViewById(ResourceIds.icon_container);
        }
    
        public final LanguageDownloadView getDownloadView() {
            return downloadView;
        }
    
        public final TextView getTitleView() {
            return titleView;
        }
    
        public final View getIconContainer() {
            return iconContainer;
        }
    }
}
