/*
 * Runs the card-terminal module from a console. It loads the properties file named by the first
 * argument into the system properties and gives them to the facade as its AppView. It then reads
 * standard input one command per line and routes each command to the Clover service or the facade,
 * until input ends or a line reads quit.
 */
package fr.brivevio.procaisse;

import com.openbravo.pos.forms.AppView;

import fr.brivevio.procaisse.tpeCB.CloverService;
import fr.brivevio.procaisse.tpeCB.PaymentByCardFacade;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Starts the card-terminal module with the settings of a properties file and reads its commands, one a line. */
public class Main {

	public static void main(String[] args) throws Exception {
		// Les réglages de la caisse servent aussi de propriétés système (base, relais, autorisation, truststore).
		Properties properties = System.getProperties();
		try (FileReader reader = new FileReader(args[0], StandardCharsets.UTF_8)) {
			// Loading into System.getProperties lets code that reads System.getProperty see the
			// file's values, such as the database URL in InfoCloverDao.
			properties.load(reader);
		}
		AppView app = () -> properties;
		PaymentByCardFacade facade = PaymentByCardFacade.getInstance(app);
		CloverService clover = CloverService.getInstance();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("Commandes : device ID IP, connect, ping, debit MONTANT, display, welcome, cancel CLE ID_PAIEMENT, refund CLE ID_PAIEMENT, quit");
		// The loop stops at end of input or at a line that is quit after trimming, and the process
		// then exits.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] words = line.trim().split("\\s+");
			try {
				switch (words[0]) {
				case "device" -> clover.setInfosClover(words[1], words[2]);
				case "connect" -> clover.connect();
				case "ping" -> clover.ping();
				// The amount is a decimal. The tests show 0.29 reaching the device as 29.
				case "debit" -> facade.doDebitIfActivated(Double.parseDouble(words[1]));
				case "display" -> clover.display();
				case "welcome" -> clover.welcome();
				case "cancel" -> clover.cancel(words[1], words[2]);
				case "refund" -> clover.refund(words[1], words[2]);
				default -> System.out.println("Commande inconnue : " + line);
				}
			} catch (Exception ex) {
				// A missing word or an unparsable number lands here, so one bad line does not end
				// the loop.
				System.out.println("Commande incomplète ou refusée : " + ex);
			}
		}
		// System.exit ends the JVM even while notification windows or their timers are still
		// alive.
		System.exit(0);
	}
}
