/*
 * Wraps per-entity WebRTC operations on NativeClassHolder as static helpers: clean, close, reject,
 * start, state, offer and answer exchange, and server listing. It also converts JSON between
 * strings and voip data objects with Moshi. Each native call is skipped when AppStatusManager
 * reports the app invalid; the helper then returns null, an empty string or RtcState.NONE, or does
 * nothing. Sending an offer or answer first reports it on the event_voip_log LiveEventBus channel.
 * startWebrtc and rejectWebrtc read the native state through getWebrtcState before acting.
 */
package app.voip;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jalberio.im.component.message.data.ChatContent;
import com.jalberio.im.component.message.data.ContentComplexData;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.message.model.MessageRepository;
import com.jalberio.im.component.utils.AppStatusManager;
import com.jalberio.im.component.utils.extension.CommonExtKt;
import com.jalberio.im.component.utils.extension.ComponentExtKt;
import com.jalberio.im.component.voip.domain.data.DesoRtcJsonData;
import com.jalberio.im.component.voip.domain.entity.RemoteRtcPeerData;
import com.jalberio.im.component.voip.domain.entity.RtcServerData;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import Peers.NativeClassHolder;
import Peers.RtcState;
import app.connection.ConnectionLookup;
import com.jalberio.im.component.db.entity.ConnectionEntity;
import logging.Logger;

public final class VoipHeartbeat {
   /**
    * Created before the static block runs, which does no harm because the implicit constructor
    * touches no static state. decodeComplexData reaches parseDesoRtcJson through this instance.
    */
   public static final VoipHeartbeat instance = new VoipHeartbeat();
   public static final Moshi moshi;
   public static final int maxRetries;

   /**
    * The native clean result is only logged, never returned, so callers cannot tell success from
    * failure. A null id does nothing.
    */
   public static void cleanWebrtc(Integer entityId) {
      if (!AppStatusManager.INSTANCE.isAppInvalid() && entityId != null) {
         Logger.d("voip heart beat webrtc clean result[" + NativeClassHolder.getInstance().osnWebrtcClean(entityId) + "]");
      }

   }

   public static void closeWebrtc(Integer entityId) {
      if (!AppStatusManager.INSTANCE.isAppInvalid() && entityId != null) {
         Logger.d("voip heart beat webrtc close result[" + NativeClassHolder.getInstance().osnWebrtcClose(entityId) + "]");
      }

   }

   /**
    * Returns null both when the app is invalid and when the native JSON fails to parse (the error
    * is logged), so null does not mean an empty server list.
    */
   public static List<RtcServerData> fetchServers() {
      if (AppStatusManager.INSTANCE.isAppInvalid()) {
         return null;
      } else {
         // The parameterized List of RtcServerData type is needed; an adapter for the raw List
         // class would produce untyped maps instead of RtcServerData objects.
         ParameterizedType type = Types.newParameterizedType(List.class, RtcServerData.class);
         JsonAdapter adapter = moshi.adapter(type);
         byte[] bytes = NativeClassHolder.getInstance().osnWebrtcListServer();
         String json = ComponentExtKt.bytesToString(bytes);
         Logger.d("voip servers:" + json);

         try {
            return (List<RtcServerData>) adapter.fromJson(json);
         } catch (Exception e) {
            Logger.error(e);
            return null;
         }
      }
   }

   /**
    * Gives RtcState.NONE when the app is invalid. rejectWebrtc and startWebrtc check validity
    * themselves first, so they never act on this fallback.
    */
   public static int getWebrtcState(int entityId) {
      return AppStatusManager.INSTANCE.isAppInvalid() ? RtcState.NONE : NativeClassHolder.getInstance().osnWebrtcGetState(entityId);
   }

   public static DesoRtcJsonData parseDesoRtcJson(String json) {
      // Uses the message repository's Moshi rather than this class's own, so any setup of that
      // instance applies. Parse failures are logged and give null.
      JsonAdapter adapter = MessageRepository.INSTANCE.getMoshi().adapter(DesoRtcJsonData.class);

      DesoRtcJsonData data;
      try {
         data = (DesoRtcJsonData) adapter.fromJson(json);
      } catch (Exception e) {
         Logger.error(e);
         data = null;
      }

      return data;
   }

   /**
    * Unlike parseDesoRtcJson, this method logs no failure, so malformed peer JSON looks the same
    * as JSON that decodes to null.
    */
   public static RemoteRtcPeerData parseRemotePeerData(String json) {
      RemoteRtcPeerData data = null;

      try {
         data = moshi.adapter(RemoteRtcPeerData.class).fromJson(json);
      } catch (Exception e) {
         // malformed input yields null
      }

      return data;
   }

   /**
    * Base64-decodes the complex data's json and stores the parsed result on the complex data read
    * again from the message. If parsing fails, null is stored and replaces any earlier value.
    */
   public static void decodeComplexData(Message message) {
      ChatContent content = message.getContent();
      if (content != null) {
         ContentComplexData complexData = content.getDataComplexRaw();
         if (complexData != null) {
            String json = complexData.getJson();
            if (json != null) {
               byte[] bytes = ComponentExtKt.base64DecodeBytes(json);
               // When hasNonNullBytes rejects the decoded bytes, nothing is stored and any earlier
               // value stays.
               if (CommonExtKt.hasNonNullBytes(bytes)) {
                  ChatContent currentContent = message.getContent();
                  if (currentContent != null) {
                     ContentComplexData currentComplexData = currentContent.getDataComplexRaw();
                     if (currentComplexData != null) {
                        currentComplexData.setDesoRtcJsonData(instance.parseDesoRtcJson(ComponentExtKt.bytesToString(bytes)));
                     }
                  }
               }
            }
         }
      }

   }

