// Stand-in for the taxi company's backend, which can't be had here: its REST calls and its
// nearby-drivers SignalR hub (JSON hub protocol) on okhttp's MockWebServer. It reads its data file
// afresh for each request and computes every answer from it; each second it sends the drivers that
// moved in the file to the hub's clients.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class Backend extends Dispatcher {

    private static final String END = "\u001e";

    private final Path dataFile;
    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private JsonArray drivers;
    private int ticks;

    public Backend(Path dataFile) {
        this.dataFile = dataFile;
        server.setDispatcher(this);
    }

    public static void main(String[] args) throws IOException {
        new Backend(Paths.get("stubs/backend.json")).start(5000);
    }

    public Backend start(int port) throws IOException {
        server.start(port);
        drivers = data().getAsJsonArray("Drivers");
        ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        return this;
    }

    public String url() {
        return server.url("/").toString();
    }

    public int requests() {
        return server.getRequestCount();
    }

    public void close() throws IOException {
        ticker.shutdownNow();
        server.shutdown();
    }

    private JsonObject data() {
        try {
            return JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        JsonObject data = data();
        JsonObject state = new JsonObject();
        state.add("Passenger", data.get("Passenger"));
        state.add("Company", data.get("Company"));
        state.add("Bookings", new JsonArray());
        int open = 0;
        for (JsonElement booking : data.getAsJsonArray("Bookings")) {
            if (booking.getAsJsonObject().get("Status").getAsString().equals("Open")) {
                state.add("CurrentBooking", booking);
                open++;
            } else {
                state.getAsJsonArray("Bookings").add(booking);
            }
        }
        switch (request.getRequestUrl().encodedPath()) {
            case "/api/MobileState":
                return json(state);
            case "/api/HasCurrentBooking":
                return json(JsonParser.parseString("{OpenBookingCount:" + open + "}"));
            case "/api/SavedAddresses":
                return json(data.get("SavedAddresses"));
            case "/hubs/nearbydrivers/negotiate":
                return json(JsonParser.parseString("{negotiateVersion:1,connectionId:c,connectionToken:c,"
                        + "availableTransports:[{transport:WebSockets,transferFormats:[Text]}]}"));
            case "/hubs/nearbydrivers":
                return new MockResponse().withWebSocketUpgrade(new HubListener());
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setBody(body.toString());
    }

    private static double distanceKm(JsonElement from, JsonElement to) {
        JsonObject a = from.getAsJsonObject();
        JsonObject b = to.getAsJsonObject();
        double latitude = b.get("Latitude").getAsDouble() - a.get("Latitude").getAsDouble();
        double longitude = (b.get("Longitude").getAsDouble() - a.get("Longitude").getAsDouble())
                * Math.cos(Math.toRadians(a.get("Latitude").getAsDouble()));
        return 111.2 * Math.hypot(latitude, longitude);
    }

    private static void invoke(WebSocket client, String target, Object... arguments) {
        client.send("{\"type\":1,\"target\":\"" + target + "\",\"arguments\":" + new Gson().toJson(arguments) + "}" + END);
    }

    private void tick() {
        try {
            JsonArray now = data().getAsJsonArray("Drivers");
            for (int i = 0; i < now.size(); i++) {
                JsonObject driver = now.get(i).getAsJsonObject();
                if (!driver.equals(drivers.get(i))) {
                    clients.forEach(client -> invoke(client, "DriverLocation", driver.get("Id"), driver.get("Latitude"), driver.get("Longitude")));
                }
            }
            drivers = now;
            // Pings go out every tenth tick, about every ten seconds, where ASP.NET Core SignalR's
            // default keep-alive interval is fifteen seconds.
            if (++ticks % 10 == 0) {
                clients.forEach(client -> client.send("{\"type\":6}" + END));
            }
        } catch (RuntimeException e) {
            // A file read while it is being written: the next tick reads it again.
        }
    }

    private class HubListener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            for (String record : bytes.utf8().split(END)) {
                JsonObject message = JsonParser.parseString(record).getAsJsonObject();
                // Any record with a protocol field completes the handshake here, with no check of
                // the protocol name or version, unlike an ASP.NET Core SignalR server, which
                // answers an unsupported protocol with an error in its handshake response.
                if (message.has("protocol")) {
                    webSocket.send("{}" + END);
                    clients.add(webSocket);
                } else if (message.has("target") && message.get("target").getAsString().equals("UpdatePassengerLocation")) {
                    // The drivers within 5 km of the passenger, nearest first.
                    JsonElement passenger = message.getAsJsonArray("arguments").get(0);
                    List<JsonElement> near = new ArrayList<>();
                    for (JsonElement driver : data().getAsJsonArray("Drivers")) {
                        if (distanceKm(passenger, driver) <= 5) {
                            near.add(driver);
                        }
                    }
                    near.sort(Comparator.comparingDouble(driver -> distanceKm(passenger, driver)));
                    // Only the NearbyDrivers call is sent back; no Completion message follows,
                    // even when the invocation carried an invocationId, whereas a SignalR server
                    // answers each such invocation with one.
                    invoke(webSocket, "NearbyDrivers", near);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            clients.remove(webSocket);
            webSocket.close(code, null);
        }
    }
}
