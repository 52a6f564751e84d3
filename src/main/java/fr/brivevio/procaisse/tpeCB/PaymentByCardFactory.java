package fr.brivevio.procaisse.tpeCB;

import com.openbravo.pos.forms.AppLocal;

public class PaymentByCardFactory {

	// Clover est le seul TPE de la caisse : null pour un autre protocole.
	public static PaymentByCard getTPEInstance(String protocol, String port, String merchantCode, String option1, String option2) {
		if (AppLocal.MODULE_CLOVER || "clover".equals(protocol)) {
			return CloverService.getInstance();
		}
		return null;
	}
}
