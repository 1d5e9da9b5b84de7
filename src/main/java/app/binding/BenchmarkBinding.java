/*
 * Builds a typed holder for the activity_benchmark layout so callers can reach its twenty-one
 * named children without repeated lookups. Both inflate overloads run the layout inflater and pass
 * the new tree to bind. Bind looks up each required child by resource id and constructs the
 * binding only after every lookup succeeds. The instance keeps final references and adds no
 * behaviour beyond getRoot. A missing child stops bind at the first absent id and raises a
 * NullPointerException naming that resource, so this class and the layout must change together.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res2.LayoutRes2;
import app.res2.ResourceIds;

/**
 * Implements ViewBinding so generic code can reach the hierarchy through getRoot; the class is
 * final and every field is public final, so the set of views is fixed at construction.
 */
public final class BenchmarkBinding implements ViewBinding {
  /**
   * Top of the inflated hierarchy; bind obtains it by casting the view it was given, so that view
   * must be a LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Looked up under progress_benchmark; like every other child field it is non-null when the
   * binding comes from bind, which throws instead of storing null.
   */
  @NonNull
  public final ProgressBar benchmarkProgress;

  @NonNull
  public final TextView benchmarkScore;

  @NonNull
  public final TextView benchmarkScoreLast;

  @NonNull
  public final TextView benchmarkStart;

  @NonNull
  public final TextView coresCount;

  @NonNull
  public final TextView crc32Score;

  @NonNull
  public final TextView crc64Score;

  @NonNull
  public final TextView dataCompressionScore;

  @NonNull
  public final TextView dataDecompressionScore;

  @NonNull
  public final TextView dataEncryptionScore;

  @NonNull
  public final TextView databaseCachedReadScore;

  @NonNull
  public final TextView databaseReadScore;

  @NonNull
  public final TextView databaseWriteScore;

  @NonNull
  public final TextView deviceModel;

  @NonNull
  public final TextView digitalSigningScore;

  @NonNull
  public final TextView keyEncryptionScore;

  @NonNull
  public final TextView randomizationScore;

  @NonNull
  public final TextView secureHashScore;

  @NonNull
  public final TextView signingVerifyScore;

  @NonNull
  public final FrameLayout activityTitleBack;

  /**
   * Taken from view_bench_mark_progress_container, the last id bind checks, so it is reported as
   * missing only when every earlier child was found.
   */
  @NonNull
  public final LinearLayout benchMarkProgressContainer;

