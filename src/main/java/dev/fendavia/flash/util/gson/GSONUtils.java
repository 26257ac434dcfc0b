/*
 * Supplies one shared Gson and the Type values used with it. ConcreteFactory takes over the
 * abstract Report and Notification types: writes use the adapter of the value's runtime class, and
 * reads build a fixed concrete class, MongoReport for reports and, for notifications, a class
 * chosen from the CACHE_TYPE setting each time one is read. The registered instance creators
 * construct the Mongo and flat-file classes with null constructor arguments.
 */
package dev.fendavia.flash.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.server.Server;
import dev.fendavia.flash.server.model.Notification;
import dev.fendavia.flash.server.model.Report;
import dev.fendavia.flash.server.model.impl.notification.FlatFileNotification;
import dev.fendavia.flash.server.model.impl.notification.MongoNotification;
import dev.fendavia.flash.server.model.impl.notification.RedisNotification;
import dev.fendavia.flash.server.model.impl.report.MongoReport;
import dev.fendavia.flash.user.model.SyncInformation;
import dev.fendavia.flash.user.model.Ticket;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class GSONUtils {

    /**
     * The Type of List<String>, not of String.
     */
    public static final Type STRING = new TypeToken<List<String>>() {}.getType();
    public static final Type SERVER = Server.class;
    public static final Type NOTIFICATION = Notification.class;
    public static final Type SYNC_INFORMATION = SyncInformation.class;
    public static final Type TICKET_MESSAGE = Ticket.TicketMessage.class;

    // Report and Notification decode to concrete backends, built without touching storage.
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(MongoReport.class, (InstanceCreator<MongoReport>) type -> new MongoReport(null, null, null))
            .registerTypeAdapter(MongoNotification.class, (InstanceCreator<MongoNotification>) type -> new MongoNotification(null, null))
            .registerTypeAdapter(FlatFileNotification.class, (InstanceCreator<FlatFileNotification>) type -> new FlatFileNotification(null, null))
            .registerTypeAdapterFactory(new ConcreteFactory())
            .create();

    public static Gson getGSON() {
        return GSON;
    }

    public static Type REPORT() {
        return Report.class;
    }

    public static Type REPORTS() {
        // Elements of these list types go through ConcreteFactory one by one.
        return new TypeToken<List<Report>>() {}.getType();
    }

    public static Type NOTIFICATIONS() {
        return new TypeToken<List<Notification>>() {}.getType();
    }

    private static Class<?> notificationType() {
        // Example: "yaml" and "flatfile" give FlatFileNotification, "redis" gives
        // RedisNotification, and any other value gives MongoNotification.
        switch (FlashLanguage.CACHE_TYPE.getString().toUpperCase()) {
            case "REDIS": return RedisNotification.class;
            case "FLATFILE":
            case "YAML": return FlatFileNotification.class;
            default: return MongoNotification.class;
        }
    }

    private static class ConcreteFactory implements TypeAdapterFactory {

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<?> raw = type.getRawType();
            // Returning null tells Gson this factory does not handle the type, so it tries its
            // other adapters.
            if (raw != Report.class && raw != Notification.class) return null;
            // Passed to getDelegateAdapter so the lookup skips this factory instead of returning
            // the same adapter again.
            TypeAdapterFactory self = this;

            return new TypeAdapter<T>() {
                // Null values are written as JSON null; others use their runtime class's adapter
                // so subclass fields are written.
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    ((TypeAdapter<T>) gson.getDelegateAdapter(self, TypeToken.get(value.getClass()))).write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The JSON content plays no part in choosing the class read.
                    Class<?> concrete = raw == Report.class ? MongoReport.class : notificationType();
                    return (T) gson.getDelegateAdapter(self, TypeToken.get(concrete)).read(in);
                }
            };
        }
    }
}
