/*
 * Callback that takes a name, returns text and may throw.
 */
package com.torravio.uci.client;

public interface ToDo {

	public String execute(String pName) throws Exception;

}
