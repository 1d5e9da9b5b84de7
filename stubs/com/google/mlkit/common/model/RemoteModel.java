// Stand-in for ML Kit's RemoteModel (ML Kit is not served on Maven Central): the base of the models RemoteModelManager keeps.
package com.google.mlkit.common.model;

public abstract class RemoteModel {

    /** The name the manager keeps the model under. */
    public abstract String getModelName();
}
