package adapter;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

/**
 * Adapter that reads and writes {@code null} itself and delegates everything else.
 */
public final class NullSafeAdapter extends JsonAdapter {
    /**
     * Wrapped adapter; it never sees a JSON null or a null value.
     */
    public final JsonAdapter delegate;

    public NullSafeAdapter(JsonAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        // A JSON null is consumed here through reader.nextNull(), so the delegate never has to handle it.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull();
        } else {
            return this.delegate.fromJson(reader);
        }
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        // Null is written through writer.nullValue() rather than passed to the delegate.
        if (value == null) {
            writer.nullValue();
        } else {
            this.delegate.toJson(writer, value);
        }
    }

    @Override
    public String toString() {
        return this.delegate + ".nullSafe()";
    }
}
