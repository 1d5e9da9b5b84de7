package app.voip;

import config.ConfigRequest;
import either.Either;
import org.json.JSONException;

/**
 * Results come as Either; only parseConfig declares a checked JSONException.
 */
public interface RtcBridge {
   Either getPrimary();

   Either getBackup();

   Either getService();

   Either getSession(int id);

   Either getStatus(int id);

   Either parseConfig(ConfigRequest request) throws JSONException;
}
