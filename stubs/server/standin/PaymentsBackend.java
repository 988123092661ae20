/*
 * Stand-in for the carrier-billing payments backend that the library calls: config, in-app
 * catalogue, checkout and PIN, the header page, MCP config, subscriptions, the tracker and the
 * location service. It is not the real service. It answers from payments-data.json beside it and
 * from what it was sent, keeps PINs, customers and subscriptions in memory, and prints and records
 * every request. A checkout stays unpaid, a subscription pending and the header page identifies no
 * one unless a test's own call (setPaying, confirm, identifyByHeader) says otherwise.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PaymentsBackend {

    public static final String DATA_FILE = "stubs/server/standin/payments-data.json";

    private final HttpServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final Map<String, String> pins = new LinkedHashMap<>();
    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
    private volatile boolean paying;
    private volatile String headerMsisdn;
    private volatile String headerCarrier;
    private volatile String location;

    private PaymentsBackend(int port, File dataFile) throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        location = data.get("location").getAsString();
        for (JsonElement subscription : data.getAsJsonArray("subscriptions")) {
            subscriptions.put(subscription.getAsJsonObject().get("id_subscription").getAsString(), subscription.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static PaymentsBackend start(int port) throws IOException {
        return new PaymentsBackend(port, new File(DATA_FILE));
    }

    public static void main(String[] args) throws IOException {
        PaymentsBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Payments stand-in on " + backend.url() + " (run the app with -Dnpay.host=" + backend.url() + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Test control: checkouts from now on are charged (true) or fail for lack of balance. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** Test control: the header page identifies this line from now on. */
    public synchronized void identifyByHeader(String msisdn, String idCarrier) {
        headerMsisdn = msisdn;
        headerCarrier = idCarrier;
    }

    /** Test control: the user confirms a pending subscription, which becomes active. */
    public synchronized void confirm(String idSubscription) {
        subscriptions.get(idSubscription).addProperty("status", "active");
    }

    /** Test control: the country that the location service answers. */
    public void setLocation(String countryCode) {
        location = countryCode;
    }

    public synchronized String pinFor(String msisdn) {
        return pins.get(msisdn);
    }

    public synchronized JsonObject subscription(String idSubscription) {
        return subscriptions.get(idSubscription);
    }

    /** The parameters of every request to this path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : requests) {
            if (path.equals(request.get("path"))) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        String body;
        synchronized (this) {
            System.out.println(exchange.getRequestMethod() + " " + path + " " + params);
            params.put("path", path);
            requests.add(params);
            try {
                body = answer(path, params);
            } catch (Refusal refusal) {
                status = refusal.status;
                body = refusal.getMessage();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) throws Refusal {
        String[] parts = path.split("/");
        switch (path) {
            case "/config/v1/countries":
                JsonObject countries = new JsonObject();
                countries.add("countries", data.get("countries"));
                return ok(countries);
            case "/inapp/v1/catalog":
                require(p, "sdk_key");
                return ok(data.get("catalog"));
            case "/inapp/v1/catalog/":
                require(p, "sdk_key");
                return ok(catalogOf(p.get("country_code")));
            case "/inapp/v1/checkout/":
                return checkout(p);
            case "/inapp/v1/pin/send/":
                return sendPin(p);
            case "/inapp/v1/pin/validate/":
                return validatePin(p);
            case "/inapp/v1/customer/headers/":
                return headerPage();
            case "/inapp/v1/mcpconfig/getmcpconfig":
                JsonElement config = data.getAsJsonObject("mcpconfig").get(String.valueOf(p.get("vc_country_code")).toUpperCase());
                if (config == null) {
                    throw new Refusal(404, "No MCP config for this country");
                }
                return ok(config);
            case "/inapp/v1/mcpconfig/putmcptransaction":
            case "/inapp/v1/mcpconfig/subscriptionmcp":
                return ok(new JsonObject());
            case "/subscriptions/v2/service":
                JsonObject services = new JsonObject();
                services.addProperty("count", data.getAsJsonArray("services").size());
                services.add("data", data.get("services"));
                return ok(services);
            case "/subscriptions/v2/subscription/cb/msisdn":
                return createSubscription(p);
            case "/monitor_latam/in.php":
                return "OK";
            case "/json/":
                JsonObject where = new JsonObject();
                where.addProperty("status", "success");
                where.addProperty("countryCode", location);
                return new Gson().toJson(where);
            default:
                break;
        }
        if (path.startsWith("/subscriptions/v2/service/")) {
            JsonObject service = service(parts[4]);
            return parts.length == 5 ? ok(service) : ok(subscriptionsOf(p.get("msisdn"), parts[4]));
        }
        if (path.startsWith("/subscriptions/v2/subscription/")) {
            JsonObject subscription = subscriptions.get(parts[4]);
            if (subscription == null) {
                throw new Refusal(404, "The subscription does not exist");
            }
            if (parts.length == 6 && parts[5].equals("cancel")) {
                subscription.addProperty("status", "canceled");
                subscription.addProperty("canceled", System.currentTimeMillis() / 1000);
            }
            return ok(subscription);
        }
        throw new Refusal(404, "The resource you are trying to reach is unavailable or does not exist.");
    }

    private JsonObject catalogOf(String countryCode) {
        JsonObject catalog = new JsonObject();
        for (String type : new String[]{"consumable", "non_consumable"}) {
            JsonArray items = new JsonArray();
            for (JsonElement item : data.getAsJsonObject("catalog").getAsJsonArray(type)) {
                String country = item.getAsJsonObject().getAsJsonObject("billing").get("country_code").getAsString();
                if (countryCode == null || country.equalsIgnoreCase(countryCode)) {
                    items.add(item);
                }
            }
            catalog.add(type, items);
        }
        return catalog;
    }

    private String checkout(Map<String, String> p) throws Refusal {
        require(p, "msisdn");
        boolean known = false;
        for (String type : new String[]{"consumable", "non_consumable"}) {
            for (JsonElement item : data.getAsJsonObject("catalog").getAsJsonArray(type)) {
                known |= item.getAsJsonObject().getAsJsonObject("billing").get("id_rate").getAsString().equals(p.get("id_rate"));
            }
        }
        if (!known) {
            throw new Refusal(404, "The rate does not exist");
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id_tx", "tx-" + requests.size());
        transaction.addProperty("status", paying ? "success" : "failed");
        if (!paying) {
            transaction.addProperty("failure_code", "2");
        }
        return ok(transaction);
    }

    private String sendPin(Map<String, String> p) throws Refusal {
        require(p, "msisdn");
        carrier(p.get("identifier_carrier"));
        String pin = String.format("%04d", random.nextInt(10000));
        pins.put(p.get("msisdn"), pin);
        System.out.println("PIN for " + p.get("msisdn") + ": " + pin);
        JsonObject sent = new JsonObject();
        sent.addProperty("pin_id", pins.size());
        return ok(sent);
    }

    private String validatePin(Map<String, String> p) throws Refusal {
        String msisdn = p.get("msisdn");
        if (msisdn == null || !String.valueOf(p.get("pin")).equals(pins.get(msisdn))) {
            throw new Refusal(401, "The PIN is not valid");
        }
        pins.remove(msisdn);
        JsonObject carrier = carrier(p.get("identifier_carrier"));
        return ok(customer(msisdn, carrier.get("id_carrier").getAsString()));
    }

    private String headerPage() {
        String header;
        if (headerMsisdn == null) {
            header = error(401, "The line could not be identified by its header");
        } else {
            header = ok(customer(headerMsisdn, headerCarrier));
        }
        return "<html><head><script>var npay = 1;</script><script>var header = '" + header + "';</script></head></html>";
    }

    private String createSubscription(Map<String, String> p) throws Refusal {
        require(p, "msisdn");
        JsonObject service = service(p.get("id_service"));
        for (JsonObject subscription : subscriptions.values()) {
            if (subscription.get("msisdn").getAsString().equals(p.get("msisdn"))
                    && subscription.get("id_service").getAsString().equals(p.get("id_service"))
                    && !subscription.get("status").getAsString().equals("canceled")) {
                return ok(subscription);
            }
        }
        JsonObject subscription = new JsonObject();
        subscription.addProperty("object", "subscription");
        subscription.addProperty("id_subscription", "sub-" + (subscriptions.size() + 1));
        subscription.addProperty("id_service", p.get("id_service"));
        subscription.addProperty("id_customer", customers.containsKey(p.get("msisdn")) ? customers.get(p.get("msisdn")).get("id_customer").getAsString() : null);
        subscription.addProperty("msisdn", p.get("msisdn"));
        subscription.addProperty("created", System.currentTimeMillis() / 1000);
        subscription.addProperty("status", "pending");
        boolean optIn = service.getAsJsonObject("hub_details").get("double_opt_in").getAsInt() == 1;
        subscription.addProperty("opt_in", optIn ? "TRUE" : "FALSE");
        subscriptions.put(subscription.get("id_subscription").getAsString(), subscription);
        return ok(subscription);
    }

    /** The line's subscriptions to the service, newest first; a line without any gets an empty list. */
    private JsonObject subscriptionsOf(String msisdn, String idService) {
        JsonArray list = new JsonArray();
        for (JsonObject subscription : subscriptions.values()) {
            if (subscription.get("msisdn").getAsString().equals(msisdn) && subscription.get("id_service").getAsString().equals(idService)) {
                list.add(subscription);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("msisdn", msisdn);
        customer.add("subscriptions", newestFirst);
        JsonArray customerList = new JsonArray();
        customerList.add(customer);
        JsonObject answer = new JsonObject();
        answer.add("data", customerList);
        return answer;
    }

    private JsonObject service(String idService) throws Refusal {
        for (JsonElement service : data.getAsJsonArray("services")) {
            if (service.getAsJsonObject().get("id_service").getAsString().equals(idService)) {
                return service.getAsJsonObject();
            }
        }
        throw new Refusal(404, "The service does not exist");
    }

    private JsonObject carrier(String identifier) throws Refusal {
        for (JsonElement country : data.getAsJsonArray("countries")) {
            for (JsonElement carrier : country.getAsJsonObject().getAsJsonArray("carriers")) {
                JsonObject c = carrier.getAsJsonObject();
                if (c.get("vc_carrier_identifier").getAsString().equals(identifier) || c.get("id_carrier").getAsString().equals(identifier)) {
                    c = c.deepCopy();
                    c.add("country_code", country.getAsJsonObject().get("vc_country_code"));
                    return c;
                }
            }
        }
        throw new Refusal(401, "Unknown carrier");
    }

    private JsonObject customer(String msisdn, String idCarrier) {
        JsonObject customer = customers.get(msisdn);
        if (customer == null) {
            customer = new JsonObject();
            customer.addProperty("msisdn", msisdn);
            customer.addProperty("mobile_account_token", Long.toHexString(random.nextLong()));
            customer.addProperty("id_customer", "cus-" + (customers.size() + 1));
            customer.addProperty("uuid", UUID.randomUUID().toString());
            try {
                JsonObject carrier = carrier(idCarrier);
                customer.add("country_code", carrier.get("country_code"));
                customer.add("id_carrier", carrier.get("id_carrier"));
            } catch (Refusal unknown) {
                customer.addProperty("id_carrier", idCarrier);
            }
            customer.addProperty("register", 1);
            customers.put(msisdn, customer);
        }
        return customer;
    }

    private static void require(Map<String, String> p, String key) throws Refusal {
        if (p.get(key) == null || p.get(key).isEmpty()) {
            throw new Refusal(401, "Missing parameter " + key);
        }
    }

    private static String ok(JsonElement payload) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        meta.addProperty("status", "OK");
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("data", payload);
        return new Gson().toJson(answer);
    }

    private static String error(int code, String description) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("status", "Error");
        meta.addProperty("description", description);
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        return new Gson().toJson(answer);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                params.putIfAbsent(key, kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static final class Refusal extends Exception {
        private final int status;

        Refusal(int status, String description) {
            super(error(status, description));
            this.status = status;
        }
    }
}
