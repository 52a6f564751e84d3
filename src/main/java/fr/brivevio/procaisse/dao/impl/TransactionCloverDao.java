/*
 * Stores card transactions in two steps. addTransactionClover inserts the row without a payment id
 * and copies the generated id into the object. setPaymentId then writes the payment id on that
 * same row by id, so the insert must come first. Connections come from InfoCloverDao.connection,
 * and SQL errors are logged and swallowed.
 */
package fr.brivevio.procaisse.dao.impl;

import com.openbravo.pos.util.LogToFile;

import fr.brivevio.procaisse.dao.entities.TransactionClover;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TransactionCloverDao {

	public void addTransactionClover(TransactionClover transaction) {
		try (Connection connection = InfoCloverDao.connection();
				PreparedStatement ps = connection.prepareStatement(
						"INSERT INTO transaction_clover (external_id, transaction_name, idempotency_key, amount) VALUES (?, ?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, transaction.getExternal_id());
			ps.setString(2, transaction.getTransaction_name());
			ps.setString(3, transaction.getIdempotency_key());
			ps.setInt(4, transaction.getAmount());
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				transaction.setId(keys.getInt(1));
			}
		} catch (SQLException ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
	}

	/**
	 * Depends on the id set by addTransactionClover. If that insert failed, the id keeps its
	 * earlier value and may match no row.
	 */
	public void setPaymentId(TransactionClover transaction) {
		try (Connection connection = InfoCloverDao.connection();
				PreparedStatement ps = connection.prepareStatement("UPDATE transaction_clover SET payment_id = ? WHERE id = ?")) {
			ps.setString(1, transaction.getPayment_id());
			ps.setInt(2, transaction.getId());
			ps.executeUpdate();
		} catch (SQLException ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
	}
}
