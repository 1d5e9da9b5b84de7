package adapter;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.JsonDataException;

import java.io.IOException;

/**
 * Adapter that rejects {@code null} values and delegates everything else.
 */
public final class NonNullAdapter extends JsonAdapter {
    /**
     * Wrapped adapter; it only ever sees non-null values in either direction.
     */
    public final JsonAdapter delegate;

    public NonNullAdapter(JsonAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        // Null is never handed to the delegate.
        if (reader.peek() != JsonReader.Token.NULL) {
            return this.delegate.fromJson(reader);
        }
        throw new JsonDataException("Unexpected null at " + reader.getPath());
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        // A null value is not written by the delegate; it is rejected with the writer path instead.
        if (value != null) {
            this.delegate.toJson(writer, value);
        } else {
            throw new JsonDataException("Unexpected null at " + writer.getPath());
        }
    }

    @Override
    public String toString() {
        return this.delegate + ".nonNull()";
    }
}
