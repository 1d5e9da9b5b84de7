// Stand-in for AndroidPdfViewer's ScrollHandle (the viewer is not served by Maven Central).
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {
    void setupLayout(PDFView pdfView);

    void destroyLayout();

    /** Called with the 1-based number of the page in view. */
    void setPageNum(int pageNum);
}
