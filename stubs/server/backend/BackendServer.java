// Stands in for the app's backend: the config server, the tracking API server and the SignalR hubs,
// served on one port on 127.0.0.1 from stubs/backend-data.json (read from the working directory).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * Paths, base = http://127.0.0.1:PORT:
 *   POST /config/Account/Login           config server (configAddress() is base + "/config/")
 *   POST /api/Account/Login              API server (DestinationServerAPIAddress is base + "/api/");
 *        /api/... every other call needs "Authorization: Basic <token>" and the APICookie header:
 *        GET Company/Get?id=, POST Fleet/FullTree, Alert/List, Alert/MarkAsRead, LandMark/List,
 *        Geofence/List, PointOfInterest/List, Account/ChangePassword
 *   POST /hub/connect -> {"Id": ...}; GET /hub/poll?id= -> [{Hub, Method, Args}], waits up to 20 s;
 *   POST /hub/invoke?id= {Hub, Method, Args}; the hubs' one method is JoinGroup(email).
 *        HubUrl is base + "/hub".
 *   GET  /icons/vehicle.png              the vehicle icon (stubs/vehicle-icon.png)
 * Device inputs, standing for the vehicles' devices (keys are the model's field names):
 *   POST /device/position {"Name": "Bus 01", "Latitude": "25.3", "Longitude": "51.54", "Speed": 40,
 *        "Heading": 180, "IsEngineOn": true, "GpsDate": "2024-05-01T09:00:00Z", "ServerDate": ...}
 *        copies the keys into the named vehicle, pushes send(name, vehicle JSON) on trackingHub to
 *        the groups of the company's users and answers the vehicle JSON.
 *   POST /device/alert {"VehicleName": "Bus 01", "AlertTypeName": "Overspeed", "Message": "...",
 *        "Importance": "High", "Coordinates": "51.54,25.3"}   (longitude,latitude)
 *        stores it unread with Id, VehicleId and CreatedDate, pushes send(type, alert JSON) on
 *        alertHub the same way and answers the alert JSON.
 */
public class BackendServer {

    private JsonObject data;
    private String base;
    private int port;
    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    private static class Connection {
        final BlockingQueue<JsonObject> calls = new LinkedBlockingQueue<>();
        final Set<String> groups = ConcurrentHashMap.newKeySet();
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.serve(0);
        backend.base = "http://127.0.0.1:" + backend.port;
        String text = Files.readString(Paths.get("stubs/backend-data.json")).replace("{base}", backend.base);
        backend.data = JsonParser.parseString(text).getAsJsonObject();
        return backend;
    }

    public String configAddress() {
        return base + "/config/";
    }

