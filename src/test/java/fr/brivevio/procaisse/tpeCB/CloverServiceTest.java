package fr.brivevio.procaisse.tpeCB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.openbravo.pos.forms.AppLocal;
import com.openbravo.pos.notify.NotifyWindow;
import com.openbravo.pos.util.LogToFile;

import fr.brivevio.procaisse.dao.entities.InfoClover;
import fr.brivevio.procaisse.dao.impl.InfoCloverDao;

import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import javax.swing.JLabel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The jobs of the card-terminal module, run against the stand-in of stubs/ (bash stubs/with-standin.sh). */
public class CloverServiceTest {

	/**
	 * Rebuilt by start, so each test works on a freshly read configuration.
	 */
	private CloverService clover;
	private PaymentByCardFacade facade;

	/**
	 * Plain HTTP GET with the body read as UTF-8. It also drives the server; for example, /tender
	 * changes the card label the server reports.
	 */
	static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:7004" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** What the device received, oldest first. */
	static JSONArray seen() throws Exception {
		return new JSONArray(get("/seen"));
	}

	/**
	 * Throws when nothing has been recorded yet, because index -1 is invalid.
	 */
	static JSONObject last() throws Exception {
		JSONArray seen = seen();
		return seen.getJSONObject(seen.length() - 1);
	}

