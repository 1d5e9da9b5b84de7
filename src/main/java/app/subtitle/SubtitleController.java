/*
 * Holds subtitle state for one GSYSubtitleView: a list of ClipboardHelper cues, the current text,
 * a style and an enabled flag. Loads run through a SubtitleLoader that is created again on demand
 * after release. Every load, cancel or release bumps requestId, so only the newest request's
 * callback reaches the view. Text goes to view.d and styles go to view.b, and both calls are
 * skipped when view is null.
 */
package app.subtitle;

import android.content.Context;
import android.text.TextUtils;

import com.shuyu.gsyvideoplayer.subtitle.GSYSubtitleView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import compat.CueGuard;

public class SubtitleController {

    public final Context context;
    public final GSYSubtitleView view;

    /**
     * releaseLoader sets this to null and getOrCreateLoader makes a new one on the next load, so
     * the controller still works after release.
     */
    public SubtitleLoader loader = new SubtitleLoader();

    public final List<ClipboardHelper> cues = new ArrayList<>();
    public SubtitleStyle style = SubtitleStyle.createDefault();

    public boolean enabled = true;
    public boolean loading;
    public boolean pending;
    /**
     * Generation counter: loadSubtitle captures its incremented value, and cancelLoad and
     * releaseLoader bump it so older callbacks see a mismatch and return.
     */
    public int requestId;
    public long positionMs;
    /**
     * setText maps null to "", but applyState can store a null currentText here; the
     * TextUtils.isEmpty checks treat both as empty.
     */
    public String text = "";


    public SubtitleController(Context context, GSYSubtitleView view) {
        this.context = context.getApplicationContext();
        this.view = view;
        if (view != null) {
            view.b(style);
        }
    }

    public void onReady() {
    }

    /**
     * The position argument is not stored here; each call re-sends the current text when enabled
     * and non-empty.
     */
    public void onPositionChanged(long positionMs) {
        if (enabled && view != null && !isOverlayActive() && !TextUtils.isEmpty(text)) {
            view.d(text);
        }
    }

    public void release() {
        cancelLoad();
        clearView();
        releaseLoader();
    }

    public void cancelLoad() {
        // Bumping requestId also drops callbacks already queued on the main handler, which
        // Future.cancel cannot withdraw.
        requestId++;
        loading = false;
        pending = false;

        if (loader != null) {
            loader.cancel();
        }
    }

    public void releaseLoader() {
        if (loader != null) {
            pending = false;
            requestId++;
            loading = false;

            loader.release();
            loader = null;
        }
    }

    public void clearView() {
        if (view != null) {
            view.d("");
        }
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (!isOverlayActive() && enabled && view != null) {
            view.d(this.text);
        }
    }

    public void clearText() {
        text = "";
        if (!isOverlayActive()) {
            clearView();
        }
    }

    public final void loadSubtitle(ClipboardHelper cue) {
        // Example: requestId 3 becomes 4 and the callback captures 4; if cancelLoad or another
        // load runs first, requestId moves past 4 and the callback returns without drawing.
        final int currentRequestId = ++requestId;
        loading = true;
        pending = false;

        clearView();

        getOrCreateLoader().load(context, cue, new SubtitleLoader.LoadCallback() {
            @Override
            public void onLoadResult(ClipboardHelper cue, Exception error) {
                if (currentRequestId != requestId) {
                    return;
                }

                // The received cue and error are ignored; the callback only ends loading and
                // redraws the current text through updateView.
                loading = false;
                updateView();
            }
        });
    }

    public final void loadFirstCue() {
        if (cues.isEmpty()) {
            clearView();
            return;
        }
        CueGuard.check(cues.get(0));
        Iterator<ClipboardHelper> iterator = cues.iterator();
        if (iterator.hasNext()) {
            ClipboardHelper first = iterator.next();
            CueGuard.check(first);
            loadSubtitle(first);
            return;
        }
        loadSubtitle(null);
    }