    /** Stops serving; the hub connections are dropped, the data and the issued tokens kept. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        connections.clear();
    }

    public void restart() throws IOException {
        serve(port);
    }

    private void serve(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/icons/vehicle.png")) {
            reply(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/vehicle-icon.png")));
            return;
        }
        int status = 200;
        JsonElement answer;
        try {
            if (path.equals("/hub/poll")) {
                answer = poll(connection(query));
            } else {
                synchronized (this) {
                    answer = route(exchange, path, query, body);
                }
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = message(failure.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = message(e.toString());
        }
        reply(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(HttpExchange exchange, String path, String query, String body) {
        switch (path) {
            case "/config/Account/Login": {
                // Routes the user to the API server; the password is checked there, where the app counts failed tries.
                JsonObject user = login(body, false);
                JsonObject server = new JsonObject();
                server.add("DatabaseName", company(user.get("CompanyId").getAsInt()).get("DatabaseName"));
                server.addProperty("DestinationServerAPIAddress", base + "/api/");
                return wrap("Object", server);
            }
            case "/api/Account/Login": {
                JsonObject user = login(body, true);
                if (Instant.parse(text(user, "LicenseExpiredDate")).isBefore(Instant.now()))
                    throw new Failure(403, "The licence has expired.");
                if (!company(user.get("CompanyId").getAsInt()).get("DatabaseName").getAsString().equals(text(parse(body), "DatabaseName")))
                    throw new Failure(401, "Unknown database");
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JsonObject answer = user.deepCopy();
                answer.remove("Password");
                answer.remove("PermissionIds");
                answer.addProperty("Token", token);
                return wrap("Object", answer);
            }
            case "/hub/connect": {
                String id = UUID.randomUUID().toString();
                connections.put(id, new Connection());
                JsonObject answer = new JsonObject();
                answer.addProperty("Id", id);
                return answer;
            }
            case "/hub/invoke": {
                Connection connection = connection(query);
                JsonObject call = parse(body);
                if (!text(call, "Method").equals("JoinGroup"))
                    throw new Failure(404, "No hub method " + text(call, "Method"));
                connection.groups.add(text(call, "Hub").toLowerCase() + "/" + call.getAsJsonArray("Args").get(0).getAsString());
                return new JsonObject();
            }
            case "/device/position": {
                JsonObject report = parse(body);
                for (JsonElement company : data.getAsJsonArray("Companies")) {
                    JsonObject vehicle = vehicle(company.getAsJsonObject().getAsJsonArray("Fleets"), text(report, "Name"));
                    if (vehicle != null) {
                        for (Map.Entry<String, JsonElement> entry : report.entrySet())
                            vehicle.add(entry.getKey(), entry.getValue());
                        push(company.getAsJsonObject(), "trackingHub", text(vehicle, "Name"), vehicle);
                        return vehicle;
                    }
                }
                throw new Failure(404, "No vehicle " + text(report, "Name"));
            }
            case "/device/alert": {
                JsonObject alert = parse(body);
                for (JsonElement company : data.getAsJsonArray("Companies")) {
                    JsonObject vehicle = vehicle(company.getAsJsonObject().getAsJsonArray("Fleets"), text(alert, "VehicleName"));
                    if (vehicle != null) {
                        JsonArray alerts = company.getAsJsonObject().getAsJsonArray("Alerts");
                        alert.addProperty("Id", alerts.size() + 1);
                        alert.add("VehicleId", vehicle.get("Id"));
                        alert.addProperty("IsRead", false);
                        alert.addProperty("CreatedDate", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
                        alerts.add(alert);
                        push(company.getAsJsonObject(), "alertHub", text(alert, "AlertTypeName"), alert);
                        return alert;
                    }
                }
                throw new Failure(404, "No vehicle " + text(alert, "VehicleName"));
            }
        }

        if (!path.startsWith("/api/"))
            throw new Failure(404, "No such path " + path);
        JsonObject user;
        JsonObject cookie;
        try {
            user = tokens.get(exchange.getRequestHeaders().getFirst("Authorization").substring("Basic ".length()));
            byte[] cookieBytes = Base64.getDecoder().decode(exchange.getRequestHeaders().getFirst("APICookie"));
            // The app encodes with Charset.encode(...).array(), which may leave trailing zero bytes.
            cookie = parse(new String(cookieBytes, StandardCharsets.UTF_16LE).replace("\u0000", ""));
            if (user.get("Id").getAsInt() != cookie.get("UserId").getAsInt())
                throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw new Failure(401, "Authorization has been denied for this request.");
        }
        if (Instant.parse(text(cookie, "LicenseExpiredDate")).isBefore(Instant.now()))
            throw new Failure(402, "The licence has expired.");
        JsonObject company = company(cookie.get("CompanyId").getAsInt());

        switch (path) {
            case "/api/Company/Get": {
                if (!("id=" + company.get("Id").getAsInt()).equals(query))
                    throw new Failure(403, "No access to this company.");
                JsonObject answer = new JsonObject();
                answer.add("Name", company.get("Name"));
                answer.add("Configuration", company.get("Configuration"));
                answer.addProperty("AlertCount", unread(company));
                answer.addProperty("HubUrl", base + "/hub");
                return wrap("Object", answer);
            }
            case "/api/Fleet/FullTree":
                return wrap("List", company.get("Fleets"));
            case "/api/Alert/List": {
                List<JsonElement> alerts = new ArrayList<>(company.getAsJsonArray("Alerts").asList());
                alerts.sort((a, b) -> text(b.getAsJsonObject(), "CreatedDate").compareTo(text(a.getAsJsonObject(), "CreatedDate")));
                return page(alerts, parse(body));
            }
            case "/api/LandMark/List":
                return page(company.getAsJsonArray("LandMarks").asList(), parse(body));
            case "/api/Geofence/List":
                return page(company.getAsJsonArray("Geofences").asList(), parse(body));
            case "/api/PointOfInterest/List":
                return page(company.getAsJsonArray("PointsOfInterest").asList(), parse(body));
            case "/api/Alert/MarkAsRead": {
                for (JsonElement alert : company.getAsJsonArray("Alerts"))
                    alert.getAsJsonObject().addProperty("IsRead", true);
                JsonObject answer = new JsonObject();
                answer.addProperty("Count", unread(company));
                return answer;
            }
            case "/api/Account/ChangePassword": {
                JsonObject change = parse(body);
                if (!text(user, "Password").equals(text(change, "OldPassword")))
                    throw new Failure(417, "The current password is not correct.");
                if (!text(change, "NewPassword").equals(text(change, "ConfirmPassword")))
                    throw new Failure(417, "The new password and its confirmation do not match.");
                user.addProperty("Password", text(change, "NewPassword"));
                return message("The password has been changed.");
            }
        }
        throw new Failure(404, "No such path " + path);
    }

    /** A user of the data file with this Email, Password (if checked) and PermissionId, or a 401. */
    private JsonObject login(String body, boolean checkPassword) {
        JsonObject login = parse(body);
        for (JsonElement element : data.getAsJsonArray("Users")) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "Email").equalsIgnoreCase(text(login, "Email")) && (!checkPassword || text(user, "Password").equals(text(login, "Password")))
                    && user.getAsJsonArray("PermissionIds").contains(login.get("PermissionId")))
                return user;
        }
        throw new Failure(401, "The user name or password is incorrect.");
    }

    private JsonObject company(int id) {
        for (JsonElement company : data.getAsJsonArray("Companies"))
            if (company.getAsJsonObject().get("Id").getAsInt() == id)
                return company.getAsJsonObject();
        throw new Failure(401, "No company " + id);
    }

    /** The vehicle of this name in a fleet tree, or null. */
    private static JsonObject vehicle(JsonArray fleets, String name) {
        for (JsonElement element : fleets) {
            JsonObject fleet = element.getAsJsonObject();
            if (fleet.has("Vehicles"))
                for (JsonElement vehicle : fleet.getAsJsonArray("Vehicles"))
                    if (text(vehicle.getAsJsonObject(), "Name").equals(name))
                        return vehicle.getAsJsonObject();
            JsonObject found = fleet.has("Children") ? vehicle(fleet.getAsJsonArray("Children"), name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    private static int unread(JsonObject company) {
        int count = 0;
        for (JsonElement alert : company.getAsJsonArray("Alerts"))
            if (!alert.getAsJsonObject().get("IsRead").getAsBoolean())
                count++;
        return count;
    }

    /** FilterModel's CurrentPage (from 1) and PageSize pick the page. */
    private static JsonObject page(List<JsonElement> items, JsonObject filter) {
        int page = filter.get("CurrentPage").getAsInt();
        int size = filter.get("PageSize").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(items.size(), page * size); i++)
            list.add(items.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("TotalRecords", items.size());
        answer.addProperty("TotalPages", (items.size() + size - 1) / size);
        answer.addProperty("Success", true);
        answer.add("List", list);
        return answer;
    }

    /** Queues send(first, model JSON text) on the hub for every connection in a group of the company's users. */
    private void push(JsonObject company, String hub, String first, JsonObject model) {
        JsonObject call = new JsonObject();
        call.addProperty("Hub", hub);
        call.addProperty("Method", "send");
        JsonArray args = new JsonArray();
        args.add(first);
        args.add(model.toString());
        call.add("Args", args);
        for (Connection connection : connections.values()) {
            for (JsonElement user : data.getAsJsonArray("Users")) {
                if (user.getAsJsonObject().get("CompanyId").equals(company.get("Id"))
                        && connection.groups.contains(hub.toLowerCase() + "/" + text(user.getAsJsonObject(), "Email"))) {
                    connection.calls.add(call);
                    break;
                }
            }
        }
    }

    private Connection connection(String query) {
        Connection connection = query == null ? null : connections.get(query.replace("id=", ""));
        if (connection == null)
            throw new Failure(404, "No hub connection " + query);
        return connection;
    }

    private static JsonArray poll(Connection connection) {
        JsonArray calls = new JsonArray();
        try {
            JsonObject call = connection.calls.poll(20, TimeUnit.SECONDS);
            while (call != null) {
                calls.add(call);
                call = connection.calls.poll();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return calls;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(key, value);
        return answer;
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Message", text);
        return answer;
    }
}
