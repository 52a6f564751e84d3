package fr.brivevio.procaisse.dao.entities;

/** The Clover device of the register (its id and address) and the access token that authorizes the register. */
public class InfoClover {

	private int id;
	private String token;
	private String id_clover_device;
	private String ip_address_clover_device;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getId_clover_device() {
		return id_clover_device;
	}

	public void setId_clover_device(String id_clover_device) {
		this.id_clover_device = id_clover_device;
	}

	public String getIp_address_clover_device() {
		return ip_address_clover_device;
	}

	public void setIp_address_clover_device(String ip_address_clover_device) {
		this.ip_address_clover_device = ip_address_clover_device;
	}
}
