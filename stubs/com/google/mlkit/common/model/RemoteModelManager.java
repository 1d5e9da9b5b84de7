// Stand-in for ML Kit's RemoteModelManager (ML Kit is not served and its models can't be had): keeps which models count as downloaded, in this process.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * No model files can be fetched here, so a download only records the model as present; delete
 * forgets it. Tasks finish at once.
 */
public class RemoteModelManager {

    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    private final Map<String, RemoteModel> downloaded = new LinkedHashMap<>();

    private RemoteModelManager() {
        // The translate library carries its English model: it is always there and can't be deleted.
        RemoteModel english = new com.google.mlkit.nl.translate.TranslateRemoteModel.Builder("en").build();
        downloaded.put(english.getModelName(), english);
    }

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        synchronized (downloaded) {
            downloaded.put(model.getModelName(), model);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> deleteDownloadedModel(RemoteModel model) {
        synchronized (downloaded) {
            if (!model.getModelName().equals("translate_en")) downloaded.remove(model.getModelName());
        }
        return Tasks.forResult(null);
    }

    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        Set<T> result = new LinkedHashSet<>();
        synchronized (downloaded) {
            for (RemoteModel model : downloaded.values()) {
                if (type.isInstance(model)) result.add(type.cast(model));
            }
        }
        return Tasks.forResult(result);
    }
}
