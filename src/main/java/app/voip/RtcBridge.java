/*
 * Six lookups that return untyped Either results; session and status take an id, and parseConfig
 * may throw JSONException.
 */
package app.voip;

import com.jalberio.im.component.voip.domain.entity.RtcData;
import either.Either;
import org.json.JSONException;

public interface RtcBridge {
   Either getPrimary();

   Either getBackup();

   Either getService();

   Either getSession(int id);

   Either getStatus(int id);

   Either parseConfig(RtcData request) throws JSONException;
}