  /**
   * Assigns the references exactly as given without checking them; only bind enforces that each
   * one exists, so a direct caller carries that duty itself.
   */
  public BenchmarkBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar benchmarkProgress,
      @NonNull TextView benchmarkScore, @NonNull TextView benchmarkScoreLast,
      @NonNull TextView benchmarkStart, @NonNull TextView coresCount, @NonNull TextView crc32Score,
      @NonNull TextView crc64Score, @NonNull TextView dataCompressionScore,
      @NonNull TextView dataDecompressionScore, @NonNull TextView dataEncryptionScore,
      @NonNull TextView databaseCachedReadScore, @NonNull TextView databaseReadScore,
      @NonNull TextView databaseWriteScore, @NonNull TextView deviceModel,
      @NonNull TextView digitalSigningScore, @NonNull TextView keyEncryptionScore,
      @NonNull TextView randomizationScore, @NonNull TextView secureHashScore,
      @NonNull TextView signingVerifyScore, @NonNull FrameLayout activityTitleBack,
      @NonNull LinearLayout benchMarkProgressContainer) {
    this.rootView = rootView;
    this.benchmarkProgress = benchmarkProgress;
    this.benchmarkScore = benchmarkScore;
    this.benchmarkScoreLast = benchmarkScoreLast;
    this.benchmarkStart = benchmarkStart;
    this.coresCount = coresCount;
    this.crc32Score = crc32Score;
    this.crc64Score = crc64Score;
    this.dataCompressionScore = dataCompressionScore;
    this.dataDecompressionScore = dataDecompressionScore;
    this.dataEncryptionScore = dataEncryptionScore;
    this.databaseCachedReadScore = databaseCachedReadScore;
    this.databaseReadScore = databaseReadScore;
    this.databaseWriteScore = databaseWriteScore;
    this.deviceModel = deviceModel;
    this.digitalSigningScore = digitalSigningScore;
    this.keyEncryptionScore = keyEncryptionScore;
    this.randomizationScore = randomizationScore;
    this.secureHashScore = secureHashScore;
    this.signingVerifyScore = signingVerifyScore;
    this.activityTitleBack = activityTitleBack;
    this.benchMarkProgressContainer = benchMarkProgressContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached tree: with a null parent no container is used for layout parameters
   * and nothing is attached.
   */
  @NonNull
  public static BenchmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BenchmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater but attachment is forced off, so the parent only helps
    // resolve the root's layout parameters; attaching is done by hand below.
    View root = inflater.inflate(LayoutRes2.activity_benchmark, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so a missing child still throws even though the root is
    // already inside the parent.
    return bind(root);
  }

  @NonNull
  public static BenchmarkBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; when a lookup fails it still holds that id, which
    // the statements after the block turn into a resource name.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the constructor call, so
    // reaching the end of the block always means some child was absent.
    missingId: {
      id = ResourceIds.progress_benchmark;
      ProgressBar benchmarkProgress = ViewBindings.findChildViewById(rootView, id);
      if (benchmarkProgress == null) {
        break missingId;
      }

      id = ResourceIds.tv_benchmark_score;
      TextView benchmarkScore = ViewBindings.findChildViewById(rootView, id);
      if (benchmarkScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_benchmark_score_last;
      TextView benchmarkScoreLast = ViewBindings.findChildViewById(rootView, id);
      if (benchmarkScoreLast == null) {
        break missingId;
      }

      id = ResourceIds.tv_benchmark_start;
      TextView benchmarkStart = ViewBindings.findChildViewById(rootView, id);
      if (benchmarkStart == null) {
        break missingId;
      }

      id = ResourceIds.tv_cores_count;
      TextView coresCount = ViewBindings.findChildViewById(rootView, id);
      if (coresCount == null) {
        break missingId;
      }

      id = ResourceIds.tv_crc_32_score;
      TextView crc32Score = ViewBindings.findChildViewById(rootView, id);
      if (crc32Score == null) {
        break missingId;
      }

      id = ResourceIds.tv_crc_64_score;
      TextView crc64Score = ViewBindings.findChildViewById(rootView, id);
      if (crc64Score == null) {
        break missingId;
      }

      id = ResourceIds.tv_data_compression_score;
      TextView dataCompressionScore = ViewBindings.findChildViewById(rootView, id);
      if (dataCompressionScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_data_decompression_score;
      TextView dataDecompressionScore = ViewBindings.findChildViewById(rootView, id);
      if (dataDecompressionScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_data_encryption_score;
      TextView dataEncryptionScore = ViewBindings.findChildViewById(rootView, id);
      if (dataEncryptionScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_database_cached_read_score;
      TextView databaseCachedReadScore = ViewBindings.findChildViewById(rootView, id);
      if (databaseCachedReadScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_database_read_score;
      TextView databaseReadScore = ViewBindings.findChildViewById(rootView, id);
      if (databaseReadScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_database_write_score;
      TextView databaseWriteScore = ViewBindings.findChildViewById(rootView, id);
      if (databaseWriteScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_device_model;
      TextView deviceModel = ViewBindings.findChildViewById(rootView, id);
      if (deviceModel == null) {
        break missingId;
      }

      id = ResourceIds.tv_digital_signing_score;
      TextView digitalSigningScore = ViewBindings.findChildViewById(rootView, id);
      if (digitalSigningScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_key_encryption_score;
      TextView keyEncryptionScore = ViewBindings.findChildViewById(rootView, id);
      if (keyEncryptionScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_randomization_score;
      TextView randomizationScore = ViewBindings.findChildViewById(rootView, id);
      if (randomizationScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_secure_hash_score;
      TextView secureHashScore = ViewBindings.findChildViewById(rootView, id);
      if (secureHashScore == null) {
        break missingId;
      }

      id = ResourceIds.tv_signing_verify_score;
      TextView signingVerifyScore = ViewBindings.findChildViewById(rootView, id);
      if (signingVerifyScore == null) {
        break missingId;
      }

      id = ResourceIds.view_activity_title_back;
      FrameLayout activityTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (activityTitleBack == null) {
        break missingId;
      }

      id = ResourceIds.view_bench_mark_progress_container;
      LinearLayout benchMarkProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (benchMarkProgressContainer == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups returned non-null. The cast of rootView happens
      // here, so a root of another type fails with ClassCastException only once every child has
      // been found.
      return new BenchmarkBinding((LinearLayout) rootView, benchmarkProgress, benchmarkScore,
          benchmarkScoreLast, benchmarkStart, coresCount, crc32Score, crc64Score,
          dataCompressionScore, dataDecompressionScore, dataEncryptionScore,
          databaseCachedReadScore, databaseReadScore, databaseWriteScore, deviceModel,
          digitalSigningScore, keyEncryptionScore, randomizationScore, secureHashScore,
          signingVerifyScore, activityTitleBack, benchMarkProgressContainer);
    }
    // For example, if tv_cores_count is absent, the four earlier lookups succeed, id still equals
    // tv_cores_count, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
