/*
 * Puts two device rows in place directly through JDBC. Then it checks that DeviceAddress reports
 * the grouping and the server of the device it resolves, or of the response device when one is
 * given.
 */
package com.torravio.uci.client;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.hibernate.cfg.Configuration;
import org.junit.Test;

public class DeviceAddressTest {

	@Test
	public void readsGroupingAndServerOfTheResponseDevice() throws Exception {
		String url = new Configuration().configure().getProperty("hibernate.connection.url");
		Connection connection = DriverManager.getConnection(url, "sa", "");
		// The values go in table column order, which the rows assume to be channel, device,
		// server, grouping. MERGE keeps a repeated run from failing on keys that already exist.
		PreparedStatement insert = connection.prepareStatement("MERGE INTO TDEVICE VALUES (?, ?, ?, ?)");
		String[][] rows = { { "WEB", "D1", "SRV1", "G1" }, { "WEB", "D2", "SRV2", "G2" } };
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				insert.setString(i + 1, row[i]);
			}
			insert.executeUpdate();
		}
		connection.close();

		DeviceAddress address = new DeviceAddress("WEB", "D1");
		assertEquals("G1", address.getGrouping());
		assertEquals("SRV1", address.getServer());

		address = new DeviceAddress("WEB", "D1", "D2");
		assertEquals("D2", address.getResponseDevice());
		assertEquals("G2", address.getGrouping());
		assertEquals("SRV2", address.getServer());
	}
}