	/**
	 * A statement that is not a SELECT is executed and yields null. A SELECT returns the first
	 * column of the first row as text, or null when there are no rows; an amount of 29 comes back
	 * as "29".
	 */
	static String sql(String query) throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("procaisse.db.url"))) {
			if (!query.startsWith("SELECT")) {
				connection.createStatement().execute(query);
				return null;
			}
			ResultSet rs = connection.createStatement().executeQuery(query);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * True when a displayable NotifyWindow's label shows exactly this text. Disposed windows fail
	 * isDisplayable, which is why tests dispose windows before checking for a new message.
	 */
	static boolean shown(String text) {
		for (Window window : Window.getWindows()) {
			if (window instanceof NotifyWindow && window.isDisplayable()
					&& ((JLabel) ((NotifyWindow) window).getContentPane().getComponent(0)).getText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** A start of the register: new facade and service, that read the settings and the database again. */
	void start(String tpe) throws Exception {
		// Clears both private static singletons by reflection. Without this, getInstance would
		// return objects that already read the old settings and row.
		for (Field instance : new Field[] { CloverService.class.getDeclaredField("m_instance"),
				PaymentByCardFacade.class.getDeclaredField("INSTANCE") }) {
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Properties properties = new Properties();
		if (tpe != null) {
			properties.setProperty("payment.cb.tpe", tpe);
		}
		properties.setProperty("payment.cb.tpe.port", "12346");
		properties.setProperty("payment.cb.tpe.protocol", "clover");
		facade = PaymentByCardFacade.getInstance(() -> properties);
		clover = CloverService.getInstance();
	}

	/** A configured device and a token that the stand-in issued. */
	@Before
	public void configuredAndAuthorized() throws Exception {
		// Disposing earlier notifications keeps shown from matching a message left by a previous
		// test.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		sql("DELETE FROM info_clover");
		sql("DELETE FROM transaction_clover");
		// The server hands out a code at /authorize and exchanges it at /oauth/token, so the
		// stored token is one the server accepts.
		String code = new JSONObject(get("/authorize?merchant_id=tests")).getString("code");
		InfoClover info = new InfoClover();
		info.setId_clover_device("DEV-1");
		info.setIp_address_clover_device("127.0.0.1");
		info.setToken(new JSONObject(get("/oauth/token?code=" + code)).getString("access_token"));
		new InfoCloverDao().addInfoClover(info);
		start("yes");
	}

	@Test
	public void payByCardFromTheRegister() throws Exception {
		// The payment request is second to last, because a welcome request follows it. 0.29 must
		// arrive as 29 and match the stored row's key and external id.
		facade.doDebitIfActivated(0.29);
		JSONArray seen = seen();
		JSONObject payment = seen.getJSONObject(seen.length() - 2);
		assertEquals("/connect/v1/payments", payment.getString("path"));
		assertEquals(29, payment.getJSONObject("body").getInt("amount"));
		assertEquals("29", sql("SELECT amount FROM transaction_clover WHERE transaction_name = 'payment'"));
		assertEquals(sql("SELECT idempotency_key FROM transaction_clover"), payment.getString("key"));
		assertEquals(sql("SELECT external_id FROM transaction_clover"), payment.getJSONObject("body").getString("externalPaymentId"));
		assertEquals(18, sql("SELECT payment_id FROM transaction_clover").length());
		assertEquals("/connect/v1/device/welcome", seen.getJSONObject(seen.length() - 1).getString("path"));
		assertTrue(shown("Transaction a bien passé"));
	}

	@Test
	public void checkTheLinkToTheTerminal() throws Exception {
		// doPing returns 1 with a reachable device and an accepted token. Other tests get 0 for a
		// refused token or an unreachable address.
		assertEquals(1, facade.doPing());
		clover.ping();
		accepted("/connect/v1/device/ping");
		assertTrue(shown(AppLocal.getIntString("Message.connected")));
	}

	@Test
	public void configureTheDeviceInsertsThenUpdatesItsRow() throws Exception {
		// Starting from an empty table, the first setInfosClover inserts a row and the second must
		// update that same id.
		sql("DELETE FROM info_clover");
		start("yes");
		clover.setInfosClover("DEV-A", "127.0.0.2");
		InfoClover inserted = new InfoCloverDao().firstElement();
		clover.setInfosClover("DEV-B", "127.0.0.1");
		InfoClover updated = new InfoCloverDao().firstElement();
		assertEquals("DEV-A", inserted.getId_clover_device());
		assertEquals(inserted.getId(), updated.getId());
		assertEquals("127.0.0.1", updated.getIp_address_clover_device());
		clover.display();
		assertEquals("DEV-B", last().getString("device"));
		// After a restart the stored device is read back, so display still sends exactly one
		// request.
		int before = seen().length();
		start("yes");
		clover.display();
		assertEquals(before + 1, seen().length());
	}

	@Test
	public void authorizeTheRegisterStoresTheTokenForTheNextStart() throws Exception {
		// With the token cleared, ping gives 0. After connect, the loop calls /authorize every 200
		// ms, up to 50 times (about 10 s), until a token appears in the row. A new start then
		// reads that token.
		new InfoCloverDao().setToken(null, new InfoCloverDao().firstElement().getId());
		start("yes");
		assertEquals(0, clover.doPing());
		clover.connect();
		for (int i = 0; i < 50 && new InfoCloverDao().firstElement().getToken() == null; i++) {
			get("/authorize?merchant_id=YOUR_MERCHANT_ID");
			Thread.sleep(200);
		}
		start("yes");
		assertEquals(1, clover.doPing());
	}

	@Test
	public void showAMessageOnTheTerminal() throws Exception {
		clover.display();
		JSONObject body = accepted("/connect/v1/device/display").getJSONObject("body");
		assertTrue(body.getBoolean("beep"));
		assertEquals("Message to display", body.getString("text"));
	}

	@Test
	public void putTheTerminalBackToItsWelcomeScreen() throws Exception {
		clover.welcome();
		accepted("/connect/v1/device/welcome");
	}

	/** Asserts that the device's last request was on this path and that it accepted it. */
	static JSONObject accepted(String path) throws Exception {
		JSONObject last = last();
		assertEquals(path, last.getString("path"));
		assertEquals(200, last.getInt("status"));
		return last;
	}

	/**
	 * The payment id stored by this payment is the one that the void and refund tests target.
	 */
	String paid() throws Exception {
		clover.payment(5);
		return sql("SELECT payment_id FROM transaction_clover");
	}

	@Test
	public void voidAPayment() throws Exception {
		String paymentId = paid();
		// A void carries the caller's idempotency key and the reason USER_CANCEL. An unknown
		// payment id must show the error notification.
		clover.cancel("VOIDKEY", paymentId);
		JSONObject voided = accepted("/connect/v1/payments/" + paymentId + "/void");
		assertEquals("VOIDKEY", voided.getString("key"));
		assertEquals("USER_CANCEL", voided.getJSONObject("body").getString("voidReason"));
		assertFalse(shown(AppLocal.getIntString("Message.error")));
		clover.cancel("VOIDKEY2", "UNKNOWN");
		assertTrue(shown(AppLocal.getIntString("Message.error")));
	}

	@Test
	public void refundAPayment() throws Exception {
		String paymentId = paid();
		clover.refund("REFUNDKEY", paymentId);
		JSONObject refunded = accepted("/connect/v1/payments/" + paymentId + "/refunds");
		assertEquals("REFUNDKEY", refunded.getString("key"));
		assertTrue(refunded.getJSONObject("body").getBoolean("fullRefund"));
		assertFalse(shown(AppLocal.getIntString("Message.error")));
		clover.refund("REFUNDKEY2", "UNKNOWN");
		assertTrue(shown(AppLocal.getIntString("Message.error")));
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		clover.setInfosClover("DEV-1", "127.0.0.2");
		clover.refund("REFUNDKEY3", paymentId);
		assertTrue(shown(AppLocal.getIntString("Message.error")));
	}

	@Test
	public void theFacadesOtherCallsReachTheTerminal() {
		assertTrue(facade.isActivated());
		assertEquals("12346", facade.getPortTpe());
		assertEquals("clover", facade.getProtocol());
		// The facade's other calls give fixed results here: -1 for cancel and refund, null for the
		// two automate calls, false for waiting and 1 for logout. The remaining calls only need to
		// not throw.
		assertEquals(-1, facade.doCancel(5, "X"));
		assertEquals(-1, facade.doRefund(5));
		facade.getReport();
		facade.addPropertyChangeListener(event -> { });
		facade.doLogin();
		facade.debitAutomate_ClotureNTry(5, "X");
		assertFalse(facade.isWaitForResponseTPE());
		assertNull(facade.debitAutomate_Reservation(5));
		assertNull(facade.debitAutomate_Cloture(5, "X"));
		assertEquals(1, facade.logout());
	}

	@Test
	public void idempotencyKeysAreFreshAndFromTheAlphabet() {
		// A key is 13 characters of digits and upper-case letters other than I, L, O and U, and
		// two calls must differ.
		String key = CloverService.getIdempotencyKey();
		assertTrue(key, key.matches("[0-9A-HJKMNP-TV-Z]{13}"));
		assertNotEquals(key, CloverService.getIdempotencyKey());
	}

	@Test
	public void anUnconfiguredDeviceSendsNothing() throws Exception {
		// Without a device row, payment gives -1 in its first slot, and display and ping reach
		// nothing; a configuration error is shown instead.
		sql("DELETE FROM info_clover");
		start("yes");
		int before = seen().length();
		assertEquals(-1, clover.payment(5)[0]);
		clover.display();
		clover.ping();
		assertEquals(before, seen().length());
		assertTrue(shown("Erreur de configuration sur POS."));
	}

	@Test
	public void aTokenTheDeviceRefusesFailsThePaymentAndThePing() throws Exception {
		// With the token REFUSED, debit gives -1, which isTransactionSuccessed rejects. ping gives
		// 0 and shows the unauthorized message. doDebitIfActivated then shows the facade's message
		// for -1.
		new InfoCloverDao().setToken("REFUSED", new InfoCloverDao().firstElement().getId());
		start("yes");
		Object[] results = facade.doDebit(5);
		assertEquals(-1, results[0]);
		assertFalse(facade.isTransactionSuccessed((Integer) results[0]));
		assertTrue(shown(AppLocal.getIntString("Message.error.token.invalid")));
		assertEquals(0, facade.doPing());
		assertTrue(shown(AppLocal.getIntString("Message.unauthorized")));
		facade.doDebitIfActivated(5);
		assertTrue(shown(facade.getErrorMessage(-1)));
	}

	@Test
	public void aDebitCardIsNamedSo() throws Exception {
		get("/tender?label=Debit%20Card");
		// The third debit result names the tender. finally restores the Credit Card label for the
		// later tests.
		try {
			assertEquals("carte debit", facade.doDebit(5)[2]);
		} finally {
			get("/tender?label=Credit%20Card");
		}
	}

	@Test
	public void aFailedRequestIsLoggedAndShown() throws Exception {
		clover.setInfosClover("DEV-1", "127.0.0.2");
		start("yes");
		// The log file's length is read before the ping, and the failed request must make it grow.
		long logged = new File(LogToFile.FILE).length();
		assertEquals(0, facade.doPing());
		assertTrue(new File(LogToFile.FILE).length() > logged);
		assertTrue(shown(AppLocal.getIntString("Message.error")));
	}

	@Test
	public void theFacadeIsNotActivatedUnlessPaymentCbTpeIsYes() throws Exception {
		// payment.cb.tpe left unset or set to no leaves the facade off, and a debit then sends
		// nothing to the device.
		start(null);
		assertFalse(facade.isActivated());
		start("no");
		int before = seen().length();
		facade.doDebitIfActivated(5);
		assertFalse(facade.isActivated());
		assertEquals(before, seen().length());
	}
}
