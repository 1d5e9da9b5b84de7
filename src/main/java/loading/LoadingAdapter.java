/*
 * Fills a RecyclerView with placeholder rows while content loads. Each row is inflated from
 * item_beepay_active_loading, and four of its child views get a breathing animation when the row
 * is bound. The row count is the adapter's only state. It starts at six; showLoading resets it to
 * six and hideLoading sets it to zero, and each is followed by notifyDataSetChanged so the list
 * redraws every row.
 */
package loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

import com.jalberio.im.component.utils.extension.BreatheAnimationUtils;

import java.util.Objects;

public final class LoadingAdapter extends RecyclerView.Adapter {

        /**
         * getItemCount returns this value. Changing it without notifying the adapter leaves the
         * RecyclerView out of step with the count.
         */
        public int loadingCount;

        public LoadingAdapter() {
            this.loadingCount = 6;
        }

        @Override
        public int getItemCount() {
            return this.loadingCount;
        }

        /**
         * viewType is ignored, because every row uses the same layout. Objects.requireNonNull
         * throws a NullPointerException if inflation returns null.
         */
        @Override
        public LoadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.item_beepay_active_loading, parent, false);

            return new LoadingAdapter.LoadingViewHolder(Objects.requireNonNull(itemView));
        }

        /**
         * The cast always holds, because onCreateViewHolder creates only LoadingViewHolder
         * instances.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindLoadingItem((LoadingAdapter.LoadingViewHolder) holder, position);
        }

        public final void showLoading() {
            this.loadingCount = 6;
            notifyDataSetChanged();
        }

        public final void hideLoading() {
            this.loadingCount = 0;
            notifyDataSetChanged();
        }

        /**
         * Starts the animation on all four views every time a row is bound, including rebinds
         * after scrolling or notifyDataSetChanged. position is not used, so every row looks the
         * same.
         */
        public void bindLoadingItem(LoadingAdapter.LoadingViewHolder holder, int position) {
            View view = holder.getAction();
            BreatheAnimationUtils.startBreatheAnimation(view);

            view = holder.getAmount();
            BreatheAnimationUtils.startBreatheAnimation(view);

            view = holder.getDate();
            BreatheAnimationUtils.startBreatheAnimation(view);

            view = holder.getActionResult();
            BreatheAnimationUtils.startBreatheAnimation(view);
        }

        /**
         * Looks up the four views once per inflated row, so binding does no further searches.
         * findViewById returns null for any id that is not in the row layout.
         */
        public final class LoadingViewHolder extends RecyclerView.ViewHolder {
            public final View action;
            public final View amount;
            public final View date;
            public final View actionResult;

            public LoadingViewHolder(View view) {
                super(view);
                this.action = view.findViewById(ResourceIds.action);

                this.amount = view.findViewById(ResourceIds.amount);

                this.date = view.findViewById(ResourceIds.date);

                this.actionResult = view.findViewById(ResourceIds.action_result);
            }

            public final View getAction() {

                return this.action;
            }

            public final View getAmount() {

                return this.amount;
            }

            public final View getDate() {

                return this.date;
            }

            public final View getActionResult() {

                return this.actionResult;
            }
        }
    }
