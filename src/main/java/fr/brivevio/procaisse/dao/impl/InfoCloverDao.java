/*
 * Reads and writes the register's Clover settings in the info_clover table, opening a new JDBC
 * connection for each call and closing it afterwards. firstElement returns the lowest-id row or
 * null. addInfoClover inserts a row and copies the generated id back into the object. setToken and
 * updateInfoClover rewrite a row chosen by id. SQL errors are logged to the log file and
 * swallowed, so callers get null or an unchanged object instead of an exception.
 */
package fr.brivevio.procaisse.dao.impl;

import com.openbravo.pos.util.LogToFile;

import fr.brivevio.procaisse.dao.entities.InfoClover;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class InfoCloverDao {

	// La base embarquée, en fichier ; le schéma est créé à l'ouverture.
	static Connection connection() throws SQLException {
		// The URL comes from the procaisse.db.url system property when it is set. The default
		// opens an H2 file database in the working directory and runs clover.sql from the
		// classpath when connecting.
		return DriverManager.getConnection(System.getProperty("procaisse.db.url",
				"jdbc:h2:./procaisse;INIT=RUNSCRIPT FROM 'classpath:clover.sql'"));
	}

	/**
	 * ORDER BY id LIMIT 1 makes the choice fixed when several rows exist. null means no row or a
	 * failed query.
	 */
	public InfoClover firstElement() {
		try (Connection connection = connection();
				ResultSet rs = connection.createStatement().executeQuery(
						"SELECT id, token, id_clover_device, ip_address_clover_device FROM info_clover ORDER BY id LIMIT 1")) {
			if (rs.next()) {
				InfoClover info = new InfoClover();
				info.setId(rs.getInt(1));
				info.setToken(rs.getString(2));
				info.setId_clover_device(rs.getString(3));
				info.setIp_address_clover_device(rs.getString(4));
				return info;
			}
		} catch (SQLException ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Only the token column changes. An id with no row updates nothing and reports nothing.
	 */
	public void setToken(String token, int id) {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement("UPDATE info_clover SET token = ? WHERE id = ?")) {
			ps.setString(1, token);
			ps.setInt(2, id);
			ps.executeUpdate();
		} catch (SQLException ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
	}

	public void addInfoClover(InfoClover info) {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(
						"INSERT INTO info_clover (token, id_clover_device, ip_address_clover_device) VALUES (?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, info.getToken());
			ps.setString(2, info.getId_clover_device());
			ps.setString(3, info.getIp_address_clover_device());
			ps.executeUpdate();
			// The generated id is copied into info, so later updateInfoClover or setToken calls
			// target this row.
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				info.setId(keys.getInt(1));
			}
		} catch (SQLException ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
	}

	public void updateInfoClover(InfoClover info) {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(
						"UPDATE info_clover SET token = ?, id_clover_device = ?, ip_address_clover_device = ? WHERE id = ?")) {
			ps.setString(1, info.getToken());
			ps.setString(2, info.getId_clover_device());
			ps.setString(3, info.getIp_address_clover_device());
			ps.setInt(4, info.getId());
			ps.executeUpdate();
		} catch (SQLException ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
	}
}
