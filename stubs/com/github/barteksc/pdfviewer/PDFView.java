// Stand-in for AndroidPdfViewer's PDFView (not served by Maven Central): the pages, drawn by pdfbox-android's pure-Java renderer, in a vertical list.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * Pages only scroll vertically in a list; there is no pinch or double-tap zoom, swipe paging or
 * horizontal mode as in the library's view.
 */
public class PDFView extends FrameLayout {
    private final RecyclerView pages;
    private PDDocument document;
    private PDFRenderer renderer;
    private ScrollHandle scrollHandle;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new RecyclerView(context);
        pages.setLayoutManager(new LinearLayoutManager(context));
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public void recycle() {
        pages.setAdapter(null);
        if (scrollHandle != null) {
            scrollHandle.destroyLayout();
            scrollHandle = null;
        }
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
        renderer = null;
        document = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private void open(File file, int spacingDp, ScrollHandle handle) throws IOException {
        recycle();
        document = PDDocument.load(file);
        renderer = new PDFRenderer(document);
        final int spacing = Math.round(spacingDp * getResources().getDisplayMetrics().density);
        while (pages.getItemDecorationCount() > 0) {
            pages.removeItemDecorationAt(0);
        }
        pages.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                outRect.bottom = spacing;
            }
        });
        pages.setAdapter(new PageAdapter());
        scrollHandle = handle;
        if (handle != null) {
            handle.setupLayout(this);
            handle.setPageNum(1);
            pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (scrollHandle != null && first >= 0) {
                        scrollHandle.setPageNum(first + 1);
                    }
                }
            });
        }
    }

    /** Each page is drawn at the list's width when it comes into view. */
    private final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setBackgroundColor(Color.WHITE);
            image.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (renderer == null) {
                return;
            }
            int width = pages.getWidth() > 0 ? pages.getWidth() : getResources().getDisplayMetrics().widthPixels;
            float pageWidth = document.getPage(position).getCropBox().getWidth();
            try {
                // Each page is rendered synchronously on the UI thread as its row binds, unlike
                // the library, which renders pages on a background thread, so large pages can
                // stall scrolling here.
                Bitmap bitmap = renderer.renderImage(position, width / pageWidth);
                ((ImageView) holder.itemView).setImageBitmap(bitmap);
            } catch (IOException e) {
                ((ImageView) holder.itemView).setImageBitmap(null);
            }
        }

        @Override
        public int getItemCount() {
            return getPageCount();
        }
    }

    public final class Configurator {
        private final File file;
        private int spacing;
        private ScrollHandle scrollHandle;

        private Configurator(File file) {
            this.file = file;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** Opens the file; a file that is not a readable PDF leaves the view empty. */
        public void load() {
            try {
                open(file, spacing, scrollHandle);
            } catch (IOException | SecurityException e) {
                recycle();
            }
        }
    }
}
