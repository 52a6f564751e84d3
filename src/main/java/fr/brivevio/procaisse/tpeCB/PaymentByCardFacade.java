/*
 * Single entry point the till uses for card payments. On first use it reads the payment.cb.tpe
 * properties, decides whether a terminal is enabled, and asks PaymentByCardFactory for a
 * PaymentByCard implementation; every other method forwards to that object. A terminal is enabled
 * by payment.cb.tpe set to yes together with a port and a protocol, or by the MODULE_CLOVER flag.
 */
package fr.brivevio.procaisse.tpeCB;

import com.openbravo.pos.forms.AppLocal;
import com.openbravo.pos.forms.AppView;
import com.openbravo.pos.notify.NPosition;
import com.openbravo.pos.notify.NotifyType;
import com.openbravo.pos.notify.NotifyWindow;

import java.beans.PropertyChangeListener;

public class PaymentByCardFacade {
	private AppView m_App;
	private PaymentByCard tpe;
	private static PaymentByCardFacade INSTANCE;
	boolean activated;
	String portTpe;
	String protocol;
	/**
	 * Only the first caller's AppView is used; later arguments are ignored.
	 */
	public static PaymentByCardFacade getInstance(AppView m_App) {
		if (INSTANCE == null)
			INSTANCE = new PaymentByCardFacade(m_App);
		return INSTANCE;
	}
	private PaymentByCardFacade(AppView m_App) {
		super();
		this.m_App = m_App;
		this.activated= "yes".equals(m_App.getProperties().getProperty("payment.cb.tpe")) && m_App.getProperties().getProperty("payment.cb.tpe.port")!= null ;
		this.portTpe = m_App.getProperties().getProperty("payment.cb.tpe.port");
		this.protocol = m_App.getProperties().getProperty("payment.cb.tpe.protocol");

		// At this point activation has required "yes" plus a port, and now a protocol as well.
		this.activated = this.activated && protocol != null && portTpe != null;
		System.out.println("++++ AppLocal.MODULE_CLOVER : " + AppLocal.MODULE_CLOVER);
		if (AppLocal.MODULE_CLOVER || activated)
		{
			String codeMerchant = m_App.getProperties().getProperty("payment.cb.tpe.idMerchant");
			// tpe stays null when neither condition holds. Callers should check isActivated()
			// first, since only isTransactionSuccessed() handles a null tpe.
			tpe = PaymentByCardFactory.getTPEInstance(this.protocol, this.portTpe, codeMerchant, "1", "1");
		}
	}
	public String getPortTpe() {
		return portTpe;
	}
	public String getProtocol() {
		return protocol;
	}
	public boolean isActivated() {
		return this.activated || AppLocal.MODULE_CLOVER;
	}
	public Object[] doDebit(double amount) {
		return tpe.doDebit(amount);
	}
	public int doCancel(double amount, String transactionId) 
	{
		return tpe.doCancel(amount, transactionId);
	}
	int doRefund(double amount) {
		return tpe.doRefund(amount);
	}
	public int doPing() {
		return tpe.doPing();
	}
	public boolean isTransactionSuccessed(int result) {
		return tpe!=null && tpe.isTransactionSuccessed(result);
	}
	
	public String getErrorMessage (int codeError) {
		return tpe.getErrorMassage(codeError);
	}
	/**
	 * Debits only when a terminal is enabled and shows a success or error notice. The
	 * implementation must put an Integer status in results[0], because it is cast directly.
	 */
	public void doDebitIfActivated(double amount) {
		System.out.println("____________________TPE : ");
		if (isActivated()) {
			System.out.println("____________________TPE :begin ");
			Object[] results = doDebit(amount);
			int result = (Integer)results[0];
			System.out.println("____________________RESULT : " + result);
			if (!isTransactionSuccessed(result)) {
				new NotifyWindow(NotifyType.ERROR_NOTIFICATION, getErrorMessage(result), 4000, NPosition.BOTTOM_RIGHT);
			}  else {
				new NotifyWindow(NotifyType.SUCCESS_NOTIFICATION, "Transaction a bien passé", 4000, NPosition.BOTTOM_RIGHT);
			}
		}
	}
	/**
	 * The report's return value is discarded.
	 */
	public void getReport() {
		if (isActivated()) {
			tpe.getReport();
		}
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		System.out.println("++++++++++++++ addPropertyChangeListener facade : " + pcl);
		tpe.addPropertyChangeListener(pcl);
		
	}
	public boolean isWaitForResponseTPE() {
		
		return tpe.isWaitForResponseTPE();
	}
	public String[] debitAutomate_Reservation(double amount) {
		return tpe.debitAutomate_Reservation(amount);
	}
	
	public String[] debitAutomate_Cloture(double amount, String ref_to_Close){
		return tpe.debitAutomate_Cloture(amount, ref_to_Close);
	}
	public void doLogin() {
		tpe.doLogin();
		
	}
	public void debitAutomate_ClotureNTry(double amount,
			String ref_to_Close) {
		tpe.debitAutomate_ClotureNTry(amount, ref_to_Close);
	}
	public int logout() {
		return tpe.logout();
	}
}
