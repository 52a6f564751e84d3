/*
 * Drives a card payment terminal over HTTPS for the till. getInstance() creates one shared object
 * that loads the stored device settings and token through InfoCloverDao and builds a base URL from
 * the device IP. connect() listens on a socket.io relay for an authorization code and swaps it for
 * an access token, which is kept in memory and in the database. payment() records a
 * TransactionClover row and then posts it to the device. Void, refund, welcome, display and ping
 * requests are JSON POSTs that carry the device id, the client id and the bearer token, so the
 * device id and IP (setInfosClover) and a token must exist first.
 */
package fr.brivevio.procaisse.tpeCB;

import com.openbravo.pos.forms.AppLocal;
import com.openbravo.pos.notify.NPosition;
import com.openbravo.pos.notify.NotifyType;
import com.openbravo.pos.notify.NotifyWindow;
import com.openbravo.pos.util.LogToFile;
import com.openbravo.pos.util.NumericUtils;

import fr.brivevio.procaisse.dao.entities.InfoClover;
import fr.brivevio.procaisse.dao.entities.TransactionClover;
import fr.brivevio.procaisse.dao.impl.InfoCloverDao;
import fr.brivevio.procaisse.dao.impl.TransactionCloverDao;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.beans.PropertyChangeListener;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CloverService implements PaymentByCard {

    /**
     * Created by the first getInstance() call and reused after that.
     */
    private static CloverService m_instance;

    private String client_id = "YOUR_CLIENT_ID";
    private String client_secret = "YOUR_CLIENT_SECRET";

    /**
     * Also names the relay event that connect() subscribes to; connect() does nothing when this is
     * null or empty.
     */
    private String merchant_id = "YOUR_MERCHANT_ID";

    private String email = "cashier@shop.example";
    private String password = "YOUR_PASSWORD";

    /**
     * Query path appended to URL_OAUTH; getToken() adds the client_id, client_secret and code
     * parameters after it.
     */
    private String URL_GET_ACCESS_TOKEN = "oauth/token?";
    private String URL_BASE;
    /**
     * Both URLs can be overridden with the system properties clover.relay.url and
     * clover.oauth.url.
     */
    private String URL_RELAY = System.getProperty("clover.relay.url", "http://203.0.113.10:7004");
    private String URL_OAUTH = System.getProperty("clover.oauth.url", "https://sandbox.dev.clover.com/");
    /**
     * Paths appended to URL_BASE. cancel() and refund() extend URL_PAYMENTS with /<paymentId>/void
     * or /<paymentId>/refunds.
     */
    private String URL_PAYMENTS = "connect/v1/payments";
    private String URL_WELCOME = "connect/v1/device/welcome";
    private String URL_DISPLAY = "connect/v1/device/display";
    private String URL_PING = "connect/v1/device/ping";

    /**
     * Cached configuration row holding the device id, device IP and token. It is null until the
     * database has a row or setInfosClover()/setTokenDB() creates one.
     */
    private InfoClover mInfoClover;
    private InfoCloverDao mInfoCloverDao;
    /**
     * Bearer token sent on every device request. It is loaded from the stored row at startup and
     * replaced whenever getToken() receives a new one.
     */
    private String access_token;
    private static final SecureRandom random = new SecureRandom();
    /**
     * Alphabet of 32 symbols for idempotency keys: digits and upper-case letters without I, L, O
     * and U, so each key character carries 5 bits.
     */
    private static final char[] vals = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'J', 'K', 'M', 'N', 'P', 'Q',
            'R', 'S', 'T', 'V', 'W', 'X', 'Y', 'Z'
    };
    private TransactionCloverDao mTransactionCloverDao;
    /**
     * Transaction built by the latest payment() call; each call overwrites it.
     */
    private TransactionClover currentTransactionClover;

    /**
     * Written to results[0] only on an HTTP 200 payment reply. isTransactionSuccessed() compares
     * against it, so any other value, -1 by default, counts as failure.
     */
    private final Integer SUCCESS_OPERATION = 1;

    /**
     * Reads the first stored configuration row and derives URL_BASE from its device IP. With no
     * row or an empty IP, URL_BASE stays null and payment(), display() and ping() report a
     * configuration error.
     */
    private CloverService() {
        mInfoCloverDao = new InfoCloverDao();
        mTransactionCloverDao = new TransactionCloverDao();
        loadInfoClover();

        if (mInfoClover != null && mInfoClover.getIp_address_clover_device() != null && !mInfoClover.getIp_address_clover_device().isEmpty()) {
            URL_BASE = "https://" + mInfoClover.getIp_address_clover_device() + ":12346/";
        }
    }

    /**
     * The database read in the constructor happens only on the first call; later calls return the
     * same object.
     */
    public static CloverService getInstance() {
        if (m_instance == null) {
            m_instance = new CloverService();
        }

        return m_instance;
    }

    /**
     * Opens a socket.io connection to the relay and registers a listener on the event named by
     * merchant_id. It returns at once; each event carrying a non-empty code later triggers
     * getToken() from the socket client's callback. A malformed relay URL throws
     * URISyntaxException.
     */
    public void connect() throws URISyntaxException {
        if (merchant_id != null && !merchant_id.isEmpty()) {
            final Socket socket = IO.socket(URL_RELAY);
            socket.connect();
            socket.on(merchant_id, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    // The first event argument is cast to a JSON object. A missing or JSON-null
                    // code field leaves authorization_code null, and no exchange happens.
                    JSONObject json = (JSONObject) args[0];
                    String authorization_code = null;
                    if (!json.isNull("code")) {
                        authorization_code = json.getString("code");
                    }

                    // Logs only whether a code arrived, not the code itself.
                    System.out.println("++++++ authorization_code received : " + (authorization_code != null));

                    if (authorization_code != null && !authorization_code.isEmpty()) {
                        getToken(authorization_code);
                    }
                }
            });
        }
    }

    /**
     * Picks 13 symbols independently with SecureRandom, each with a 1/32 chance, giving 32^13 =
     * 2^65 possible keys. payment() stores the key with the transaction, and it is sent as the
     * Idempotency-Key header.
     */
    public static String getIdempotencyKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            int idx = random.nextInt(vals.length);
            sb.append(vals[idx]);
        }
        return sb.toString();
    }

    /**
     * Exchanges an authorization code for an access token with a GET to the OAuth endpoint. It
     * runs only when URL_BASE is set, so without a device IP a received code is dropped. On a 200
     * reply the access_token field goes to setTokenDB(); other statuses are ignored, and
     * exceptions are logged.
     */
    private void getToken(String authorization_code) {
        if (URL_BASE != null && !URL_BASE.isEmpty()) {
            try {

                String url = URL_OAUTH + URL_GET_ACCESS_TOKEN
                        + "client_id" + "=" + client_id + "&"
                        + "client_secret" + "=" + client_secret + "&"
                        + "code" + "=" + authorization_code;

                // Prints only the endpoint, which keeps the secret and the code out of the
                // console.
                System.out.println("+++ url : " + URL_OAUTH + URL_GET_ACCESS_TOKEN);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .build();
                // Synchronous call, so it blocks the relay callback until the OAuth server
                // answers.
                Response response = client.newCall(request).execute();
                System.out.println("++++++++++++ response : " + response);

                if (response.code() == 200) {
                    String response_items = response.body().string();
                    JSONObject jsonResponse = new JSONObject(response_items);

                    String token = null;
                    if (!jsonResponse.isNull("access_token")) {
                        token = jsonResponse.getString("access_token");
                    }

                    // A reply without access_token yields null, which setTokenDB() ignores, so the
                    // previous token stays in use.
                    setTokenDB(token);

                }
                response.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
        }
    }

    /**
     * Ignores null or empty tokens. Otherwise it updates the cached row and its database record,
     * or, when no row exists yet, creates and inserts a row holding only the token.
     */
    private void setTokenDB(String token) {
        if (token != null && !token.isEmpty()) {
            access_token = token;
            if (mInfoClover != null) {
                mInfoClover.setToken(token);
                mInfoCloverDao.setToken(token, mInfoClover.getId());
            } else {
                mInfoClover = new InfoClover();
                mInfoClover.setToken(token);
                mInfoCloverDao.addInfoClover(mInfoClover);
            }
        }
    }

    /**
     * Called once from the constructor. It takes the first stored row, if any, and adopts its
     * token.
     */
    private void loadInfoClover() {
        mInfoClover = mInfoCloverDao.firstElement();
        if (mInfoClover != null) {
            access_token = mInfoClover.getToken();
        }
    }

    /**
     * Starts a card payment. When the base URL and device id are set, it converts the amount to
     * cents, saves a new transaction and returns the three-element result of paymentRequest().
     * Otherwise it shows a configuration error and returns {-1, null}.
     */
    public Object[] payment(double amount) {
        Object[] results = new Object[2];
        results[0] = -1;
        results[1] = null;

        if (this.URL_BASE != null && !this.URL_BASE.isEmpty() && mInfoClover != null && mInfoClover.getId_clover_device() != null && !mInfoClover.getId_clover_device().isEmpty()) {
            // The amount is rounded before the int cast because the cast alone truncates. For
            // example, 19.99 * 100 is 1998.9999999999998 in double arithmetic, and a plain cast
            // would give 1998.
            int amountCentieme = (int) NumericUtils.round(amount * 100);
            // Current epoch milliseconds as a decimal string, sent as externalPaymentId.
            String externalId = new Date().getTime() + "";
            String idempotency_key = getIdempotencyKey();

            currentTransactionClover = new TransactionClover();
            currentTransactionClover.setExternal_id(externalId);
            currentTransactionClover.setTransaction_name("payment");
            currentTransactionClover.setIdempotency_key(idempotency_key);
            currentTransactionClover.setAmount(amountCentieme);

            // Saved before the request, so the transaction and its idempotency key are stored even
            // if the call fails or times out.
            mTransactionCloverDao.addTransactionClover(currentTransactionClover);

            return paymentRequest(currentTransactionClover);
        } else {
            new NotifyWindow(NotifyType.ERROR_NOTIFICATION, "Erreur de configuration sur POS.", 4000, NPosition.BOTTOM_RIGHT);
        }

        return results;
    }

    /**
     * Posts the payment to the device and blocks the caller for up to the three-minute write and
     * read timeouts. It returns {status, null, card type}: status is SUCCESS_OPERATION only on
     * HTTP 200, and the card type stays "carte credit" unless the tender label is "Debit Card".
     * Exceptions are logged, and the array keeps its -1 defaults.
     */
    public Object[] paymentRequest(TransactionClover transactionClover) {
        Object[] results = new Object[3];
        results[0] = -1;
        results[1] = null;
        results[2] = "carte credit";

        try {

            JSONObject jsonBody = new JSONObject();
            // Amount is in cents, as computed by payment().
            jsonBody.put("amount", transactionClover.getAmount());
            jsonBody.put("final", true);
            jsonBody.put("externalPaymentId", transactionClover.getExternal_id());

            OkHttpClient client = new OkHttpClient.Builder()
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .build();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonBody.toString());

            Request request = new Request.Builder()
                    .url(this.URL_BASE + this.URL_PAYMENTS)
                    .method("POST", body)
                    .addHeader("X-Clover-Device-Id", mInfoClover.getId_clover_device())
                    .addHeader("X-POS-ID", client_id)
                    .addHeader("Idempotency-Key", transactionClover.getIdempotency_key())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + access_token)
                    .build();
            Response response = client.newCall(request).execute();

            // A 401 means the token was rejected. The user is told, and results[0] stays -1.
            if (response.code() == 401) {
                response.close();
                new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error.token.invalid"), 4000, NPosition.BOTTOM_RIGHT);
            }

            // Success depends on the status code alone. results[0] is set before the body is
            // parsed, so a 200 reply with no payment object still counts as success.
            if (response.code() == 200) {
                results[0] = SUCCESS_OPERATION;
                String response_items = response.body().string();
                JSONObject jsonResponse = new JSONObject(response_items);

                System.out.println("++++++ jsonResponse payment : " + jsonResponse);

                // The returned payment id is saved on the transaction row; cancel() and refund()
                // address a payment by this id.
                if (!jsonResponse.isNull("payment")) {
                    JSONObject jsonPayment = jsonResponse.getJSONObject("payment");

                    if (!jsonPayment.isNull("id")) {
                        String idPayment = jsonPayment.getString("id");
                        if (idPayment != null && !idPayment.isEmpty()) {
                            transactionClover.setPayment_id(idPayment);
                            mTransactionCloverDao.setPaymentId(transactionClover);
                        }
                    }

                    if (!jsonPayment.isNull("tender")) {
                        JSONObject jsonTender = jsonPayment.getJSONObject("tender");

                        String type_card = null;
                        if (jsonTender != null && !jsonTender.isNull("label")) {
                            type_card = jsonTender.getString("label");
                        }

                        if (type_card != null && !type_card.isEmpty()) {
                            // Only these two labels change the type; any other label keeps the
                            // "carte credit" default.
                            switch (type_card) {
                                case "Credit Card":
                                    results[2] = "carte credit";
                                    break;

                                case "Debit Card":
                                    results[2] = "carte debit";
                                    break;
                            }
                        }
                    }
                }

                response.close();
                // After a successful payment, the welcome endpoint is posted to as well.
                welcome();
            }
            response.close();

        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }

        return results;
    }

    /**
     * Posts an empty JSON body to the welcome endpoint. It runs only with a non-empty token and
     * device id. A 401 shows the invalid-token notice, other statuses are ignored and exceptions
     * are logged.
     */
    public void welcome() {

        try {
            if (access_token != null && !access_token.isEmpty() && mInfoClover != null && mInfoClover.getId_clover_device() != null && !mInfoClover.getId_clover_device().isEmpty()) {

                JSONObject jsonBody = new JSONObject();

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, jsonBody.toString());
                Request request = new Request.Builder()
                        .url(this.URL_BASE + this.URL_WELCOME)
                        .method("POST", body)
                        .addHeader("X-Clover-Device-Id", mInfoClover.getId_clover_device())
                        .addHeader("X-POS-ID", client_id)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer " + access_token)
                        .build();
                Response response = client.newCall(request).execute();

                if (response.code() == 401) {
                    response.close();
                    new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error.token.invalid"), 4000, NPosition.BOTTOM_RIGHT);
                } else {
                    response.close();
                }
            }

        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Voids a payment by posting voidReason USER_CANCEL to payments/<paymentId>/void with the
     * caller's idempotency key. The guard is the same as in welcome(). A 401 shows the
     * invalid-token notice; any other non-2xx status, or any exception, shows a generic error.
     */
    public void cancel(String idempotency_key, String paymentId) {

        try {

            if (access_token != null && !access_token.isEmpty() && mInfoClover != null && mInfoClover.getId_clover_device() != null && !mInfoClover.getId_clover_device().isEmpty()) {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("voidReason", "USER_CANCEL");

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, jsonBody.toString());
                Request request = new Request.Builder()
                        .url(this.URL_BASE + this.URL_PAYMENTS + "/" + paymentId + "/void")
                        .method("POST", body)
                        .addHeader("X-Clover-Device-Id", mInfoClover.getId_clover_device())
                        .addHeader("X-POS-ID", client_id)
                        .addHeader("Idempotency-Key", idempotency_key)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer " + access_token).build();
                Response response = client.newCall(request).execute();

                if (response.code() == 401) {
                    response.close();
                    new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error.token.invalid"), 4000, NPosition.BOTTOM_RIGHT);
                } else {
                    response.close();
                    // isSuccessful() reads only the status code, so it still works after close().
                    if (!response.isSuccessful()) {
                        new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error"), 4000, NPosition.BOTTOM_RIGHT);
                    }
                }

            }

        } catch (Exception ex) {
            new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error"), 4000, NPosition.BOTTOM_RIGHT);
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Requests a full refund of a payment at payments/<paymentId>/refunds. The guard, the
     * idempotency key handling and the error notices are the same as in cancel().
     */
    public void refund(String idempotency_key, String paymentId) {

        try {

            if (access_token != null && !access_token.isEmpty() && mInfoClover != null && mInfoClover.getId_clover_device() != null && !mInfoClover.getId_clover_device().isEmpty()) {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("fullRefund", true);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, jsonBody.toString());
                Request request = new Request.Builder()
                        .url(this.URL_BASE + this.URL_PAYMENTS + "/" + paymentId + "/refunds")
                        .method("POST", body)
                        .addHeader("X-Clover-Device-Id", mInfoClover.getId_clover_device())
                        .addHeader("X-POS-ID", client_id)
                        .addHeader("Idempotency-Key", idempotency_key)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer " + access_token).build();
                Response response = client.newCall(request).execute();

                if (response.code() == 401) {
                    response.close();
                    new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error.token.invalid"), 4000, NPosition.BOTTOM_RIGHT);
                } else {
                    response.close();
                    if (!response.isSuccessful()) {
                        new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error"), 4000, NPosition.BOTTOM_RIGHT);
                    }
                }

            }

        } catch (Exception ex) {
            new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error"), 4000, NPosition.BOTTOM_RIGHT);
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    public InfoClover getmInfoClover() {
        return mInfoClover;
    }

    /**
     * Replaces the cached row without saving it and without recomputing URL_BASE.
     */
    public void setmInfoClover(InfoClover mInfoClover) {
        this.mInfoClover = mInfoClover;
    }

    public void setInfosClover(String id_clover_device, String ip_address_clover) {
        if (mInfoClover != null) {
            if (mInfoClover.getId_clover_device() == null || !mInfoClover.getId_clover_device().equals(id_clover_device) || mInfoClover.getIp_address_clover_device() == null || !mInfoClover.getIp_address_clover_device().equals(ip_address_clover)) {
                mInfoClover.setId_clover_device(id_clover_device);
                mInfoClover.setIp_address_clover_device(ip_address_clover);
                mInfoCloverDao.updateInfoClover(mInfoClover);
            }
        } else {
            mInfoClover = new InfoClover();
            mInfoClover.setId_clover_device(id_clover_device);
            mInfoClover.setIp_address_clover_device(ip_address_clover);
            mInfoCloverDao.addInfoClover(mInfoClover);
        }
        URL_BASE = ip_address_clover != null && !ip_address_clover.isEmpty() ? "https://" + ip_address_clover + ":12346/" : null;
    }

    /**
     * Checks the base URL and device id before sending; otherwise it shows the configuration
     * error.
     */
    public void display() {
        if (this.URL_BASE != null && !this.URL_BASE.isEmpty() && mInfoClover != null && mInfoClover.getId_clover_device() != null && !mInfoClover.getId_clover_device().isEmpty()) {
            displayRequest();
        } else {
            new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error.configuration.pos"), 4000, NPosition.BOTTOM_RIGHT);
        }
    }

    /**
     * Posts a beep with fixed text to the display endpoint. It has no guard of its own, which is
     * why display() checks the configuration first.
     */
    public void displayRequest() {
        try {

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("beep", true);
            jsonBody.put("text", "Message to display");
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, jsonBody.toString());
            Request request = new Request.Builder()
                    .url(this.URL_BASE + this.URL_DISPLAY)
                    .method("POST", body)
                    .addHeader("X-Clover-Device-Id", mInfoClover.getId_clover_device())
                    .addHeader("X-POS-ID", client_id)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + access_token)
                    .build();
            Response response = client.newCall(request).execute();
            System.out.println("response : " + response);

            if (response.code() == 401) {
                response.close();
                new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error.token.invalid"), 4000, NPosition.BOTTOM_RIGHT);
            } else {
                response.close();
            }
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Checks the configuration, runs pingRequest() and shows a brief centred connected or
     * not-connected notice.
     */
    public void ping() {
        if (this.URL_BASE != null && !this.URL_BASE.isEmpty() && mInfoClover != null && mInfoClover.getId_clover_device() != null && !mInfoClover.getId_clover_device().isEmpty()) {
            boolean connected = pingRequest();
            if (connected) {
                new NotifyWindow(NotifyType.SUCCESS_NOTIFICATION, AppLocal.getIntString("Message.connected"), 1500, NPosition.CENTER);
            } else {
                new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.not.connected"), 1500, NPosition.CENTER);
            }
        } else {
            new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.error.configuration.pos"), 4000, NPosition.BOTTOM_RIGHT);
        }
    }

    /**
     * Posts an empty body to the ping endpoint and returns the reply's connected flag on a 200. It
     * returns false for any other status, a missing flag or an exception. A 401 also shows an
     * unauthorized notice, and an exception shows a warning.
     */
    public boolean pingRequest() {
        boolean connected = false;
        try {

            JSONObject jsonBody = new JSONObject();
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, jsonBody.toString());
            Request request = new Request.Builder()
                    .url(this.URL_BASE + this.URL_PING)
                    .method("POST", body)
                    .addHeader("X-Clover-Device-Id", mInfoClover.getId_clover_device())
                    .addHeader("X-POS-ID", client_id)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + access_token)
                    .build();
            Response response = client.newCall(request).execute();
            System.out.println("response : " + response);

            if (response.code() == 200) {
                String response_items = response.body().string();
                JSONObject jsonResponse = new JSONObject(response_items);
                connected = !jsonResponse.isNull("connected") ? jsonResponse.getBoolean("connected") : false;
            }

            if (response.code() == 401) {
                new NotifyWindow(NotifyType.ERROR_NOTIFICATION, AppLocal.getIntString("Message.unauthorized"), 1500, NPosition.CENTER);
            }

            response.close();
        } catch (Exception ex) {
            new NotifyWindow(NotifyType.WARNING_NOTIFICATION, AppLocal.getIntString("Message.error"), 1500, NPosition.CENTER);
            LogToFile.log("severe", ex.getMessage(), ex);
        }

        return connected;
    }

    @Override
    public Object[] doDebit(double amount) {
        return payment(amount);
    }

    @Override
    public int doRefund(double amount) {

        return -1;
    }

    /**
     * SUCCESS_OPERATION is unboxed, so the comparison is by value: 1 succeeds and -1 fails.
     */
    @Override
    public boolean isTransactionSuccessed(int result) {
        return result == SUCCESS_OPERATION;
    }

    /**
     * Maps the ping result to 1 or 0. Unlike ping(), it checks no configuration and shows no
     * connected notice.
     */
    @Override
    public int doPing() {
        boolean connected = pingRequest();
        return connected ? 1 : 0;

    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {

    }

    @Override
    public void doLogin() {

    }

    @Override
    public int doCancel(double amount, String transactionId) {
        return -1;
    }

    @Override
    public void debitAutomate_ClotureNTry(double amount, String ref_to_Close) {

    }
}