    public final void updateView() {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text) || !enabled) {
            clearView();
            return;
        }
        view.d(text);
    }

    public final SubtitleLoader getOrCreateLoader() {
        if (loader == null) {
            loader = new SubtitleLoader();
        }
        return loader;
    }

    /**
     * Style, enabled and position are applied first so the display branches below see the restored
     * enabled flag.
     */
    public void applyState(SubtitleState state) {
        if (state == null) {
            return;
        }

        setStyle(state.getStyle());
        setEnabled(state.isEnabled());
        setPositionMs(state.getPositionMs());

        // Restore cue objects if supplied.
        replaceCues(state.getCues(), false);

        // Restore current visual text if supplied.
        text = state.getCurrentText();

        // replaceCues clears text, which is why currentText is restored after it. A state from
        // buildState always has a null text, so restoring it loads the first cue, or shows
        // currentText when there are no cues.
        if (!TextUtils.isEmpty(state.getText())) {
            loadFromText(state.getText());
        } else if (!cues.isEmpty()) {
            loadFirstCue();
        } else if (!TextUtils.isEmpty(text) && enabled && view != null) {
            view.d(text);
        }
    }

    /**
     * Cues are copied so later changes to the list don't reach the snapshot; the text slot gets
     * null and the current text goes to currentText.
     */
    public SubtitleState buildState() {
        return new SubtitleState(
                new ArrayList<>(cues),
                null,
                enabled,
                positionMs,
                style,
                text
        );
    }

    public boolean loadFromText(String subtitleText) {
        if (TextUtils.isEmpty(subtitleText)) {
            cancelLoad();
            loading = false;
            clearView();
            return false;
        }

        Iterator<ClipboardHelper> iterator = cues.iterator();
        if (iterator.hasNext()) {
            CueGuard.check(iterator.next());
            throw null;
        }

        return false;
    }

    public void setCues(List<ClipboardHelper> newCues) {
        replaceCues(newCues, true);
    }

    /**
     * Cancels first so callbacks for the old cue set are dropped; a null list leaves cues empty,
     * and autoLoadFirst chooses between loading the first cue and clearing the view.
     */
    public final void replaceCues(List<ClipboardHelper> newCues, boolean autoLoadFirst) {
        cancelLoad();
        cues.clear();
        loading = false;
        text = "";

        if (newCues != null) {
            cues.addAll(newCues);
        }

        if (autoLoadFirst) {
            loadFirstCue();
        } else {
            clearView();
        }
    }

    public void setStyle(SubtitleStyle style) {
        if (style == null) {
            return;
        }
        this.style = style;
        if (view != null) {
            view.b(style);
        }
    }

    /**
     * Every cue is dropped whatever source is passed; with the list empty, loadFirstCue just
     * clears the view.
     */
    public void clearSource(ClipboardHelper source) {
        setCues(null);
    }

    /**
     * Enabling does not redraw; text returns on the next setText, updateView or onPositionChanged
     * call.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            clearView();
        }
    }

    /**
     * Not final, so it can be overridden; while it returns false, setText, clearText and
     * onPositionChanged may write to the view.
     */
    public boolean isOverlayActive() {
        return false;
    }

    public void setPositionMs(long positionMs) {
        this.positionMs = positionMs;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public List<ClipboardHelper> getCues() {
        return java.util.Collections.unmodifiableList(cues);
    }

    public static class SubtitleState {

        public final List<ClipboardHelper> cues;
        public final boolean enabled;
        public final long positionMs;
        public final SubtitleStyle style;
        public final String text;
        public final String currentText;

        public SubtitleState(List<ClipboardHelper> cues,
                             String text,
                             boolean enabled,
                             long positionMs,
                             SubtitleStyle style,
                             String currentText) {
            this.cues = cues;
            this.text = text;
            this.enabled = enabled;
            this.positionMs = positionMs;
            this.style = style;
            this.currentText = currentText;
        }

        public List<ClipboardHelper> getCues() {
            return cues;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public long getPositionMs() {
            return positionMs;
        }

        public SubtitleStyle getStyle() {
            return style;
        }

        public String getCurrentText() {
            return currentText;
        }

        public String getText() {
            return text;
        }
    }
}
