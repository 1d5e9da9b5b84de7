package app.player;

import android.content.Context;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.f1_2;
import com.google.android.exoplayer2.h1_2;
import com.google.android.exoplayer2.l_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.n_2;
import com.google.android.exoplayer2.q1_2;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.o_2;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.c_2;
import com.google.android.exoplayer2.u0_2;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.v0_2;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jalberio.im.component.utils.extension.ExtensionRunner;
import com.jalberio.im.component.video.model.EpisodeSubtitleData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okhttp3.d0_2;
import okhttp3.k_2;
import okhttp3.logging.HttpLoggingInterceptor;

import u2.g1_2;

/**
 * Builds its player pipeline on the main looper and attaches WebVTT subtitles to the media item.
 * It also republishes audio and text track changes on LiveEventBus.
 */
public final class SubtitlePlayer extends AbstractVideoPlayer implements h1_2.c_2, g1_2 {
    public List subtitles;
    public h1_2.e drmConfig;

    public SubtitlePlayer(Context context) {
        super(context);
    }

    @Override
    public void createPlayer() {
        // Setup is posted to the main thread because the player is built with the main looper.
        // This call returns before setup runs, so getPlayer() can still be null right after it.
        new Handler(Looper.getMainLooper()).post(() -> configurePlayer(this));
    }

    /**
     * The track selector, renderers factory and data source factory are created only when unset,
     * so ones supplied earlier are kept. Every getPlayer() read is null-checked before use.
     */
    public static void configurePlayer(SubtitlePlayer player) {
        if (player.getTrackSelector() == null) {
            player.setTrackSelector(new DefaultTrackSelector(player.getContext()));
            c_2 trackSelector = player.getTrackSelector();
            DefaultTrackSelector.d parametersBuilder = ((DefaultTrackSelector) trackSelector).o();
            // getTitle() and getReferer() are read with length(), so both must be non-null here;
            // an empty string leaves the parameter builder untouched.
            if (player.getTitle().length() > 0) {
                parametersBuilder.l(player.getTitle());
            }

            if (player.getReferer().length() > 0) {
                parametersBuilder.n(player.getReferer());
            }

            c_2 currentSelector = player.getTrackSelector();
            DefaultTrackSelector selector;
            if (currentSelector instanceof DefaultTrackSelector) {
                selector = (DefaultTrackSelector) currentSelector;
            } else {
                selector = null;
            }
            if (selector != null) {
                selector.K(parametersBuilder.a());
            }
        }

        if (player.getRenderersFactory() == null) {
            player.setRenderersFactory(new n_2(player.getContext()));
            n_2 renderersFactory = player.getRenderersFactory();
            if (renderersFactory != null) {
                renderersFactory.i(2);
            }
        }

        if (player.getDataSourceFactory() == null) {
            player.setDataSourceFactory(new l_2());
        }

        com.google.android.exoplayer2.source.d mediaSourceFactory = new com.google.android.exoplayer2.source.d(player.getContext());
        mediaSourceFactory.b(player.createLoadErrorPolicy());

        q1_2.b_2 builder = new q1_2.b_2(player.getContext(), player.getRenderersFactory()).z(Looper.getMainLooper());
        c_2 builderSelector = player.getTrackSelector();
        q1_2.b_2 configuredBuilder = builder.B(builderSelector).A(mediaSourceFactory);
        u0_2 loadControl = player.getDataSourceFactory();
        player.setPlayer(configuredBuilder.y(loadControl).x());
        q1_2 exoPlayer = player.getPlayer();
        if (exoPlayer != null) {
            exoPlayer.g(player);
        }

        q1_2 analyticsPlayer = player.getPlayer();
        if (analyticsPlayer != null) {
            analyticsPlayer.S(player);
        }

        // When a DRM config is set, it is registered on the player as well as this player.
        if (player.drmConfig != null) {
            q1_2 listenerPlayer = player.getPlayer();
            if (listenerPlayer != null) {
                h1_2.e listener = player.drmConfig;
                listenerPlayer.g(listener);
            }
        }

        if (player.getPlaybackParameters() != null) {
            q1_2 parametersPlayer = player.getPlayer();
            if (parametersPlayer != null) {
                f1_2 playbackParameters = player.getPlaybackParameters();
                parametersPlayer.b(playbackParameters);
            }
        }

        if (player.getSurface() != null) {
            q1_2 surfacePlayer = player.getPlayer();
            if (surfacePlayer != null) {
                surfacePlayer.w0(player.getSurface());
            }
        }

        if (player.isLooping()) {
            q1_2 repeatPlayer = player.getPlayer();
            if (repeatPlayer != null) {
                repeatPlayer.setRepeatMode(0);
            }
        }

        Format subFormat = (new Format.b_2()).e0("text/vtt").g0(1).V("en").E();
        List subtitleConfigs = new ArrayList<>();
        Iterable subtitleList = player.subtitles;
        if (subtitleList != null) {
            int index = 0;

            // index feeds only the overflow check; it neither selects nor orders entries.
            for (Object item : subtitleList) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                EpisodeSubtitleData subtitle = (EpisodeSubtitleData) item;
                ULocale locale = subtitle.getLocale();
                String language = locale != null ? locale.getLanguage() : null;

                // Subtitles without a language are skipped
                if (language != null && language.length() != 0) {
                    Uri uri = Uri.parse(subtitle.getUrl());

                    // A missing label becomes an empty string so every subtitle config gets one.
                    String label = subtitle.getLabel();
                    if (label == null) {
                        label = "";
                    }

                    // Every entry is declared as WebVTT whatever the URL serves. The language
                    // comes from the locale, e.g. "en" for en_US.
                    v0_2.h subtitleConfig = new v0_2.h(uri, "text/vtt", language, 1, 0, label);
                    subtitleConfigs.add(subtitleConfig);
                }
                index = nextIndex;
            }
        }