   public static String queryAnswer(Integer entityId) {
      if (AppStatusManager.INSTANCE.isAppInvalid()) {
         return "";
      } else if (entityId != null) {
         // SDP type 1 selects the answer
         byte[] bytes = NativeClassHolder.getInstance().osnWebrtcGetSpd(entityId, 1);
         String result = ComponentExtKt.bytesToString(bytes);
         // The result is logged before the emptiness check, so empty answers still appear in the
         // log. An invalid app, a null id or bytes rejected by hasNonNullBytes each yield an empty
         // string.
         Logger.info("voip heart beat query answer entityId[" + entityId + "] result[" + result + "]");
         if (!CommonExtKt.hasNonNullBytes(bytes)) {
            return "";
         } else {
            return ComponentExtKt.bytesToString(bytes);
         }
      } else {
         return "";
      }
   }

   /**
    * Mirrors queryAnswer with the offer type. An empty string covers every failure case, so
    * callers should read it as "no offer".
    */
   public static String queryOffer(Integer entityId) {
      if (AppStatusManager.INSTANCE.isAppInvalid()) {
         return "";
      } else if (entityId != null) {
         // SDP type 0 selects the offer
         byte[] bytes = NativeClassHolder.getInstance().osnWebrtcGetSpd(entityId, 0);
         String result = ComponentExtKt.bytesToString(bytes);
         Logger.info("voip heart beat query offer entityId[" + entityId + "] result[" + result + "]");
         if (!CommonExtKt.hasNonNullBytes(bytes)) {
            return "";
         } else {
            return ComponentExtKt.bytesToString(bytes);
         }
      } else {
         return "";
      }
   }

   /**
    * Skips the native reject only when the state already reads CLOSED; any other state, NONE
    * included, goes through.
    */
   public static void rejectWebrtc(Integer entityId) {
      if (!AppStatusManager.INSTANCE.isAppInvalid() && entityId != null && getWebrtcState(entityId) != RtcState.CLOSED) {
         Logger.d("voip heart beat webrtc reject result[" + NativeClassHolder.getInstance().osnWebrtcReject(entityId) + "]");
      }

   }

   /**
    * Serializes with this class's Moshi. Any exception becomes an empty string, matching
    * parseRemotePeerData returning null on the way in.
    */
   public static String toJson2(RemoteRtcPeerData data) {
      String json;
      try {
         json = moshi.adapter(RemoteRtcPeerData.class).toJson(data);
      } catch (Exception e) {
         json = "";
      }

      return json;
   }

   public static void sendAnswer(Integer entityId, String answer) {
      if (!AppStatusManager.INSTANCE.isAppInvalid() && entityId != null) {
         // The log event is posted before the emptiness check, so a null or empty answer is still
         // reported on the channel even though nothing is sent.
         LiveEventBus.get("event_voip_log", String.class).postDelay("sending answer:" + answer, 0L);
         if (answer != null && answer.length() != 0) {
            boolean sent = NativeClassHolder.getInstance().osnWebrtcAnswer(entityId, ComponentExtKt.stringToUtf8Bytes(answer));
            LiveEventBus.get("event_voip_log", String.class).postDelay("sending answer result:" + sent, 0L);
            Logger.info("voip heart beat send answer entityId[" + entityId + "] result[" + sent + "], answer \r\n" + answer);
         }
      }
   }

   public static void sendOffer(Integer entityId, String offer) {
      if (!AppStatusManager.INSTANCE.isAppInvalid() && entityId != null) {
         // As in sendAnswer, the offer is reported before the emptiness check.
         LiveEventBus.get("event_voip_log", String.class).postDelay("sending offer:" + offer, 0L);
         if (offer != null && offer.length() != 0) {
            // The call record counts down as the chat's disappearing messages do; with no
            // matching connection entity it does not disappear (0).
            ConnectionEntity entity = ConnectionLookup.INSTANCE.getConnection(entityId);
            int callType;
            if (entity != null) {
               callType = entity.getTtl();
            } else {
               callType = 0;
            }

            // The connection's ttl is passed as the third native argument, and the send result is
            // only logged.
            boolean sent = NativeClassHolder.getInstance().osnWebrtcOffer(entityId, ComponentExtKt.stringToUtf8Bytes(offer), callType);
            LiveEventBus.get("event_voip_log", String.class).postDelay("sending offer result:" + sent, 0L);
            Logger.info("voip heart beat send offer entityId[" + entityId + "] result[" + sent + "], offer \r\n" + offer);
         }
      }
   }

   public static void startWebrtc(Integer entityId) {
      // Starts only when the native state reads READY. Each comparison queries the state again, so
      // the native side is asked up to twice.
      if (!AppStatusManager.INSTANCE.isAppInvalid() && entityId != null && getWebrtcState(entityId) == RtcState.READY && getWebrtcState(entityId) != RtcState.CLOSED) {
         Logger.d("voip heart beat webrtc start result[" + NativeClassHolder.getInstance().osnWebrtcStart(entityId) + "]");
      }

   }

   static {
      // A plain Moshi with default adapters. It is built after instance exists, because static
      // initializers run in textual order.
      Moshi builtMoshi = (new Moshi.Builder()).build();
      moshi = builtMoshi;
      maxRetries = 8;
   }
}
