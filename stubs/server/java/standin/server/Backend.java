// Stand-in for the ride-hailing backend, used to run the app locally: the in-memory state seeded from
// data.json, every API method the app calls and the dispatch commands typed on standard input.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Backend {
    /** An error reply: errgr is the group, errno the number the app checks. */
    static final class ApiError extends RuntimeException {
        final int errgr, errno;

        ApiError(int errgr, int errno, String message) {
            super(message);
            this.errgr = errgr;
            this.errno = errno;
        }
    }

    /** One socket: the driver its session belongs to, if any. */
    static final class Client {
        volatile String driverId;
    }

    /** A message for the sockets of one driver. */
    record Push(String driverId, String method, JsonObject data) {}

    /** The current journey of a driver with what only the server keeps. */
    private static final class Trip {
        final JsonObject json;
        final String driverId;
        final List<double[]> track = new ArrayList<>();
        Integer amount;
        long startedAt, endedAt;

        Trip(JsonObject json, String driverId) {
            this.json = json;
            this.driverId = driverId;
        }
    }

    private static final int LOOKUP_TIMEOUT = 15;
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Set<String> STATES =
            Set.of("offline", "idle", "in_journey", "charge", "voting", "SUMMARY", "FINISH_JOURNEY");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject config, offer;
    private final String configHash;
    private final int commission;
    private final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<String, JsonObject> partners = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>(), sessions = new HashMap<>();
    private final List<JsonObject> passengers = new ArrayList<>();
    private final Map<String, JsonObject> lookups = new HashMap<>();
    private final Map<String, Trip> trips = new HashMap<>();
    private final Map<String, List<JsonObject>> history = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> votings = new HashMap<>();
    private final List<JsonElement> fakeGpsReports = new ArrayList<>();
    private final List<Push> outbox = new ArrayList<>();
    private final Predicate<String> connected;
    private long seq;
    private int nextPassenger;

    Backend(Path data, Predicate<String> connected) throws IOException {
        this.connected = connected;
        JsonObject seed = JsonParser.parseString(Files.readString(data, StandardCharsets.UTF_8)).getAsJsonObject();
        config = seed.getAsJsonObject("config");
        configHash = sha256(gson.toJson(config));
        offer = seed.getAsJsonObject("offer");
        commission = seed.get("commission_percent").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("partners")) {
            partners.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("passengers")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("userType", "passenger");
            passengers.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            String id = str(d, "_id");
            passwords.put(id, sha256(d.remove("password").getAsString()));
            d.add("partner", partners.get(d.remove("partner_id").getAsString()));
            d.addProperty("userType", "driver");
            d.add("current", new JsonObject());
            d.add("stats", obj("number_of_journeys", 0, "number_of_pool_journeys", 0));
            d.add("votes", obj("up", 0, "down", 0));
            drivers.put(id, d);
        }
    }

    /** The password hash the app sends: SHA-256 of the UTF-8 bytes, lowercase hex. */
    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String driverForToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized List<Push> drainPushes() {
        List<Push> out = new ArrayList<>(outbox);
        outbox.clear();
        return out;
    }

    // ---------------------------------------------------------------- requests

    /** The reply data, a copy made under the lock so that it can be written out while commands run. */
    synchronized JsonObject handle(Client client, String method, JsonObject d) {
        return answer(client, method, d).deepCopy();
    }

    private JsonObject answer(Client client, String method, JsonObject d) {
        if (method.equals("driver.config")) return config(d);
        if (method.equals("driver.sign-in")) return signIn(client, d);
        JsonObject drv = client.driverId == null ? null : drivers.get(client.driverId);
        if (drv == null) throw new ApiError(401, 1001, "not signed in");
        String id = client.driverId;
        Trip trip = trips.get(id);
        switch (method) {
            case "driver.me": return me(drv);
            case "driver.update-state": return updateState(drv, str(d, "state"));
            case "driver.update-locations": return updateLocations(drv, trip, d.getAsJsonArray("locations"));
            case "driver.report.fake-gps":
                fakeGpsReports.add(d.get("metadata"));
                System.out.println("fake-gps report from " + id);
                return new JsonObject();
            case "driver.journey.get-current": return obj("journey", need(trip).json);
            case "driver.journey.arrived": return groupStep(trip, d, "arriving|waiting", "arrived", null);
            case "driver.journey.pickup": return groupStep(trip, d, "arrived", "on_board", "pickup");
            case "driver.journey.dropoff": return groupStep(trip, d, "on_board", "completed", "dropoff");
            case "driver.journey.not-show":
                groupStep(trip, d, "arrived", "not_show", null);
                return new JsonObject();
            case "driver.journey.cancel": return cancel(need(trip));
            case "driver.journey.charge": return charge(need(trip), d);
            case "driver.journey.summary": return summaryReply(trip);
            case "driver.journey.end": return end(need(trip));
            case "driver.journey.history": return history(id, d);
            case "driver.journey.get-phone-number": return phones(group(need(trip), str(d, "passenger_group_id")));
            case "passenger.journey.polyline": return obj("polyline", journeyPolyline(id, str(d, "journey_id")));
            case "tools.polyline": return obj("polyline", Geo.encode(List.of(point(d, "start"), point(d, "end"))));
            case "driver.driver-lookup.current.get": return obj("driver_lookup", needLookup(drv));
            case "driver.driver-lookup.respond": return respond(drv, str(d, "action"), str(d, "driver_lookup_id"));
            case "driver.voting.get": return votingGet(id);
            case "driver.voting.vote": return vote(drv, str(d, "voting_id"), str(d, "vote"));
            case "driver.pay.get": return pay(id);
            default: throw new ApiError(404, 1000, "unknown method " + method);
        }
    }

    private JsonObject config(JsonObject d) {
        JsonObject r = obj("hash", configHash, "server_time", now());
        if (!configHash.equals(str(d, "hash"))) r.add("config", config);
        return r;
    }

    private JsonObject signIn(Client client, JsonObject d) {
        String email = str(d, "email"), password = str(d, "password");
        if (email == null || password == null) throw new ApiError(400, 1007, "e-mail and password are required");
        for (JsonObject drv : drivers.values()) {
            String id = str(drv, "_id");
            if (email.trim().equalsIgnoreCase(str(drv, "email")) && password.equalsIgnoreCase(passwords.get(id))) {
                byte[] bytes = new byte[24];
                random.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) token.append(String.format("%02x", b));
                sessions.put(token.toString(), id);
                client.driverId = id;
                return obj("access_token", token.toString());
            }
        }
        throw new ApiError(401, 1002, "wrong e-mail or password");
    }

    private JsonObject me(JsonObject drv) {
        lookup(drv);
        return obj("hash", sha256(gson.toJson(drv)), "user", drv, "partner", drv.get("partner"));
    }

    private JsonObject updateState(JsonObject drv, String state) {
        if (state == null || !STATES.contains(state)) throw new ApiError(400, 1007, "unknown state " + state);
        drv.addProperty("state", state);
        return new JsonObject();
    }

    private JsonObject updateLocations(JsonObject drv, Trip trip, JsonArray locations) {
        if (locations == null) throw new ApiError(400, 1007, "locations are required");
        boolean onBoard = trip != null && groups(trip.json).stream().anyMatch(g -> "on_board".equals(str(g, "state")));
        for (JsonElement e : locations) {
            JsonObject l = e.getAsJsonObject();
            double lat = l.get("latitude").getAsDouble(), lng = l.get("longitude").getAsDouble();
            JsonObject geo = obj("location", geopoint(lat, lng),
                    "bearing", l.has("bearing") ? l.get("bearing").getAsDouble() : 0,
                    "speed", l.has("speed") ? l.get("speed").getAsDouble() : 0,
                    "updated", l.has("time") ? l.get("time").getAsString() : now());
            drv.add("geo", geo);
            if (onBoard) trip.track.add(new double[] {lat, lng});
        }
        return new JsonObject();
    }

    /** Moves one passenger group from one of the states in `from` to `to`, completing its action. */
    private JsonObject groupStep(Trip trip, JsonObject d, String from, String to, String action) {
        JsonObject g = group(need(trip), str(d, "passenger_group_id"));
        if (!Set.of(from.split("\\|")).contains(str(g, "state"))) {
            throw new ApiError(409, 1008, "passenger group is " + str(g, "state"));
        }
        g.addProperty("state", to);
        long now = System.currentTimeMillis();
        if (action != null) {
            for (JsonElement e : trip.json.getAsJsonArray("actions_sequence")) {
                JsonObject a = e.getAsJsonObject();
                if (action.equals(str(a, "action")) && str(g, "_id").equals(str(a, "passenger_group_id"))) {
                    a.addProperty("state", "completed");
                }
            }
            g.getAsJsonObject(action).addProperty("date", ISO.format(Instant.ofEpochMilli(now)));
            if (action.equals("pickup") && trip.startedAt == 0) trip.startedAt = now;
            if (action.equals("dropoff")) trip.endedAt = now;
        }
        settle(trip);
        return obj("journey", trip.json);
    }

    /** Once every group is finished the journey waits for a charge, or is complete, or is over. */
    private void settle(Trip trip) {
        touch(trip.json);
        List<JsonObject> groups = groups(trip.json);
        if (!groups.stream().allMatch(Backend::finished)) return;
        List<JsonObject> done = groups.stream().filter(g -> "completed".equals(str(g, "state"))).toList();
        if (done.isEmpty()) {
            close(trip, "canceled");
        } else {
            boolean metered = done.stream().anyMatch(g -> Set.of("taximeter", "e-taximeter")
                    .contains(String.valueOf(str(g.getAsJsonObject("configuration"), "pricing_type"))));
            trip.json.addProperty("state", metered && trip.amount == null ? "charge" : "completed");
        }
    }

    private JsonObject cancel(Trip trip) {
        for (JsonObject g : groups(trip.json)) {
            if (Set.of("on_board", "completed").contains(str(g, "state"))) throw new ApiError(409, 1008, "journey is under way");
        }
        cancelGroups(trip, groups(trip.json));
        return new JsonObject();
    }

    private void cancelGroups(Trip trip, List<JsonObject> groups) {
        for (JsonObject g : groups) if (!finished(g)) g.addProperty("state", "canceled");
        settle(trip);
    }

    private JsonObject charge(Trip trip, JsonObject d) {
        if (!"charge".equals(str(trip.json, "state"))) throw new ApiError(409, 1008, "journey is not waiting for a charge");
        if (!d.has("amount") || d.get("amount").getAsInt() < 0) throw new ApiError(400, 1007, "amount is required");
        trip.amount = d.get("amount").getAsInt();
        settle(trip);
        return new JsonObject();
    }

    private JsonObject summaryReply(Trip trip) {
        if (trip == null || !"completed".equals(str(trip.json, "state"))) {
            throw new ApiError(404, 3006, "no completed journey to summarize");
        }
        JsonObject journey = trip.json.deepCopy();
        JsonObject summary = summary(trip);
        journey.add("summary", summary);
        JsonObject partner = drivers.get(trip.driverId).getAsJsonObject("partner");
        JsonObject payin = obj("_id", newId(), "status", "success", "amount", summary.get("final_amount"),
                "currency_code", partner.get("currency_code"));
        return obj("journey", journey, "payins", array(List.of(payin)));
    }

    private JsonObject end(Trip trip) {
        String state = str(trip.json, "state");
        if (!"completed".equals(state)) throw new ApiError(409, 1008, "journey is " + state);
        close(trip, "completed");
        return new JsonObject();
    }

    /** Ends the journey: into the history, off the driver, and a voting for the passengers carried. */
    private void close(Trip trip, String state) {
        trip.json.addProperty("state", state);
        touch(trip.json);
        JsonObject entry = trip.json.deepCopy();
        entry.add("summary", summary(trip));
        entry.addProperty("polyline", polyline(trip));
        history.computeIfAbsent(trip.driverId, k -> new ArrayList<>()).add(0, entry);
        trips.remove(trip.driverId);
        JsonObject drv = drivers.get(trip.driverId);
        drv.getAsJsonObject("current").remove("journey_id");
        if (!"offline".equals(str(drv, "state"))) drv.addProperty("state", "idle");
        Map<String, JsonObject> voting = new LinkedHashMap<>();
        for (JsonObject g : groups(trip.json)) {
            if (!"completed".equals(str(g, "state"))) continue;
            for (JsonElement p : g.getAsJsonArray("passengers")) {
                JsonObject passenger = p.getAsJsonObject().getAsJsonObject("passenger");
                voting.put(str(passenger, "_id"), passenger);
            }
        }
        if (!voting.isEmpty()) {
            JsonObject stats = drv.getAsJsonObject("stats");
            stats.addProperty("number_of_journeys", stats.get("number_of_journeys").getAsInt() + 1);
            if ("pool".equals(str(trip.json, "type"))) {
                stats.addProperty("number_of_pool_journeys", stats.get("number_of_pool_journeys").getAsInt() + 1);
            }
            String votingId = newId();
            votings.put(trip.driverId, voting);
            drv.getAsJsonObject("current").addProperty("voting_id", votingId);
        }
    }

    /** Amounts in minor units; distance in metres, time in seconds. */
    private JsonObject summary(Trip trip) {
        int amount = 0;
        double straight = 0;
        for (JsonObject g : groups(trip.json)) {
            if (!"completed".equals(str(g, "state"))) continue;
            straight += Geo.meters(location(g, "pickup"), location(g, "dropoff"));
            JsonObject range = g.getAsJsonObject("estimated").getAsJsonObject("classic").getAsJsonObject("price_range");
            amount += (range.get("lower").getAsInt() + range.get("upper").getAsInt()) / 2;
        }
        if (trip.amount != null) amount = trip.amount;
        double distance = trip.track.size() > 1 ? Geo.length(trip.track) : straight;
        int fee = amount * commission / 100;
        int time = trip.endedAt > trip.startedAt && trip.startedAt > 0 ? (int) ((trip.endedAt - trip.startedAt) / 1000) : 0;
        return obj("transaction_fee", 0, "splyt_fee", fee, "driver_net", amount - fee, "final_amount", amount,
                "reduction_amount", 0, "journey_amount", amount, "toll_road_fee", 0, "time", time,
                "distance", Math.round(distance * 10) / 10.0);
    }

    /** The recorded track when there is one, else straight lines through the stops in action order. */
    private String polyline(Trip trip) {
        if (trip.track.size() > 1) return Geo.encode(trip.track);
        List<double[]> stops = new ArrayList<>();
        for (JsonElement e : trip.json.getAsJsonArray("actions_sequence")) {
            JsonObject a = e.getAsJsonObject();
            stops.add(location(group(trip, str(a, "passenger_group_id")), str(a, "action")));
        }
        return Geo.encode(stops);
    }

    private JsonObject history(String driverId, JsonObject d) {
        List<JsonObject> all = history.getOrDefault(driverId, List.of());
        int skip = d.has("skip") ? Math.max(0, d.get("skip").getAsInt()) : 0;
        int limit = d.has("limit") ? Math.max(0, d.get("limit").getAsInt()) : 20;
        return obj("history", array(all.subList(Math.min(skip, all.size()), Math.min(all.size(), skip + limit))));
    }

    private JsonObject phones(JsonObject group) {
        List<JsonObject> phones = new ArrayList<>();
        for (JsonElement p : group.getAsJsonArray("passengers")) {
            String number = str(p.getAsJsonObject(), "phone_number");
            if (number != null) phones.add(obj("number", number));
        }
        return obj("phones", array(phones));
    }

    private String journeyPolyline(String driverId, String journeyId) {
        Trip trip = trips.get(driverId);
        if (trip != null && str(trip.json, "_id").equals(journeyId)) return polyline(trip);
        for (JsonObject h : history.getOrDefault(driverId, List.of())) {
            if (str(h, "_id").equals(journeyId)) return str(h, "polyline");
        }
        throw new ApiError(404, 1011, "no journey " + journeyId);
    }

    private JsonObject respond(JsonObject drv, String action, String lookupId) {
        JsonObject lookup = needLookup(drv);
        if (!str(lookup, "_id").equals(lookupId)) throw new ApiError(404, 1011, "no driver lookup " + lookupId);
        if (!"accept".equals(action) && !"reject".equals(action)) throw new ApiError(400, 1007, "action must be accept or reject");
        String id = str(drv, "_id");
        lookups.remove(id);
        drv.getAsJsonObject("current").remove("driver_lookup_id");
        if (action.equals("accept")) {
            JsonArray groups = lookup.getAsJsonArray("passenger_groups").deepCopy();
            for (JsonElement g : groups) g.getAsJsonObject().addProperty("state", "arriving");
            JsonObject journey = obj("_id", newId(), "state", "in_progress", "type", groups.size() > 1 ? "pool" : "classic",
                    "created", now(), "updated", now(), "actions_sequence", lookup.getAsJsonArray("actions_sequence").deepCopy(),
                    "passenger_groups", groups);
            trips.put(id, new Trip(journey, id));
            drv.getAsJsonObject("current").addProperty("journey_id", str(journey, "_id"));
            drv.addProperty("state", "in_journey");
            outbox.add(new Push(id, "driver.journey.created", obj("journey", journey.deepCopy())));
        }
        return new JsonObject();
    }

    private JsonObject votingGet(String driverId) {
        Map<String, JsonObject> voting = votings.getOrDefault(driverId, Map.of());
        return obj("votings", array(new ArrayList<>(voting.values())));
    }

    /** The app sends the passenger id as voting_id, one request per passenger. */
    private JsonObject vote(JsonObject drv, String passengerId, String vote) {
        if (!"up".equals(vote) && !"down".equals(vote)) throw new ApiError(400, 1007, "vote must be up or down");
        String id = str(drv, "_id");
        Map<String, JsonObject> voting = votings.get(id);
        if (voting == null || voting.remove(passengerId) == null) throw new ApiError(404, 1011, "no vote pending for " + passengerId);
        for (JsonObject p : passengers) {
            if (str(p, "_id").equals(passengerId)) {
                JsonObject votes = p.has("votes") ? p.getAsJsonObject("votes") : obj("up", 0, "down", 0);
                votes.addProperty(vote, votes.get(vote).getAsInt() + 1);
                p.add("votes", votes);
            }
        }
        if (voting.isEmpty()) {
            votings.remove(id);
            drv.getAsJsonObject("current").remove("voting_id");
        }
        return new JsonObject();
    }

    /** Earnings over the ended journeys: on-board payments are cash takings, the rest online. */
    private JsonObject pay(String driverId) {
        int cash = 0, online = 0, fees = 0, tolls = 0;
        for (JsonObject h : history.getOrDefault(driverId, List.of())) {
            JsonObject s = h.getAsJsonObject("summary");
            int amount = s.get("final_amount").getAsInt();
            String payment = str(groups(h).get(0).getAsJsonObject("configuration"), "payment_type");
            if ("online".equals(payment)) online += amount; else cash += amount;
            fees += s.get("splyt_fee").getAsInt();
            tolls += s.get("toll_road_fee").getAsInt();
        }
        int balance = online - fees;
        return obj("balance", balance, "driver_commission", fees, "driver_credit", Math.max(balance, 0),
                "takings_cash", cash, "takings_online", online, "toll_roads", tolls, "total_earnings", cash + online - fees);
    }

    // ---------------------------------------------------------------- dispatch commands

    synchronized String command(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "offer": return offer(words);
            case "withdraw": {
                for (JsonObject drv : drivers.values()) {
                    JsonObject lookup = lookup(drv);
                    if (lookup == null) continue;
                    lookups.remove(str(drv, "_id"));
                    drv.getAsJsonObject("current").remove("driver_lookup_id");
                    outbox.add(new Push(str(drv, "_id"), "driver.driver-lookup.updated", obj("driver_lookup_id", str(lookup, "_id"))));
                    return "withdrew lookup " + str(lookup, "_id");
                }
                return "no pending driver lookup";
            }
            case "cancel": {
                Trip trip = anyTrip();
                if (trip == null) return "no journey";
                cancelGroups(trip, groups(trip.json));
                outbox.add(new Push(trip.driverId, "driver.journey.updated", obj("journey", trip.json.deepCopy())));
                return "canceled journey " + str(trip.json, "_id") + ", now " + str(trip.json, "state");
            }
            case "change": return change();
            default:
                return "commands: offer [lat lng] | withdraw | cancel | change";
        }
    }

    private String offer(String[] words) {
        JsonObject drv = drivers.values().stream()
                .filter(d -> !"offline".equals(str(d, "state")) && connected.test(str(d, "_id"))).findFirst().orElse(null);
        if (drv == null) return "no online driver connected";
        String id = str(drv, "_id");
        if (trips.containsKey(id)) return "driver " + id + " is in a journey (use change)";
        double[] at;
        try {
            at = words.length >= 3 ? new double[] {Double.parseDouble(words[1]), Double.parseDouble(words[2])}
                    : location(drv, "geo");
        } catch (NumberFormatException e) {
            return "usage: offer [lat lng]";
        }
        JsonObject group = newGroup(at, "waiting", "classic");
        String created = now();
        JsonObject lookup = obj("_id", newId(), "partner_id", drv.getAsJsonObject("partner").get("_id"), "created", created,
                "updated", created, "departure_time", created, "actions_sequence", array(actions(group)),
                "passenger_groups", array(List.of(group)));
        lookups.put(id, lookup);
        drv.getAsJsonObject("current").addProperty("driver_lookup_id", str(lookup, "_id"));
        outbox.add(new Push(id, "driver.driver-lookup.created", obj("created", created, "timeout", LOOKUP_TIMEOUT,
                "driver_lookup", lookup.deepCopy())));
        return "offered lookup " + str(lookup, "_id") + " to " + str(drv, "email") + ", pickup "
                + str(group.getAsJsonObject("pickup"), "address");
    }

    /** A classic journey gets a second group (pool); a pool journey loses one group not yet on board. */
    private String change() {
        Trip trip = anyTrip();
        if (trip == null) return "no journey";
        List<JsonObject> groups = groups(trip.json);
        if (groups.size() == 1) {
            if (finished(groups.get(0))) return "nothing to change";
            JsonObject group = newGroup(location(drivers.get(trip.driverId), "geo"), "waiting", "pool");
            groups.get(0).getAsJsonObject("configuration").addProperty("journey_type", "pool");
            trip.json.getAsJsonArray("passenger_groups").add(group);
            JsonArray sequence = trip.json.getAsJsonArray("actions_sequence");
            JsonArray next = new JsonArray();
            List<JsonObject> added = actions(group);
            boolean inserted = false;
            for (JsonElement e : sequence) {
                if (!inserted && "dropoff".equals(str(e.getAsJsonObject(), "action"))) {
                    next.add(added.get(0));
                    inserted = true;
                }
                next.add(e);
            }
            if (!inserted) next.add(added.get(0));
            next.add(added.get(1));
            trip.json.add("actions_sequence", next);
            trip.json.addProperty("type", "pool");
            touch(trip.json);
        } else {
            JsonObject victim = null;
            for (JsonObject g : groups) if (Set.of("waiting", "arriving", "arrived").contains(str(g, "state"))) victim = g;
            if (victim == null) return "nothing to change";
            cancelGroups(trip, List.of(victim));
        }
        outbox.add(new Push(trip.driverId, "driver.journey.updated", obj("journey", trip.json.deepCopy())));
        return "changed journey " + str(trip.json, "_id") + ": " + groups(trip.json).size() + " groups, type " + str(trip.json, "type");
    }

    /** One group with the next seeded passenger: pickup about 250 m from `near`, drop-off 2 km further. */
    private JsonObject newGroup(double[] near, String state, String journeyType) {
        double[] pickup = Geo.offset(near, 250, 45), dropoff = Geo.offset(pickup, 2000, 90);
        JsonObject passenger = passengers.get(nextPassenger++ % passengers.size()).deepCopy();
        String phone = str(passenger, "phone_number");
        passenger.remove("phone_number");
        double speed = offer.get("speed_kmh").getAsDouble() / 3.6, distance = Geo.meters(pickup, dropoff);
        int price = (int) Math.round(offer.get("base_fare").getAsInt() + offer.get("price_per_km").getAsInt() * distance / 1000);
        JsonObject classic = obj("pickup_eta", (int) Math.round(Geo.meters(near, pickup) / speed),
                "distance", obj("total", (int) Math.round(distance)), "duration", obj("total", (int) Math.round(distance / speed)),
                "price_range", obj("lower", price * 9 / 10, "upper", price * 11 / 10));
        JsonObject configuration = obj("booking_type", offer.get("booking_type"), "car_type", offer.get("car_type"),
                "payment_type", offer.get("payment_type"), "pricing_type", offer.get("pricing_type"), "journey_type", journeyType);
        return obj("_id", newId(), "state", state, "configuration", configuration,
                "pickup", geocode("Pickup point", pickup), "dropoff", geocode("Drop-off point", dropoff),
                "passengers", array(List.of(obj("_id", newId(), "phone_number", phone, "invitation_status", "initiator",
                        "passenger", passenger))),
                "estimated", obj("classic", classic));
    }

    private static List<JsonObject> actions(JsonObject group) {
        return List.of(obj("action", "pickup", "state", "pending", "passenger_group_id", str(group, "_id")),
                obj("action", "dropoff", "state", "pending", "passenger_group_id", str(group, "_id")));
    }

    private Trip anyTrip() {
        return trips.values().stream().findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- helpers

    /** The driver's pending lookup; one older than its timeout is dropped. */
    private JsonObject lookup(JsonObject drv) {
        String id = str(drv, "_id");
        JsonObject lookup = lookups.get(id);
        if (lookup != null && Instant.parse(str(lookup, "created")).plusSeconds(LOOKUP_TIMEOUT).isBefore(Instant.now())) {
            lookups.remove(id);
            drv.getAsJsonObject("current").remove("driver_lookup_id");
            lookup = null;
        }
        return lookup;
    }

    private JsonObject needLookup(JsonObject drv) {
        JsonObject lookup = lookup(drv);
        if (lookup == null) throw new ApiError(404, 1011, "no driver lookup");
        return lookup;
    }

    private static Trip need(Trip trip) {
        if (trip == null) throw new ApiError(404, 1011, "no current journey");
        return trip;
    }

    private static JsonObject group(Trip trip, String groupId) {
        for (JsonObject g : groups(trip.json)) if (str(g, "_id").equals(groupId)) return g;
        throw new ApiError(404, 1011, "no passenger group " + groupId);
    }

    private static List<JsonObject> groups(JsonObject journey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : journey.getAsJsonArray("passenger_groups")) out.add(e.getAsJsonObject());
        return out;
    }

    private static boolean finished(JsonObject group) {
        return Set.of("completed", "canceled", "not_show").contains(str(group, "state"));
    }

    private static void touch(JsonObject journey) {
        journey.addProperty("updated", now());
    }

    private static double[] location(JsonObject holder, String key) {
        JsonObject l = holder.getAsJsonObject(key).getAsJsonObject("location");
        return new double[] {l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble()};
    }

    private static double[] point(JsonObject d, String key) {
        JsonObject p = d.has(key) && d.get(key).isJsonObject() ? d.getAsJsonObject(key) : null;
        if (p == null || !p.has("latitude") || !p.has("longitude")) throw new ApiError(400, 1007, key + " is required");
        return new double[] {p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()};
    }

    private static JsonObject geopoint(double lat, double lng) {
        return obj("latitude", lat, "longitude", lng);
    }

    private static JsonObject geocode(String name, double[] at) {
        return obj("address", String.format("%s, %.5f %.5f", name, at[0], at[1]), "location", geopoint(at[0], at[1]));
    }

    private String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** Builds an object from key, value pairs; values are JSON elements, strings, numbers or booleans. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }
}
