/*
 * Plain record of one card transaction as stored in transaction_clover. It holds the row id,
 * copied from the generated key on insert, and the external id and idempotency key sent with the
 * request. It also holds the kind, such as payment, the amount in cents (a debit of 0.29 is stored
 * as 29) and the device's payment id, filled in after the insert.
 */
package fr.brivevio.procaisse.dao.entities;

/** A card transaction sent to the Clover device; amount in cents. */
public class TransactionClover {

	private int id;
	private String external_id;
	private String transaction_name;
	private String idempotency_key;
	private int amount;
	private String payment_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getExternal_id() {
		return external_id;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public void setTransaction_name(String transaction_name) {
		this.transaction_name = transaction_name;
	}

	public String getTransaction_name() {
		return transaction_name;
	}

	public String getIdempotency_key() {
		return idempotency_key;
	}

	public void setIdempotency_key(String idempotency_key) {
		this.idempotency_key = idempotency_key;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getPayment_id() {
		return payment_id;
	}

	public void setPayment_id(String payment_id) {
		this.payment_id = payment_id;
	}
}
