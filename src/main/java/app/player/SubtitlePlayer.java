/*
 * Builds and configures an ExoPlayer for one episode, with side-loaded WebVTT subtitles, and
 * reports track changes through LiveEventBus. createPlayer posts configurePlayer to the main
 * thread. configurePlayer creates a track selector, renderers factory and load control only if
 * none exist. It then builds the ExoPlayer on the main looper and registers this object as its
 * player and analytics listener. It applies optional speed, surface and listener settings, sets a
 * MediaItem built from the subtitle list, and prepares it paused. LoadRetryPolicy picks the retry
 * delay from the type of load exception.
 */
package app.player;

import android.content.Context;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jalberio.im.component.utils.extension.ExtensionRunner;
import com.jalberio.im.component.video.model.EpisodeSubtitleData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;


/**
 * The subtitles and drmConfig fields are read only when configurePlayer runs, so they must be set
 * before the posted setup executes to affect that player.
 */
public final class SubtitlePlayer extends AbstractVideoPlayer implements Player.Listener, AnalyticsListener {
    public List subtitles;
    public Player.Listener drmConfig;

    public SubtitlePlayer(Context context) {
        super(context);
    }

    @Override
    public void createPlayer() {
        // Setup is posted rather than run inline because the player is built on the main looper
        // and must be set up on that thread. The player therefore does not exist yet when
        // createPlayer returns.
        new Handler(Looper.getMainLooper()).post(() -> configurePlayer(this));
    }

