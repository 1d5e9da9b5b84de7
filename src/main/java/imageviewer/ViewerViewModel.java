/*
 * Broadcasts viewer UI events through one LiveData as key and payload pairs. Each post method
 * picks a key such as "dismiss" or a click on an item position, and postEvent sets that pair, then
 * immediately sets null. Observers therefore see each event once followed by a null, and an
 * observer attached later receives null rather than an old event.
 */
package imageviewer;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Pair;

public final class ViewerViewModel extends ViewModel {
    /**
     * The public field and getLiveData return the same instance.
     */
    public final MutableLiveData<Pair<String,Object>> liveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<String,Object>> getLiveData(){
        return liveData;
    }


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
     * Uses the same "download_clicked" key as postDownloadClicked, so observers distinguish the
     * two by payload type: an Integer position or a String path.
     */
    public final void postDownloadClickedPath(String path){
        postEvent("download_clicked",path);
    }



    public final void postQrClicked(int position){
        postEvent("qr_clicked",position);
    }


    // The names the library's customizers use for the same events.
    public final void dismiss(){
        postDismiss();
    }
    public final void attachClicked(int position){
        postAttachClicked(position);
    }
    public final void forwardClicked(int position){
        postForwardClicked(position);
    }
    public final void editClicked(int position){
        postEditClicked(position);
    }
    public final void downloadClicked(int position){
        postDownloadClicked(position);
    }
    public final void downloadPathClicked(String path){
        postDownloadClickedPath(path);
    }

    /**
     * LiveData.setValue must run on the main thread, and it delivers each value to active
     * observers right away and in order, so the pair arrives before the null.
     */
    public final void postEvent(String key,Object o) {
        liveData.setValue(new Pair<>(key, o));
        liveData.setValue(null);
    }
}