        // Subtitle configs travel with the media item; an empty list adds none.
        v0_2 mediaItem = (new v0_2.c_2()).m(Uri.parse(player.getDataUri())).k(subtitleConfigs).a();

        d0_2.a_2 clientBuilder = new d0_2.a_2();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.c(ExtensionRunner.isLogDisabled() ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);
        d0_2 client = clientBuilder
                .a(interceptor)
                .g(20L, TimeUnit.SECONDS)
                .S(20L, TimeUnit.SECONDS)
                .T(true)
                .h(new k_2(32, 20L, TimeUnit.NANOSECONDS))
                .Q(15L, TimeUnit.SECONDS)
                .k(true)
                .l(true)
                .c();

        new a3.b_2(client);

        player.setMediaSource(new o_2.b_2(new com.google.android.exoplayer2.upstream.d(player.getContext()))
                .b(player.createLoadErrorPolicy())
                .a(mediaItem));
        com.google.android.exoplayer2.e basePlayer = player.getPlayer();
        if (basePlayer != null) {
            basePlayer.n(mediaItem);
        }

        // Prepared but left paused; playback waits until play is called.
        q1_2 preparedPlayer = player.getPlayer();
        if (preparedPlayer != null) {
            preparedPlayer.prepare();
        }

        q1_2 pausedPlayer = player.getPlayer();
        if (pausedPlayer != null) {
            pausedPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Returns a new policy on each call, so the source factory and the media source each get their
     * own instance.
     */
    public final i createLoadErrorPolicy() {
        return new LoadRetryPolicy();
    }

    @Override
    public void onAudioInputFormatChanged(g1_2.a_2 eventTime, Format format, x2.e decoderReuseEvaluation) {
        g1_2.super.onAudioInputFormatChanged(eventTime, format, decoderReuseEvaluation);
        LiveEventBus.get("event_episodes_audio_track_changed", Format.class).postDelay(format, 0L);
    }

    @Override
    public void onCues(List cues) {
        super.onCues(cues);
    }

    @Override
    public void c(Metadata metadata) {
        super.c(metadata);
    }

    @Override
    public void onDrmKeysLoaded(g1_2.a_2 eventTime) {
        super.onDrmKeysLoaded(eventTime);
    }

    @Override
    public void l(TrackGroupArray trackGroups, q4.g trackSelections) {
        // For each non-null selection, every track is checked by MIME type. A case-insensitive
        // substring match is used, so "audio/mp4a-latm" counts as audio and "text/vtt" as text. An
        // audio track posts the ready flag, once per audio track; otherwise a text track posts its
        // format.
        h1_2.c_2.super.l(trackGroups, trackSelections);
        int count = trackSelections.a;
        for (int groupIndex = 0; groupIndex < count; groupIndex++) {
            if (trackSelections.a(groupIndex) != null) {
                q4.f selection = trackSelections.a(groupIndex);
                int length = selection.length();
                for (int trackIndex = 0; trackIndex < length; trackIndex++) {
                    q4.f currentSelection = trackSelections.a(groupIndex);
                    Format format = currentSelection.getFormat(trackIndex);
                    String mimeType = format.y;
                    if (mimeType != null && StringsKt.contains(mimeType, "audio", true)) {
                        LiveEventBus.get("event_episodes_audio_track_ready", Boolean.class).postDelay(Boolean.TRUE, 0L);
                    } else {
                        String textMimeType = format.y;
                        if (textMimeType != null && StringsKt.contains(textMimeType, "text", true)) {
                            LiveEventBus.get("event_episodes_subtitle_track_changed", Format.class).postDelay(format, 0L);
                        }
                    }
                }
            }
        }
    }

    public final void setSubtitles(List subtitles) {
        this.subtitles = subtitles;
    }

    public final void setDrmConfig(h1_2.e drmConfig) {
        this.drmConfig = drmConfig;
    }

    /**
     * Load error policy used by both the media source factory and the media source.
     */
    public static final class LoadRetryPolicy implements i {
        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            // Integer.MAX_VALUE means a load is never given up on because of retry count.
            return Integer.MAX_VALUE;
        }

        @Override
        public long b(int dataType, long loadDurationMs, IOException exception, int errorCount) {
            return 0L;
        }

        @Override
        public long d(int dataType, long loadDurationMs, IOException exception, int errorCount) {
            // InvalidResponseCodeException is tested first because it is a subclass of
            // HttpDataSourceException. Results: 8000 for a bad response code, 6000 for other HTTP
            // data-source errors, 5000 for anything else.
            if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
                return 8000L;
            } else {
                return exception instanceof HttpDataSource.HttpDataSourceException ? 6000L : 5000L;
            }
        }
    }
}
