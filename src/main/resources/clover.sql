CREATE TABLE IF NOT EXISTS info_clover (
	id INT AUTO_INCREMENT PRIMARY KEY,
	token VARCHAR(255),
	id_clover_device VARCHAR(255),
	ip_address_clover_device VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS transaction_clover (
	id INT AUTO_INCREMENT PRIMARY KEY,
	external_id VARCHAR(255),
	transaction_name VARCHAR(255),
	idempotency_key VARCHAR(255),
	amount INT,
	payment_id VARCHAR(255)
);
