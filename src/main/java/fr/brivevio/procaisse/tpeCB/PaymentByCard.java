/*
 * Contract between the till and a card terminal. doDebit, doRefund, isTransactionSuccessed,
 * addPropertyChangeListener, doLogin and debitAutomate_ClotureNTry must be implemented. The
 * default methods answer -1 or null for unsupported operations, false for isWaitForResponseTPE and
 * 1 for logout.
 */
package fr.brivevio.procaisse.tpeCB;

import java.beans.PropertyChangeListener;

public interface PaymentByCard {

	/**
	 * The first element of the returned array is the Integer status that isTransactionSuccessed()
	 * interprets.
	 */
	Object[] doDebit(double amount);
	int doRefund(double amount);
	boolean isTransactionSuccessed(int result);
	
	//Utilisation possible pour vérfier si la liaison entre le tpe fonctionne.
	default int doPing() {
		return -1;
	}
	default int getReport() {
		return -1;
	}
	default int doCancel(double amount, String transactionId) {
		return -1;
	}
	default String getErrorMassage(int errorCode) {
		return "Echec de l'opéraion";
	}

	public abstract void addPropertyChangeListener(
			PropertyChangeListener pcl);
	
	default boolean isWaitForResponseTPE(){
		return false;
	}
	
	default String[] debitAutomate_Reservation(double amount) {
		return null;
	}
	
	default String[] debitAutomate_Cloture(double amount, String ref_to_Close) {
		return null;
	}

	public abstract void doLogin();
	
	public abstract void debitAutomate_ClotureNTry(double amount,
			String ref_to_Close);
	
	default int logout(){
		return 1;
	}

}
