package viewer;

/**
 * Holds the parts of the viewer that is open now: its loader, item source, start-view lookup and
 * the customizer hooks. The view holders and the dialog read them from here.
 */
public final class ViewerManager {

    public static final ViewerManager instance = new ViewerManager();

    private ViewerEvents mediaLoader = new ViewerEvents() { };
    private ItemCallbacks itemCallbacks = new ItemCallbacks() { };
    private ImageProvider imageProvider = new ImageProvider() { };
    private ViewProvider viewProvider = new ViewProvider() { };
    private ViewHolderBinder viewHolderBinder = new ViewHolderBinder() { };
    private ViewerPageListener pageListener = new ViewerPageListener() { };
    private long initialId = -1L;

    public ViewerEvents getMediaLoader() {
        return mediaLoader;
    }

    public ItemCallbacks getItemCallbacks() {
        return itemCallbacks;
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }

    public ViewProvider getViewProvider() {
        return viewProvider;
    }

    public ViewHolderBinder getViewHolderBinder() {
        return viewHolderBinder;
    }

    public ViewerPageListener getPageListener() {
        return pageListener;
    }

    public long getInitialId() {
        return initialId;
    }

    /**
     * Called when a viewer is shown; every part is replaced, so nothing of an earlier viewer stays.
     */
    public void setup(ViewerEvents mediaLoader, ItemCallbacks itemCallbacks, ImageProvider imageProvider,
                      ViewProvider viewProvider, ViewHolderBinder viewHolderBinder,
                      ViewerPageListener pageListener, long initialId) {
        this.mediaLoader = mediaLoader;
        this.itemCallbacks = itemCallbacks;
        this.imageProvider = imageProvider;
        this.viewProvider = viewProvider;
        this.viewHolderBinder = viewHolderBinder;
        this.pageListener = pageListener;
        this.initialId = initialId;
    }
}
