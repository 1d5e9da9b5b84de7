package imageviewer;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Pair;

public final class ViewerViewModel extends ViewModel {
    public final MutableLiveData<Pair<String,Object>> liveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<String,Object>> getLiveData(){
        return liveData;
    }


    /**
     * The pair itself is not null, but its payload is, so only the key marks this event.
     */
    public final void postDismiss(){
        postEvent("dismiss",null);
    }
    public final void postAttachClicked(int position){
        postEvent("attach_clicked",position);
    }
    public final void postEditClicked(int position){
        postEvent("edit_clicked",position);
    }

    public final void postForwardClicked(int position){
        postEvent("forward_clicked",position);
    }

    public final void postDownloadClicked(int position){
        postEvent("download_clicked",position);
    }
    /**
     * Uses the same key as postDownloadClicked, so observers must tell the two apart by payload
     * type, String or Integer.
     */
    public final void postDownloadClickedPath(String path){
        postEvent("download_clicked",path);
    }



    public final void postQrClicked(int position){
        postEvent("qr_clicked",position);
    }


    /**
     * The event is set and then cleared to null at once, so an observer that attaches later never
     * replays an old event. Observers must skip null. setValue must run on the main thread.
     */
    public final void postEvent(String key,Object o) {
        liveData.setValue(new Pair<>(key, o));
        liveData.setValue(null);
    }
}
