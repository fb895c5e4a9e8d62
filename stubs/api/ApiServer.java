// Stands in for the app's PHP server, for local runs and tests: it answers every *.php the app calls
// from memory, seeded from seed.txt (its format is on its first line), and answers every image the seed
// names (/images/...) with image.png beside it, a plain placeholder.
// Run from the project folder: java stubs/api/ApiServer.java 8080 [seed file]; base URL http://127.0.0.1:8080/api/
// Points rule: a trip that is completed (status 4) earns its customer, and its driver, floor(total_amount / 100) ride points each.
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final String SEED = "stubs/api/seed.txt";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?\\s*([AaPp][Mm])?");
    private static final String[] PROFILE = {"customer_id", "role_id", "first_name", "last_name", "email", "phone_no",
            "referral_code", "customer_profile", "address", "city", "state", "gstin"};

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, Integer> seen = new HashMap<>();
    private final Random random = new Random();
    /** The request line of every request, as a server's access log records it. */
    public final List<String> accessLog = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private Path image;

    public static ApiServer start(int port) throws IOException {
        return start(port, SEED);
    }

    public static ApiServer start(int port, String seed) throws IOException {
        ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        api.load(Path.of(seed));
        api.image = Path.of(seed).resolveSibling("image.png");
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : SEED);
        System.out.println("ApiServer: http://127.0.0.1:" + api.port() + "/api/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void load(Path seed) throws IOException {
        String now = now();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.replace("{port}", String.valueOf(port())).split("\\|");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            if (parts[0].trim().equals("setting")) {
                settings.putAll(row);
            } else {
                row.putIfAbsent("entry_date", now);
                row.putIfAbsent("updated_date", now);
                table(parts[0].trim()).add(row);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            form(body, p);
        }
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int code = 200;
        String text;
        String mime = "application/json; charset=utf-8";
        if (path.startsWith("/images/")) {
            send(ex, code, "image/png", Files.readAllBytes(image));
            return;
        } else if (name.equals("receipt.php")) {
            text = receipt(p);
            mime = "text/html; charset=utf-8";
            if (text == null) {
                code = 404;
                text = "<html><body><p>Receipt not found.</p></body></html>";
            }
        } else {
            Map<String, Object> out;
            try {
                out = route(name, p);
                if (out == null) {
                    code = 404;
                    out = fail("Unknown endpoint " + name);
                }
            } catch (RuntimeException e) {
                code = 500;
                out = fail(String.valueOf(e));
            }
            text = json(out, new StringBuilder()).toString();
        }
        send(ex, code, mime, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String mime, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", mime);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Map<String, Object> route(String name, Map<String, String> p) {
        switch (name) {
            case "login.php": return login(p);
            case "check_mobile.php": return userBy(v(p, "mobile")) != null ? ok("User Already Registered") : fail("User Not Registered");
            case "check_imei.php": return !v(p, "imei").isEmpty() && table("user").stream().anyMatch(u -> List.of(u.getOrDefault("imei", "").split(",")).contains(v(p, "imei")))
                    ? ok("This Device Is Already Registered") : fail("Device Verified");
            case "sign_up.php": return signUp(p);
            case "send_otp.php": return sendOtp(p);
            case "change_password.php": return changePassword(p);
            case "update_profile.php": return updateProfile(p);
            case "get_privacy_policy.php": return list(rows(table("policy"), "privacy_policy", "privacy_content"), "Privacy Policy Not Found");
            case "get_about_us.php": return single("about", "About Us Not Found", "page_id", "description", "page_image", "entry_date", "updated_date", "entry_by");
            case "get_contact_us.php": return single("contact", "Contact Details Not Found", "contact_no1", "contact_no2", "whatsapp_no", "email",
                    "play_store_url", "utube_url", "instagram_url", "gplus_url", "facebook_url", "app_code", "app_link");
            case "get_flesh_message.php": return list(rows(table("flash"), "title", "image", "website_url"), "No Message");
            case "get_point_details.php": return list(rows(table("point_details"), "description"), "Data Not Found");
            case "get_promo.php": return list(rows(where("promo", "status", "1"), "promo_id", "promo_title", "promo_description", "status", "entry_date"), "No Promo Found");
            case "get_city.php": return cities(v(p, "city_type"));
            case "get_cars.php": return cars(p);
            case "get_cars_images.php": return list(rows(where("car_image", "car_id", v(p, "car_id")), "image_id", "image_name", "car_id", "entry_date"), "No Images Found");
            case "get_advanced_payment.php": return ok("Advance Payment", "payment_amount", settings.getOrDefault("advance_amount", "0"));
            case "get_exclusive_offers.php": return offers(v(p, "customer_id"), v(p, "from"));
            case "add_offer_request.php": return offerRequest(v(p, "user_id"), v(p, "offer_id"));
            case "add_trip.php": return addTrip(p);
            case "get_my_trip.php": return myTrips(v(p, "user_id"), v(p, "status"));
            case "driver_rides.php": return driverRides(v(p, "driver_id"), v(p, "trip_type"));
            case "driver_my_rides_status.php": return rideStatus(p);
            case "get_receipt.php": return receiptLink(v(p, "user_id"), v(p, "trip_id"));
            case "check_trip_rating.php": return list(rows(where("rating", "trip_id", v(p, "trip_id")), "rating", "review"), "Not Rated Yet");
            case "add_rating_feedback.php": return addRating(p);
            case "get_rating.php": return ratings();
            case "get_notifications.php": return list(rows(table("notification"), "notification_id", "notification_title", "notification_image", "notification_desc"), "No Notification Found");
            case "get_notifications_count.php": return ok("Notification Count", "count",
                    String.valueOf(Math.max(0, table("notification").size() - seen.getOrDefault(v(p, "user_id"), 0))));
            case "update_notification_count.php":
                seen.put(v(p, "customer_id"), table("notification").size());
                return ok("Notification Count Updated");
            case "get_driver_point.php": return points(v(p, "driver_id"));
            case "add_point_claim_request.php": return addClaim(p);
            case "check_point_claim_request.php": return checkClaim(v(p, "user_id"));
            case "get_point_history.php": return claims(v(p, "user_id"), true);
            case "get_point_history_claim.php": return claims(v(p, "user_id"), false);
            default: return null;
        }
    }

    // Users

    private Map<String, Object> login(Map<String, String> p) {
        String username = v(p, "username");
        Map<String, String> user = null;
        if (v(p, "GmailLogin").equals("1")) {
            if (username.isEmpty()) {
                return fail("Email Required");
            }
            user = find("user", "email", username);
            if (user == null) {
                user = newUser(username, "", "", "", "");
            }
        } else {
            Map<String, String> found = username.isEmpty() ? null : userBy(username);
            if (found != null && !found.get("password").isEmpty() && found.get("password").equals(v(p, "password"))) {
                user = found;
            }
        }
        if (user == null) {
            return fail("Invalid Username Or Password");
        }
        if (!v(p, "deviceToken").isEmpty()) {
            user.put("device_token", v(p, "deviceToken"));
        }
        return ok("Login Successfully", "result", pick(user, PROFILE));
    }

    private Map<String, Object> signUp(Map<String, String> p) {
        String phone = v(p, "phone_no");
        String email = v(p, "email");
        String reffer = v(p, "reffer");
        if (phone.isEmpty() || v(p, "password").isEmpty()) {
            return fail("Mobile Number And Password Required");
        }
        if (userBy(phone) != null || (!email.isEmpty() && userBy(email) != null)) {
            return fail("Mobile Number Or Email Already Registered");
        }
        if (!reffer.isEmpty() && find("user", "referral_code", reffer) == null) {
            return fail("Invalid Referral Code");
        }
        Map<String, String> user = newUser(email, phone, v(p, "password"), v(p, "first_name"), v(p, "last_name"));
        user.put("imei", v(p, "imei"));
        user.put("reffer", reffer);
        return ok("Sign Up Successfully");
    }

    private Map<String, String> newUser(String email, String phone, String password, String first, String last) {
        Map<String, String> user = insert("user", "customer_id", row("role_id", "2", "first_name", first, "last_name", last,
                "email", email, "phone_no", phone, "password", password, "status", "1"));
        user.put("referral_code", String.format("REF%04d", Integer.parseInt(user.get("customer_id"))));
        return user;
    }

    private Map<String, Object> sendOtp(Map<String, String> p) {
        String phone = v(p, "phone_no");
        boolean signUp = p.containsKey("pass");
        if (phone.isEmpty()) {
            return fail("Mobile Number Required");
        }
        if (signUp == (find("user", "phone_no", phone) != null)) {
            return fail(signUp ? "Mobile Number Already Registered" : "Mobile Number Not Registered");
        }
        return ok("OTP Sent To " + phone, "OTP", String.valueOf(100000 + random.nextInt(900000)));
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        String phone = v(p, "phone_no");
        String role = v(p, "role_id");
        if (v(p, "password").isEmpty()) {
            return fail("Password Required");
        }
        for (Map<String, String> user : where("user", "phone_no", phone)) {
            if (!phone.isEmpty() && (role.isEmpty() || role.equals(user.get("role_id")))) {
                user.put("password", v(p, "password"));
                return ok("Password Changed Successfully");
            }
        }
        return fail("Mobile Number Not Registered");
    }

    private Map<String, Object> updateProfile(Map<String, String> p) {
        Map<String, String> user = find("user", "customer_id", v(p, "user_id"));
        if (user == null) {
            return fail("User Not Found");
        }
        for (String key : new String[]{"email", "phone_no"}) {
            Map<String, String> other = v(p, key).isEmpty() ? null : userBy(v(p, key));
            if (other != null && other != user) {
                return fail(key.equals("email") ? "Email Already Registered" : "Mobile Number Already Registered");
            }
        }
        for (String key : new String[]{"first_name", "last_name", "email", "phone_no", "address", "city", "state", "gstin"}) {
            if (p.containsKey(key)) {
                user.put(key, v(p, key));
            }
        }
        return ok("Profile Updated Successfully", "result", pick(user, PROFILE));
    }

    private Map<String, String> userBy(String phoneOrEmail) {
        for (Map<String, String> user : table("user")) {
            if (!phoneOrEmail.isEmpty() && (phoneOrEmail.equals(user.get("phone_no")) || phoneOrEmail.equalsIgnoreCase(user.get("email")))) {
                return user;
            }
        }
        return null;
    }

    // Cities, cars, offers

    private Map<String, Object> cities(String type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> city : where("city", "city_status", "1")) {
            if (type.isEmpty() || type.equals(city.get("city_type"))) {
                out.add(pick(city, "city_id", "city_code", "city_name", "city_status", "entry_date", "updated_date", "city_type"));
            }
        }
        return list(out, "City Not Found");
    }

    private Map<String, Object> cars(Map<String, String> p) {
        if (v(p, "from_city").isEmpty() || v(p, "to_city").isEmpty()) {
            return fail("Please Select From And To City");
        }
        String tripType = v(p, "trip_type");
        String price = tripType.equals("Round Trip") ? "price_round_trip" : tripType.equals("Airport") ? "price_airport" : "price_one_way";
        List<Object> out = new ArrayList<>();
        for (Map<String, String> car : where("car", "status", "1")) {
            Map<String, Object> item = pick(car, "car_id", "car_name", "category_id", "short_description", "car_image", "car_description",
                    "entry_date", "status", "description", "no_passenger", "price_per_km", "driver_id");
            item.put("price", car.get(price));
            out.add(item);
        }
        Map<String, Object> res = list(out, "Data Not Found");
        res.put("point_use", settings.getOrDefault("point_use", "0"));
        return res;
    }

    // "from" is "all offers" or "rewards" (prime offers) or "admin offers"; an unencoded space may cut it to "admin".
    private Map<String, Object> offers(String user, String from) {
        String kind = from.startsWith("admin") ? "admin" : "prime";
        String today = LocalDate.now().toString();
        List<Object> out = new ArrayList<>();
        for (Map<String, String> offer : where("offer", "kind", kind)) {
            if (offer.get("expiry_date").compareTo(today) >= 0) {
                Map<String, Object> item = pick(offer, "offer_id", "offer_title", "offer_description", "offer_code", "offer_image",
                        "expiry_date", "admin_offer_type", "admin_offer_amount");
                item.put("offer_status", offerStatus(user, offer.get("offer_id")));
                out.add(item);
            }
        }
        return list(out, "No Offers Found");
    }

    // "0" not requested, "1" requested, "2" approved, "3" rejected.
    private String offerStatus(String user, String offerId) {
        String status = "0";
        for (Map<String, String> request : where("offer_request", "user_id", user)) {
            if (request.get("offer_id").equals(offerId)) {
                status = request.get("status");
            }
        }
        return status;
    }

    private Map<String, Object> offerRequest(String user, String offerId) {
        if (find("user", "customer_id", user) == null || find("offer", "offer_id", offerId) == null) {
            return fail("Invalid Offer Request");
        }
        String status = offerStatus(user, offerId);
        if (status.equals("1") || status.equals("2")) {
            return fail("Offer Already Requested");
        }
        insert("offer_request", "request_id", row("user_id", user, "offer_id", offerId, "status", "1"));
        return ok("Request Sended Successfully");
    }

    // Trips

    private Map<String, Object> addTrip(Map<String, String> p) {
        Map<String, String> user = find("user", "customer_id", v(p, "user_id"));
        String type = v(p, "trip_type");
        String driverId = v(p, "driver_id");
        Map<String, String> driver = find("user", "customer_id", driverId);
        if (user == null) {
            return fail("Please Login First");
        }
        if (type.isEmpty() || v(p, "from_city").isEmpty() || v(p, "to_city").isEmpty() || v(p, "trip_from_date").isEmpty()
                || v(p, "trip_from_time").isEmpty()) {
            return fail("Please Fill All Trip Details");
        }
        if (!type.equals("Sharing") && find("car", "car_id", v(p, "car_id")) == null) {
            return fail("Please Select Car First.");
        }
        if (!driverId.isEmpty() && (driver == null || !driver.get("role_id").equals("1"))) {
            return fail("Driver Not Found");
        }
        Map<String, String> trip = row("user_id", user.get("customer_id"), "driver_id", driverId, "status", driverId.isEmpty() ? "1" : "2",
                "trip_from_date", date(v(p, "trip_from_date")), "trip_to_date", v(p, "trip_to_date").isEmpty() ? "0000-00-00" : date(v(p, "trip_to_date")),
                "pickup_address", v(p, "pickup_address").isEmpty() ? v(p, "pickup_point") : v(p, "pickup_address"),
                "destination_address", v(p, "destination_address").isEmpty() ? v(p, "drop_point") : v(p, "destination_address"),
                "claim_info", "");
        for (String key : new String[]{"car_id", "trip_type", "from_city", "to_city", "other_city", "trip_from_time", "trip_to_time",
                "no_of_member", "offer_id", "offer_status", "payment_method", "transaction_no", "voucher_code", "driver_code",
                "owner_code", "gstin"}) {
            trip.put(key, v(p, key));
        }
        for (String key : new String[]{"total_amount", "advanced_payment", "received_amount", "discount_amount", "point_claim"}) {
            trip.put(key, num(amount(v(p, key))));
        }
        insert("trip", "trip_id", trip);
        return ok("Trip Added Successfully", "trip_id", trip.get("trip_id"), "trip_price", trip.get("total_amount"),
                "advance_amount", trip.get("advanced_payment"),
                "thanks_msg", trip.get("advanced_payment") + " paid in advance. Your booking id is " + trip.get("trip_id") + ".");
    }

    private Map<String, Object> myTrips(String user, String status) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> trip : where("trip", "user_id", user)) {
            if (status.isEmpty() || status.equals(trip.get("status"))) {
                Map<String, Object> item = pick(trip, "trip_id", "user_id", "trip_from_date", "trip_to_date", "trip_to_time", "from_city",
                        "to_city", "trip_type", "status", "driver_id", "no_of_member", "other_city", "total_amount", "advanced_payment",
                        "received_amount", "discount_amount", "claim_info", "pickup_address", "destination_address");
                Map<String, String> car = find("car", "car_id", trip.get("car_id"));
                Map<String, String> rating = find("rating", "trip_id", trip.get("trip_id"));
                item.put("trip_from_Time", trip.get("trip_from_time"));
                item.put("car_name", car == null ? null : car.get("car_name"));
                item.put("car_image", car == null ? "" : car.get("car_image"));
                item.put("rating", rating == null ? null : rating.get("rating"));
                out.add(0, item);
            }
        }
        return list(out, "No Trip Found");
    }

    // trip_type "1": current (in progress, or approved for today), "2": past, "3": upcoming.
    private Map<String, Object> driverRides(String driverId, String tripType) {
        String today = LocalDate.now().toString();
        List<Object> out = new ArrayList<>();
        for (Map<String, String> trip : where("trip", "driver_id", driverId)) {
            String status = trip.get("status");
            String day = trip.get("trip_from_date");
            boolean current = status.equals("3") || (status.equals("2") && day.equals(today));
            boolean past = !current && (status.equals("4") || status.equals("5") || day.compareTo(today) < 0);
            boolean upcoming = !current && !past;
            if (tripType.equals("1") ? current : tripType.equals("2") ? past : tripType.equals("3") && upcoming) {
                Map<String, Object> item = pick(trip, "trip_id", "user_id", "trip_from_date", "trip_to_date", "trip_from_time", "trip_to_time",
                        "from_city", "to_city", "pickup_address", "destination_address", "trip_type", "status", "no_of_member", "other_city");
                Map<String, String> user = find("user", "customer_id", trip.get("user_id"));
                Map<String, String> car = find("car", "car_id", trip.get("car_id"));
                item.put("customer_name", (user.get("first_name") + " " + user.getOrDefault("last_name", "")).trim());
                item.put("phone_no", user.get("phone_no"));
                item.put("device_token", user.getOrDefault("device_token", ""));
                item.put("car_name", car == null ? "" : car.get("car_name"));
                item.put("car_image", car == null ? "" : car.get("car_image"));
                item.put("from_time_24", time24(trip.get("trip_from_time")));
                item.put("to_time_24", time24(trip.get("trip_to_time")));
                out.add(item);
            }
        }
        return list(out, "Data Not Found");
    }

    // A ride moves 2 -> 3 (started) -> 4 (completed); completing it gives the customer and the driver ride points.
    private Map<String, Object> rideStatus(Map<String, String> p) {
        Map<String, String> trip = find("trip", "trip_id", v(p, "trip_id"));
        String status = v(p, "status");
        if (trip == null || !trip.get("driver_id").equals(v(p, "driver_id"))) {
            return fail("Ride Not Found");
        }
        if (!(status.equals("3") && trip.get("status").equals("2")) && !(status.equals("4") && trip.get("status").equals("3"))) {
            return fail("This Ride Can Not Be Changed");
        }
        trip.put("status", status);
        if (status.equals("3")) {
            return ok("Ride Started");
        }
        long earned = (long) Math.floor(amount(trip.get("total_amount")) / 100);
        for (String earner : new String[]{trip.get("user_id"), trip.get("driver_id")}) {
            if (earned > 0) {
                insert("ride_point", "ride_point_id", row("driver_id", earner, "trip_id", trip.get("trip_id"), "points", String.valueOf(earned)));
            }
        }
        return ok("Ride Completed");
    }

    private Map<String, Object> receiptLink(String user, String tripId) {
        Map<String, String> trip = find("trip", "trip_id", tripId);
        if (trip == null || !trip.get("user_id").equals(user)) {
            return fail("Trip Not Found");
        }
        if (!trip.get("status").equals("4")) {
            return fail("Receipt Is Available After The Trip Is Completed");
        }
        return ok("Receipt Generated Successfully", "link", settings.get("receipt_base") + "?trip_id=" + tripId + "&user_id=" + user);
    }

    private String receipt(Map<String, String> p) {
        Map<String, String> trip = find("trip", "trip_id", v(p, "trip_id"));
        if (trip == null || !trip.get("user_id").equals(v(p, "user_id"))) {
            return null;
        }
        Map<String, String> user = find("user", "customer_id", trip.get("user_id"));
        Map<String, String> car = find("car", "car_id", trip.get("car_id"));
        double due = amount(trip.get("total_amount")) - amount(trip.get("advanced_payment")) - amount(trip.get("discount_amount"));
        String[][] lines = {
                {"Trip id", trip.get("trip_id")}, {"Booked on", trip.get("entry_date")},
                {"Customer", user.get("first_name") + " " + user.getOrDefault("last_name", "")}, {"Mobile", user.get("phone_no")},
                {"Trip type", trip.get("trip_type")}, {"Car", car == null ? "" : car.get("car_name")},
                {"From", trip.get("from_city") + ", " + trip.get("pickup_address")}, {"To", trip.get("to_city") + ", " + trip.get("destination_address")},
                {"Pickup", trip.get("trip_from_date") + " " + trip.get("trip_from_time")}, {"Return", trip.get("trip_to_date").equals("0000-00-00") ? "" : trip.get("trip_to_date") + " " + trip.get("trip_to_time")},
                {"Total amount", trip.get("total_amount")}, {"Advance paid", trip.get("advanced_payment")},
                {"Discount", trip.get("discount_amount")}, {"Balance paid to driver", num(due)},
                {"Payment", trip.get("payment_method") + " " + trip.get("transaction_no")}};
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Receipt ")
                .append(trip.get("trip_id")).append("</title></head><body><h2>Trip Receipt</h2><table>");
        for (String[] line : lines) {
            html.append("<tr><th align=\"left\">").append(line[0]).append("</th><td>").append(escape(line[1])).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    // Ratings

    private Map<String, Object> addRating(Map<String, String> p) {
        Map<String, String> trip = find("trip", "trip_id", v(p, "trip_id"));
        if (trip == null || !trip.get("user_id").equals(v(p, "user_id"))) {
            return fail("Trip Not Found");
        }
        if (find("rating", "trip_id", v(p, "trip_id")) != null) {
            return fail("This Trip Is Already Rated");
        }
        if (amount(v(p, "rating")) <= 0) {
            return fail("Please Add Rating First");
        }
        insert("rating", "review_id", row("user_id", v(p, "user_id"), "trip_id", v(p, "trip_id"), "driver_id", trip.get("driver_id"),
                "rating", v(p, "rating"), "review", v(p, "feedback"), "status", v(p, "status")));
        return ok("Rating Added Successfully");
    }

    private Map<String, Object> ratings() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> rating : table("rating")) {
            Map<String, Object> item = pick(rating, "review_id", "user_id", "trip_id", "driver_id", "review", "rating", "status", "entry_date");
            Map<String, String> user = find("user", "customer_id", rating.get("user_id"));
            item.put("first_name", user.get("first_name"));
            item.put("last_name", user.get("last_name"));
            out.add(0, item);
        }
        return list(out, "No Rating Found");
    }

    // Points: ride points (whole numbers) less claims (wallet claims have no trip, redemptions name their trip).

    private Map<String, Object> points(String user) {
        List<Object> earned = rows(where("ride_point", "driver_id", user), "ride_point_id", "driver_id", "trip_id", "points", "entry_date");
        List<Object> claimed = rows(where("claim", "user_id", user), "claim_id", "user_id", "trip_id", "point", "status", "claim_info", "entry_date");
        Map<String, Object> res = list(earned, "No Points Found");
        res.put("result_claim_point", claimed);
        return res;
    }

    private double balance(String user) {
        double balance = 0;
        for (Map<String, String> point : where("ride_point", "driver_id", user)) {
            balance += amount(point.get("points"));
        }
        for (Map<String, String> claim : where("claim", "user_id", user)) {
            balance -= amount(claim.get("point"));
        }
        return balance;
    }

    private Map<String, Object> addClaim(Map<String, String> p) {
        String user = v(p, "user_id");
        String tripId = v(p, "trip_id");
        double point;
        try {
            point = Double.parseDouble(v(p, "point"));
        } catch (NumberFormatException e) {
            return fail("Invalid Points");
        }
        if (find("user", "customer_id", user) == null || point <= 0 || point > balance(user) + 0.005) {
            return fail("Not Enough Points");
        }
        if (tripId.isEmpty() && pendingClaim(user) != null) {
            return fail("A Claim Is Already Pending");
        }
        Map<String, String> trip = find("trip", "trip_id", tripId);
        if (!tripId.isEmpty() && trip == null) {
            return fail("Trip Not Found");
        }
        if (trip != null) {
            trip.put("claim_info", v(p, "claim_info"));
        }
        insert("claim", "claim_id", row("user_id", user, "trip_id", tripId, "point", num(point),
                "status", v(p, "status").isEmpty() ? "0" : v(p, "status"), "claim_info", v(p, "claim_info")));
        return ok("Claim Request Added Successfully");
    }

    private Map<String, String> pendingClaim(String user) {
        for (Map<String, String> claim : where("claim", "user_id", user)) {
            if (claim.get("trip_id").isEmpty() && claim.get("status").equals("0")) {
                return claim;
            }
        }
        return null;
    }

    private Map<String, Object> checkClaim(String user) {
        Map<String, String> claim = pendingClaim(user);
        if (claim != null) {
            Map<String, Object> res = fail("Claim Request Pending");
            res.put("point", claim.get("point"));
            return res;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("user_id", user);
        result.put("points", num(balance(user)));
        return ok("No Pending Claim", "result", result);
    }

    // get_point_history.php lists redemptions at booking, get_point_history_claim.php the wallet claims.
    private Map<String, Object> claims(String user, boolean redeemed) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> claim : where("claim", "user_id", user)) {
            if (claim.get("trip_id").isEmpty() != redeemed) {
                Map<String, Object> item = pick(claim, "trip_id", "status", "entry_date");
                item.put("ride_point_id", claim.get("claim_id"));
                item.put("customer_id", user);
                item.put("points", claim.get("point"));
                out.add(0, item);
            }
        }
        return list(out, "Data Not Found");
    }

    // Table helpers

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value.equals(row.get(key))) {
                out.add(row);
            }
        }
        return out;
    }

    private Map<String, String> find(String table, String key, String value) {
        List<Map<String, String>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Map<String, String> insert(String table, String idKey, Map<String, String> row) {
        int id = 0;
        for (Map<String, String> other : table(table)) {
            id = Math.max(id, Integer.parseInt(other.get(idKey)));
        }
        row.put(idKey, String.valueOf(id + 1));
        row.putIfAbsent("entry_date", now());
        table(table).add(row);
        return row;
    }

    private Map<String, Object> single(String table, String missing, String... keys) {
        return table(table).isEmpty() ? fail(missing) : ok("Data Found", "result", pick(table(table).get(0), keys));
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            row.put(kv[i], kv[i + 1]);
        }
        return row;
    }

    private static Map<String, Object> pick(Map<String, String> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, row.getOrDefault(key, ""));
        }
        return out;
    }

    private static List<Object> rows(List<Map<String, String>> rows, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            out.add(pick(row, keys));
        }
        return out;
    }

    private static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("message", message);
        for (int i = 0; i < kv.length; i += 2) {
            out.put((String) kv[i], kv[i + 1]);
        }
        return out;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", false);
        out.put("message", message);
        return out;
    }

    private static Map<String, Object> list(List<Object> items, String missing) {
        return items.isEmpty() ? fail(missing) : ok("Data Found", "result", items);
    }

    // Values

    private static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").trim();
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static String num(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    // "2024-3-5" or "5-3-2024" -> "2024-03-05"; anything else is kept.
    private static String date(String s) {
        for (String pattern : new String[]{"yyyy-M-d", "d-M-yyyy"}) {
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(pattern)).toString();
            } catch (DateTimeParseException e) {
                // try the next pattern
            }
        }
        return s;
    }

    // "9:5 pm", "21:05" or "21:05:00" -> "21:05:00".
    private static String time24(String s) {
        Matcher m = TIME.matcher(s == null ? "" : s);
        if (!m.find()) {
            return "00:00:00";
        }
        int hour = Integer.parseInt(m.group(1));
        if (m.group(4) != null) {
            hour = hour % 12 + (m.group(4).equalsIgnoreCase("pm") ? 12 : 0);
        }
        return String.format("%02d:%02d:%02d", hour, Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static StringBuilder json(Object o, StringBuilder sb) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                json(String.valueOf(e.getKey()), sb.append(sep)).append(':');
                json(e.getValue(), sb);
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof List) {
            String sep = "[";
            for (Object item : (List<?>) o) {
                json(item, sb.append(sep));
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
        return sb;
    }
}