    /**
     * Steps run in a fixed order: the selector, renderers and load control are created first, then
     * the ExoPlayer is built from them, then listeners and options are added, then the media item
     * is set. prepare must come last.
     */
    public static void configurePlayer(SubtitlePlayer player) {
        // A selector that already exists is kept with its parameters untouched; only a newly
        // created one gets the language preferences.
        if (player.getMTrackSelector() == null) {
            player.setMTrackSelector(new DefaultTrackSelector(player.getContext()));
            TrackSelector trackSelector = player.getMTrackSelector();
            DefaultTrackSelector.Parameters.Builder parametersBuilder = ((DefaultTrackSelector) trackSelector).buildUponParameters();
            // An empty string leaves a preference unset. The display title becomes the preferred
            // audio language, and the video referer becomes the preferred text language.
            if (player.getDisplayTitle().length() > 0) {
                parametersBuilder.setPreferredAudioLanguage(player.getDisplayTitle());
            }

            if (player.getVideoReferer().length() > 0) {
                parametersBuilder.setPreferredTextLanguage(player.getVideoReferer());
            }

            // The built parameters are applied only if the stored selector is a
            // DefaultTrackSelector.
            TrackSelector currentSelector = player.getMTrackSelector();
            DefaultTrackSelector selector;
            if (currentSelector instanceof DefaultTrackSelector) {
                selector = (DefaultTrackSelector) currentSelector;
            } else {
                selector = null;
            }
            if (selector != null) {
                selector.setParameters(parametersBuilder.build());
            }
        }

        if (player.getRenderersFactory() == null) {
            player.setRenderersFactory(new DefaultRenderersFactory(player.getContext()));
            DefaultRenderersFactory renderersFactory = player.getRenderersFactory();
            if (renderersFactory != null) {
                // Extension decoders, where bundled, are tried before the platform decoders.
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            }
        }

        // The getter named for a data source factory holds the LoadControl that is later handed to
        // the builder.
        if (player.getMediaDataSourceFactory() == null) {
            player.setMediaDataSourceFactory(new DefaultLoadControl());
        }

        // The ExoPlayer uses this factory, with the retry policy, to turn the media item into a
        // source.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(player.getContext());
        mediaSourceFactory.setLoadErrorHandlingPolicy(player.createLoadErrorPolicy());

        // Because the player runs on the main looper, every later call on it must come from the
        // main thread.
        ExoPlayer.Builder builder = new ExoPlayer.Builder(player.getContext(), player.getRenderersFactory()).setLooper(Looper.getMainLooper());
        TrackSelector builderSelector = player.getMTrackSelector();
        ExoPlayer.Builder configuredBuilder = builder.setTrackSelector(builderSelector).setMediaSourceFactory(mediaSourceFactory);
        LoadControl loadControl = player.getMediaDataSourceFactory();
        player.setDisplayPlayer(configuredBuilder.setLoadControl(loadControl).build());
        ExoPlayer exoPlayer = player.getDisplayPlayer();
        if (exoPlayer != null) {
            // This object receives track and cue events as a player listener, and audio format
            // changes as an analytics listener.
            exoPlayer.addListener(player);
        }

        ExoPlayer analyticsPlayer = player.getDisplayPlayer();
        if (analyticsPlayer != null) {
            analyticsPlayer.addAnalyticsListener(player);
        }

        // The extra listener is added only when it was set before setup. Setting it later has no
        // effect on this player.
        if (player.drmConfig != null) {
            ExoPlayer listenerPlayer = player.getDisplayPlayer();
            if (listenerPlayer != null) {
                Player.Listener listener = player.drmConfig;
                listenerPlayer.addListener(listener);
            }
        }

        if (player.getMediaPlaybackParameters() != null) {
            ExoPlayer parametersPlayer = player.getDisplayPlayer();
            if (parametersPlayer != null) {
                PlaybackParameters playbackParameters = player.getMediaPlaybackParameters();
                parametersPlayer.setPlaybackParameters(playbackParameters);
            }
        }

        if (player.getMSurface() != null) {
            ExoPlayer surfacePlayer = player.getDisplayPlayer();
            if (surfacePlayer != null) {
                surfacePlayer.setVideoSurface(player.getMSurface());
            }
        }

        if (player.isLooping()) {
            ExoPlayer repeatPlayer = player.getDisplayPlayer();
            if (repeatPlayer != null) {
                repeatPlayer.setRepeatMode(0);
            }
        }

        Format subFormat = (new Format.Builder()).setSampleMimeType("text/vtt").setSelectionFlags(1).setLanguage("en").build();
        List subtitleConfigs = new ArrayList<>();
        Iterable subtitleList = player.subtitles;
        if (subtitleList != null) {
            int index = 0;

            // The index only guards against iterating more than Integer.MAX_VALUE items and plays
            // no other part.
            for (Object item : subtitleList) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                // Each element must be an EpisodeSubtitleData, or the cast throws
                // ClassCastException.
                EpisodeSubtitleData subtitle = (EpisodeSubtitleData) item;
                ULocale locale = subtitle.getLocale();
                // For example, a locale of fr_FR yields "fr". A null locale or an empty language
                // drops that subtitle.
                String language = locale != null ? locale.getLanguage() : null;

                // Subtitles without a language are skipped
                if (language != null && language.length() != 0) {
                    Uri uri = Uri.parse(subtitle.getUrl());

                    String label = subtitle.getLabel();
                    if (label == null) {
                        label = "";
                    }

                    // The track is declared as WebVTT with selection flag 1, the default flag, and
                    // no role flags. A missing label becomes an empty string.
                    MediaItem.Subtitle subtitleConfig = new MediaItem.Subtitle(uri, "text/vtt", language, 1, 0, label);
                    subtitleConfigs.add(subtitleConfig);
                }
                index = nextIndex;
            }
        }

        // The content URI is parsed from the string that getHeaders returns.
        MediaItem mediaItem = (new MediaItem.Builder()).setUri(Uri.parse(player.getHeaders())).setSubtitles(subtitleConfigs).build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(ExtensionRunner.isLogDisabled() ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = clientBuilder
                .addInterceptor(interceptor)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .connectionPool(new ConnectionPool(32, 20L, TimeUnit.NANOSECONDS))
                .readTimeout(15L, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();

        // This source is only stored on the player. The ExoPlayer is given the MediaItem and
        // builds its own source through the factory configured above.
        player.setDisplayMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(player.getContext()))
                .setLoadErrorHandlingPolicy(player.createLoadErrorPolicy())
                .createMediaSource(mediaItem));
        com.google.android.exoplayer2.Player basePlayer = player.getDisplayPlayer();
        if (basePlayer != null) {
            basePlayer.setMediaItem(mediaItem);
        }

        ExoPlayer preparedPlayer = player.getDisplayPlayer();
        if (preparedPlayer != null) {
            // prepare starts loading, and playWhenReady false then holds playback at the start
            // until play is called.
            preparedPlayer.prepare();
        }

        ExoPlayer pausedPlayer = player.getDisplayPlayer();
        if (pausedPlayer != null) {
            pausedPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Each call returns a new LoadRetryPolicy. The policy holds no state, so instances are
     * interchangeable.
     */
    public final LoadErrorHandlingPolicy createLoadErrorPolicy() {
        return new LoadRetryPolicy();
    }

    @Override
    public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        // The new audio Format is posted to subscribers with no delay.
        LiveEventBus.get("event_episodes_audio_track_changed", Format.class).postDelay(format, 0L);
    }

    @Override
    public void onCues(List cues) {
        super.onCues(cues);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        super.onMetadata(metadata);
    }

    @Override
    public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
        super.onDrmKeysLoaded(eventTime);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        // Every selected track is checked by MIME type. A case-insensitive substring match is
        // used, so "audio/mp4a-latm" counts as audio and "text/vtt" as text. An audio track posts
        // the ready flag, once per audio track; otherwise a text track posts its format.
        for (Tracks.Group group : tracks.getGroups()) {
            int length = group.length;
            for (int trackIndex = 0; trackIndex < length; trackIndex++) {
                if (group.isTrackSelected(trackIndex)) {
                    Format format = group.getTrackFormat(trackIndex);
                    String mimeType = format.sampleMimeType;
                    if (mimeType != null && StringsKt.contains(mimeType, "audio", true)) {
                        LiveEventBus.get("event_episodes_audio_track_ready", Boolean.class).postDelay(Boolean.TRUE, 0L);
                    } else {
                        // A track whose MIME type is null matches neither branch and posts
                        // nothing.
                        String textMimeType = format.sampleMimeType;
                        if (textMimeType != null && StringsKt.contains(textMimeType, "text", true)) {
                            LiveEventBus.get("event_episodes_subtitle_track_changed", Format.class).postDelay(format, 0L);
                        }
                    }
                }
            }
        }
    }

    /**
     * A new list takes effect only when configurePlayer next runs.
     */
    public final void setSubtitles(List subtitles) {
        this.subtitles = subtitles;
    }

    public final void setDrmConfig(Player.Listener drmConfig) {
        this.drmConfig = drmConfig;
    }

    /**
     * Load errors are never excluded from fallback, and every failure waits before retrying, for
     * the library's default number of attempts.
     */
    public static final class LoadRetryPolicy implements LoadErrorHandlingPolicy {
        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            // The library's default retry count is used, so a failing load is eventually reported.
            return new DefaultLoadErrorHandlingPolicy().getMinimumLoadableRetryCount(dataType);
        }

        @Override
        public LoadErrorHandlingPolicy.FallbackSelection getFallbackSelectionFor(LoadErrorHandlingPolicy.FallbackOptions fallbackOptions, LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            // No track or location is excluded after an error.
            return null;
        }

        @Override
        public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it must be
            // checked first, or it would get 6000 ms. For example, an HTTP 404 waits 8000 ms,
            // other HTTP data source errors wait 6000 ms, and any other IOException waits 5000 ms.
            IOException exception = loadErrorInfo.exception;
            if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
                return 8000L;
            } else {
                return exception instanceof HttpDataSource.HttpDataSourceException ? 6000L : 5000L;
            }
        }
    }
}
